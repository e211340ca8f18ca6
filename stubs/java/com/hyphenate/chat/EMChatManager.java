/*
 * Stand-in for Hyphenate's EMChatManager: there is no chat server here, so there are no conversations;
 * loadAllConversations does nothing and getAllConversations is an empty map.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	EMChatManager() {
	}

	public void loadAllConversations() {
	}

	public Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>();
	}
}
