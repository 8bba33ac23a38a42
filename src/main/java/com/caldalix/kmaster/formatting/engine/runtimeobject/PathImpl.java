package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveModel;
import com.caldalix.kmaster.formatting.utils.MwIterator;
import com.caldalix.kmaster.formatting.utils.MwIteratorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An ordered list of Component segments. The root model is used only to resolve the first
 * segment's role.
 */
public class PathImpl extends EngineObject implements Path {
	
	ActiveModel root = null;
	private static final String SLASH = "/";

public PathImpl () {
}

public PathImpl(MwRole role) {
	addSegment(role);
}

public PathImpl(ActiveModel root) {
	this.root= root;
}

public PathImpl(ActiveModel root, String pathString) {
	this.root = root;
	parse(pathString);
}

public PathImpl(String pathString) {
	parse(pathString);
}

/**
 * Field initializers run before the constructor body, so the constructors can call parse and
 * addSegment safely.
 */
private List segmentList = new ArrayList();

/**
Returns the role of the i-th element in the segment list
  */
public MwRole getSegmentRole(int i) {
	Component segment = null;
	try {
		segment = (Component) segmentList.get(i);
	}
	catch (IndexOutOfBoundsException e){
		e.printStackTrace();
		throw e;
	}
	return segment.getRole();
}
/**
Returns a Component object for the i-th element in the segment list
  */
public Component getSegment(int i) {
	// An index out of range is printed and returns null rather than throwing.
	Component segment = null;
	try {
		segment = (Component) segmentList.get(i);
	}
	catch (IndexOutOfBoundsException e){
		e.printStackTrace();
	}
	return segment;
}

