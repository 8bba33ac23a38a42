/*
 * Checks that ParserErrorImpl joins successive warnings as given, adding nothing between them.
 */
package com.caldalix.kmaster.formatting.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserErrorImplTest {

	@Test
	public void warningsAreAppended() {
		ParserError error = new ParserErrorImpl();
		error.appendToWarning("first. ");
		error.appendToWarning("second.");
		assertEquals("first. second.", error.getWarning());
	}
}
