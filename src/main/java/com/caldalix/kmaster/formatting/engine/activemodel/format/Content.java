/*
 * Holds a window onto a character array as a buffer, a start offset and a length, and toString
 * yields just that slice. Serialization writes only the slice as a String, so reading it back
 * gives a fresh buffer of exactly that text starting at 0.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.format;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Content implements Externalizable {
    private char[] contentBuffer;
    private int contentStart;
    private int contentLength;

    /**
     * Public no-argument constructor needed by Externalizable, which creates the object first and
     * then calls readExternal to fill it.
     */
    public Content() {
    }

    public Content(String contentStr) {
        init(contentStr);
    }

    private void init(String contentStr) {
        this.contentBuffer = contentStr.toCharArray();
        this.contentStart = 0;
        this.contentLength = contentBuffer.length;
    }

    /**
     * Keeps a reference to the caller's array without copying it; start plus length must stay
     * within that array or toString throws.
     */
    public Content(char[] contentBuffer, int contentStart, int contentLength) {
        this.contentBuffer = contentBuffer;
        this.contentStart = contentStart;
        this.contentLength = contentLength;
    }

    public char[] getContentBuffer() {
        return contentBuffer;
    }

    public int getContentStart() {
        return contentStart;
    }

    public int getContentLength() {
        return contentLength;
    }

    /**
     * Changes only the length, so the slice still begins at contentStart.
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setContent(char[] buffer, int start, int length) {
        this.contentBuffer = buffer;
        this.contentStart = start;
        this.contentLength = length;
    }

    public String toString() {
        return new String(contentBuffer, contentStart, contentLength);
    }

    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeObject(toString());
    }

    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        String s = (String) objectInput.readObject();
        init(s);
    }
}
