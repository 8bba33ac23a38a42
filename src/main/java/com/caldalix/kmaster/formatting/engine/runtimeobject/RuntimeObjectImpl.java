package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.utils.MwIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RuntimeObjectImpl implements RuntimeObject {

	private final int _serializeId = 3;

//	Implementation of RuntimeObject

//	Fields	
	
	private int numOfChildren =0;

	 private RuntimeObjectImpl father =null; //pointer to parent

	/**
	 * Open-addressed slots, each holding the head of one role's chain. Created on first add with
	 * 20 slots.
	 */
	public RuntimeObjectImpl[] table; 

	private Object value;
	private int hash; //hash code of key
	private MwRole key; //role   

	private RuntimeObjectImpl firstChild =null; //the first child 
	protected RuntimeObjectImpl lastChild =null; 


	 private RuntimeObjectImpl next =null; //pointer to the next sibling (with the same role)


	private RuntimeObjectImpl nextInOrder = null; //pointer to the next sibling (in insertion order, any role)

	private int activeModelIdNumber = -999;

	private RuntimeObjectId id;
	private HashMap parentData=null; //maps a role to the role looked up in the father node instead
	
	
	public RuntimeObjectImpl(){
		
	}

		

	/**
	 * constructor with the given <role> and <value> values
	 * @param role
	 * @param value
	 */
	public RuntimeObjectImpl(MwRole role, Object value){
		// A null role leaves key and hash unset until addComponent sets them.
		if (role != null){
			key = role;
			hash = role.hashCode();
		}
		this.value = value;		
	}
	
	
	
	//----------------------------------------------------------------------------
	
	public RuntimeObject createChild(MwRole role)
	{
		RuntimeObjectImpl ro = new RuntimeObjectImpl();
		addComponent(role, ro);
		return ro;
	}
	
	
	public byte[] serialize()
	{
		return new byte[0];
	}
	
	
	public  RuntimeObjectId getRuntimeObjectId(){
		return id;
	}
	
	public int getActiveModelIdNumber(){
		return activeModelIdNumber;
	}
	
	public void setActiveModelIdNumber(int idNum){
		activeModelIdNumber = idNum;
	}
	
	public void setRuntimeObjectId(RuntimeObjectId id){
		this.id = id;
	}
	
	public RuntimeObject getParent(){
		return father;
	}
	
	public void printPath(){
	}
	
	/**
	 * create the path-string of the RuntimeObjectImpl (and of its ancestors)
	 * @return
	 */
	public StringBuffer getPathString(){
		// Builds the path from the root down, skipping ancestors without a key. For example, an
		// unkeyed root over "a" over "b" gives "a/b" for b. A node without a key of its own ends
		// the path with "empty path".
		RuntimeObjectImpl fatherOfThis= this.father;
		StringBuffer path = new StringBuffer();
		while (fatherOfThis!=null)
		{
			if (fatherOfThis.key != null){
				path.insert(0, fatherOfThis.key+"/");
			}
			fatherOfThis=fatherOfThis.father;
		}
		if (key!= null)
			path.append(key);
		else
			path.append("empty path");
		return path;
	}


	/**
	 * return true iff <father> != null
	 * @return
	 */
	public boolean hasParent(){
		return (father != null);
	}
	

	
	public void setParent(RuntimeObject father){
		this.father = (RuntimeObjectImpl)father;
	}

	/**
	 * return <firstChild>, the first element in the linked-list of the children of father
	 * @return
	 */
	public RuntimeObjectImpl getFirstChild(){
		return firstChild;
	}

	
	/**
	 * return <next>, the next sibling (with the same role)
	 * @return
	 */
	public RuntimeObjectImpl getNext(){
		return next;
	}


	public RuntimeObjectImpl getNextInOrder(){
		return nextInOrder;
	}

	
	/**
	 * return hash-code of <key> 
	 * @return
	 */
	public int getHash(){
		return hash;
	}

	/**
	 * set <key> value
	 * @param role
	 */
	public void setKey(MwRole role){
		if (father != null)
			throw new RuntimeException("Can't change 'key' for 'RuntimeObjectImpl' who already has a father");
		key = role;
	}

	/**
	 * return the <key>, the role of the element in the father node
	 * @return
	 */
	public MwRole getKey(){
		return key;
	}

	/**
	 * set <value>
	 * @param value
	 */
	public void setValue(Object value){
		this.value = value;
	}

	/**
	 * return <value>
	 * @return
	 */
	public Object getValue(){
		return value;
	}
	
	public int getNumOfChildren(){
		return numOfChildren;
	}
	
	
	/**
	 * Counts the role chain. Through parentData, that chain may belong to the father.
	 */
	public int getNumOfChildren(MwRole role)
	{
		int num =0;
		for (RuntimeObjectImpl currentInRole = get(role);currentInRole!=null; currentInRole = currentInRole.next)
			num++;
		return num;
	}
	
	public RuntimeObject getLastChild()
	{
		return lastChild;
	}
/**
 * remove the input RuntimeObjectImpl <toRemove> from the linked list of its role
 * @param toRemove
 */

	
	private void removeFromRoleList(RuntimeObjectImpl toRemove)
	{
		int index = getIndexInTable(toRemove.key);
		if (index == -1){
			return;
		}

		RuntimeObjectImpl beforeToRemove = table[index];

		if (toRemove == beforeToRemove) //need to remove the first member of the linked-list
			table[index] = (toRemove.next);
		else
		{ // find the element before <toRemove>
			while (beforeToRemove.next != toRemove)
			{
				beforeToRemove = beforeToRemove.next;
			}
			beforeToRemove.next = toRemove.next;  // update the pointers
		}
	}
	
	
	/**
	 * Unlinks toRemove from the insertion-order list and moves lastChild back when the tail goes.
	 * toRemove must be a child of this node.
	 */
	private void removeFromChildrenList(RuntimeObjectImpl toRemove)
	{
		RuntimeObjectImpl beforeToRemove = this.firstChild;
		if (toRemove == beforeToRemove) //need to remove the first member of the linked-list
		{
			this.firstChild = toRemove.nextInOrder;
			if (toRemove == this.lastChild)
			{
				lastChild = null;
			}
		}
		else
		{ // find the element before <toRemove>
			while (beforeToRemove.nextInOrder != toRemove)
			{
				beforeToRemove = beforeToRemove.nextInOrder;
			}
			beforeToRemove.nextInOrder = toRemove.nextInOrder;  // update the pointers
			if (toRemove == this.lastChild)
			{
				lastChild = beforeToRemove;
			}
		}
	}
	
	/**
	 * remove the RuntimeObjectImpl <toRemove> from my children (from the children list and the role list)
	 * @param toRemove
	 */
	public void remove(RuntimeObjectImpl toRemove){
		// Every child is linked twice, once in insertion order and once in its role chain, so both
		// links must be undone.
		removeFromChildrenList(toRemove);
		removeFromRoleList(toRemove);
		numOfChildren--;
		toRemove.father = null;
	}
	
	
	/**
	 * remove the last child with the given role
	 * @param role
	 */
	public void removeLastChild(MwRole role){

		// The tail of the role chain is the child most recently added with this role.
		RuntimeObjectImpl toRemove = get(role);
		if (toRemove == null) return; //nothing to remove

		while (toRemove.next != null)
		{
			toRemove = toRemove.next;
		}
		remove(toRemove);

	}
	
	  /**
	   * Removes the child added last, whatever its role.
	   */
	  public void removeLastChild()
	  {
		  RuntimeObjectImpl toRemove = lastChild;
		  if (toRemove == null) return; //nothing to remove
		  remove(toRemove);
	  }

	public void removeChildren(MwRole role){
		// The count is taken first because each removeLastChild call shortens the chain being
		// counted.
		int numOfChildrenWithRole = getNumOfChildren(role);
		for (int i = 0; i < numOfChildrenWithRole; i++){
				removeLastChild(role);
		
		}

	}
	

	/**
	 * Drops both lists and the table at once. parentData is kept, and the next addComponent
	 * allocates a fresh 20-slot table.
	 */
	public void removeAll(){
		firstChild = null;
		lastChild = null;
		table = null;
		numOfChildren = 0;
	}
	

	public MwIterator getAllComponents(){
		MwIterator iter = new RuntimeObjectIterator(firstChild, true);
		return iter;

	}

	private void addRoleComponents(RuntimeObjectImpl roleComponents, List list, MwRole role){
	
		if (role==MwRoleImpl.WILD_CARD){
			while (roleComponents!=null){
				list.add(roleComponents);
				roleComponents = roleComponents.nextInOrder;		
			}
		}
		else{
			while (roleComponents!=null){
				list.add(roleComponents);
				roleComponents = roleComponents.next;		
			}
	
		}
	}
	/**
	 * Add all the components of this (RuntimeObjectImpl) that follow the input <path> from <index> to listOfComponents.
	 * @param path
	 * @param index
	 * @param listOfComponents
	 */
	public void getComponentsList(Path path, int index, List listOfComponents){
		MwRole firstRole = path.getSegmentRole(index);
		RuntimeObjectImpl firstRoleComponent;
		if (firstRole == MwRoleImpl.WILD_CARD)
			firstRoleComponent = firstChild;
		else
			firstRoleComponent = get(firstRole);
		
		if (index == path.getNumberOfSegments()-1)
		{
			addRoleComponents(firstRoleComponent, listOfComponents, firstRole);
		}
		else
		{	if (firstRole == MwRoleImpl.WILD_CARD){
				while (firstRoleComponent != null)
				{
					firstRoleComponent.getComponentsList(path, index+1, listOfComponents );
					firstRoleComponent  = firstRoleComponent.nextInOrder;
				}
			}
			else{
				while (firstRoleComponent != null)
				{
					firstRoleComponent.getComponentsList(path, index+1, listOfComponents );
					firstRoleComponent  = firstRoleComponent.next;
				}
		  }
		}
	
}
	
	/**
	 * Add component to public "role"
	 * @param role
	 * @param component
	 */
	public void addComponent(String role, RuntimeObject component){
		addComponent(MwRoleImpl.getRole(role), component);
	}
	
	
	/**
	 * add component with the given role into the current RuntimeObjectImpl
	 * @param role
	 * @param component
	 */
	public RuntimeObject addComponent(MwRole role, RuntimeObject component){

		if (component == null)
		{
			throw new RuntimeException("Cant add null as a component of a RuntimeObject");
		}
		if (this.table == null){
			hashMap();
		}
		RuntimeObjectImpl toInsert = null;
		// A plain value is wrapped in a new node. A node that already has a father is deep-copied,
		// so the original stays where it is. A node without a father is linked in itself.
		if (!(component instanceof RuntimeObjectImpl))
			toInsert = new RuntimeObjectImpl(role, component);	
		else if (((RuntimeObjectImpl)component).father != null)
		{
			toInsert = new RuntimeObjectImpl();
			toInsert.copy(component);
		}
			
		else
			toInsert = (RuntimeObjectImpl)component;

		// Key and hash always come from role and override whatever the node carried, so role must
		// not be null.
		toInsert.key = role;
		toInsert.hash = role.hashCode();
		// a node taken out with remove still holds its old sibling links
		toInsert.detach();
		
		//add to children as last child
		if (firstChild == null)
		{
			this.firstChild = toInsert;
			this.lastChild = toInsert;
		}
		else
		{
			lastChild.nextInOrder = toInsert;
			lastChild = toInsert;
		}
		
		toInsert.father = this;
		
		//add to the role list
		this.put(role, toInsert);
		return toInsert;
	}
	
	//************************Update***********************************************
	
	public void addParentData(HashMap parentData)//roles that are resolved through the father node
	{
		if (this.parentData == null){
			this.parentData = new HashMap();
		}
		
		this.parentData.putAll(parentData);
	}
	
	public String getModelIdAsString()
	{
		return null;
	}
	
	/**
	 * @param source has to be a component that is the last component in its connected list, so not allowing wildcards, and we can not allow few sources with the same role when in a target, there is only one element with
	 * this role (!auto enrichement is not allowed!)
	 * I used local var role instead source.getRole because getting the components is from myChildren only so 
	 * it is as if it is a local var (but source is a param). if there was 
	 * a g.getKey().getRole() then we could use it directly without the local var since g is a component and not a param as source
	 * @param source
	 */
	
	public void  update(RuntimeObjectImpl source)
	{
		if (source.value!=null)
		{
			setValue(source.value);
		}
		
		
		RuntimeObjectImpl sourceChild = source.firstChild;
		List newChildren = new ArrayList();
		
		while (sourceChild != null)
		{
			//		the source and target need to be with the same role for update
			MwRole role = sourceChild.key;
			RuntimeObjectImpl myChild=null;
			
			try
			{
				// getComponent throws when several children share the role. That is rethrown with
				// both trees in the message.
				myChild= (RuntimeObjectImpl)getComponent(role);
			}
			catch (RuntimeException e)
			{
				throw new RuntimeException("Can't update when there are multiple nodes in the target with the same role as a node in the source. role=" + role + "\nsource=" + source.appendTextualRepresentation(null) + "\ntarget=" + this.appendTextualRepresentation(null));
			}
		
			
			if (myChild==null) //2 cases: 1. my role is wild card and source.role is something else 2.there is no child with this role
			{	//create new child and copy the source into it
				
				// copy() does not carry activeModelIdNumber, so it is assigned separately.
				RuntimeObjectImpl newChild = new RuntimeObjectImpl();
				newChild.key = role;
				newChild.copy(sourceChild);
				//for update still need to put values in activeModelIdNumber
				newChild.activeModelIdNumber = sourceChild.activeModelIdNumber;
				newChildren.add(newChild);
			}
			/*
			 * <p> there is one element with (x,role) 
			 */
			
			else
			{
				myChild.update(sourceChild);
				// This check runs only when a match exists. Several source children of a role that
				// is new here are all copied in.
				if (sourceChild.getNext()!=null)
				{
					String msg = "Can't update when there are multiple nodes in the source. Role: "+ role.getName()+". Node list: ";
					int index = 1;
					while (sourceChild!=null) {
						msg += "&ltNode_"+index+"&gt" + "&ltPath&gt"+ sourceChild.getPathString() + "&lt/Path&gt" + "&ltValue&gt"+sourceChild.getValue()+"&lt/Value&gt" +"&lt/Component_" + index +"&gt" ;
						sourceChild=sourceChild.getNext();
						index++;
					}
					throw new RuntimeException(msg);
				}
			}
			sourceChild = sourceChild.nextInOrder;
		}
		// New children are added only after the walk. This way, several source children of a role
		// that is new here don't match each other's copies, and all of them are added.
		for (Iterator i = newChildren.iterator(); i.hasNext();)
		{
			RuntimeObjectImpl newChild = (RuntimeObjectImpl)i.next();
			addComponent(newChild.key, newChild);
		}
		
	}
	
	/**
	 * Like update, but it only adds deep copies of source children whose role is missing here.
	 * Existing children and this node's value are left untouched, with no recursion. A null source
	 * does nothing.
	 */
	public void enrich(RuntimeObjectImpl source){	//could merge with update() method

		if (source == null){
			return;
		}

		RuntimeObjectImpl sourceChild = source.firstChild;
		List newChildren = new ArrayList();

		while (sourceChild != null)
		{
			//		the source and target need to be with the same role for enrich
			MwRole role = sourceChild.key;
			RuntimeObjectImpl myChild=null;

			try
			{
				myChild= (RuntimeObjectImpl)getComponent(role);
			}
			catch (RuntimeException e)
			{
				throw new RuntimeException("Can't enrich when there are multiple nodes in the target with the same role as a node in the source. role=" + role +"\nsource=" + source.appendTextualRepresentation(null) + "\ntarget=" + this.appendTextualRepresentation(null));
			}

			if (myChild==null) //2 cases: 1. my role is wild card and source.role is something else 2.there is no child with this role
			{	//create new child and copy the source into it

				RuntimeObjectImpl newChild = new RuntimeObjectImpl();
				newChild.key = role;
				newChild.copy(sourceChild);
				//for update still need to put values in activeModelIdNumber
				newChild.activeModelIdNumber = sourceChild.activeModelIdNumber;
				newChildren.add(newChild);
			}

			sourceChild = sourceChild.nextInOrder;
		}
		for (Iterator i = newChildren.iterator(); i.hasNext();)
		{
			RuntimeObjectImpl newChild = (RuntimeObjectImpl)i.next();
			addComponent(newChild.key, newChild);
		}
	}
	
	/**
	 * Replace the value and children of this with a deep copy of <sourceComponent>
	 * @param sourceComponent
	 */
	public void copy(RuntimeObject sourceComponent){
	
		removeAll(); //if there were value in this before remove them...
		
	
		RuntimeObjectImpl sourceComponentImpl = (RuntimeObjectImpl)sourceComponent;
		value = sourceComponentImpl.value;
	
		
		// A source whose table was never allocated has no children.
		if (sourceComponentImpl.table != null)
		{
			/*
			 * run on the whole sourceComponent list and copy every child into a new child of "this"
			 */
		
			RuntimeObjectImpl sourceComponentChild = sourceComponentImpl.firstChild;
			
			while (sourceComponentChild!=null){
		
				MwRole role = sourceComponentChild.key;
					RuntimeObject newChild = createChild(role);
					newChild.copy(sourceComponentChild);
				sourceComponentChild = sourceComponentChild.nextInOrder;
			}
		
		
		
		}
	}


	

	/**
	 * @param role not necessarily last component
	 * 
	 */
	public void enrichComponent(MwRole role, RuntimeObject component){
		if (component == null)
		{
			return;
		}

		RuntimeObjectImpl  roleComponent = get(role);
		if (roleComponent==null)
		{
			//enrichment does allow creating a component
			addComponent(role, component);
		}
		else{
			if (roleComponent.getNext() !=null)
			{
				String msg = "Multiple nodes with the role were found. Role: " + role.getName()+". Node list: ";
				int index = 1;
				while (roleComponent!=null) 
				{
					msg += "&ltNode_"+index+"&gt" + "&ltPath&gt"+ roleComponent.getPathString() + "&lt/Path&gt" + "&ltValue&gt"+roleComponent.getValue()+"&lt/Value&gt" +"&lt/Component_" + index +"&gt";
					index++;
					roleComponent=roleComponent.getNext();
				}
				throw new RuntimeException(msg);
			}		
			roleComponent.enrich((RuntimeObjectImpl)component);
		}
	}

	
	/**
	 * @param role not necessarily last component
	 * 
	 */
	public void updateComponent(MwRole role, RuntimeObject component) {
		if (component == null)
		{
			return;
		}
			
		RuntimeObjectImpl roleComponent = get(role);

		
		
		
		if (roleComponent==null)
		{//no target yet, so the component is added as is
			addComponent(role,component);
		}
		else{
			if (roleComponent.getNext() !=null) {
				String msg = "Multiple nodes with the role were found. Role: " + role.getName()+ ". Node list: ";
				int index = 1;
				while (roleComponent!=null) {
					msg += "&ltNode_"+index+"&gt" + "&ltPath&gt"+ roleComponent.getPathString() + "&lt/Path&gt" + "&ltValue&gt"+roleComponent.getValue()+"&lt/Value&gt" +"&lt/Component_" + index +"&gt";
					index++;
					roleComponent=roleComponent.getNext();
				}
				throw new RuntimeException(msg);
			}
			roleComponent.update((RuntimeObjectImpl)component);
		}
	}


	public RuntimeObject createIntermediateLevelComponent(MwRole role)
	{
		RuntimeObject newComponent = new RuntimeObjectImpl();  
		addComponent(role, newComponent);
		return newComponent;
	}
	
	
	/* (non-Javadoc)
	 * @see com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject#getComponents(com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole)
	 */
	public MwIterator getComponents(MwRole role)
	{
		// Role "*" walks all children in insertion order; any other role walks only its own chain.
		if (role == MwRoleImpl.WILD_CARD)
			return new RuntimeObjectIterator(this.firstChild, true);
		else
			return new RuntimeObjectIterator(get(role), false);
	}
	
	
	/**
	 * @param role
	 * @return
	 */
	public RuntimeObject getComponent(MwRole role)
	{
		RuntimeObjectImpl component = get(role);
		if (component==null)
		{
			return null;
		}
		if (component.getNext()!=null)
		{
			String msg = "Multiple nodes with the same role were found. Role: "+ role.getName() + ". Node list: ";
			int index = 1;
			while (component!=null) {
				msg += "&ltNode_"+index+"&gt" + "&ltPath&gt"+ component.getPathString() + "&lt/Path&gt" + "&ltValue&gt"+component.getValue()+"&lt/Value&gt" +"&lt/Component_" + index +"&gt";
				index++;
				component=component.getNext();
			}
			throw new RuntimeException(msg);
		}
		return component;
	}
	
	
	public RuntimeObject getComponent(Path path)
	{
		return getComponent(path,0);
	}
	
	/**
	 * Get the component that its role is the string in the given <index> place in <segments>. Check how much components has the father with this role. 
	 * If there is no component return null. If there is more than one component throw exception. If there is exactly one component then call to his getComponent, 
	 * with index+1
	 * @param path
	 * @param index
	 * @return
	 */
	public RuntimeObject getComponent(Path path, int index)
	{
		List listOfComponents = new ArrayList();
		getComponentsList(path, index, listOfComponents);
		if (listOfComponents.size()==0) return null;
		else if (listOfComponents.size()>1)
		{
			String msg = "More than one element was found with role: "+ ((RuntimeObject)listOfComponents.get(0)).getKey().getName() + ". Element list: ";
			for (int i=0;i<listOfComponents.size();i++)
			{
				RuntimeObject component = (RuntimeObject)listOfComponents.get(i);

				msg += "&ltComponent_"+(i+1)+"&gt" + "&ltPath&gt"+ component.getPathString() + "&lt/Path&gt" + "&ltValue&gt"+component.getValue()+"&lt/Value&gt" +"&lt/Component_" + (i+1) +"&gt";
			}
			throw new RuntimeException(msg);
		}
		return (RuntimeObject)listOfComponents.get(0);
	}
	
	/**
	 * Follows segment names from obj, one level per name. Returns null at the first missing level
	 * and obj itself for an empty list. A level with several matches throws.
	 */
	public RuntimeObject getComponent(RuntimeObject obj, ArrayList segmentList)
	{
	
		RuntimeObject currentObject = obj;
		for (int index = 0; index<segmentList.size();index++)
		{
			String roleString = (String)segmentList.get(index);
			MwRole role = MwRoleImpl.getRole(roleString);
			currentObject = currentObject.getComponent(role);
			if (currentObject == null)
			{
				break;
				
			}
		}
		
		return currentObject;
		
		
	}

	/**************************getProcessPath**************************/
	/**
	 * Not implemented; always returns false.
	 */
	public boolean getProcessPath(RuntimeObject process, ArrayList mainObjectPath, ArrayList processRelativePath)
	{
		
		return false;
	}
	
	
	
	
	//*****************PRIVATE METHODS*************************
	private void hashMap(int initialCapacity, float loadFactor) throws IllegalArgumentException {
			if (initialCapacity < 0)
				throw new IllegalArgumentException("Illegal Initial Capacity: "+
						initialCapacity);
			if (loadFactor <= 0)
				throw new IllegalArgumentException("Illegal Load factor: "+
						loadFactor);
			// A capacity of 0 becomes 1, so the modulo by table.length never divides by zero.
			if (initialCapacity==0)
				initialCapacity = 1;
			table = new RuntimeObjectImpl[initialCapacity];
		}

		private void hashMap(int capacity) {
			hashMap(capacity, 0.75f);
		}

		private void hashMap() {
			hashMap(20, 0.75f);

		}
		
		/**
		 * Scans every slot instead of probing. Returns -1 when there is no table, when the key is
		 * null, or when the role is absent.
		 */
		private int getIndexInTable(MwRole key)
		{
			if(table == null){
				return -1;
			}
			
			if (key==null){
				return -1;
			}
			
			for(int i=0; i<table.length; i++){
				if(table[i] != null){
					if(table[i].key == key){
						return i;
					}
				}
			}
			
			return -1;
		
		}

		/**
		 * Finds the head of the role chain for key. Probing starts at the hashed index and visits
		 * every slot once, continuing past empty slots, so a miss costs a full pass. Roles are
		 * compared by reference, not by equals. If the table misses and parentData is set, the
		 * role is resolved as the father's single component for the mapped role.
		 */
		private RuntimeObjectImpl get(MwRole key) {
				
			if (table == null && parentData == null) return null;
			
			if ( table != null && key != null ) {	//don't want to bother with checks if key==null
				int hash = key.hashCode();
				
				int index = (hash & 0x7FFFFFFF) % table.length;
				int tmpIndex = index;
				
				do{
					RuntimeObjectImpl node = table[tmpIndex];
						
					if (node != null && key == node.key) {
					return node;
					}
					
					tmpIndex ++;
					tmpIndex %= table.length;
				}while (tmpIndex != (index + table.length)%table.length);

			
			}
			
			if (parentData != null)//resolve the role through the father node
			{
				return (RuntimeObjectImpl)father.getComponent((MwRole)parentData.get(key));
			}
			return null;
			
			

		}
	
		/**
		 * Grows the table to 2n+1 slots, e.g. 20 to 41 to 83. Only chain heads move; the rest of
		 * each chain follows them through next. Indices come from the stored hash field.
		 */
		private void rehash(){	
			int oldCapacity = table.length;
			
			RuntimeObjectImpl[] oldMap = table;
			
			int newCapacity = oldCapacity * 2 + 1;
			RuntimeObjectImpl[] newMap = new RuntimeObjectImpl[newCapacity];
			table = newMap;

			
			for (int i = 0; i < oldCapacity ; i++) {
				RuntimeObjectImpl old = oldMap[i];
								
				if ( old != null) {
					// Masking the sign bit keeps the index non-negative when hashCode is negative.
					int index = (old.hash & 0x7FFFFFFF) % newCapacity;

					// Probing wraps around. The new table has more than twice as many slots as
					// there were heads, so an empty slot is always found.
					while (index < newCapacity) // let's go through the NEW map. we must save one null cell
					{
						if (newMap[index] == null) // found a place...
						{
							newMap[index] = old;
							break;
						}
						else{
							index ++;
							if (index == newCapacity)
								index = 0; //all the map from the "index" became not null, so now lets go from the start of the array and hope we will find a cell to put our node_
						}
					}
				}
			}
		}
	
		/**
		 * Linear probing stops at the slot that already heads this role's chain, or, when no slot
		 * does, at the first empty slot. The new node is appended at the end of that chain, so a
		 * role chain keeps insertion order. numOfChildren grows only here.
		 */
		private void put(MwRole key, RuntimeObjectImpl newNode) {
			
			if (table == null)
				hashMap();
			
			if (key == null)
				throw new RuntimeException("role must not be null!");
				

			int hash = key.hashCode();

	
			int index = (hash & 0x7FFFFFFF) % table.length;
			RuntimeObjectImpl node;
			int tmpIndex = index;
			do{
				node = table[tmpIndex];
				if ( (node == null && getIndexInTable(key) == -1) || (node != null && key == node.key) ) //found the proper place
					break;
				tmpIndex ++;
				tmpIndex %= table.length;

				//in case no place for the current object (map is full)
				if (tmpIndex == (index + table.length)%table.length)
				{
					rehash();
					put(key, newNode);
					return;
				}
			}while (true); //left only through break or return


			RuntimeObjectImpl tmp = table[tmpIndex];
			if (tmp == null)
			table[tmpIndex] = newNode;
			else{
				while (tmp.next != null)
				{
					tmp = tmp.next;
				}
				tmp.next = newNode;
			}
			
			this.numOfChildren++;

		}
		
		
	
	
	/**
	 * Detach this node from its father and siblings.
	 */
	public void detach(){
		father = null;
		next = null;
		nextInOrder = null;
	}
	
	//******************
	
	private static String truncate(Object value, int maxLength) {
		String valueStr = String.valueOf(value);
		int endOfFirstLine = valueStr.indexOf('\n');
		if (endOfFirstLine < 0 && valueStr.length() < maxLength) {
			// single-line, short value
			return valueStr;
		}
		if (endOfFirstLine < 0)
			endOfFirstLine = valueStr.length();
		int truncationIndex = (endOfFirstLine < maxLength) ? endOfFirstLine : maxLength;
		return valueStr.substring(0, truncationIndex)+" (...)"; 
	}

	
	public String toString() { //method of RuntimeObject
		return "RuntimeObject:id="+this.id+" path="+ getPathString() + " class=" + getClassName(this.value) + " value="+value;
	}
	
	public StringBuffer appendTextualRepresentation(StringBuffer buffer) {
		return appendTextualRepresentation(buffer, -1);
	}

		
	public StringBuffer appendTextualRepresentation(StringBuffer buffer, int maxLength) {
		if (buffer == null)
			buffer = new StringBuffer();
		return appendTextualRepresentation(buffer, "", maxLength);
	}

	/**
	 * Single-line values go into a value attribute, a null value as "null". A multi-line value
	 * goes into a nested value element wrapped in CDATA. Children follow in insertion order,
	 * indented one more space per level.
	 */
	private StringBuffer appendTextualRepresentation(StringBuffer buffer, String indentation, int maxLength) {

		appendTagOpening(buffer, indentation, this.key);

		if (this.id != null)
			appendAttribute(buffer, "id", this.id);
		
		// The default of -999, like any non-positive number, is left out.
		if (this.activeModelIdNumber >0)
			appendAttribute(buffer, "activeModelId", String.valueOf(this.activeModelIdNumber));

		if (this.value != null)
			appendAttribute(buffer, "valueClass", getClassName(this.value));
		
		// a positive maxLength cuts the value to its first line and at most maxLength characters
		String valueStr = maxLength > 0 ? truncate(value, maxLength) : String.valueOf(value);

		// put the value as an attribute if it is singleLine. 
		if (valueStr.indexOf('\n') < 0) {
			appendAttribute(buffer, "value", valueStr);
			if (this.firstChild == null) {
				buffer.append(" />\n");
				return buffer;
			} else {
				buffer.append(" >\n");
			}
			
		} else {
			buffer.append(">\n"); // close the opening tag, the value goes into its own element
			appendElement(buffer, indentation+" ", "value", valueStr);
			if (this.firstChild == null) {
				appendClosingTag(buffer, indentation, this.key);
				return buffer;
			}
		}

		if (this.firstChild != null ) 
		{  
		
			RuntimeObjectImpl currentChild = this.firstChild;
			
			while (currentChild!=null)
			{
				currentChild.appendTextualRepresentation(buffer, indentation+" ", maxLength);
				currentChild = currentChild.nextInOrder;
			}
			appendClosingTag(buffer, indentation, this.key);
		}
	
		return buffer;
	}

	public static final String CDATA = "<![CDATA[";
	public static final String CDATA_END = "]]>";
	
	private static StringBuffer appendElement(StringBuffer buffer, String indentation, String key, Object content) {
		String tag = getIdentifier(key);
		// a value element is wrapped in CDATA, which takes its text as it is
		String contentStr = "value".equals(tag) ? String.valueOf(content) : escapeXML(String.valueOf(content));
		buffer.append(indentation).append('<').append(tag).append('>');
		if ("value".equals(tag))
			buffer.append(CDATA);
		buffer.append(contentStr);
		if ("value".equals(tag))
			buffer.append(CDATA_END);
		buffer.append("</").append(tag).append(">\n");
		return buffer;
	}

	private static StringBuffer appendAttribute(StringBuffer buffer, String key, Object value) {
		String str = escapeXML(String.valueOf(value));
		buffer.append(' ').append(key).append("=\"").append(str).append('"');
		return buffer;
	}
	
	private static StringBuffer appendTagOpening(StringBuffer buffer, String indentation, Object key) {
		String tagStr = getIdentifier(key);
		buffer.append(indentation).append("<").append(tagStr);
		return buffer;
	}

	private static StringBuffer appendClosingTag(StringBuffer buffer, String indentation, Object key) {
		String tagStr = getIdentifier(key);
		buffer.append(indentation).append("</").append(tagStr).append(">\n");
		return buffer;
	}
		

	/**
	 * Return name of the class without its package. Note, it is supposed that package name is everything before the last '.' character.
	 * @param obj
	 * @return
	 */
	private static String getClassName(Object obj) {
		if (obj == null)
			return "null";
		String fullName = obj.getClass().getName();
		return fullName.substring(fullName.lastIndexOf('.')+1);
	}

	
	//-------------------------------------------------------------------------------------
	// xml-serialization
	
	
	public String serializeAsXML(){ //method of RuntimeObjectImpl
		StringBuffer buffer = new StringBuffer();
		appendXML(buffer, "", false);
		return buffer.toString();
	}
	
	public String serializeAsXML(boolean quoteContent){ //method of RuntimeObjectImpl
		StringBuffer buffer = new StringBuffer();
		appendXML(buffer, "", quoteContent);
		return buffer.toString();
	}
	
	/**
	 * Append the XML representation of this RuntimeObjectImpl to the given buffer
	 * @param buffer
	 */
	private StringBuffer appendXML(StringBuffer buffer, String indentation, boolean quoteContent){
		if (firstChild==null){
			if (value == null)
				buffer.append(indentation).append("<").append(getIdentifier(key)).append("/>\n");
			else
			{
				buffer.append(indentation).append("<").append(getIdentifier(key)).append(">");
				if(quoteContent && "Content".equalsIgnoreCase(getIdentifier(key))) {
					buffer.append(CDATA).append(value.toString()).append(CDATA_END);
				} else {
					buffer.append(escapeXML(value.toString()));
				}
				buffer.append("</").append(getIdentifier(key)).append(">\n");
			}
		}
		else{
			buffer.append(indentation).append("<").append(getIdentifier(key)).append(">\n");

			RuntimeObjectImpl currentChild = this.firstChild;
			while (currentChild!=null)
			{
				currentChild.appendXML(buffer,indentation+"\t",quoteContent);
				currentChild = currentChild.nextInOrder;
			}
		
			buffer.append(indentation).append("</").append(getIdentifier(key)).append(">\n");
		}
		return buffer;
	}

	/**
	 * Turns any value into a tag name. '$' and every character not valid at its position in a Java
	 * identifier become '_', e.g. "1a-b" gives "_a_b" and null gives "null". '$' needs its own
	 * case because Java accepts it in identifiers.
	 */
	public static String getIdentifier(Object obj){
		StringBuffer s = new StringBuffer(String.valueOf(obj));
		for (int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			if (c=='$') {
				s.setCharAt(i, '_');
			} else {
				if ((Character.isJavaIdentifierPart(c) && i>0) || Character.isJavaIdentifierStart(c)) 
					continue;
				s.setCharAt(i, '_');
			}
		}
		return s.toString();
	}

	
	public static String escapeXML(String in){
		// A null input gives the text "null".
		if (in == null){
			return "null";
		}
		StringBuffer out = new StringBuffer();
		for (int i=0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c == '<') {
				out.append("&lt;");
			}
			else if (c == '>') {
				out.append("&gt;");
			}
			else if (c == '&') {
				out.append("&amp;");
			}
			else if (c == '"') {
				out.append("&quot;");
			}
			else if (c == '?') {
				out.append("&#x3F;");
			}
			else{
				out.append(c);
			}
		}
		return out.toString();
	}
}
