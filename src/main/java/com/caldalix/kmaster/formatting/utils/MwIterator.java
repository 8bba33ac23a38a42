package com.caldalix.kmaster.formatting.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Extends Serializable, so an implementation and its elements must be serializable for it to be
 * written out.
 */
public interface MwIterator extends Serializable{
    
    public boolean hasNext();
    
    /**
     * Returns the next element in the iteration 
     * and advances the iteration.
     * 
     * @return the next element in the iteration
     */
    public Object next();
    
    /**
     * Append all elements of this iterator to the given collection
     */
    public void addAllTo(Collection c);
    
    /**
     * Returns a new list that contains all elements in this iterator
     */
    public List toList();
}
