/*
 * file_stream_server: the data ports of the filestream module (FileStreamCmdManager's natives).
 *
 * StartServerFromJNI listens on a TCP port with one accept thread. Each read, write or thumbnail
 * request queues one job on that port; the next client to connect gets it: the file or bytes are
 * sent to it, or what it sends is written to the file or kept in memory (an MMS part, fetched by
 * UploadFileDataFromJNI). The connection is closed when the job is done. A client that connects
 * before its job is queued waits for it up to JOB_WAIT seconds.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MAX_SERVERS 16
#define JOB_WAIT 30
#define ERR_NO_SERVER 0x02
#define ERR_OPEN 0x0a
#define ERR_NO_SPACE 0x15

enum { JOB_SEND_FILE = 1, JOB_RECV_FILE, JOB_SEND_BYTES, JOB_RECV_BYTES };

struct job {
    int kind;
    char *path;
    long long size;
    int append;
    unsigned char *data;
};

struct server {
    int port;
    int fd;
    int running;
    int has_job;
    struct job job;
    pthread_t thread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
};

static struct server servers[MAX_SERVERS];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

/* The last upload kept in memory (UploadThumbnailFileFromJNI), for UploadFileDataFromJNI. */
static pthread_mutex_t upload_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t upload_cond = PTHREAD_COND_INITIALIZER;
static unsigned char *upload_data;
static long long upload_len;
static int upload_done;

static void deadline(struct timespec *ts) {
    clock_gettime(CLOCK_REALTIME, ts);
    ts->tv_sec += JOB_WAIT;
}

static struct server *find_server(int port) {
    for (int i = 0; i < MAX_SERVERS; i++) {
        if (servers[i].running && servers[i].port == port) {
            return &servers[i];
        }
    }
    return NULL;
}

static int send_all(int fd, const unsigned char *buf, long long len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, (size_t) len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        buf += n;
        len -= n;
    }
    return 0;
}

/* Reads up to len bytes (all the peer sends when len < 0) into the file out_fd or the buffer mem. */
static long long recv_into(int fd, long long len, int out_fd, unsigned char *mem) {
    unsigned char buf[65536];
    long long total = 0;
    while (len < 0 || total < len) {
        size_t want = sizeof(buf);
        if (len >= 0 && (long long) want > len - total) {
            want = (size_t) (len - total);
        }
        ssize_t n = recv(fd, buf, want, 0);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        if (out_fd >= 0 && write(out_fd, buf, (size_t) n) != n) {
            break;
        }
        if (mem != NULL) {
            memcpy(mem + total, buf, (size_t) n);
        }
        total += n;
    }
    return total;
}

static void run_job(struct job *job, int client) {
    if (job->kind == JOB_SEND_FILE) {
        int in = open(job->path, O_RDONLY);
        if (in >= 0) {
            unsigned char buf[65536];
            ssize_t n;
            while ((n = read(in, buf, sizeof(buf))) > 0 && send_all(client, buf, n) == 0) {
            }
            close(in);
        }
    } else if (job->kind == JOB_RECV_FILE) {
        int out = open(job->path, O_WRONLY | O_CREAT | (job->append ? O_APPEND : O_TRUNC), 0666);
        if (out >= 0) {
            recv_into(client, job->size, out, NULL);
            close(out);
        }
    } else if (job->kind == JOB_SEND_BYTES) {
        send_all(client, job->data, job->size);
    } else if (job->kind == JOB_RECV_BYTES) {
        unsigned char *mem = malloc(job->size > 0 ? (size_t) job->size : 1);
        long long got = mem == NULL ? 0 : recv_into(client, job->size, -1, mem);
        pthread_mutex_lock(&upload_lock);
        free(upload_data);
        upload_data = mem;
        upload_len = got;
        upload_done = 1;
        pthread_cond_broadcast(&upload_cond);
        pthread_mutex_unlock(&upload_lock);
    }
    free(job->path);
    free(job->data);
}

static void *serve(void *arg) {
    struct server *s = arg;
    for (;;) {
        int client = accept(s->fd, NULL, NULL);
        if (client < 0) {
            if (errno == EINTR && s->running) {
                continue;
            }
            break;
        }
        struct timespec until;
        deadline(&until);
        pthread_mutex_lock(&s->lock);
        while (!s->has_job && s->running) {
            if (pthread_cond_timedwait(&s->cond, &s->lock, &until) == ETIMEDOUT) {
                break;
            }
        }
        struct job job = s->job;
        int has_job = s->has_job;
        s->has_job = 0;
        pthread_mutex_unlock(&s->lock);
        if (has_job) {
            run_job(&job, client);
        }
        shutdown(client, SHUT_RDWR);
        close(client);
    }
    return NULL;
}

/* Queues a job on the port's server; the job's buffers pass to the server. */
static int queue_job(int port, struct job job) {
    pthread_mutex_lock(&table_lock);
    struct server *s = find_server(port);
    if (s == NULL) {
        pthread_mutex_unlock(&table_lock);
        free(job.path);
        free(job.data);
        return ERR_NO_SERVER;
    }
    pthread_mutex_lock(&s->lock);
    if (s->has_job) {
        free(s->job.path);
        free(s->job.data);
    }
    s->job = job;
    s->has_job = 1;
    pthread_cond_broadcast(&s->cond);
    pthread_mutex_unlock(&s->lock);
    pthread_mutex_unlock(&table_lock);
    return 0;
}

