package com.caldalix.kmaster.formatting.engine.handlers;

import com.caldalix.kmaster.formatting.engine.activemodel.format.FormatException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.StringTokenizer;

/**
 * DecimalFormat extended with padding, implicit decimal separator and alternative sign handling.
 */
class NumberFormatter extends DecimalFormat {
    
    /**
     * While lenient, which is the only state set here, parse skips validate.
     */
    private boolean m_Lenient = true;
    
    private String m_strContent = null;
    
    /*
     * Boolean that defines is decimal separator implicit (skipped in input string) or not
     */
    private boolean implicitDecimalSeparator;
    
    /**
     * Truncate option
     */
    private boolean truncateDecimalPart;
    
    /**
     * Leading symbol (ie 0  in "0009") 
     */
    
    private Character m_LeadingPaddingChar;
    
    /**
     * Trailing padding symbol
     */
    private Character m_TrailingPaddingChar;
    

    /**
     * Minimum number length.
     */
    public int minNumLength;
    
    /**
     * Maximum number length; shorter results are padded up to it.
     */
    public int maxNumLength;
    
    /**
     * Whether the sign is placed as prefix and/or as suffix.
     */
    
    public boolean signFromLeft;
    public boolean signFromRight;
    
    public StringTokenizer positiveSigns;
    public StringTokenizer negativeSigns;

    NumberFormatter() {
        super();
        
        // Defaults: separator implicit until a "dp" token, and truncation on. A maxNumLength of -1
        // means no padding target, because no length is below -1.
        implicitDecimalSeparator = true;
        truncateDecimalPart = true;
        
        this.m_LeadingPaddingChar = null;
        this.m_TrailingPaddingChar = null;
        
        minNumLength = 0;
        maxNumLength = -1;
        
        positiveSigns = null;
        negativeSigns = null;
        signFromLeft = false;
        signFromRight = false; 
    }
    
    //pads the string on the left with the leading padding char up to maxNumLength
    private String serializeLeadingPadding(String resultString) {
        
        // Pads only upward: "42" with '0' and maxNumLength 5 gives "00042". Longer results are
        // returned uncut. Requires a leading padding char, which serialize checks first.
        if (resultString.length() == this.maxNumLength) return resultString;
        
        for (; resultString.length() < this.maxNumLength;) {
            resultString = this.m_LeadingPaddingChar.toString() + resultString;
        }
        return resultString;
    }
    
    //pads the string on the right with the trailing padding char up to maxNumLength
    private String serializeTrailingPadding(String resultString) {
       
       if (resultString.length() == this.maxNumLength) return resultString;
      
       for (; resultString.length() < this.maxNumLength;) {
          resultString = resultString + this.m_TrailingPaddingChar.toString();
       }
       return resultString; 
    }
    
    private String serializeImplicitDecimalPoint(String resultString) {
        
        // Removes the first separator only, so "12.50" becomes "1250" when the separator is
        // implicit.
        if ( !this.isImplicitDecimalSeparator()) return resultString;
        //here we have one char only
        char chDecimalPointFromSymbols = this.getDecimalFormatSymbols().getDecimalSeparator();
        int decimalpointposition = resultString.indexOf(chDecimalPointFromSymbols);
        
        if (decimalpointposition > -1) { // delete the decimal point.
            String leftpart = resultString.substring(0, decimalpointposition);
            String rightpart = resultString.substring(decimalpointposition +1);
            resultString = leftpart + rightpart;
            
        }
        
        return resultString;
    }
    
