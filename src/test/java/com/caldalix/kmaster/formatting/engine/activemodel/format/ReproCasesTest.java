/*
 * Runs the parser and serializer from DataHandlerFactory against small schema models under DIR and
 * a tagged-field model, reading parsed values by role path and checking that serializing gives the
 * original text back. Some tests drive ActiveSeparatorModel, NumberFormatHandler and
 * DateFormatHandler directly without any model file. One test switches the static
 * ActiveFormatModel.ignoreEmptyFieldPolicy off and sets it back to true in finally, so the other
 * tests keep the default.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldalix.kmaster.formatting.XSD2ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.handlers.DateFormatHandler;
import com.caldalix.kmaster.formatting.engine.handlers.NumberFormatHandler;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.usageapi.DataHandler;
import com.caldalix.kmaster.formatting.usageapi.DataHandlerFactory;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.io.File;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The format engine on the small models under src/test/resources/repro.
 */
public class ReproCasesTest {

	/**
	 * A relative path, so the tests must run from the project root; parse and back append the
	 * model file name to it.
	 */
	static final String DIR = "src/test/resources/repro/";
	static final String SWIFT = "src/test/resources/models/swift.xsd";

	DataHandler handler = DataHandlerFactory.getDataHandler();

	RuntimeObject parse(String model, String message) {
		return handler.getParser().parseToRuntimeObject(message, DIR + model);
	}

	String back(RuntimeObject ro, String model) {
		return handler.getSerializer().serializerRuntimeObjectToNonXML(ro, DIR + model);
	}

	/** The Data value under the given roles, or null where a role is missing. */
	static Object data(RuntimeObject ro, String... roles) {
		// The loop stops as soon as a role is missing, so a null is returned instead of a
		// NullPointerException; with no roles it reads the Data value of ro itself.
		for (int i = 0; i < roles.length && ro != null; i++) {
			ro = ro.getComponent(MwRoleImpl.getRole(roles[i]));
		}
		return ro == null ? null : ro.getComponent(MwRoleImpl.DATA).getValue();
	}

	@Test
	public void collectionTakesChildrenInAnyOrder() {
		// "ab,12" fills Word and Num, and serializing gives the same text back.
		RuntimeObject ro = parse("all_leaves.xsd", "ab,12");
		assertEquals("ab", data(ro, "Word"));
		assertEquals("12", data(ro, "Num"));
		assertEquals("ab,12", back(ro, "all_leaves.xsd"));

		// The tagged fields arrive as B then A and are still matched to FB and FA by their tags.
		ro = parse("all_tags.xsd", "B=2;A=1");
		assertEquals("2", data(ro, "FB", "ValB"));
		assertEquals("1", data(ro, "FA", "ValA"));

		ro = parse("all_opt.xsd", "A=1;B=2");
		assertEquals("1", data(ro, "FA", "ValA"));
		assertEquals("2", data(ro, "FB", "ValB"));
		// The optional FB is absent, so data() returns null for it.
		ro = parse("all_opt.xsd", "A=1");
		assertEquals("1", data(ro, "FA", "ValA"));
		assertNull(data(ro, "FB", "ValB"));

		// The leading and trailing commas survive the round trip.
		ro = parse("all_leaves_ba.xsd", ",12,ab,");
		assertEquals("12", data(ro, "Num"));
		assertEquals("ab", data(ro, "Word"));
		assertEquals(",12,ab,", back(ro, "all_leaves_ba.xsd"));
	}

	@Test
	public void topLevelChoiceBacktracksToTheAlternativeThatTakesAll() {
		// Short would take only the prefix "ab" and leave "cd" unread, so the parser falls back to
		// Long, which takes all four characters, and no Short is created.
		RuntimeObject ro = parse("choice_prefix.xsd", "abcd");
		assertNull(ro.getComponent(MwRoleImpl.getRole("Short")));
		assertEquals("abcd", data(ro, "Long"));
		assertEquals("ab", data(parse("choice_prefix.xsd", "ab"), "Short"));
	}

	/**
	 * Only a ParserException counts as a rejection; the AssertionError from fail() is not caught,
	 * so a message that parses fails the test.
	 */
	void assertRejected(String model, String message) {
		try {
			parse(model, message);
			fail(message);
		} catch (ParserException e) {
		}
	}

