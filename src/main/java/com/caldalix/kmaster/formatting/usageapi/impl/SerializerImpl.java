/*
 * Produces text from DOM documents or runtime object trees. XML output goes through the Xerces
 * XMLSerializer. Non-XML output first turns any DOM into a runtime object tree with the parser's
 * dom2RuntimeObject, then lets the cached format model write it out. The runtime-to-XML path
 * borrows the parser's tree-to-DOM walker, so it depends on the handler's parser being a
 * ParserImpl.
 */
package com.caldalix.kmaster.formatting.usageapi.impl;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.usageapi.Serializer;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SerializerImpl   extends BaseDataHandler implements Serializer {
	public SerializerImpl(DataHandlerImpl dh) {
		super(dh);
	}
	
	/**
	 * An IOException is rethrown wrapped in a RuntimeException.
	 */
	public String serializerDomObjectToXML(Document document) {
		StringWriter sw = new StringWriter();
		// A null output format leaves the layout to XMLSerializer's defaults.
		XMLSerializer ser = new XMLSerializer(sw, null);
		DOMSerializer domSer = null;
		try {
			domSer = ser.asDOMSerializer();
			domSer.serialize(document);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sw.getBuffer().toString();
	}

	public String serializerDomObjectToNonXML(Document document, String formatModelId) {
		RuntimeObject ro= new  RuntimeObjectImpl();
		// Only the children of the document element are walked, so the root adds no component,
		// mirroring the fixed root that parseToDomObject adds.
		ParserImpl.dom2RuntimeObject(document.getDocumentElement(), ro);
		return serializerRuntimeObjectToNonXML(ro, formatModelId);
	}
	
	public String serializerDomObjectToNonXML(Document document, Document formatModelXSD) {
		RuntimeObject ro= new  RuntimeObjectImpl();
		ParserImpl.dom2RuntimeObject(document.getDocumentElement(), ro);
		return serializerRuntimeObjectToNonXML(ro, formatModelXSD);
	}	
	
	/**
	 * Builds the same root element that ParserImpl.parseToDomObject builds, and writes it out.
	 */
	public String serializerRuntimeObjectToXML(RuntimeObject runtimeObject) {
		DocumentImpl result = new DocumentImpl();
		Element element = result.createElement("root");
		((ParserImpl) dh.getParser()).runtimeObject2DomObject(result, element, runtimeObject);
		result.appendChild(element);
		return serializerDomObjectToXML(result);
	}

	public String serializerRuntimeObjectToNonXML(RuntimeObject runtimeObject, String formatModelId) {
		
		ActiveFormatModel activeFormatModel = dh.getModel(formatModelId);

		StringBuffer resultBuffer = new StringBuffer();
		
		// Writes from offset 0 into a fresh buffer, so the result holds only this object's text.
		activeFormatModel.serialize(runtimeObject, resultBuffer, 0, false);
		return resultBuffer.toString();
	}
	
	public String serializerRuntimeObjectToNonXML(RuntimeObject runtimeObject, Document formatModelXSD) {
		
		// Same as the path variant except that the model comes from the given XSD document.
		ActiveFormatModel activeFormatModel = dh.getModel(formatModelXSD);

		StringBuffer resultBuffer = new StringBuffer();
		
		activeFormatModel.serialize(runtimeObject, resultBuffer, 0, false);
		
		return resultBuffer.toString();
	}	
}
