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

	NameChange queryMessage(Uri uri);

	NameChange findIncomingMessage(NameChange message);

	String getThreadId(String addresses);

	void loadAllMessages(PageCallback callback);

	void loadMessagesByBox(PageCallback callback, int box);

	void loadMessagesByThread(PageCallback callback, ThreadRecord thread);

	boolean updateStatus(Uri uri, int status, int errorCode);

	boolean sendMessage(NameChange message, SendCallback callback);

	NameChange[] getMessagesByBox(int box);

	NameChange[] getMessagesFromIntent(Intent data);

	int countMessages();

	int updateMessage(DataRecord message);

	NameChange findSentMessage(NameChange message);

	ThreadRecord getThread(ThreadRecord thread);

	String getErrorDescription(int code);

	String getThreadIdByAddress(String address);

	int deleteMessage(DataRecord message);

	NameChange findOutgoingMessage(NameChange message);

	NameChange[] getMessagesByThread(ThreadRecord thread);

	NameChange[] getMessagesByThreadId(String threadId);

	int countMms();

	long sumMmsSize();

	ThreadRecord[] getThreads();

	boolean isDefaultSmsApp();
}
