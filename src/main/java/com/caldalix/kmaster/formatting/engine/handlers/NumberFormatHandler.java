/*
 * Turns a list of format tokens into a configured NumberFormatter, which both parses content into
 * a Number and serializes a number into text. init lets the base class fill the descriptor, then
 * wraps each String entry in a FormatComponent that exposes symbol, minLength and maxLength.
 * prepareForParsing casts every entry to FormatComponent, so it relies on init having run first.
 * parse and serialize each build a new formatter, so the sign token lists used up in one call are
 * never shared with the next.
 */
package com.caldalix.kmaster.formatting.engine.handlers;

import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.activemodel.format.FormatException;
import com.caldalix.kmaster.formatting.engine.activemodel.format.LeafFormatHandler;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles all number types: double, float, bigDecimal, long, int.
 *
 */
public class NumberFormatHandler extends LeafFormatHandler {

	public NumberFormatHandler() {
		super();
	}
    
    /**
     * @param formatDescriptor
     */
    public NumberFormatHandler(String formatDescriptor) {
        super();
        // Runs the overriding init so that the descriptor entries end up as FormatComponent
        // objects, which prepareForParsing needs.
        init(formatDescriptor);
    }
    
    protected void init(String formatDescriptor) {
       super.init(formatDescriptor);
       Iterator oldFormatDescriptor = super.formatDescriptor.iterator();              
       List newFormatDescriptor = new ArrayList();
       FormatComponent formatComponent = null;
       
       while (oldFormatDescriptor.hasNext()) {
           // Entries are wrapped in iteration order, so the token order of the descriptor is kept
           // in the new list.
           formatComponent = new FormatComponent((String) oldFormatDescriptor.next());
           newFormatDescriptor.add(formatComponent);
       }
       
       super.formatDescriptor = newFormatDescriptor;
    }

	/**
	 * prepareForParsing compares "n", "f" and "r" with equals; tokens such as "dp", "ts", "L",
	 * "T", "+" and "-" are matched by prefix, and the text after the prefix carries a character or
	 * a list.
	 */
	public static final String INTEGER_PART = "n";
	public static final String DECIMAL_PART_TRUNCATE_IF_NEEDED = "f";
	public static final String DECIMAL_PART_ROUND_IF_NEEDED = "r";

	public static final String PLUS_SIGNS = "+";
	public static final String MINUS_SIGNS = "-";

	public static final String TRAILING_PADDING_WITH_GIVEN_CHAR = "T";
	public static final String LEADING_PADDING_WITH_GIVEN_CHAR = "L";
	
	public static final String PLUS_SIGN_INCLUDED = "plusSign";
	public static final String MINUS_SIGN_INCLUDED = "minusSign";
	public static final String SIGN_FROM_LEFT = "sl";
	public static final String SIGN_FROM_RIGHT = "sr";

	public static final String DECIMAL_POINT = "dp";
	public static final String NUMBER_LENGTH = "ln";
	public static final String NUMBER_LENGTH_DEPRECATED = "nl";
	public static final String THOUSANDS_SEPARATOR = "ts";
	public static final String DECIMAL_SEPARATOR_IS_OPTIONAL = "odp";
	
	public static final String TRAILING_ZEROS = "tz";
	public static final String TRAILING_BLANKS = "tb";
	public static final String LEADING_ZEROS = "lz";
	public static final String LEADING_BLANKS = "lb";

	/**
	 * Parses content, reporting parse errors as FormatException.
	 */
	public Object parseContent(Content content) throws FormatException {
		try {
			return parse(content);
		}
		catch (ParseException e) {
			throw new FormatException(e.getMessage());
		}
	}

	/**
	 * Parses number.
	 * 
     * Throws FormatException if the content does not match the format.
     */
	public Number parse(Content astContent) throws ParseException, FormatException {
		String numberString = astContent.toString();

		// setContent must come before applyDecimalPoint, because that method reads and may rewrite
		// the stored content that parse then reads.
		NumberFormatter numberFormatter = prepareForParsing();
		numberFormatter.setContent(numberString);
		numberFormatter.applyDecimalPoint();

		// A null result means no sign alternative let the whole content match, so it becomes a
		// FormatException.
		Number parsed = numberFormatter.parse();
		if (parsed != null) {
		    return parsed;
		}
		else {
		    throw new FormatException("Content does not comply to format. Content is: " + numberString);
		}
	}

