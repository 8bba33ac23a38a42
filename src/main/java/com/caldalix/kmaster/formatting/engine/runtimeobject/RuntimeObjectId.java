package com.caldalix.kmaster.formatting.engine.runtimeobject;

import java.io.Serializable;

public class RuntimeObjectId implements Serializable {

	/**
	 * This value must stay unchanged for earlier serialized ids to deserialize.
	 */
	public static final long serialVersionUID =Long.parseLong("-1669190252085187526");

	private int treeId;
	private int indexInTree;
	
	public int hashCode(){
		// Example: (2,5) gives 2005. Different ids can share a hash, such as (1,1000) and (2,0).
		// equals still tells them apart.
		return treeId*1000+indexInTree;
	}
	
	private RuntimeObjectId() {}
	
	public String toString(){
		// Written as "treeId,indexInTree", for example "3,17". getId(String) reads this same form.
		StringBuffer temp=new StringBuffer(String.valueOf(treeId));
		temp.append(",");
		temp.append(indexInTree);
		return temp.toString();
	}
	
	public static RuntimeObjectId getId(String runtimeObjectIdStr) throws NumberFormatException{
		// Without a comma, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		// Non-numeric parts throw NumberFormatException.
		int indexOfComma=runtimeObjectIdStr.indexOf(",");
		int treeId=Integer.parseInt(runtimeObjectIdStr.substring(0, indexOfComma));
		int indexInTreeId=Integer.parseInt(runtimeObjectIdStr.substring(indexOfComma+1));
	
		return getId(treeId,indexInTreeId);
	}


	public int getTreeId(){
		return treeId;		
	}

	public int getIndexInTree(){
		return indexInTree;		
	}

	public static RuntimeObjectId getId(int treeId, int indexInTree) {
		RuntimeObjectId id=new RuntimeObjectId();
		id.treeId=treeId;
		id.indexInTree=indexInTree;
		
		return id;
	}
	
	/**
	* Compare this RuntimeObjectId to the received RuntimeObjectId.
	* two RuntimeObjectIds are equals if their tree ids and indexes in tree are equals.
	* @param other The RuntimeObjectId that we want to compare to this RuntimeObjectId.
	* @return true if the RuntimeObjectIds are equals or false otherwise.
	*/
	public boolean equals(Object other){
		if (other instanceof RuntimeObjectId){
			RuntimeObjectId o = (RuntimeObjectId)other;
			return o.treeId == treeId && o.indexInTree == indexInTree;
		}
		return false;
	}
	
	
}
