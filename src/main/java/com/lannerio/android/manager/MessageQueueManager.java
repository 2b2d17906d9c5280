/*
 * Holds four in-memory FIFO deques of GroupsChat in a lazily created singleton: outgoing chat
 * messages, chat retries, file-upload messages and file retries. The chat and file queues are read
 * by peeking the head and emptied separately with removeFirst or removeFirstFile, so an item stays
 * at the head until its processing is acknowledged. The retry queues are read with pollFirst,
 * which removes the item as it is returned.
 */
package com.lannerio.android.manager;

import com.lannerio.android.db.common.GroupsChat;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class MessageQueueManager {

	private BlockingDeque<GroupsChat> chatQue = null;

	private BlockingDeque<GroupsChat> retryQue = null;

	private BlockingDeque<GroupsChat> fileQue = null;
	
	private BlockingDeque<GroupsChat> fileRetryQue = null;
	
	public static MessageQueueManager instance = null;

	private MessageQueueManager() {

		// LinkedBlockingDeque without a capacity is bounded only by Integer.MAX_VALUE, so putLast
		// in practice never blocks.
		chatQue = new LinkedBlockingDeque<GroupsChat>();

		retryQue = new LinkedBlockingDeque<GroupsChat>();

		fileQue = new LinkedBlockingDeque<GroupsChat>();
		
		fileRetryQue = new LinkedBlockingDeque<GroupsChat>();

	}

	/**
	 * 得到队列管理器
	 */
	public static MessageQueueManager getInstance() {

		if (instance == null)
			instance = new MessageQueueManager();

		return instance;

	}

	/**
	 * 把新的消息塞入到消息队列中
	 */
	public void sendMessage(GroupsChat chat) {

		try {

			// A null chat is dropped silently here, whereas the retry puts pass it to putLast,
			// which throws NullPointerException.
			if (chatQue != null && chat != null)
				 
				chatQue.putLast(chat);

		} catch (InterruptedException e) {

			e.printStackTrace();

		}
	}

	public boolean isMessageQueueNull() {

		if (chatQue == null || chatQue.size() <= 0)
			return true;

		return false;
	}

	public GroupsChat getMessage() {

		if (chatQue != null) {

			if (chatQue.size() > 0)
				return chatQue.peekFirst();

		}

		return null;
	}
	
	/**
	 * Same result as getMessage: the head of the chat queue, or null when empty.
	 */
	public GroupsChat get() {

		if (chatQue != null) {

			if (chatQue.size() > 0)
				return chatQue.peekFirst();

		}

		return null;
	}


	/**
	 * pollFirst on an empty queue just returns null, so an extra call does nothing.
	 */
	public void removeFirst(){
		chatQue.pollFirst();
	}

	public void putRetryMessageQueue(GroupsChat chat) {

		try {

			retryQue.putLast(chat);

		} catch (InterruptedException e) {

			e.printStackTrace();

		}
	}

	/**
	 * 把上传文件的消息塞入到队列中, 初始化文件类型的队列 peek() 方法表示检索,并不删除数据
	 */
	public void sendFileMessage(GroupsChat chat) {
		try {
			if (fileQue != null && chat != null) {
				fileQue.putLast(chat);
			}

		} catch (InterruptedException e) {

			e.printStackTrace();

		}

	}
	
	public GroupsChat getFileMessage() {

		if (fileQue != null) {

			if (fileQue.size() > 0)
				return fileQue.peekFirst();

		}
		return null;

	}
	
	public boolean isFileQueueNull() {

		if (fileQue == null || fileQue.size() <= 0)
			return true;

		return false;

	}
	
	public void removeFirstFile(){
		fileQue.pollFirst();
	}
	
	public void putRetryFileQueue(GroupsChat chat){
		try {
			fileRetryQue.putLast(chat);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null once the file retry queue is empty.
	 */
	public GroupsChat getRetryFile(){
		return fileRetryQue.pollFirst();
	}
	
	public GroupsChat getRetryMessage(){
		return retryQue.pollFirst();
	}

	public boolean isFileRetryQueueNull(){
		if (fileRetryQue == null)
			return true;
		if (fileRetryQue.size() <= 0)
			return true;

		return false;
	}

	public boolean isMessageRetryQueueNull(){
		if (retryQue == null)
			return true;
		if (retryQue.size() <= 0)
			return true;

		return false;
	}
}