	@Test
	public void leafCharactersPaddingAndValidValues() {
		// Padding is stripped when reading, "00042" to "42" and "Bob***" to "Bob", and added back
		// to the same widths when serializing.
		RuntimeObject ro = parse("pad_nocg.xsd", "00042,Bob***");
		assertEquals("42", data(ro, "Amt"));
		assertEquals("Bob", data(ro, "Name"));
		assertEquals("00042,Bob***", back(ro, "pad_nocg.xsd"));

		// Text with "--" is rejected both in the middle and at the end, while "a-b-a" with single
		// dashes is accepted whole.
		assertRejected("invseq_nocg.xsd", "ab--cd");
		assertRejected("invseq_end.xsd", "ab--");
		assertEquals("a-b-a", data(parse("invseq_end.xsd", "a-b-a"), "V"));

		// Both the longer NEWM and the shorter NEW are accepted as Side, and NEWM is not cut down
		// to NEW.
		assertEquals("NEWM", data(parse("const_vv_order.xsd", "{ID/NEWM/1}"), "Side"));
		assertEquals("NEW", data(parse("const_vv_order.xsd", "{ID/NEW/1}"), "Side"));

		assertRejected("invseq_overlap.xsd", "xaab");
		// The empty leaf after the comma still keeps its separator on output.
		assertEquals("a,", back(parse("empty_leaf.xsd", "a,"), "empty_leaf.xsd"));
	}

	@Test
	public void choiceNeedsItsSeparatorAfterTheLastChild() {
		// Each V needs its own ';', so "a;b;" yields two V children and "a;b" is rejected.
		RuntimeObject ro = parse("choice_after_last.xsd", "a;b;");
		assertEquals(2, ro.getNumOfChildren(MwRoleImpl.getRole("V")));
		assertEquals("a;b;", back(ro, "choice_after_last.xsd"));
		assertRejected("choice_after_last.xsd", "a;b");
	}

	@Test
	public void separatorLeftStringContext() {
		// Only the first '/' meets the model's left-string context, so the second one stays inside
		// B.
		RuntimeObject ro = parse("ctx_left_str.xsd", "abx/cd/ef");
		assertEquals("abx", data(ro, "A"));
		assertEquals("cd/ef", data(ro, "B"));

		// With the negative context, the '/' after '?' does not split, so B keeps "cd?/ef".
		ro = parse("ctx_left_str_neg.xsd", "ab/cd?/ef");
		assertEquals("ab", data(ro, "A"));
		assertEquals("cd?/ef", data(ro, "B"));
	}

	@Test
	public void separatorCharacterGroupContextAtTheEnds() {
		// The separator is built by hand; parse is given the index of the ',' and checks the
		// character on each side against the contexts.
		ActiveSeparatorModel separator = new ActiveSeparatorModel();
		separator.separatingStr = ",";
		separator.leftSeparatorModelCtx = new ActiveSeparatorCtxModel();
		separator.rightSeparatorModelCtx = new ActiveSeparatorCtxModel();
		separator.rightSeparatorModelCtx.characterGroup = "0123456789";
		// The character after the ',' is the digit 1, so the right group matches; in "a," nothing
		// follows, so it fails.
		assertTrue(separator.parse("a,1".toCharArray(), 1));
		assertFalse(separator.parse("a,".toCharArray(), 1));
		separator.leftSeparatorModelCtx.characterGroup = "a";
		separator.leftSeparatorModelCtx.isNegativeConstraint = true;
		// At index 0 there is no left character, so the negative group "a" is met; in "a,1" the
		// left character is 'a', which the group excludes.
		assertTrue(separator.parse(",1".toCharArray(), 0));
		assertFalse(separator.parse("a,1".toCharArray(), 1));
	}

