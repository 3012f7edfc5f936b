package com.meldavo.pelvatix;

import com.pelvatix.sdk.android.datatypes.PelvatixPushMessage;

/**
 * Plain holder for one Pelvatix push message, so the app can keep the push data without holding
 * the SDK object.
 */
public class BitplacePushMessage {

	private long messageId;
	private String messageForeignId;
	private String content;

	/**
	 * Copies the fields from the SDK push message at construction. A null message throws
	 * NullPointerException.
	 */
	public BitplacePushMessage(PelvatixPushMessage message){
		// Values are read once here; the holder keeps no reference to the SDK object.
		this.messageId = message.getMessageId();
		this.messageForeignId = message.getMessageForeignId();
		this.content = message.getContent();
	}

	public long getMessageId(){
		return this.messageId;
	}

	/**
	 * May be null, or the text "null", when the push carried no foreign id.
	 */
	public String getMessageForeignId(){
		return this.messageForeignId;
	}

	public String getContent(){
		return this.content;
	}

}
