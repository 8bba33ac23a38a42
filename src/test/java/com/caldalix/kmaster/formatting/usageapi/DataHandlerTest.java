/*
 * Drives the usage API from DataHandlerFactory through its parser, serializer and transformer, as
 * a caller would. Messages are parsed against a record model and a tagged-field model, given as a
 * file path or as a DOM Document, into runtime objects or DOM documents, and each result is
 * serialized back to the message or to XML and compared. XSLT is checked both as a plain transform
 * and as a merge into an existing document. Failures must report the position of the first bad
 * character.
 */
package com.caldalix.kmaster.formatting.usageapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The usage API as a caller uses it, on the record and tagged-field models under
 * src/test/resources/models.
 */
public class DataHandlerTest {

	static final String RECORD = "src/test/resources/models/record.xsd";
	static final String SWIFT = "src/test/resources/models/swift.xsd";
	static final String RECORD_MSG = "Bob,12.5,20240131,Y";
	/**
	 * The two tagged fields are separated by CR LF, which SWIFT_XML does not show.
	 */
	static final String SWIFT_MSG = ":20:ABC\r\n:32A:1,5 USD";
	/**
	 * The DOM expected from SWIFT_MSG: each Field is split into Open, Tag, Close and Value.
	 */
	static final String SWIFT_XML = "<root><Field><Open>:</Open><Tag>20</Tag><Close>:</Close><Value>ABC</Value></Field>"
			+ "<Field><Open>:</Open><Tag>32A</Tag><Close>:</Close><Value>1,5 USD</Value></Field></root>";

	DataHandler handler = DataHandlerFactory.getDataHandler();

	static Object data(RuntimeObject ro, String role) {
		return ro.getComponent(MwRoleImpl.getRole(role)).getComponent(MwRoleImpl.DATA).getValue();
	}

	/**
	 * The model file is read as UTF-8 and parsed to a DOM, for the overloads that take the model
	 * as a Document.
	 */
	Document modelDocument(String path) throws Exception {
		return handler.getParser().parseXMLToDomObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
	}

	/**
	 * Cuts off anything written before <root>, such as an XML declaration, so only the element
	 * tree is compared.
	 */
	static String body(String xml) {
		return xml.substring(xml.indexOf("<root>"));
	}

	@Test
	public void parsesMessageToRuntimeObjectAndBack() {
		RuntimeObject ro = handler.getParser().parseToRuntimeObject(RECORD_MSG, RECORD);
		assertEquals("Bob", data(ro, "Name"));
		// Values are typed by the model: "12.5" becomes a Double and "Y" becomes Boolean.TRUE.
		assertEquals(Double.valueOf(12.5), data(ro, "Amount"));
		assertEquals(Boolean.TRUE, data(ro, "Active"));
		assertEquals(RECORD_MSG, handler.getSerializer().serializerRuntimeObjectToNonXML(ro, RECORD));
	}

	@Test
	public void messageThatDoesNotFitGivesItsPosition() {
		try {
			// The date field has only seven digits, so the ',' at zero-based index 16 arrives
			// where a digit is expected.
			handler.getParser().parseToRuntimeObject("Bob,12.5,2024013,Y", RECORD);
			fail();
		} catch (ParserException e) {
			assertEquals(16, e.getParsePos());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid character was found: ','"));
		}
	}

	@Test
	public void parsesRepeatedTaggedFieldsToDom() {
		Document dom = handler.getParser().parseToDomObject(SWIFT_MSG, SWIFT);
		assertEquals(SWIFT_XML, body(handler.getSerializer().serializerDomObjectToXML(dom)));
	}

	@Test
	public void modelGivenAsDocument() throws Exception {
		Document model = modelDocument(SWIFT);
		// Passing the model as a Document must give the same results as passing its path.
		Document dom = handler.getParser().parseToDomObject(SWIFT_MSG, model);
		assertEquals(SWIFT_XML, body(handler.getSerializer().serializerDomObjectToXML(dom)));
		assertEquals(SWIFT_MSG, handler.getSerializer().serializerDomObjectToNonXML(dom, model));
		RuntimeObject ro = handler.getParser().parseToRuntimeObject(SWIFT_MSG, model);
		assertEquals(SWIFT_MSG, handler.getSerializer().serializerRuntimeObjectToNonXML(ro, model));
	}

	@Test
	public void xmlTextToDomAndBack() {
		Document dom = handler.getParser().parseXMLToDomObject(SWIFT_XML);
		// The XML text has no whitespace between tags, so the first child of root is the Field
		// element itself.
		assertEquals("Field", dom.getDocumentElement().getFirstChild().getNodeName());
		assertEquals(SWIFT_XML, body(handler.getSerializer().serializerDomObjectToXML(dom)));
	}

	@Test
	public void domToMessage() {
		Document dom = handler.getParser().parseXMLToDomObject(SWIFT_XML);
		assertEquals(SWIFT_MSG, handler.getSerializer().serializerDomObjectToNonXML(dom, SWIFT));
	}

	@Test
	public void runtimeObjectToXmlAndBack() {
		RuntimeObject ro = handler.getParser().parseToRuntimeObject(SWIFT_MSG, SWIFT);
		String xml = handler.getSerializer().serializerRuntimeObjectToXML(ro);
		// Serializing the runtime object must give the same XML as the DOM route, and that XML
		// must turn back into the original message.
		assertEquals(handler.getSerializer().serializerDomObjectToXML(handler.getParser().parseToDomObject(SWIFT_MSG, SWIFT)), xml);
		assertEquals(SWIFT_MSG, handler.getSerializer().serializerDomObjectToNonXML(handler.getParser().parseXMLToDomObject(xml), SWIFT));
	}

	@Test
	public void xsltTransformAndMerge() {
		Document dom = handler.getParser().parseToDomObject(RECORD_MSG, RECORD);
		File xsl = new File("src/test/resources/to_person.xsl");
		Document result = handler.getTransformer().xsltTransform(xsl, dom);
		assertEquals("<person><who>Bob</who></person>", body2(result));
		Document target = handler.getParser().parseXMLToDomObject("<person><age>7</age></person>");
		// Merging into the target keeps its existing age element after the new who element.
		Document merged = handler.getTransformer().xsltTransform(xsl, dom, target);
		assertEquals("<person><who>Bob</who><age>7</age></person>", body2(merged));
	}

	/**
	 * Cuts the serialized document at <person>, dropping any declaration before it.
	 */
	String body2(Document doc) {
		String xml = handler.getSerializer().serializerDomObjectToXML(doc);
		return xml.substring(xml.indexOf("<person>"));
	}
}