	@Test
	public void numberDescriptorTokens() throws Exception {
		Document dom = handler.getParser().parseXMLToDomObject("<root><V>1.239</V></root>");
		// Two fraction digits are kept and the third is dropped, so 1.239 is written as 1.23, not
		// 1.24.
		assertEquals("1.23", handler.getSerializer().serializerDomObjectToNonXML(dom, DIR + "n_dp_f22.xsd"));

		// The comma is read as a thousands separator, giving 1234.5, and it is written back in the
		// same place.
		RuntimeObject ro = parse("n_ts_bare.xsd", "1,234.5");
		assertEquals(1234.5, ((Number) data(ro, "V")).doubleValue(), 0);
		assertEquals("1,234.5", back(ro, "n_ts_bare.xsd"));

		// an implicit decimal point: fraction digits counted from the end, the model's separator
		assertEquals(0.05, new NumberFormatHandler("%2.2f").parse(new Content("5")).doubleValue(), 0);
		// "1234" with two fraction digits counted from the end gives 12.34, just as "5" read as
		// "05" gave 0.05.
		assertEquals(12.34, new NumberFormatHandler("%dp,%2.2f").parse(new Content("1234")).doubleValue(), 0);
	}

	@Test
	public void dateTwelveHourClock() throws Exception {
		// Noon is printed as 12 on the twelve-hour clock, and "12:05" read and written again comes
		// out unchanged.
		DateFormatHandler clock = new DateFormatHandler("%I:%M");
		assertEquals("12:30", clock.serialize(new java.util.GregorianCalendar(2024, 0, 31, 12, 30).getTime(), false));
		assertEquals("12:05", clock.serialize(clock.parse(new Content("12:05")), false));
	}

	@Test
	public void constantsAppearWithTheirSeparators() {
		// The DOM holds only Side and Qty; every other character of "{ID/SELL/42}" comes from the
		// model's constants and separators.
		Document dom = handler.getParser().parseXMLToDomObject("<root><Side>SELL</Side><Qty>42</Qty></root>");
		assertEquals("{ID/SELL/42}", handler.getSerializer().serializerDomObjectToNonXML(dom, DIR + "const.xsd"));
		assertEquals("{ID/SELL/42}", handler.getSerializer().serializerDomObjectToNonXML(dom, DIR + "const_always.xsd"));
	}

	@Test
	public void sequenceReadsItsOwnPlaceHolderRoles() {
		ActiveFormatModel.ignoreEmptyFieldPolicy = false;
		try {
			// With the policy applied, C gets no component and "c" is read as D.
			RuntimeObject ro = parse("efp.xsd", "a,b,c,1");
			assertNull(ro.getComponent(MwRoleImpl.getRole("C")));
			assertEquals("c", data(ro, "D"));
		} finally {
			ActiveFormatModel.ignoreEmptyFieldPolicy = true;
		}
	}

	/**
	 * parseWithPartialRuntimeObjectResult takes a bare RuntimeObject whose value is the whole
	 * message as Content.
	 */
	RuntimeObject root(String message) {
		RuntimeObject root = new RuntimeObjectImpl();
		root.setValue(new Content(message));
		return root;
	}

	@Test
	public void partialParseKeepsTheGoodFields() {
		ActiveFormatModel model = new XSD2ActiveFormatModel().xSD2ActiveFormatModel(new File(SWIFT));
		try {
			// The third line lacks its leading ':', so parsing fails after two fields; the
			// exception carries a partial tree holding those two fields, the second with Value
			// "1,5 USD".
			model.parseWithPartialRuntimeObjectResult(root(":20:ABC\r\n:32A:1,5 USD\r\n32B:X"));
			fail();
		} catch (ParserException e) {
			RuntimeObject partial = e.getPartialRuntimeObject();
			assertEquals(2, partial.getNumOfChildren(MwRoleImpl.getRole("Field")));
			assertEquals("1,5 USD", ((RuntimeObject) partial.getComponents(MwRoleImpl.getRole("Field")).toList().get(1))
					.getComponent(MwRoleImpl.getRole("Value")).getValue().toString());
		}
	}

	@Test
	public void rootValueStaysTheWholeMessage() {
		// After parsing, the root still holds the whole message, line break included, not just the
		// part read last.
		RuntimeObject ro = handler.getParser().parseToRuntimeObject(":20:00043\r\n:23B:SPRI", SWIFT);
		assertEquals(":20:00043\r\n:23B:SPRI", ro.getValue().toString());
	}
}
