package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.utils.MwIterator;

import java.util.List;

/**
 * A sequence of role segments used to address, read or modify components beneath a parent runtime
 * object.
 */
public interface Path {
    /**
	  * Returns the path segment at the given position.
	  */
    public MwRole getSegmentRole(int segNumber);

    /**
    * Outputs a string representing the path elements.
    *
    * @return  a string representing the name.
    */
    public String toString();

    /**
    * Adds a path element.
    *
    * @param segment the segment to be added to the path.
    */
    public void addSegment(String segment);
    /**
     * Same as addSegment(String), but takes the role directly.
     */
    public void addSegment(MwRole role);

    /**
    * Gets the number of segments representing the path elements.
    *
    * @return  the number of elements in the list.
    */
    public int getNumberOfSegments();

    /**
    * Returns a copy of the path.
    *
    * @return the copy of the path
    */
    public Path duplicate();


    public Path extract (int start, int end);

    public void updateComponent(RuntimeObject parentComponent, RuntimeObject newComponent);

    public void updateComponent(RuntimeObject parentComponent, RuntimeObject newComponent, int position);

    public void replaceComponent(RuntimeObject parentComponent, RuntimeObject newComponent);

    public void replaceComponent(RuntimeObject parentComponent, RuntimeObject newComponent, int position);

    public RuntimeObject getComponent (RuntimeObject parentComponent);

    public MwIterator getComponents (RuntimeObject parentComponent);

    /**
     * The result list passed in is filled, and nothing is returned. The level argument is passed
     * by the caller.
     */
    public void getComponentsList (RuntimeObject parentComponent, List result, int level);

    public void enrichComponent(RuntimeObject parentComponent, RuntimeObject newComponent);

    public void enrichComponent(RuntimeObject parentComponent, RuntimeObject newComponent, int position);

    public void addComponent(RuntimeObject parentComponent, RuntimeObject newComponent);

    public RuntimeObject createChild(RuntimeObject parentComponent);

    public RuntimeObject createChild(RuntimeObject parentComponent, int position);

    /**
     * The flag lets the caller choose to append when nothing exists at the position.
     */
    public RuntimeObject createChild(RuntimeObject parentComponent, int position, boolean appendIfNotExist);

}
