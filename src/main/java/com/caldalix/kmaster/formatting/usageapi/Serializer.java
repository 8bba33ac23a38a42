package com.caldalix.kmaster.formatting.usageapi;

import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;

import org.w3c.dom.Document;

/**
 * This class defined API for serialization
 * serializerXXXToXXX is to convert the entity defined in .xxx (first part of the method name)
 * into the format defined in .xxx (second part of the method name)
 * formatModelId is the path of the format model XSD file
 * formatModelXSD is the format model document

 */
public interface Serializer {
	/**
	 * Convert Dom object into String
	 */
	public String serializerDomObjectToXML(Document document);
	
	/**
	 * Convert Dom Object into non-Xml string
	 */
	public String serializerDomObjectToNonXML(Document document, String formatModelId);
	
	/**
	 * Convert Dom Object into non-Xml string
	 */
	public String serializerDomObjectToNonXML(Document document, Document formatModelXSD);
	
	/**
	 * Convert RuntimeObject into String
	 */
	public String serializerRuntimeObjectToXML(RuntimeObject runtimeObject);
	
	/**
	 * Convert runtimeObject into non-Xml string
	 */
	public String serializerRuntimeObjectToNonXML(RuntimeObject runtimeObject, String formatModelId);
	
	/**
	 * Convert runtimeObject into non-Xml string
	 */
	public String serializerRuntimeObjectToNonXML(RuntimeObject runtimeObject, Document formatModelXSD);	
}
