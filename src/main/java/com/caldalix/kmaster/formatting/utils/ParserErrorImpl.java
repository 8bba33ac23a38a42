/*
 * Stores the error and warning state that ParserError describes in three plain fields.
 */
package com.caldalix.kmaster.formatting.utils;

public class ParserErrorImpl implements ParserError
{
    
    public void initError()
    {
        // This resets only the error, to an empty message at position 0; the warning text is left
        // as it was.
        this.setError("", 0) ;
    }
    
    public void setError(String errorMsg, int parsePos)
    {
        this.errorMsg = errorMsg;
        this.parsePos = parsePos;
    }
    
    public String getError()
    {
        return errorMsg;
    }
    
    public void setWarning(String warningMsg)
    {
        this.warningMsg = warningMsg;
    }
    
    public void appendToWarning(String warningMsg)
    {
        // The first append stores the text as given, and later appends concatenate with no
        // separator. For example, "a" then "b" gives "ab".
        this.setWarning(this.warningMsg == null ? warningMsg : this.warningMsg + warningMsg);
    }
    
    public String getWarning()
    {
        return warningMsg;
    }
    
    public int getParsePos()
    {
        return parsePos;
    }
    
    private String errorMsg;
    private String warningMsg;
    private int parsePos;
}
