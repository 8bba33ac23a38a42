/*
 * Declares a node of a runtime tree: an id, a value, a role key, a parent, children grouped by
 * role, lookups along a Path, and serialization to bytes or XML. PathImpl walks segments from such
 * a node, calls copy to overwrite an existing end node, and reads getKey, getValue and
 * getPathString when several parents compete.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.utils.MwIterator;

import java.util.ArrayList;
import java.util.HashMap;

public interface RuntimeObject {
	
	public byte[] serialize();
	/**
	 * The id pairs a tree id with an index in that tree, and RuntimeObjectId equality compares
	 * both.
	 */
	public RuntimeObjectId getRuntimeObjectId();
	public void setRuntimeObjectId(RuntimeObjectId id);
	public MwIterator getAllComponents();
	public Object getValue();
	public void setValue(Object value);
	public MwRole getKey();
	public void setKey(MwRole key);
	public int getNumOfChildren();
	public int getNumOfChildren(MwRole role);
	public RuntimeObject getParent();
	public void setParent(RuntimeObject p);
	public boolean hasParent();
	public RuntimeObject getLastChild();
	public int getActiveModelIdNumber();
	public void setActiveModelIdNumber(int activeModelIdNumber) ;
	RuntimeObject addComponent(MwRole role , RuntimeObject son);
	public void addComponent(String name, RuntimeObject son);
	public void updateComponent(MwRole role, RuntimeObject son);
	public void enrichComponent(MwRole role, RuntimeObject son);
	/**
	 * PathImpl.replaceComponent calls this on the node already at the path end instead of adding a
	 * second one.
	 */
	public void copy(RuntimeObject fromObject);
	RuntimeObject createChild(MwRole role);
	MwIterator getComponents(MwRole role);
	RuntimeObject getComponent(MwRole role);
	RuntimeObject getComponent(Path path);
	RuntimeObject getComponent(Path path, int index);
	RuntimeObject getComponent(RuntimeObject root, ArrayList path);
	public boolean getProcessPath(RuntimeObject currentNode, ArrayList pathList, ArrayList resultList);
	public StringBuffer getPathString();
	StringBuffer appendTextualRepresentation(StringBuffer buf);
	StringBuffer appendTextualRepresentation(StringBuffer buf, int indentationLevel);
	public void removeChildren(MwRole role);
	

	String serializeAsXML();
	String serializeAsXML(boolean showXml);
	
	public void addParentData(HashMap parentsXmlData);
	
	public String getModelIdAsString();

}
