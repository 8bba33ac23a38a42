/*
 * Maps text to Boolean and back using a descriptor of two '%'-separated tokens, each a leading T
 * or F, one skipped character, then comma-separated spellings ended by ']'. Parsing accepts any
 * listed spelling by exact, case-sensitive match and throws FormatException otherwise; serializing
 * writes the first spelling of the list that matches the value.
 */
package com.caldalix.kmaster.formatting.engine.handlers;

import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.activemodel.format.FormatException;
import com.caldalix.kmaster.formatting.engine.activemodel.format.LeafFormatHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BooleanFormatHandler extends LeafFormatHandler {
    List trueValues;
    List falseValues;

    public BooleanFormatHandler() {
    }

    public BooleanFormatHandler(String formatDescriptor) {
        init(formatDescriptor);
    }

    /**
     * The token list exists only after super.init has run, so reading the values has to follow it.
     */
    protected void init(String formatDescriptor) {
        super.init(formatDescriptor);
        if (formatDescriptor != null) {
            readValues(this.formatDescriptor.iterator());
        }
    }

    public void readTrueValues(String str) {
        if (str == null) {
            return;
        }
        int length = str.length();
        String tmpString = "";
        // Index 0 is the letter and index 1 is skipped; each inner pass gathers characters up to
        // ',' or ']', and the outer increment steps past that delimiter. For "T[yes,Y]" this adds
        // "yes" and then "Y".
        for (int end = 2; end < length; end++) {
            tmpString = "";
            while ((str.charAt(end) != ',') && (str.charAt(end) != ']')) {
                tmpString = tmpString + str.charAt(end);
                if (++end == length) break;
            }

            trueValues.add(tmpString);
        }
    }

    public void readFalseValues(String str) {
        if (str == null) {
            return;
        }
        int length = str.length();
        String tmpString = "";
        for (int end = 2; end < length; end++) {
            tmpString = "";
            while ((str.charAt(end) != ',') && (str.charAt(end) != ']')) {
                tmpString = tmpString + str.charAt(end);
                if (++end == length) break;
            }

            falseValues.add(tmpString);
        }
    }

    public void readValues(Iterator iterator) {

        trueValues = new ArrayList();
        falseValues = new ArrayList();
        String str1 = (String) iterator.next();
        String str2 = null;
        if (iterator.hasNext())
            str2 = (String) iterator.next();

        // Only a first token starting with 'F' swaps the roles; with a single token the other list
        // stays empty.
        if (str1.charAt(0) == 'F') {
            readTrueValues(str2);
            readFalseValues(str1);
        } else {
            readTrueValues(str1);
            readFalseValues(str2);
        }
    }

    public boolean parse(Content content) {
        String booleanString = content.toString();

        if (trueValues.contains(booleanString)) {
            return true;
        }
        if (falseValues.contains(booleanString)) {
            return false;
        }
        throw new FormatException("Illegal token:" + booleanString + " (formatDescriptor=" + formatDescriptor + ")");
    }

    public String serialize(Object bool, boolean isXMLFormat) {
        if ((bool == null) || ("".equals(bool))) return "";

        Iterator formatDesc = this.formatDescriptor.iterator();
        // A String goes through new Boolean(String), which is true only for "true" in any case, so
        // "yes" serializes as false.
        if (bool instanceof String)
            bool = new Boolean((String) bool);

        boolean boolValue = ((Boolean) bool).booleanValue();
        String token = null;
        // Looks for the token whose letter matches the value; false with "T[yes,Y]%F[no,N]"
        // returns "no".
        while (formatDesc.hasNext()) {
            token = (String) formatDesc.next();
            if (token.charAt(0) == 'T' && boolValue == true) {
                return (String) trueValues.get(0);
            } else if (token.charAt(0) == 'F' && boolValue == false) {
                return (String) falseValues.get(0);
            }
        }
        throw new FormatException("Invalid Boolean FormatDescriptor: " + this.formatDescriptor);
    }

    public Object parseContent(Content content) {
        return new Boolean(parse(content));
    }
}