	/**
	 * On an empty path this asks for index -1 and so returns null.
	 */
	public Component getLastSegment() {
		return getSegment(segmentList.size()-1);
	}
/**
Parses the string path representation into a list of its segments.
 */
void parse(String pathString) {
	// Reparsing replaces all segments. StringTokenizer skips empty tokens, so "/a//b/" yields the
	// two segments a and b.
	segmentList.clear();
	
	StringTokenizer tokenizer = new StringTokenizer(pathString,SLASH);
	
	while (tokenizer.hasMoreTokens()){
		
		addSegment(MwRoleImpl.getRole(tokenizer.nextToken()));
		
	}
}
/** returns a String representing its path */
public String toString() {
	StringBuffer s = new StringBuffer();
		
	// Joins roles with "/" and no leading slash, so the result parses back into the same roles.
	for (int i = 0; i< segmentList.size(); i++) {
		if (i > 0) {s.append(SLASH);}
		Component segment = (Component) segmentList.get(i);
		s.append(segment.getRole().toString());
  }
  return s.toString();
}
/**
Adds another element to the path
 */
public void addSegment(String s)  {
	addSegment(MwRoleImpl.getRole(s));
}
/**
Adds the component of the given role, looked up in the model of the last segment (or the root), to the path
 */
public void addSegment(MwRole role)  {
    // The first segment is resolved in root. Each later one is resolved in the previous segment's
    // entity model. An unknown role or a missing model gives a Component with a null model.
    int n = segmentList.size();
	ActiveModel base ;
 	if (n==0) base=root;
 	else base = ((Component)segmentList.get(n-1)).getEntityModel();
	if (base == null)
	  addSegment(new Component (role, null));
	else {
		Component newSegment = base.getComponent(role);
	   if (newSegment == null)
	  	addSegment(new Component(role, null));
	   else addSegment(newSegment);
	}  
}

public void addSegment(Component component)  {
	segmentList.add(component);
	addDependentObject(component);
}
/**
Returns the number of segments of that path
  */
public int getNumberOfSegments() {
	return segmentList.size();
}
/**
* Returns a duplicate of the current path
 */
public Path duplicate(){
	return extract(0, getNumberOfSegments());
}
/**
Gets a path data structure containing the element of the current path until the given section
@param end the last element of the path to be copied - is exclusive
 */
public Path extract(int start, int end) {
	// The new path shares root and the same Component instances, which are added without a new
	// role lookup. end is exclusive: extract(1,3) on a/b/c/d gives b/c.
	PathImpl out = new PathImpl();
	out.root = root;
	for (int i = start; i< end ; i++) {
		out.addSegment(getSegment(i));
	}
	return out;
}
/**
 * updateComponent - Stores the component at the path.
 */
public void updateComponent(RuntimeObject father, RuntimeObject obj)  {
	updateComponent(father,obj,0);
}

/**
 * index is a segment position. Missing intermediate nodes are created on the way. Only the last
 * segment receives the update. A null obj changes nothing.
 */
public void updateComponent(RuntimeObject father, RuntimeObject obj, int index)  {
	if (obj == null)
		return ;
	Component currentSegment = getSegment(index);
	if (index == getNumberOfSegments() - 1) {
		currentSegment.updateComponent(father,obj);
	} else {
		RuntimeObject firstNode = currentSegment.get(father);
		if (firstNode == null)
			firstNode = currentSegment.createChild(father);
		updateComponent(firstNode,obj,index+1);
	}	
}

/**
 * replaceComponent - Stores the component at the path.
 */
public void replaceComponent(RuntimeObject father, RuntimeObject obj)  {
	replaceComponent(father,obj,0);
}

public void replaceComponent(RuntimeObject father, RuntimeObject obj, int index)  {
	if (obj == null)
		return ;
	Component currentSegment = getSegment(index);
	// At the last segment an existing object is overwritten in place from obj. Otherwise obj is
	// added.
	if (index == getNumberOfSegments() - 1) {
		RuntimeObject currentObject = currentSegment.get(father);
		if ( currentObject == null )
		   currentSegment.addComponent(father,obj);
		else
		   currentObject.copy(obj);
	} else {
		RuntimeObject firstNode = currentSegment.get(father);
		if (firstNode == null)
			firstNode = currentSegment.createChild(father);
		replaceComponent(firstNode,obj,index+1);
	}
	
}

/**
 * getComponent - returns the component at the end of the path
 */
public RuntimeObject getComponent(RuntimeObject obj) {
	// Stops at the first missing node and returns null. With zero segments, obj itself is
	// returned.
	int numberOfSegments = getNumberOfSegments();
	RuntimeObject currentObject = obj;
	Component currentSegment;
	for (int i = 0 ; i < numberOfSegments && currentObject != null; i++) {
		currentSegment = getSegment(i);
		currentObject = currentSegment.get(currentObject);
	}
	return currentObject;
	}
/**
 * getComponents - returns an iterator of components from the beggining of the path
 */
public MwIterator getComponents(RuntimeObject obj)  {
	List listOfComponents = new ArrayList();
	getComponentsList(obj,listOfComponents,0);
	return new MwIteratorImpl(listOfComponents);
}
/**
 * Help function for public user
 */
public void getComponentsList(RuntimeObject obj, List listOfComponents, int index)  {
	MwIterator components;
	int numberOfSegments = getNumberOfSegments();
	Component currentSegment;
	RuntimeObject currentObject=null;
	if (obj == null)
	   return;
	if ( index == numberOfSegments ) {
	   listOfComponents.add(obj);
	   return;
	}
	currentSegment = getSegment(index);
	currentObject = obj;
	components = currentSegment.getComponents(currentObject);
	if (!components.hasNext())
	   return;
	while (components.hasNext())
		getComponentsList( (RuntimeObject)components.next(), listOfComponents, index + 1);
	
	
}
/**
 * enrichComponent - used for enriching components depended on each other by updating reference 
 * 					 attibute, must note that if a component in path is not existing new component will be created in that path and updated
 */
public void enrichComponent(RuntimeObject father, RuntimeObject son) {
	enrichComponent(father,son,0);
}

public void enrichComponent(RuntimeObject father, RuntimeObject son, int index) {
	if (son == null) return ;
	Component currentSegment = getSegment(index);
	if (index == getNumberOfSegments() - 1) {
		currentSegment.enrichComponent(father,son);
	} else {
		RuntimeObject firstNode = currentSegment.get(father);
		if (firstNode == null)
			firstNode = currentSegment.createChild(father);
		enrichComponent(firstNode,son,index+1);
	}	


}

/**
 * addComponent - adds input component as the element at the end of the path.
 *				 In reality the component will be added under the last component specified by the path
 *				 (if it is not the last component in that path - since there can be more than one component im-
 *				 mediately under this last component)
 * BY DEFAULT, IT IS EXPECTED THAT ONLY ONE PARENT IS ACCEPTABLE, THE CODE WILL REFLECT THIS EXPECTATION.
 */
public void addComponent(RuntimeObject father, RuntimeObject son)  {
	addComponent(father, son, 0, false);
}

/**
 * A new branch may be created under at most one repetitive segment per call. A second one throws.
 * A non-repetitive segment must have exactly one existing node, which is reused. Several nodes
 * throw.
 */
private void addComponent(RuntimeObject father, RuntimeObject son, int index, boolean repeatedUsed)  {
	if (son == null || father == null)
		return ;
	Component currentSegment = getSegment(index);
	
	
	if (getNumberOfSegments() == index + 1) // the last component - exit condition. ONLY insert if component was already not added
		currentSegment.addComponent(father, son);
	else {
		MwIterator firstSegmentComponents = currentSegment.getComponents(father);
		RuntimeObject firstNode = null;
		if (!firstSegmentComponents.hasNext()) // father has no parent for currentSegment, create it
			firstNode = currentSegment.createChild(father);
		else // father has at least one parent for this segment
		if (currentSegment.isRepetitive()) {
			if (repeatedUsed)
				throw new RuntimeException(); // more than one repetitive element in sub tree 
			repeatedUsed = true;
			firstNode = currentSegment.createChild(father);
		}
		else { // non repetitive component, must decide where to add
			String msg;
			firstNode = (RuntimeObjectImpl)firstSegmentComponents.next();
			if (firstSegmentComponents.hasNext()) { // more than one parent in an non repetitive segment
				MwRole key = firstNode.getKey();
				String role = "";
				if (key != null) {
					role = firstNode.getKey().getName();
				}
				// The message lists the path and value of every candidate node.
				msg = "There is more than one node where the component can be added. Role: " +
				 role + ". Node list: ";
				int i = 1;
				while (firstNode != null) {
					msg += "&ltNode_" + i + "&gt"
						+ "&ltPath&gt" 
						+ firstNode.getPathString() 
						+ "&lt/Path&gt" 
						+ "&ltValue&gt"
						+ firstNode.getValue() 
						+ "&lt/Value&gt"
						+ "&lt/Node_" + i + "&gt";
					i++;
					if (firstSegmentComponents.hasNext())
						firstNode = (RuntimeObjectImpl)firstSegmentComponents.next();
					else firstNode=null;
				}
				throw new RuntimeException(msg);
			}
		}
		addComponent(firstNode,son,index+1,repeatedUsed);
	}


}
/**
 * createChild - creates new object in current path
 */
public RuntimeObject createChild(RuntimeObject ancestor) {
	return createChild(ancestor,0);
}
/**
 * createChild - creates new object in the path specified in the index of the path number 
 */
public RuntimeObject createChild(RuntimeObject ancestor, int index) {
	return createChild(ancestor,index, false);
}

/**
 * Follows the same branching rules as addComponent and returns the object created at the last
 * segment.
 */
public RuntimeObject createChild(RuntimeObject ancestor, int index, boolean repeatedUsed) {
	RuntimeObject child = null;
	Component currentSegment = getSegment(index);
	if (getNumberOfSegments() == index + 1) // the last component - exit condition
		return currentSegment.createChild(ancestor);
		
	MwIterator children = currentSegment.getComponents(ancestor);
	if (children.toList().size() == 0)
		child = currentSegment.createChild(ancestor);
	else if (currentSegment.isRepetitive()) {
		if (repeatedUsed)
			throw new RuntimeException(); // more than one repetitive element in sub tree 
		repeatedUsed = true;
		child = currentSegment.createChild(ancestor);
	} else
		child = (RuntimeObject)children.next();
	return createChild(child, index+1, repeatedUsed);
}

}
