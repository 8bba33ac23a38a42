/*
 * Base for leaf value handlers: keeps a format descriptor both as the raw string and as its
 * '%'-separated tokens, plus an optional regular-expression string that subclasses may read.
 * Serializing falls back to toString, while parsing has no default and must come from a subclass.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.EngineObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LeafFormatHandler extends EngineObject implements Serializable {
    public static final String FORMAT_DESCRIPTOR_DELIMITER = "%";

    protected List formatDescriptor;
    protected String formatDescriptorStr;
    protected String regularExpresion;

    public LeafFormatHandler() {
    }

    public LeafFormatHandler(String formatDescriptor) {
        init(formatDescriptor);
    }

    /**
     * A null descriptor returns early and leaves any earlier string and tokens unchanged.
     * Delimiters are not returned and empty tokens are skipped, so "T[yes]%%F[no]" gives "T[yes]"
     * and "F[no]".
     */
    protected void init(String formatDescriptor) {
        if (formatDescriptor == null) {
            return;
        }
        formatDescriptorStr = formatDescriptor;
        this.formatDescriptor = new ArrayList();
        StringTokenizer stringTokens =
                new StringTokenizer(formatDescriptor, FORMAT_DESCRIPTOR_DELIMITER, false);
        while (stringTokens.hasMoreTokens()) {
            this.formatDescriptor.add(stringTokens.nextToken());
        }
    }

    public void setFormatDescriptor(String formatDescriptor) {
        init(formatDescriptor);
    }

    public void setRegularExpresion(String regularExpresion) {
        this.regularExpresion = regularExpresion;
    }


    public String serialize(Object value, boolean isXML) {
        return value.toString();
    }

    public Object parseContent(Content content) {
        // Fails for any handler that does not override it, naming the concrete class.
        throw new RuntimeException("in class " + getClass().getName());
    }

    public String getFormatDescriptor() {
        return formatDescriptorStr;
    }

    public String getRegularExpresion() {
        return regularExpresion;
    }
}
