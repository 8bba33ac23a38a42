/*
 * Base for engine objects: it is serializable, caches the simple class name for display, and
 * rejects null dependent objects.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

public class EngineObject implements java.io.Serializable {

    protected void addDependentObject(EngineObject obj) {
        if (obj == null) {
            throw new IllegalArgumentException("null");
        }
    }

    private String className = null;

    protected String getClassName() {
        if (className != null) {
            return className;
        }

        String fullName = getClass().getName();
        int index = fullName.lastIndexOf('.');

        // With no package, lastIndexOf gives -1 and the whole name is kept; a nested class keeps
        // its Outer$Inner form.
        className = fullName.substring(index + 1);
        return className;
    }

}