static char *copy_path(JNIEnv *env, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    char *copy = chars == NULL ? NULL : strdup(chars);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    return copy;
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_StartServerFromJNI(
        JNIEnv *env, jobject self, jint port) {
    pthread_mutex_lock(&table_lock);
    if (find_server(port) != NULL) {
        pthread_mutex_unlock(&table_lock);
        return 0;
    }
    struct server *s = NULL;
    for (int i = 0; i < MAX_SERVERS && s == NULL; i++) {
        if (!servers[i].running) {
            s = &servers[i];
        }
    }
    int fd = s == NULL ? -1 : socket(AF_INET, SOCK_STREAM, 0);
    int one = 1;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((unsigned short) port);
    if (fd < 0 || setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one)) != 0
            || bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(fd, 4) != 0) {
        int err = errno != 0 ? errno : -1;
        if (fd >= 0) {
            close(fd);
        }
        pthread_mutex_unlock(&table_lock);
        return err;
    }
    memset(s, 0, sizeof(*s));
    s->port = port;
    s->fd = fd;
    s->running = 1;
    pthread_mutex_init(&s->lock, NULL);
    pthread_cond_init(&s->cond, NULL);
    int err = pthread_create(&s->thread, NULL, serve, s);
    if (err != 0) {
        s->running = 0;
        close(fd);
    }
    pthread_mutex_unlock(&table_lock);
    return err;
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_StopServerFromJNI(
        JNIEnv *env, jobject self, jint port) {
    pthread_mutex_lock(&table_lock);
    struct server *s = find_server(port);
    if (s == NULL) {
        pthread_mutex_unlock(&table_lock);
        return ERR_NO_SERVER;
    }
    pthread_mutex_lock(&s->lock);
    s->running = 0;
    pthread_cond_broadcast(&s->cond);
    pthread_mutex_unlock(&s->lock);
    shutdown(s->fd, SHUT_RDWR);
    close(s->fd);
    pthread_t thread = s->thread;
    pthread_mutex_unlock(&table_lock);
    pthread_join(thread, NULL);
    pthread_mutex_lock(&table_lock);
    if (s->has_job) {
        free(s->job.path);
        free(s->job.data);
        s->has_job = 0;
    }
    pthread_mutex_destroy(&s->lock);
    pthread_cond_destroy(&s->cond);
    pthread_mutex_unlock(&table_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_DownloadFileFromJNI(
        JNIEnv *env, jobject self, jint port, jstring filePath) {
    struct job job = { JOB_SEND_FILE, copy_path(env, filePath), 0, 0, NULL };
    if (job.path == NULL || access(job.path, R_OK) != 0) {
        free(job.path);
        return ERR_OPEN;
    }
    return queue_job(port, job);
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_UploadFileFromJNI(
        JNIEnv *env, jobject self, jint port, jstring filePath, jlong fileSize, jlong freeSpace, jboolean isCreate) {
    struct job job = { JOB_RECV_FILE, copy_path(env, filePath), fileSize, !isCreate, NULL };
    struct stat st;
    if (job.path == NULL || access(job.path, W_OK) != 0 || stat(job.path, &st) != 0) {
        free(job.path);
        return ERR_OPEN;
    }
    /* A write continues the file: only what it lacks of fileSize comes. A negative freeSpace is
     * unknown. */
    if (job.append) {
        job.size = fileSize - st.st_size;
    }
    if (freeSpace >= 0 && job.size > freeSpace) {
        free(job.path);
        return ERR_NO_SPACE;
    }
    return queue_job(port, job);
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_DownloadThumbnailFromJNI(
        JNIEnv *env, jobject self, jint port, jbyteArray fileData, jlong size) {
    struct job job = { JOB_SEND_BYTES, NULL, size, 0, malloc(size > 0 ? (size_t) size : 1) };
    if (job.data == NULL) {
        return ERR_NO_SPACE;
    }
    (*env)->GetByteArrayRegion(env, fileData, 0, (jsize) size, (jbyte *) job.data);
    return queue_job(port, job);
}

JNIEXPORT jint JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_UploadThumbnailFileFromJNI(
        JNIEnv *env, jobject self, jint port, jlong fileSize) {
    pthread_mutex_lock(&upload_lock);
    upload_done = 0;
    pthread_mutex_unlock(&upload_lock);
    struct job job = { JOB_RECV_BYTES, NULL, fileSize, 0, NULL };
    return queue_job(port, job);
}

/* The bytes of the last upload (up to fileSize), once it has ended; empty when none came. */
JNIEXPORT jbyteArray JNICALL Java_com_cydalin_mobilego_daemon_cmd_target_FileStreamCmdManager_UploadFileDataFromJNI(
        JNIEnv *env, jobject self, jlong fileSize) {
    struct timespec until;
    deadline(&until);
    pthread_mutex_lock(&upload_lock);
    while (!upload_done) {
        if (pthread_cond_timedwait(&upload_cond, &upload_lock, &until) == ETIMEDOUT) {
            break;
        }
    }
    jsize len = upload_done ? (jsize) (upload_len < fileSize ? upload_len : fileSize) : 0;
    jbyteArray result = (*env)->NewByteArray(env, len);
    if (result != NULL && len > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) upload_data);
    }
    free(upload_data);
    upload_data = NULL;
    upload_len = 0;
    upload_done = 0;
    pthread_mutex_unlock(&upload_lock);
    return result;
}