    /**
     * Formats the number and applies implicit decimal point and padding.
     * @param objInputNumber is the number in string or double format
     * @return : the formatted string.
     */
    public String serialize(Object objInputNumber) {
        String resultString = null;

        try {
            // DecimalFormat.format rejects a String with IllegalArgumentException, so numeric
            // strings are retried as Double. Other objects or non-numeric text throw from the
            // retry.
            resultString = format(objInputNumber);
        }
        catch (Exception e) {
            resultString = format(new Double((String) objInputNumber));
        }
            
        resultString = serializeImplicitDecimalPoint(resultString);
        
        // Leading padding wins; trailing padding applies only when no leading char is set.
        if(this.m_LeadingPaddingChar != null) return serializeLeadingPadding(resultString);
        if(this.m_TrailingPaddingChar != null) return serializeTrailingPadding(resultString);
        return resultString;
    }
    
    
    /**
     * Parses the content set by setContent. Leading and trailing padding characters are skipped;
     * if parsing fails, the next alternative signs are tried.
     * 
     * @return the number we parsed out of number string, or null if it does not match
     * @throws ParseException
     *  
     */
    public Number parse() throws FormatException, ParseException {
        if( !this.m_Lenient ) this.validate();
        
        ParsePosition parsePos = new ParsePosition(0);
        //skip leading padding
        parseLeadingPadding(this.m_strContent, parsePos);
        // Empty content, or content made only of leading padding such as "0000" with "lz", parses
        // as Integer 0.
        if ( parsePos.getIndex() >=  this.m_strContent.length() ) return new Integer(0); //nothing left after leading padding
        Number resultNumber = super.parse(this.m_strContent, parsePos);
        //If you parse a string with trailing number format tokens which match the negative
        //subpattern, the sequence is considered part of the negative suffix and,
        //unless it matches then the parse fails.  Try matching pos sign...
        while ( parsePos.getErrorIndex() != -1 ) {
            if ( !this.applyNextSign() ) {
                resultNumber = null;
                break;
            }
            // A fresh position is needed because the failed one still carries its error index.
            parsePos = new ParsePosition(0); //skip leading padding again
            parseLeadingPadding(this.m_strContent, parsePos);
            resultNumber = super.parse(this.m_strContent, parsePos);
        }

        // Characters left after the number are skipped as trailing padding. If more than one
        // character still remains, the result is null.
        if ( resultNumber != null && parsePos.getIndex() < this.m_strContent.length()-1 ) {
            parseTrailingPadding(this.m_strContent, parsePos);
            if ( parsePos.getIndex() < this.m_strContent.length()-1 ) {
                resultNumber = null;
            }
        }
        
        return resultNumber;

    }
    
    private void parseLeadingPadding(String strContent, ParsePosition ppPos) {
        
        if (this.m_LeadingPaddingChar == null) {
            return;
        }
        
        // Keeps the last padding char when a prefix starts with it, so that prefix can still
        // match.
        while ( ppPos.getIndex() < strContent.length() && strContent.charAt(ppPos.getIndex()) == this.getLeadingPaddingChar() ) {
            ppPos.setIndex(ppPos.getIndex() + 1);
        }
        //if the leading padding char is the same as the first char of the pos/neg prefix then step back to keep the sign
        if( ( this.getNegativePrefix().length() > 0 &&  this.getNegativePrefix().charAt(0) == this.getLeadingPaddingChar()) ||
            ( this.getPositivePrefix().length() > 0 &&  this.getPositivePrefix().charAt(0) == this.getLeadingPaddingChar()) )
            ppPos.setIndex(ppPos.getIndex() - 1);
    }
    
    private void parseTrailingPadding(String strContent, ParsePosition ppPos) {
        if (this.m_TrailingPaddingChar == null) {
            return;
        }
        while (ppPos.getIndex() < strContent.length() && strContent.charAt(ppPos.getIndex()) == this.getTrailingPaddingChar()) {
            ppPos.setIndex(ppPos.getIndex() + 1);
        }
    }
    
