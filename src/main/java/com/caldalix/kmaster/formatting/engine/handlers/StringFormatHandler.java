package com.caldalix.kmaster.formatting.engine.handlers;

import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.activemodel.format.LeafFormatHandler;
import com.caldalix.kmaster.formatting.utils.Repository;

/**
 * String format handling: strings are passed through, and converted for XML output when requested.
 */
public class StringFormatHandler extends LeafFormatHandler {

    
	public StringFormatHandler() {
        super();
    }
    
    /**
     * @param formatDescriptor
     */
    public StringFormatHandler(String formatDescriptor) {
        super(formatDescriptor);
    }
    
    private final static String AMP_SUBSTITUTE = "&amp;"; 
    private final static int AMP_LENGTH = AMP_SUBSTITUTE.length();
    private final static char AMP = '&'; 

    
    public String serialize(Object obj, boolean isXMLFormat) {
        // Non-String input fails this cast. Null passes through as null when isXMLFormat is false.
        String strInputString = (String) obj;
        if (isXMLFormat)
            return Repository.convertText(strInputString, true);
        
        return strInputString;
    }
    
    /**
     * Just pass through - we're handling string (not RepositoryObject).
     * @param astContent is input content.
     * @return just a string as is.
     */
    public String parse(Content astContent) {
        return astContent.toString();
    }
    
    public Object parseContent(Content content) {
    	// Returns the content's string form unchanged; nothing is validated and nothing throws.
    	return parse(content);
    }
    
 
}
