/*
 * Owns one parser, one serializer and one transformer, each built with a back-reference to this
 * handler, plus a cache of compiled format models that all three share. A model is compiled from
 * its XSD the first time it is requested and reused afterwards. A request by path reads the file,
 * while a request by DOM document first serializes the document back to XML text.
 */
package com.caldalix.kmaster.formatting.usageapi.impl;

import com.caldalix.kmaster.formatting.XSD2ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.usageapi.DataHandler;
import com.caldalix.kmaster.formatting.usageapi.Parser;
import com.caldalix.kmaster.formatting.usageapi.Serializer;
import com.caldalix.kmaster.formatting.usageapi.Transformer;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;

public class DataHandlerImpl implements DataHandler {
	private  Parser parser=null;
	private  Serializer serializer=null;
	
	private Transformer transformer=null;
	
	/**
	 * Keys are either path strings or Document objects, and both getModel methods use this one
	 * map.
	 */
	private  HashMap   activeFormatModelCache = new HashMap();
	
	/**
	 * Synchronized so that the lookup, the compile and the put happen under one lock, which means
	 * one path is compiled at most once per handler.
	 */
	public synchronized ActiveFormatModel  getModel(String id) {
		
		if (activeFormatModelCache.containsKey(id)) {
			return (ActiveFormatModel) activeFormatModelCache.get(id);
		}
		
	    XSD2ActiveFormatModel xsd2ActiveFormatModel = new XSD2ActiveFormatModel();

	    ActiveFormatModel activeFormatModel =  xsd2ActiveFormatModel.xSD2ActiveFormatModel(new File(id));
		
		activeFormatModelCache.put(id, activeFormatModel);
		
		return activeFormatModel;
	}
	
	public synchronized ActiveFormatModel  getModel(Document doc) {
		
		if (activeFormatModelCache.containsKey(doc)) {
			return (ActiveFormatModel) activeFormatModelCache.get(doc);
		}
		
	    XSD2ActiveFormatModel xsd2ActiveFormatModel = new XSD2ActiveFormatModel();

	    // Needs serializer to be set, which the constructor does before any caller can reach this
	    // method.
	    ActiveFormatModel activeFormatModel =  xsd2ActiveFormatModel.xSD2ActiveFormatModel(serializer.serializerDomObjectToXML(doc));
	    
		activeFormatModelCache.put(doc, activeFormatModel);
		
		return activeFormatModel;
	}	
    
 	public DataHandlerImpl () {
 		parser = new ParserImpl(this);
 		serializer= new SerializerImpl(this);
 		transformer = new TransformerImpl(this);
	}

	public Parser getParser() {
		return parser;
	}

	public Serializer getSerializer() {
		return serializer;
	}
	
	public Transformer getTransformer() {
		return transformer;
	}

}
