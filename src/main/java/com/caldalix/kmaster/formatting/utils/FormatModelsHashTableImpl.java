/*
 * Builds an index from constant strings to the direct children of one format model. createTable
 * reads each child reference of the given model and uses getKey to gather the constant values of
 * every leaf below that child. It adds the child to a list under each gathered value, then wraps
 * each finished list in an ActiveFormatModelChildRefIterator stored in modelsHashTable. The two
 * lookup methods only read that map, so createTable must run first; until then they give null and
 * an empty key iterator.
 */
package com.caldalix.kmaster.formatting.utils;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRef;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRefIterator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormatModelsHashTableImpl implements FormatModelsHashTable{

	/**
	 * Every lookup of a key returns the same stored iterator object. A second createTable call
	 * replaces the keys it meets again and keeps all other keys.
	 */
	private Map modelsHashTable = new HashMap();
	
	public FormatModelsHashTableImpl() {
	}

    
    public void createTable(ActiveFormatModel fm) throws RemoteException {
		Map tmpModelsHashTable = new HashMap();
		ActiveFormatModelChildRef formatModelChildRef = null;
		ActiveFormatModelChildRefIterator formatModelChildRefIterator = fm.getFormatModelChildRefs();
		List rowFormatModelChildRefList = null;
		List key = null;
		while (formatModelChildRefIterator.hasNext()) {
			formatModelChildRef = formatModelChildRefIterator.nextFormatModel();
			// Each child gets a fresh key list, so one child's constants are kept apart from the
			// next. A child whose leaves hold the same constant twice is added twice to that
			// constant's list.
			key = new ArrayList();
			getKey(formatModelChildRef, key);
			// Add formatModelChildRef according to it's key
			for (int i=0; i<key.size(); i++){
				rowFormatModelChildRefList = (List) tmpModelsHashTable.get(key.get(i));
				if (rowFormatModelChildRefList == null) {
					rowFormatModelChildRefList = new ArrayList();
					rowFormatModelChildRefList.add(formatModelChildRef);
					tmpModelsHashTable.put(key.get(i), rowFormatModelChildRefList);
				}
				else
					rowFormatModelChildRefList.add(formatModelChildRef);
			}
		}
		//to iterate on keys and build modelsHashTable
		Iterator keySet = tmpModelsHashTable.keySet().iterator();
		// Wrapping starts only after every child has been placed, so each iterator is built from
		// the complete list for its key.
		while (keySet.hasNext()){
			Object nextKey = keySet.next();
			List nextList = (List) tmpModelsHashTable.get(nextKey);
			formatModelChildRefIterator = new ActiveFormatModelChildRefIterator(nextList);
			modelsHashTable.put(nextKey, formatModelChildRefIterator);
		}
	}


	public ActiveFormatModelChildRefIterator getFormatModelChildRefsIterator(String key) {
		return (ActiveFormatModelChildRefIterator) modelsHashTable.get(key);
	}


	public Iterator getKeysIterator() {
		return modelsHashTable.keySet().iterator();
	}

	
	// Collects the constant values of all constant-string leaves under formatModelChildRef
	private void getKey(ActiveFormatModelChildRef formatModelChildRef, List keys) throws RemoteException {
		// a leaf holds a constant string
		if (formatModelChildRef.getFormatModel().getFormatModelStructureType() == ActiveFormatModel.LEAF) {
			// A child that is itself a leaf contributes just its own constant.
			keys.add(formatModelChildRef.getFormatModel().getConstantValue());
			return;
		}
		else {
			// Branches are walked depth first, so constants are gathered in child order. A branch
			// with no children adds nothing, and then its child appears under no key.
			ActiveFormatModelChildRefIterator formatModelChildRefs = formatModelChildRef.getFormatModel().getFormatModelChildRefs();
			while (formatModelChildRefs.hasNext()) {
				getKey(formatModelChildRefs.nextFormatModel(), keys);
			}
		}
	}

}
