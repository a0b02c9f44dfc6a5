/*
 * Bridges Java to the native recovery library. InitData stores the handle from InitSdcard(0);
 * Start passes it to StartScanning, and Stop, Paused and Resume pass it to control, each also
 * recording a status code. During a scan the native side calls onProgressUpdate, which decodes
 * byte arrays and forwards them to the listener. InitData must run first, or every call gets id
 * -1.
 */
package com.cydalin.recovery;

import android.content.Context;
import android.util.Log;

public class RecoveryHelper {

    final String TAG = RecoveryHelper.class.getSimpleName();

    static {
        // Loaded once at class initialisation so the native methods below can resolve.
        System.loadLibrary("recovery");
    }

    private int id = -1;

    // -1 未初始状态  0 开始扫描  1 暂停状态  2 恢复运行 3 停止
    public int status = -1;

    // 回调函数
    private ProgressUpdate mProgressUpdate;

    private Context context;

    public RecoveryHelper() {
    }

    public RecoveryHelper(Context context) {
        this.context = context;
    }

    public static enum Status {
        unknown, running, pause, stop
    }

    /**
     * 初始化参建数据
     */
    public void InitData() {
        id = InitSdcard(0);
        Log.i(TAG, "InitData: "+id);
    }

    public static native String Init();

    /**
     * 初始化SDCARD
     *
     * @param sdcard
     * @return 返回类ID
     */
    private native int InitSdcard(int sdcard);

    /**
     * 获得SDCARD列表
     */
    public static native DiskInfo[] GetSdcardList();

    /**
     * 获得垃圾列表
     */
    public static native DiskInfo[] GetTrashList();

    /**
     * 开始
     */
    public void Start(int type) {
        status = 0;
        // Passes this object so the native scan can call onProgressUpdate on it.
        StartScanning(type, id, this);
        Log.i(TAG, "Start: ");
    }

    /**
     * 停止
     */
    public void Stop() {
        // Control codes match the status values (3 stop, 1 pause, 2 resume); status changes only
        // after control returns.
        control(3, id);
        status = 3;
    }

    /**
     * 暂停
     */
    public void Paused() {
        control(1, id);
        status = 1;
    }

    /**
     * 恢复
     */
    public void Resume() {
        control(2, id);
        status = 2;
    }

    public native void control(int control, int id);

    private native int StartScanning(int type, int id, Object object);

    public static native DiskInfo GetFileInfo(int index);

    // 由native层回调, 将字节数据转为字符串后转发给监听者
    public void onProgressUpdate(byte[] path, int type, byte[] name, byte[] fullpath, long size, long mtime, byte[] ext, int _self) {
        if(mProgressUpdate==null){
            return;
        }
        try {
            // Decodes with the platform default charset; listener exceptions are caught and
            // printed so none reaches the native caller.
            mProgressUpdate.onProgressUpdate(new String(path), type, new String(name), new String(fullpath), size, mtime, new String(ext), _self);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setProgressUpdate(ProgressUpdate update) {
        mProgressUpdate = update;
    }

    public interface ProgressUpdate {

        public void onProgressUpdate(String path, int type, String name, String fullpath, long size, long mtime, String ext, int _self);

    }
}
