/*
 * Walks a List by index with a cursor that starts at 0 and moves forward on each next call. The
 * list is kept by reference, so changes made to it later show through.
 */
package com.caldalix.kmaster.formatting.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public class MwIteratorImpl implements MwIterator
{
    public MwIteratorImpl(List list)
    {
        init(list);
    }
    
    public boolean hasNext()
    {
        if (cursor < list.size())
        	{
            return true;
        	}
        
        return false;
    }
    
    public Object next()
    {
        // Once the cursor reaches the list size, next throws NoSuchElementException. For example,
        // on a two-element list the third call throws.
        if (!hasNext())
            throw new NoSuchElementException();
        
        cursor++;
        return list.get(cursor - 1);
    }
    
    /**
     * addAllTo and toList ignore the cursor, so they include elements that next has already
     * returned.
     */
    public void addAllTo(Collection c)
    {
        c.addAll( this.list );
    }
    
    public List toList()
    {
        List retVal = new ArrayList();
        retVal.addAll(list);
        return retVal;
    }
    
    private void init(List list)
    {
        cursor = 0;
        this.list = list;
    }
    
    private List list;
    private int cursor;
}
