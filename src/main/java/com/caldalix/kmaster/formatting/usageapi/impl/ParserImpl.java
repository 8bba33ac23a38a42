/*
 * Turns text into a runtime object tree by fetching the cached format model from the owning
 * handler and letting it parse the whole message, and can convert that tree into a DOM document
 * under a fixed root element. parseXMLToDomObject parses XML directly instead. dom2RuntimeObject
 * is the reverse mapping, used by the serializer, so the two walkers must stay symmetric: nested
 * elements map to keyed components and text maps to data-role components.
 */
package com.caldalix.kmaster.formatting.usageapi.impl;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.usageapi.Parser;
import com.caldalix.kmaster.formatting.utils.MwIterator;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ParserImpl   extends BaseDataHandler implements Parser {

	public ParserImpl(DataHandlerImpl dh) {
		super(dh);
	}

	public Document  parseXMLToDomObject(String message) {
		try {
			ByteArrayInputStream str = new ByteArrayInputStream(message.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the incoming message
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return factory.newDocumentBuilder().parse(str);	
		}catch(Exception e) {
			// Any parse or configuration failure, including a feature the factory rejects,
			// surfaces unchecked.
			throw new RuntimeException(e);
		}

	}

	public Document parseToDomObject(String message, String formatModelId) {
		
		RuntimeObject ro= parseToRuntimeObject(message, formatModelId);
		
		DocumentImpl  result = new DocumentImpl ();
		
		// The top runtime object adds no element of its own; only its components become children
		// of this root.
		Element element = result.createElement("root");

		runtimeObject2DomObject(result, element, ro);
		
		result.appendChild(element);
		
		return result;
	}
	
	public Document  parseToDomObject(String message, Document   formatModelXSD) {
		
		RuntimeObject ro= parseToRuntimeObject(message, formatModelXSD);
		
		DocumentImpl  result = new DocumentImpl ();
		
		Element element = result.createElement("root");

		runtimeObject2DomObject(result, element, ro);
		
		result.appendChild(element);
		
		return result;
	}

	/**
	 * A component that has components becomes an element and is walked recursively. A leaf becomes
	 * text, either in a new element named by its key or, for the data key, in the parent itself.
	 * Example: component B holding leaf C with value 5 gives <B><C>5</C></B>.
	 */
	void runtimeObject2DomObject(DocumentImpl doc, Element element, RuntimeObject ro){
		MwIterator i = ro.getAllComponents();
		while (i.hasNext()) {
			RuntimeObject child = (RuntimeObject)i.next();

			if (child.getAllComponents().hasNext()) {
				String elementName=child.getKey().toString();
				Element childElement = (Element)element.appendChild(doc.createElement(elementName));
				runtimeObject2DomObject(doc,  childElement,  child);
				

			} else {
				Element childElement=null;
				// leaves keyed "Data" put their text directly into the parent element
				if (!MwRoleImpl.data.equals(child.getKey().toString())) {
			        childElement = (Element)element.appendChild(doc.createElement(child.getKey().toString()));	
					
				} else {
					childElement = element;
				}
				// The text node is created holding the key and then overwritten with the value,
				// which is concatenated with an empty string, so a null value becomes the text
				// "null".
				Text text=(Text)childElement.appendChild(doc.createTextNode(child.getKey().toString()));
				text.setNodeValue(child.getValue()+"");

			}
			
		}
				
	}
	
    /**
     * Each text node, whitespace included, becomes a data-role component holding its text, and
     * each other child becomes a component whose role is named after the node, walked recursively.
     */
    public static void dom2RuntimeObject(Node node, RuntimeObject ro ) {
		for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling() ) {
			if (childNode instanceof Text) {
				RuntimeObject  child = new RuntimeObjectImpl();
				ro.addComponent(MwRoleImpl.data,child);
				child.setValue(((Text)childNode).getData());
				
			} else {
					RuntimeObject child = new RuntimeObjectImpl();
					ro.addComponent(MwRoleImpl.getRole(childNode.getNodeName()),child);			
					dom2RuntimeObject(childNode, child);
			}

		}			
    }

	/**
	 * The whole message becomes the root's value as one span from 0 to its length; parse builds
	 * the structure first, then parseLeafContent fills the leaves.
	 */
	public  RuntimeObject   parseToRuntimeObject(String message, String formatModelId) {
		ActiveFormatModel activeFormatModel = dh.getModel(formatModelId);
		
		char[] buffer = message.toCharArray();
		
		RuntimeObjectImpl runtimeObj=new RuntimeObjectImpl();
		
		runtimeObj.setValue(new Content(buffer, 0, buffer.length));
		
		activeFormatModel.parse(runtimeObj);

		activeFormatModel.parseLeafContent(runtimeObj);

		return runtimeObj;		
	}
	
	/**
	 * Same steps as the path variant; only the model lookup differs.
	 */
	public  RuntimeObject parseToRuntimeObject(String message, Document formatModelXSD) {
		ActiveFormatModel activeFormatModel = dh.getModel(formatModelXSD);
		
		char[] buffer = message.toCharArray();
		
		RuntimeObjectImpl runtimeObj=new RuntimeObjectImpl();
		
		runtimeObj.setValue(new Content(buffer, 0, buffer.length));
		
		activeFormatModel.parse(runtimeObj);

		activeFormatModel.parseLeafContent(runtimeObj);

		return runtimeObj;		
	}	
}
