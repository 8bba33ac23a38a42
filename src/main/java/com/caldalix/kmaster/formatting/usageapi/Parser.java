package com.caldalix.kmaster.formatting.usageapi;

import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;

import org.w3c.dom.Document;

/**
 * This class defined the API for parsing operation.
 * parseXXXTOXXX extract information from the non-Xml string and put
 * into XML document following the schema format model
 * parseXXXToRuntimeObject covert non-Xml string into runtimeObject.
 * formatModelId is the path of the format model XSD file
 * xsdDoc is the format model document
 * 
 */
public interface Parser {
	/**
	 * Convert XMl string into Dom object
	 */
	public Document parseXMLToDomObject(String message);
	
	/**
	 * Convert non-Xml string into Dom object
	 */
	public Document parseToDomObject(String message, String formatModelId);

	/**
	 * Convert non-Xml string into Dom object
	 */
	public Document parseToDomObject(String message, Document xsdDoc);
	
	/**
	 * Convert string into RunTimeObject
	 */
	public RuntimeObject parseToRuntimeObject(String message, String formatModelId);
	
	/**
	 * Convert string into RunTimeObject
	 */
	public RuntimeObject parseToRuntimeObject(String message, Document   formatModelXSD);
}
