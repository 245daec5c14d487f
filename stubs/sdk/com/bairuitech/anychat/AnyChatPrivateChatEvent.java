/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the private (one-to-one) chat callbacks:
 * a request from a user, the answer to one's own request (0 = accepted), and the other side
 * leaving the private chat.
 */
package com.bairuitech.anychat;

public interface AnyChatPrivateChatEvent {

	void OnAnyChatPrivateRequestMessage(int dwUserId, int dwRequestId);

	void OnAnyChatPrivateEchoMessage(int dwUserId, int dwErrorCode);

	void OnAnyChatPrivateExitMessage(int dwUserId, int dwErrorCode);
}
