/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the text message callback.
 */
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {

	void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}
