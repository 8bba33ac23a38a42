/*
 * Checks that a leaf data model with value class java.util.Date reads day-first text, comparing
 * results through a yyyy-MM-dd formatter.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.data;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * Values made by a leaf data model from text.
 */
public class ActiveLeafDataModelTest {

	@Test
	public void onlyTwoDigitYearsBefore1980MoveACenturyOn() {
		ActiveLeafDataModel model = new ActiveLeafDataModel();
		model.setValueClass("java.util.Date");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("1950-03-01", day.format(model.makeValue("01/03/1950")));
		// A two-digit year 50 is placed a century past the 1900s.
		assertEquals("2050-03-01", day.format(model.makeValue("01/03/50")));
	}
}