	/**
     * Performs conversion from a number to a string based on input masks.
     *
     * @param objInput Various types of numbers.
     * @return String representation of the number based on masks.
     */
	public String serialize(Object objInput, boolean isXMLFormat) {

        // A null input or an empty string gives "" without building a formatter.
        if (objInput == null || "".equals(objInput))
            return "";

		NumberFormatter nf = prepareForParsing();
		String resultString = nf.serialize(objInput);

		return resultString;
	}

	public NumberFormatter prepareForParsing() {
		// preparing NumberFormatter
		NumberFormatter nf = new NumberFormatter();

		// Grouping stays off unless a "ts" token turns it on. The cap of 100 keeps fraction digits
		// that DecimalFormat's default pattern would cut to three.
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(100);

		Iterator i = formatDescriptor.iterator();
		FormatComponent mi = null;
		String sFromList = null;
        // DecimalFormat hands out a copy of its symbols, so separator changes made in the loop
        // take effect only when they are written back after the loop.
        DecimalFormatSymbols decimalFormatSymbols = nf.getDecimalFormatSymbols();

		while (i.hasNext()) {
			mi = (FormatComponent) i.next();
			sFromList = mi.symbol;
			if (sFromList.equals(DECIMAL_PART_ROUND_IF_NEEDED)) { // if rounding
				// round
				nf.setTruncateDecimalPart(false);
				// Rounding uses HALF_EVEN. With minLength 2 and maxLength 2, 1.2 formats as
				// "1.20", and because the separator stays implicit unless a "dp" token appears,
				// serialize then outputs "120".
				nf.setMinimumFractionDigits(mi.minLength);
				if (mi.maxLength != -1) {
					nf.setMaximumFractionDigits(mi.maxLength);
				}
			}
			else if (sFromList.equals(DECIMAL_PART_TRUNCATE_IF_NEEDED)) {
				// chop
				nf.setTruncateDecimalPart(true);
				// Truncation uses RoundingMode.DOWN, so 1.239 with maxLength 2 becomes "1.23". A
				// maxLength of -1 leaves the cap of 100 in place.
				nf.setMinimumFractionDigits(mi.minLength);
				if (mi.maxLength != -1) {
					nf.setMaximumFractionDigits(mi.maxLength);
				}
			}
			else if (sFromList.startsWith(DECIMAL_POINT)) {
				// "dp" keeps the separator in serialized text and in parsed input. "dp," would
				// also make ',' the decimal separator.
				nf.setDecimalSeparatorAlwaysShown(true);
				nf.setImplicitDecimalSeparator(false);
				String strDecimalPoint = sFromList.substring(DECIMAL_POINT.length());
				if (strDecimalPoint != null && strDecimalPoint.length() > 0)
				    decimalFormatSymbols.setDecimalSeparator(strDecimalPoint.charAt(0));
			}
			else if (sFromList.startsWith(THOUSANDS_SEPARATOR)) {
				nf.setGroupingUsed(true);
				// The first character after "ts" becomes the grouping separator, so "ts." groups
				// with '.'; a bare "ts" keeps the current symbol.
				String strThousandSeparator = sFromList.substring(THOUSANDS_SEPARATOR.length());
				if (strThousandSeparator.length() > 0)
				    decimalFormatSymbols.setGroupingSeparator(strThousandSeparator.charAt(0));
			}
			else if (sFromList.equals(INTEGER_PART)) {
				// Sets the integer digit bounds, which applyDecimalPoint also uses to place a
				// missing separator when the fraction length is not fixed.
				nf.setMinimumIntegerDigits(mi.minLength);
				if (mi.maxLength != -1) {
					nf.setMaximumIntegerDigits(mi.maxLength);
				}
			}
			else if (sFromList.equals(LEADING_BLANKS)) {
				// Padding characters take effect only while the result is shorter than
				// maxNumLength, which comes from an "ln" or "nl" token.
				nf.setLeadingPaddingChar(' ');
			}
			else if (sFromList.startsWith(LEADING_PADDING_WITH_GIVEN_CHAR)) {
				String strPaddingChar = sFromList.substring(LEADING_PADDING_WITH_GIVEN_CHAR.length());
				if (strPaddingChar != null) nf.setLeadingPaddingChar(strPaddingChar.charAt(0));
			}
			else if (sFromList.equals(LEADING_ZEROS)) {
				nf.setLeadingPaddingChar('0');
			}
			else if (sFromList.equals(MINUS_SIGN_INCLUDED)) {
				nf.setNegativePrefix("-");
			}
			else if (sFromList.startsWith(MINUS_SIGNS)) {
				// "-[a,b]" yields a tokenizer over "a" and "b". The first token goes to a suffix
				// or prefix below, and the rest are alternatives that parsing tries when matching
				// fails.
				nf.negativeSigns = getListOfValues(sFromList);
			}
			else if (sFromList.equals(NUMBER_LENGTH)) {
				// "ln" and "nl" set exactly the same bounds.
				nf.minNumLength = mi.minLength;
				nf.maxNumLength = mi.maxLength;
			}
			else if (sFromList.equals(NUMBER_LENGTH_DEPRECATED)) {
				nf.minNumLength = mi.minLength;
				nf.maxNumLength = mi.maxLength;
			}
			else if (sFromList.equals(PLUS_SIGN_INCLUDED)) {
				nf.setPositivePrefix("+");
			}
			else if (sFromList.startsWith(PLUS_SIGNS)) {
				nf.positiveSigns = getListOfValues(sFromList);
			}
			else if (sFromList.equals(SIGN_FROM_LEFT)) {
				// The "sl" and "sr" flags only take effect after the loop, so where they sit in
				// the token list does not matter.
				nf.signFromLeft = true;
			}
			else if (sFromList.equals(SIGN_FROM_RIGHT)) {
				nf.signFromRight = true;
			}
			else if (sFromList.equals(TRAILING_BLANKS)) {
				nf.setTrailingPaddingChar(' ');
			}
			else if (sFromList.startsWith(TRAILING_PADDING_WITH_GIVEN_CHAR)) {
				String strPaddingChar = sFromList.substring(TRAILING_PADDING_WITH_GIVEN_CHAR.length());
				if (strPaddingChar != null) nf.setTrailingPaddingChar(strPaddingChar.charAt(0));
			}
			else if (sFromList.equals(TRAILING_ZEROS)) {
				nf.setTrailingPaddingChar('0');
			}
			else {
				// FormatException escapes from serialize as well as parse, because this method
				// declares no checked exceptions.
				throw new FormatException("Invalid Format token: " + sFromList);
			}
		}
		//It's possible that decimal separator symbol has been changed. Set up NumberFormatter instance appropriately.
		nf.setDecimalFormatSymbols(decimalFormatSymbols);

		// With "sr", the first token of each list becomes the suffix; without a list the suffixes
		// default to "+" and "-".
		if (nf.signFromRight) {
			if (nf.positiveSigns != null) {
				nf.setPositiveSuffix(nf.positiveSigns.nextToken());
			}
			else {
				nf.setPositiveSuffix("+");
			}

			if (nf.negativeSigns != null) {
				nf.setNegativeSuffix(nf.negativeSigns.nextToken());
			}
			else {
				nf.setNegativeSuffix("-");
			}

			// sign only on the right: drop the default prefixes
			if (!nf.signFromLeft) {
				nf.setPositivePrefix("");
				nf.setNegativePrefix("");
			}
		}

		// With both "sl" and "sr", prefix and suffix draw from the same list: "+[A,B]" gives
		// suffix "A" and prefix "B"; a list used up by the suffix leaves the prefix as it is.
		if (nf.signFromLeft) {
			if (nf.positiveSigns != null && nf.positiveSigns.hasMoreTokens()) {
				nf.setPositivePrefix(nf.positiveSigns.nextToken());
			}
			if (nf.negativeSigns != null && nf.negativeSigns.hasMoreTokens()) {
				nf.setNegativePrefix(nf.negativeSigns.nextToken());
			}
		}

		// The returned formatter still holds the partly consumed sign tokenizers, and its parse
		// method draws on them as fallbacks.
		return nf;
	}

	private StringTokenizer getListOfValues(String strModel) {
		// Takes the text between the first '[' and the last ']' and splits it on commas. For
		// example "+[P,CR]" gives "P" and then "CR", and empty entries such as those in "+[a,,b]"
		// are skipped.
		int nStart = strModel.indexOf("[");
		nStart++;
		int nEnd = strModel.lastIndexOf("]");

		return new StringTokenizer(strModel.substring(nStart, nEnd), ",");

	}

}
