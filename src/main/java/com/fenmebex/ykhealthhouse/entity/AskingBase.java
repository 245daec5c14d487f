package com.fenmebex.ykhealthhouse.entity;

/**
 * Common base of the items in a consultation thread, which are sorted by time
 * (AskingItemCompare).
 */
public abstract class AskingBase {

	/**
	 * The media of the item, set by AskingContent's typed constructor.
	 */
	protected String mediaType;

	/**
	 * The kind of item, e.g. "to" for the user's question.
	 */
	public abstract String getType();

	/**
	 * The item's time in milliseconds, used for sorting.
	 */
	public abstract long getTime();
}
