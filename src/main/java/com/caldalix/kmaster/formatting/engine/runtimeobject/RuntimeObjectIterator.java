package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.utils.MwIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public class RuntimeObjectIterator implements MwIterator {

	/**
	 * true follows getNextInOrder and false follows getNext. Both walks end at null.
	 */
	private boolean order = false ;
	
	private RuntimeObjectImpl current;
	public RuntimeObjectIterator(RuntimeObjectImpl current, boolean order) {
	    this.current = current;
		this.order = order;
	}



public boolean hasNext(){
	return (current != null);
}
public Object next(){
	if (!hasNext()) {
		throw new NoSuchElementException() ;
	}
    RuntimeObjectImpl tmp = current;
	if (order) {
		current=current.getNextInOrder();
	}
	else {
		current=current.getNext();
	}
    return tmp;
}



/**
 * Adds all its elements to the received collection.
 * @param c the collection to which the iterator elements will be added.
 */
public void addAllTo(Collection c) {
	// Walks a local copy, so the iterator's position is unchanged. next() after toList still
	// returns the same first element.
	RuntimeObjectImpl tmp = current;
	while (tmp != null)	{
		c.add(tmp);
		if (order)
		   tmp = tmp.getNextInOrder();
		else 
		   tmp = tmp.getNext();
	}
}
/**
 * Returns a list of elements representing the iterator.
 */
	public List toList(){
		List newList = new ArrayList();
		addAllTo(newList);
		return newList;
	}
}