    /**
     * Installs the next alternative as suffix when "sr" is set, otherwise as prefix when "sl" is
     * set. It returns false only when each list is absent or used up. With neither flag set,
     * tokens are consumed without changing any affix.
     */
    private boolean applyNextSign() {
        
        boolean noPS = this.positiveSigns == null;
        boolean noNS = this.negativeSigns == null;
        
        if ( this.positiveSigns!= null ) {
            if ( this.positiveSigns.hasMoreTokens() ) {
                if (this.signFromRight) {
                    this.setPositiveSuffix(this.positiveSigns.nextToken());
                }
                else if (this.signFromLeft) {
                    this.setPositivePrefix(this.positiveSigns.nextToken());
                }
            }
            else {
                noPS = true;
            }
        }
        
        if ( this.negativeSigns!= null) {
            if ( this.negativeSigns.hasMoreTokens() ) {
                if ( this.signFromRight ) {
                    this.setNegativeSuffix( this.negativeSigns.nextToken() );
                }
                else if ( this.signFromLeft ) {
                    this.setNegativePrefix( this.negativeSigns.nextToken() );    
                }
            }
            else {
                noNS = true;
            }
        }
        
        if ( noPS && noNS ) {
            return false;
        }
        return true;
        
    }
    
    public void setContent(String content) {
        this.m_strContent = content;
    }

    /**
     * @param val value of implicitDecimalSeparator property
     */
    public void setImplicitDecimalSeparator(boolean val) {
        implicitDecimalSeparator = val;
    }

    /**
     * @return value of implicitDecimalSeparator property
     */
    public boolean isImplicitDecimalSeparator() {
        return implicitDecimalSeparator;
    }
    
    /**
     * @param val value of truncateDecimalPart property
     */
    public void setTruncateDecimalPart(boolean val) {
        truncateDecimalPart = val;
        setRoundingMode(val ? RoundingMode.DOWN : RoundingMode.HALF_EVEN);
    }

    /**
     * @return value of truncateDecimalPart property
     */
    public boolean isTruncateDecimalPartAllowed() {
        return truncateDecimalPart;
    }
    
    /**
     * @param c leading padding char
     */
    public void setLeadingPaddingChar(char c) {
        this.m_LeadingPaddingChar = new Character(c);
    }

    /**
     * @return leading padding char
     */
    public char getLeadingPaddingChar() {
        return this.m_LeadingPaddingChar;
    }
    
    /**
     * @param c trailing padding char
     */
    public void setTrailingPaddingChar(char c) {
        this.m_TrailingPaddingChar = new Character(c);
    }

    /**
     * @return trailing padding char
     */
    public char getTrailingPaddingChar() {
        return this.m_TrailingPaddingChar;
    }
    
    //inserts a decimal point into the content when it has no decimal separator,
    //guessing its position from the fraction and integer digit settings
    public void applyDecimalPoint() {
        
        // Example with fraction digits fixed at 2: "12345" becomes "123.45". With integer digits
        // fixed at 3 instead, the result is the same. Otherwise the position is the maximum
        // fraction digit count, which with the handler default of 100 lies past short content, so
        // nothing is inserted.
        char decimalSeparator = this.getDecimalFormatSymbols().getDecimalSeparator();
                
        // at the first step check if string contains decimal separator.
        int decimalSeparatorPos = this.m_strContent.indexOf(decimalSeparator);
        
        //if separator was not found - it should  be inserted.
        if (decimalSeparatorPos == -1) {
            if (this.getMinimumFractionDigits() == this.getMaximumFractionDigits()) {
                // fixed fraction length: count fraction digits from the end of the string.
                decimalSeparatorPos = this.m_strContent.length() - this.getMinimumFractionDigits(); 
            }
            else if (this.getMinimumIntegerDigits() == this.getMaximumIntegerDigits()) {
                decimalSeparatorPos = this.getMinimumIntegerDigits();
            }
            else { //take maximum digits
                decimalSeparatorPos = this.getMaximumFractionDigits();
            }
                                    
            // content shorter than the fixed fraction is all fraction: "5" with two digits is ".05"
            for (; decimalSeparatorPos < 0; decimalSeparatorPos++) {
                this.m_strContent = "0" + this.m_strContent;
            }
            //insert the decimal point only if its position lies inside the content
            if (decimalSeparatorPos < this.m_strContent.length()) {
                StringBuffer str = new StringBuffer();
                str.append(this.m_strContent.substring(0, decimalSeparatorPos));
                str.append(decimalSeparator);
                str.append(this.m_strContent.substring(decimalSeparatorPos));
                this.setContent(str.toString());
            }
        }
    }

    public void validate() throws FormatException 
    {
    }

}
