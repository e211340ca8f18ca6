/*
 * Stand-in for Hyphenate's EMOptions: the chat options handed to EMClient.init; it only stores its flag.
 */
package com.hyphenate.chat;

public class EMOptions {

	private boolean mAcceptInvitationAlways;

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		mAcceptInvitationAlways = acceptInvitationAlways;
	}
}
