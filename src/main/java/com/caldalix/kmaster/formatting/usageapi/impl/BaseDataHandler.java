/*
 * Holds the owning handler, through which subclasses reach the model cache and sibling parts.
 */
package com.caldalix.kmaster.formatting.usageapi.impl;

public class BaseDataHandler {
	protected  DataHandlerImpl dh=null; 
	
	public  BaseDataHandler (DataHandlerImpl dh) {
		this.dh = dh;
		
	}
}
