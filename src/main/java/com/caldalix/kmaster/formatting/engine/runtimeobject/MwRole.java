/*
 * A serializable named role whose only member is its name.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

public interface MwRole extends java.io.Serializable {

    public String getName();
}
