/*
 * Stand-in for Hyphenate's EMConversation: a chat conversation's id and unread count. None exist here (see
 * EMChatManager).
 */
package com.hyphenate.chat;

public class EMConversation {

	private final String mId;
	private final int mUnreadMsgCount;

	EMConversation(String id, int unreadMsgCount) {
		mId = id;
		mUnreadMsgCount = unreadMsgCount;
	}

	public String conversationId() {
		return mId;
	}

	public int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}
}
