/*
 * Keeps a capped, newest-first list of received chat lines and sends outgoing chat through the
 * shared Gateway. Public and private text goes out wrapped in an escaped XML element. Incoming
 * lines arrive through onChatMessage, which updates the list before it dispatches an
 * "onChatMessage" event, so listeners already see the new line in the list.
 */
package com.zenmerix.wedraw.android.gateway;

import java.util.ArrayList;
import java.util.List;

public class ChatMessages {
	
	public static final int MAX_MESSAGES = 25; 
	
	private Gateway gateway;
	
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	
	public ChatMessages(Gateway gateway) {
		this.gateway = gateway;
	}

	public int getCount() {
		return messages.size();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller reach this object directly.
	 */
	public List<ChatMessage> getMessages() {
		return messages;
	} 
	
	public void clearMessages() {
		messages.clear();
	}
	
	public void sendChatMessage(String message) {
		String xml = "<message>" + escapeXmlText(message) + "</message>";
		gateway.sendPublicMessage(xml);
	}
	
	public void sendChatMessagePrivate(String message, int recipientId) {
		String xml = "<privateMessage>" + escapeXmlText(message) + "</privateMessage>";
		gateway.sendPrivateMessage(xml, recipientId);
	}
	
	/**
	 * "&" is replaced first so the "&" inside entities made by the later replacements is not
	 * escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". A null text becomes the string
	 * "null" through String.valueOf. Quotes are left unchanged.
	 */
	private static String escapeXmlText(String text) {
		return String.valueOf(text)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
	}
	

	protected void onChatMessage(ChatMessage message) {
		// newest first; drop the oldest when full
		if (messages.size() >= MAX_MESSAGES) {
			// The last element is the oldest, so at 25 entries one is removed and the new line is
			// inserted at index 0, keeping the size at 25.
			messages.remove(messages.size()-1);
		}
		messages.add(0, message);
		
		// dispatch event
		GatewayEvent gEvent = new GatewayEvent("onChatMessage");
		gEvent.addParam("message", message);
		gateway.dispatchEvent(gEvent);
	}
}
