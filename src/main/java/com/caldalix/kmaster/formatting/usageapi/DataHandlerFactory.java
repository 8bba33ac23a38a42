/*
 * Each call builds a new handler, so every caller gets its own model cache.
 */
package com.caldalix.kmaster.formatting.usageapi;

import com.caldalix.kmaster.formatting.usageapi.impl.DataHandlerImpl;

public class DataHandlerFactory {
	static public DataHandler getDataHandler() {
		return new DataHandlerImpl();
	}
}
