/*
 * Gives access to the parser, serializer and transformer of one handler.
 */
package com.caldalix.kmaster.formatting.usageapi;

public interface DataHandler {
	public Parser getParser();
	public Serializer getSerializer();
	public Transformer getTransformer();
}
