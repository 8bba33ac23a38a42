/*
 * Fixed texts for the messages the parser reports, such as short input, invalid characters,
 * separator mismatches and too few occurrences.
 */
package com.caldalix.kmaster.formatting.utils;

import java.io.Serializable;

/**
 * The static final String fields are compile-time constants, so callers get their text inlined.
 * Editing a message therefore needs the callers recompiled too.
 */
public final class ParserMessages implements Serializable
{
    public final static String INPUT_LEAF_IS_TOO_SHORT = "Input Leaf is too short.";
    public final static String INVALID_CHARACTER_WAS_FOUND = "Invalid character was found";
    public final static String INVALID_SEQUENCE_WAS_FOUND = "Invalid sequence was found";
    public final static String MANDATORY_FIELD_IS_MISSING = "Mandatory field is missing or does not have enough occurrences";
    public final static String SEPARATOR_MISMATCH = "Separator was expected and not found in input buffer.";
    public final static String SELECTION_HAS_NO_CHILDREN = "Selection has no children.";
    public final static String EXCESSIVE_DATA = "Excessive data was found.";
    public final static String SEPARATOR_BEFORE_1ST_CHILD_WAS_NOT_FOUND = "Separator was expected before first child, and was not found.";
    public final static String SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND = "Separator was expected after last child, and was not found.";
    public final static String SEPARATOR_WAS_NOT_FOUND = "Separator was expected and was not found (other possible errors: last field was too long or invalid character was found in last parsing position).";
    public final static String NOT_ENOUGH_OCCURRENCES = "Child does not have enough occurrences";
    /**
     * One message covers two opposite cases: a placeholder that was found when not expected, or
     * not found when expected.
     */
    public final static String EMPTY_FIELD_FOUND = "Place Holder was not expected but was found or was not found while expected.";
}
