package com.cydalin.mobilego.daemon.target;

import android.content.Intent;
import android.net.Uri;

/**
 * The phone's SMS and MMS store: messages, conversation threads, sending.
 */
public interface SmsProvider {
	int deleteAllMessages();

	int insertMessage(DataRecord message);

	int deleteThreadMessages(ThreadRecord thread);

	int insertMessageItems(DataRecord[] messages);

	MessageRecord queryMessage(Uri uri);

	MessageRecord findIncomingMessage(MessageRecord message);

	String getThreadId(String addresses);

	void loadAllMessages(PageCallback callback);

	void loadMessagesByBox(PageCallback callback, int box);

	void loadMessagesByThread(PageCallback callback, ThreadRecord thread);

	boolean updateStatus(Uri uri, int status, int errorCode);

	boolean sendMessage(MessageRecord message, SendCallback callback);

	MessageRecord[] getMessagesByBox(int box);

	MessageRecord[] getMessagesFromIntent(Intent data);

	int countMessages();

	int updateMessage(DataRecord message);

	MessageRecord findSentMessage(MessageRecord message);

	ThreadRecord getThread(ThreadRecord thread);

	String getErrorDescription(int code);

	String getThreadIdByAddress(String address);

	int deleteMessage(DataRecord message);

	MessageRecord findOutgoingMessage(MessageRecord message);

	MessageRecord[] getMessagesByThread(ThreadRecord thread);

	MessageRecord[] getMessagesByThreadId(String threadId);

	int countMms();

	long sumMmsSize();

	ThreadRecord[] getThreads();

	boolean isDefaultSmsApp();
}
