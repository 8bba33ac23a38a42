/*
 * Holds one parse error message with the position where it occurred, and a warning text that can
 * be replaced or extended.
 */
package com.caldalix.kmaster.formatting.utils;

public interface ParserError
{
    
    public void initError();
    
    public void setError(String errorMsg, int parsePos);
    
    public String getError();
    
    public void appendToWarning(String warningMsg);
    
    public void setWarning(String warningMsg);
    
    public String getWarning();
    
    public int getParsePos();
    
}
