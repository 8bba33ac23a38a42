package com.caldalix.kmaster.formatting.engine.activemodel.format;

import java.io.Serializable;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class supports iterating over formatModels
 * 
 */
public class ActiveFormatModelChildRefIterator implements Serializable {

	/**
	 * cursor is the index of the next element to return; 0 means nothing has been returned yet.
	 */
	private int cursor;
	private List list;
	/**
	 * Size is captured once in init, so elements added to the list later are never reached by
	 * hasNext.
	 */
	private int size;

	/**
	 * Constructs an iterator for the given list.
	 */
	public ActiveFormatModelChildRefIterator(List list) {
		init(list);
	}

	/**
	 * Returns true if the iteration has more elements.
	 * 
	 * @return true if the iteration has more elements.
	 */
	public boolean hasNext() {
		if (cursor < size) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next object in the iteration.
	 * 
	 * @return ActiveFormatModelChildRef
	 */
	public ActiveFormatModelChildRef nextFormatModel() {
		// There is no bounds check. Called when hasNext is false, list.get throws
		// IndexOutOfBoundsException and the cursor has already been moved.
		cursor++;
		return (ActiveFormatModelChildRef) list.get(cursor - 1);
	}

	public boolean hasPrev() {
		// Requires two returned elements. Example: after two nextFormatModel calls cursor is 2, so
		// prevFormatModel returns element 0 and sets cursor to 1, and the next nextFormatModel
		// returns element 1 again.
		if (cursor > 1)
			return true;
		return false;
	}

	/**
	 * Returns the previous object in the iteration.
	 * 
	 * @return ActiveFormatModelChildRef
	 */
	public ActiveFormatModelChildRef prevFormatModel() {
		if (!hasPrev()) {
			throw new NoSuchElementException();
		}
		cursor--;
		return (ActiveFormatModelChildRef) list.get(cursor - 1);
	}

    public int getCursor(){
        return cursor;
    }
    /**
     * No range check; a value outside 0..size makes the next read throw.
     */
    public void setCursor(int cursor){
        this.cursor = cursor;
    }
    public void initIterator(){
        this.setCursor(0);
    }
    
	private void init(List list) {
		cursor = 0;
		this.list = list;
		size = list.size();
	}
}
