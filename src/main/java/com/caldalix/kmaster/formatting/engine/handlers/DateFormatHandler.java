/*
 * Converts between Date values and text using a descriptor whose '%'-separated tokens are each
 * turned into a SimpleDateFormat pattern letter followed by the token's trailing literal text; a
 * set regular-expression string overrides this with its part before '#'. Parsing is strict and,
 * for two-digit years, moves results before the 1980 cutoff held in firstOfJanuar1980 forward a
 * century. Serializing also accepts a String in two fixed layouts, and a descriptor of just "s"
 * writes epoch milliseconds. formatStringToJavaDateFormatter sets the two-digit-year flag as a
 * side effect, so parse rebuilds the pattern before checking it.
 */
package com.caldalix.kmaster.formatting.engine.handlers;

import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.activemodel.format.FormatException;
import com.caldalix.kmaster.formatting.engine.activemodel.format.LeafFormatHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public class DateFormatHandler extends LeafFormatHandler {
    //CSOFF
    public static final String FULL_WEEKDAY_NAME = "A";
    /**
     * Descriptor letters, matched case-sensitively with startsWith at the start of each token, so
     * "a" and "A" or "s" and "S" are distinct; several are recognized but throw when used.
     */
    public static final String ABBREVIATED_WEEKDAY_NAME = "a";
    public static final String ABBRIVIATED_MONTH_NAME = "b";
    public static final String FULL_MONTH_NAME = "B";
    public static final String LOCALE_DATE_AND_TIME = "c";
    public static final String CENTURY = "C";
    public static final String DECIMAL_DAY_IN_MONTH = "d";
    public static final String HOUR_24 = "H";
    public static final String HOUR_12 = "I";
    public static final String DECIMAL_DAY_IN_YEAR = "j";
    public static final String DECIMAL_MONTH = "m";
    public static final String DECIMAL_MINUT_IN_HOUR = "M";
    public static final String LOCALE_AM_PM = "p";
    public static final String DECIMAL_SECOND_IN_MINUTE = "S";
    public static final String DECIMAL_WEEK_IN_YEAR_SUNDAY = "U";
    public static final String DECIMAL_DAY_IN_WEEK_SUNDAY = "w";
    public static final String LOCALE_DATE = "x";
    public static final String LOCALE_TIME = "X";
    public static final String DECIMAL_YEAR_NO_CENTURY = "y";
    public static final String DECIMAL_YEAR_WITH_CENTURY = "Y";
    public static final String TIME_ZONE_NAME_OR_ABBREVIATION = "z";
    public static final String PIVOT_YEAR_FOR_2000 = "PIVOT";
    public static final String MILLI_SECONDS = "s";

    //CSON

    private static final String EEE = "EEE";
    /**
     * SimpleDateFormat pattern letters that the descriptor letters are rewritten to.
     */
    private static final String MMM = "MMM";
    private static final String dd = "dd";
    private static final String DAY_OF_YEAR_PATTERN = "D";
    private static final String mm = "mm";
    private static final String MM = "MM";
    private static final String ss = "ss";
    private static final String WEEK_OF_YEAR_PATTERN = "w";
    private static final String yy = "yy";
    private static final String yyyy = "yyyy";
    private static final String MMMM = "MMMM";
    private static final String EEEE = "EEEE";
    private static final String hh = "hh";
    private static final String HH = "HH";
    private static final String AM_PM_PATTERN = "a";
    private static final String TIME_ZONE_PATTERN = "z";
    private static Date firstOfJanuar1980 = null;

    static {
        // Parsed with a two-digit year, so the cutoff's century follows SimpleDateFormat's default
        // window, which is anchored to when the class loads; the time is midnight in the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        try {
            firstOfJanuar1980 = sdf.parse("80/01/01");
        } catch (ParseException e) {
            throw new FormatException("Can't format 1/1/1980 date", e);
        }
    }

    /**
     * Set from the last year token the pattern builder sees: a "y" token sets it and a "Y" token
     * clears it.
     */
    private boolean isTwoDigitYear = false;

    public DateFormatHandler() {
    }

    public DateFormatHandler(String formatDescriptor) {
        super(formatDescriptor);
    }


    public String serialize(Object date, boolean isXMLFormat) {
        // Null and the empty string serialize as the empty string without consulting the
        // descriptor.
        if ((date == null) || ("".equals(date))) return "";
        String formatter = formatStringToJavaDateFormatter();
        String str = null;
        // Only a descriptor made of the single "s" token yields exactly this formatter; the value
        // must then be a Date, written as its epoch milliseconds.
        if (formatter.equals(MILLI_SECONDS)) {
            Long time = new Long(((Date) date).getTime());
            str = time.toString();
        } else {
            // Serialization always uses English month and day names and strict mode, whatever the
            // default locale is.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(formatter, Locale.ENGLISH);
            dateFormatter.setLenient(false);
            try {
                str = dateFormatter.format(date);
            } catch (Exception e) {
                // Reached when format rejects the value, as it does for a String; the String is
                // first read in the layout Date.toString produces (day name, month name, day,
                // time, zone, four-digit year) and then re-formatted with the descriptor's
                // pattern.
                SimpleDateFormat stringDateFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                        Locale.ENGLISH);

                try {
                    str = dateFormatter.format(stringDateFormatter.parse((String) date));
                } catch (ParseException e1) {
                    try {
                        // Second fallback: a local date-time in "yyyy-MM-dd'T'HH:mm:ss" form. If
                        // this also fails, the trace is printed and str stays null.
                        stringDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        str = dateFormatter.format(stringDateFormatter.parse((String) date));
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Every path that found no usable reading ends here rather than returning null.
        if (str == null)
            throw new FormatException("Date cannot be serialized according to its format.");

        return str;
    }

    public Date parse(Content content) throws ParseException {
        String dateString = content.toString();
        // Building the pattern here also refreshes isTwoDigitYear, which the pivot check below
        // reads.
        String formatter = formatStringToJavaDateFormatter();
        // No locale is passed here, so names are parsed in the default locale; non-lenient mode
        // rejects out-of-range fields such as month 13.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(formatter);
        dateFormatter.setLenient(false);

        try {
            Date date = dateFormatter.parse(dateString);
            if (date == null)
                throw new FormatException("Date cannot be parsed according to its format. Date is: " + dateString);

            // With the default window placing two-digit year 79 at 1979, the date falls before the
            // cutoff and becomes 2079; any date in 1980 or later is left as parsed.
            if (isTwoDigitYear) {
                if (date.compareTo(firstOfJanuar1980) < 0) {
                    GregorianCalendar c = (GregorianCalendar) Calendar.getInstance();
                    c.setTime(date);
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 100);
                    date = c.getTime();
                }
            }
            return date;
        } catch (ParseException e) {
            throw e;
        }
    }

    public String formatStringToJavaDateFormatter() {
        // A set regular-expression string wins outright: its text before the first '#' becomes the
        // pattern, and isTwoDigitYear keeps its earlier value.
        if (regularExpresion != null) {
            return regularExpresion.split("#")[0];
        }
        Iterator formatDesc = this.formatDescriptor.iterator();
        StringBuffer formatString = new StringBuffer();
        String token = null;
        // Each token contributes its letter's pattern followed by the rest of the token verbatim;
        // "%d/%m/%Y" gives tokens "d/", "m/", "Y" and the pattern "dd/MM/yyyy". The trailing text
        // goes into the pattern unquoted, so letters in it act as pattern letters.
        while (formatDesc.hasNext()) {
            token = (String) formatDesc.next();
            if (token.startsWith(ABBREVIATED_WEEKDAY_NAME)) {
                formatString.append(EEE);
                formatString.append(token.substring(ABBREVIATED_WEEKDAY_NAME.length()));
                continue;
            } else if (token.startsWith(ABBRIVIATED_MONTH_NAME)) {
                formatString.append(MMM);
                formatString.append(token.substring(ABBRIVIATED_MONTH_NAME.length()));
                continue;
            } else if (token.startsWith(CENTURY)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(DECIMAL_DAY_IN_MONTH)) {
                formatString.append(dd);
                formatString.append(token.substring(DECIMAL_DAY_IN_MONTH.length()));
                continue;
            } else if (token.startsWith(DECIMAL_DAY_IN_WEEK_SUNDAY)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(DECIMAL_DAY_IN_YEAR)) {
                formatString.append(DAY_OF_YEAR_PATTERN);
                formatString.append(token.substring(DECIMAL_DAY_IN_YEAR.length()));
                continue;
            } else if (token.startsWith(DECIMAL_MINUT_IN_HOUR)) {
                formatString.append(mm);
                formatString.append(token.substring(DECIMAL_MINUT_IN_HOUR.length()));
                continue;
            } else if (token.startsWith(DECIMAL_MONTH)) {
                formatString.append(MM);
                formatString.append(token.substring(DECIMAL_MONTH.length()));
                continue;
            } else if (token.startsWith(DECIMAL_SECOND_IN_MINUTE)) {
                formatString.append(ss);
                formatString.append(token.substring(DECIMAL_SECOND_IN_MINUTE.length()));
                continue;
            } else if (token.startsWith(DECIMAL_WEEK_IN_YEAR_SUNDAY)) {
                formatString.append(WEEK_OF_YEAR_PATTERN);
                formatString.append(token.substring(DECIMAL_WEEK_IN_YEAR_SUNDAY.length()));
                continue;
            } else if (token.startsWith(DECIMAL_YEAR_NO_CENTURY)) {
                isTwoDigitYear = true;
                formatString.append(yy);
                formatString.append(token.substring(DECIMAL_YEAR_NO_CENTURY.length()));
                continue;
            } else if (token.startsWith(DECIMAL_YEAR_WITH_CENTURY)) {
                isTwoDigitYear = false;
                formatString.append(yyyy);
                formatString.append(token.substring(DECIMAL_YEAR_WITH_CENTURY.length()));
                continue;
            } else if (token.startsWith(FULL_MONTH_NAME)) {
                formatString.append(MMMM);
                formatString.append(token.substring(FULL_MONTH_NAME.length()));
                continue;
            } else if (token.startsWith(FULL_WEEKDAY_NAME)) {
                formatString.append(EEEE);
                formatString.append(token.substring(FULL_WEEKDAY_NAME.length()));
                continue;
            } else if (token.startsWith(HOUR_12)) {
                formatString.append(hh);
                formatString.append(token.substring(HOUR_12.length()));
                continue;
            } else if (token.startsWith(HOUR_24)) {
                formatString.append(HH);
                formatString.append(token.substring(HOUR_24.length()));
                continue;
            } else if (token.startsWith(LOCALE_AM_PM)) {
                formatString.append(AM_PM_PATTERN);
                formatString.append(token.substring(LOCALE_AM_PM.length()));
                continue;
            } else if (token.startsWith(LOCALE_DATE)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(LOCALE_DATE_AND_TIME)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(LOCALE_TIME)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(PIVOT_YEAR_FOR_2000)) {
                // NOT IMPLEMENTED
                throw new RuntimeException("NotImplementedException");
            } else if (token.startsWith(TIME_ZONE_NAME_OR_ABBREVIATION)) {
                formatString.append(TIME_ZONE_PATTERN);
                formatString.append(token.substring(TIME_ZONE_NAME_OR_ABBREVIATION.length()));
                continue;
            } else if (token.startsWith(MILLI_SECONDS)) {
                // Unlike the other branches, any text after "s" is dropped.
                formatString.append(MILLI_SECONDS);
                continue;
            } else {
                // An unknown token is let through only when it is the sole token, which gives an
                // empty pattern; anywhere else it throws.
                if (formatDesc.hasNext() || formatString.length() > 0) {
                    throw new RuntimeException("NotImplementedException");
                }
            }
        }
        return formatString.toString();
    }

    public Object parseContent(Content content) throws FormatException {
        try {
            // A ParseException from strict parsing is wrapped in FormatException; a
            // FormatException thrown inside parse passes through unchanged.
            return parse(content);
        } catch (ParseException e) {
            throw new FormatException(e);
        }
    }

}
