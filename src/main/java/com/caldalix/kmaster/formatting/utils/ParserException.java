package com.caldalix.kmaster.formatting.utils;

import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;

/**
 * Unchecked, so parse methods need not declare it.
 */
public class ParserException extends RuntimeException
{
    

    /**
     * Initialize a parser exception at a given parse position
     * @param s the error message
     * @param parsePos the parse position
     */
    public ParserException(String s, int parsePos)
    {
        super(s);
        this.parsePos = parsePos;
    }
    
    /**
     * Initialize a parser exception without a parse position
     * @param s the error message
     */
    public ParserException(String s)
    {
        // The parse position stays -1 here.
        super(s);
    }
    
    /**
     * Returns a partiall RO that might have been built during the time of the exception.
     * Notice that this RO might not be the whole RO.
     * @return an RO which might be partiall
     */
    public RuntimeObject getPartialRuntimeObject()
    {
        // Null unless setPartialRuntimeObject was called.
        return partial;
    }
    
    /**
     * Sets a partial RO that was built before the exception.
     * @param partial the partial RO
     */
    public void setPartialRuntimeObject(RuntimeObject partial)
    {
        this.partial = partial;
    }
    
    /**
     * Returns a parse position
     * @return the parse position, or -1 if none was given
     */
    public int getParsePos()
    {
        return parsePos;
    }
    
    private RuntimeObject partial;
    /**
     * -1 marks "no position"; only the two-argument constructor sets another value.
     */
    private int parsePos = -1;
}
