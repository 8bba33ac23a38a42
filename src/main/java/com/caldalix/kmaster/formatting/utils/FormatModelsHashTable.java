package com.caldalix.kmaster.formatting.utils;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRefIterator;

import java.rmi.RemoteException;
import java.util.Iterator;

/**
 * This table contain lists of formatModels (ActiveFormatModelChildRefIterator), with keys from same constant value.
 */
public interface FormatModelsHashTable {

	/**
	 * Builds the key table from the children of fm. Each child is listed under every constant
	 * value found anywhere beneath it.
	 */
	public void createTable(ActiveFormatModel fm) throws RemoteException;

    /**
	 *  Returns a ActiveFormatModelChildRefIterator of all formatModels which are in the hash table
	 *  with a key of a given constant_string.
	 * @param key The key to look for in the HashTable
	 * @return All formatModels with the given key, or null if it does'nt exist.
	 */	
	public ActiveFormatModelChildRefIterator getFormatModelChildRefsIterator(String key);
	
	/** Return an iterator over the keys of the hash table.
	 */
	public Iterator getKeysIterator();

}
