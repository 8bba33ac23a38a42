package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.utils.MwIterator;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ActiveCompositeFormatModel extends ActiveFormatModel
{
   public void printLeafContent(FileOutputStream file) {
		printLeafContent(file, getName());		
	}
   
   
   public void printMinimalLeafContent(FileOutputStream file) {
		// A model named "Content" adds nothing to the path: it passes null here and passes its own
		// path unchanged to its children.
		if("Content".equals(this.getName()))
			printMinimalLeafContent(file, null);
		else
			printMinimalLeafContent(file, getName());
	}

	@Override
	public void printMinimalLeafContent(FileOutputStream file, String path) {
		ArrayList children = getComponentsOrder();
		int size = children.size();
		ActiveFormatModel child = null;
		ActiveFormatModelChildRef ref;
		
		for(int i = 0; i < size; i++){
			ref = (ActiveFormatModelChildRef) getComponentByIndex(i);
			child = (ActiveFormatModel) ref.getEntityModel();
			if("Content".equals(this.getName()))
				child.printMinimalLeafContent(file, path);
			else
				child.printMinimalLeafContent(file, (path + "/" + getName()));
		}	
	}
   
	@Override
	public void printLeafContent(FileOutputStream file, String path) {
		ArrayList children = getComponentsOrder();
		int size = children.size();
		int i = 0;
		ActiveFormatModel child = null;
		ActiveFormatModelChildRef ref;
		
		while(i < size){
			ref = (ActiveFormatModelChildRef) getComponentByIndex(i);
			child = (ActiveFormatModel) ref.getEntityModel();
			// After each child, that child ref's min and max occurrences are written to the file.
			// A write failure is rethrown unchecked.
			child.printLeafContent(file, path+"/"+this.getName());
			i++;
			try{
				String tmp = "\nMin Occurrences - " + ref.minOccurrences;
				file.write(tmp.getBytes());
				tmp = "\nMax Occurrences - " + ref.maxOccurrences;
				file.write(tmp.getBytes());
			}catch(IOException e){
				throw new RuntimeException(e);
			}
		}	
	}

    @Override
	public StringBuffer serialize(RuntimeObjectImpl runtimeObject,
			StringBuffer buffer, int numOfTabs, boolean isXMLFormat) {
    	// Output container first seperator
    	String separator = null;    	
    	// Separator placement: with separator "," and both first and last flags set, children A, B
    	// and C give ",A,B,C,"; with neither flag set, "A,B,C". With no children, only the leading
    	// separator can be written.
    	if(separatorModel !=null)
    		separator = separatorModel.separatingStr;
    	if(separator != null && separatorModel.isPutSeparatorBeforeFirstChild)
    		buffer.append(separator);

    	// Serialize the data in the children and add the seperator with every
    	// child.
    	MwIterator children = runtimeObject.getAllComponents();
    	RuntimeObjectImpl runtimeChild = null;
    	if(children.hasNext())
    		runtimeChild = (RuntimeObjectImpl)children.next();
    	while(runtimeChild != null)
    	{
    		// Each runtime child is written by the format model of the child ref matching its key,
    		// so every key must have a child ref here.
    		ActiveFormatModel formatChild = this.getChildRef(runtimeChild.getKey()).getFormatModel();
    		formatChild.serialize(runtimeChild, buffer, 0, false);
    		if(children.hasNext())
    		{
    			runtimeChild = (RuntimeObjectImpl)children.next();
    			if(separator != null)
    				buffer.append(separator);
    		}
    		else
    		{
    			// Output container last seperator
    	    	if(separator != null && separatorModel.isPutSeparatorAfterLastChild)
    	    		buffer.append(separator);
    			break;
    		}
    	}
		return buffer;
	}
    
     private  static boolean topLevel = true;

	@Override
 	public void parseLeafContent(RuntimeObject runtimeObject) throws FormatException {

 		StringBuffer sb = new StringBuffer();
 		boolean inTopLevel = false;
 		RuntimeObject child = null;
 		
	   MwIterator iterator = runtimeObject.getAllComponents();
	   while(iterator.hasNext())
	   {
	        child = (RuntimeObject)iterator.next();
		   
			MwRole role = child.getKey();
	 		ActiveFormatModel childModel = getChildModel(role);

	   		// Runtime children with no matching child model are removed instead of parsed.
	   		if(childModel == null)
	   		{
				runtimeObject.removeChildren(child.getKey());
				continue;
	   		}
			try{
				childModel.parseLeafContent(child);
			}
			catch(FormatException e){
				throw e;
			}

	 		// Children whose model type is DM or SYNTAX_DM and that end up with no DATA component
	 		// are dropped from the composite after parsing.
	 		if(((childModel.formatModelType == DM)||
	 			(childModel.formatModelType == SYNTAX_DM))&&
	 			child.getComponent(MwRoleImpl.DATA)== null)
	 			((RuntimeObjectImpl)runtimeObject).remove((RuntimeObjectImpl)child); // redundant data that is to be removed from composite
	    }      
 	}

  	protected boolean separatorExpected(ParsedValue parsedValue,int numOfOccurrencesOfCurrentChild)
 	{
 		// We will have an ambiguity
 		// in case the separator string belongs to the current 
 		// child parse value, and separator is not expected. 
 		// In this case we will try to interpret the separator string
 		// as part of the following child parseValue and the current one will remain empty.
 		// In all other cases we will not have an ambiguity and we will return true.
  		boolean mandatoryChildrenMissing = !(parsedValue.mandatoryChildrenRemained(numOfOccurrencesOfCurrentChild)==null);
 		// True when mandatory children are still missing or a trailing separator is configured.
 		// Otherwise the separator text may belong to the next child, and the current child may
 		// stay empty.
 		return mandatoryChildrenMissing || separatorModel.isPutSeparatorAfterLastChild();
 	}

 	protected void updateParsedValueOnMatch(ParsedValue outParsedValue)
 	{
 		// Find the most consumative Child.
 		ParsedValue lastChildParsedValue = (ParsedValue)outParsedValue.getLastChild();
 		if(lastChildParsedValue == null)
 			return;

		//The Last Child returned from the Composite is the consumtive Child.
		//We should move the buffer Cursor to the position of the cursor of the Child
 		outParsedValue.setNextParsePosition(lastChildParsedValue.getNextParsePosition());
		// For a collection, an existing last child restarts the child-ref iteration so the
		// collection can take another element.
		if(formatModelStructureType == COLLECTION && lastChildParsedValue.exist())
			outParsedValue.initFormatModelChildRefIteratorForCollection();
 	}

    @Override
    protected boolean backtrack(ParsedValue outParsedValue) throws ParserException
 	{

 		ParsedValue parsedValueChild = null;
 		ActiveFormatModelChildRef formatModelChildRef = null;
 		boolean match = true;

 		// In back-track modes INITIATE_BACKTRACK and BACKTRACK_ON_CURRENT_OCCURRENCE the last
 		// child is kept; in all other modes it is dropped before the previous child is retried.
 		if(!(outParsedValue.getBackTrackMode()== ParsedValue.INITIATE_BACKTRACK)&&
 				!(outParsedValue.getBackTrackMode()== ParsedValue.BACKTRACK_ON_CURRENT_OCCURRENCE))
  			outParsedValue.removeLastChild();

 		if(outParsedValue.getNumOfChildren() > 0)
 		{
	 		// get the most consamative child
 			parsedValueChild = (ParsedValue)outParsedValue.getLastChild();
  			formatModelChildRef = outParsedValue.getChildsFormatModelRef(parsedValueChild.getRole());
  			// The child is put in mode BACKTRACK_ON_CURRENT_OCCURRENCE so its own backtrack keeps
  			// its last child.
  			parsedValueChild.setBackTrackMode(ParsedValue.BACKTRACK_ON_CURRENT_OCCURRENCE,formatModelChildRef.getFormatModel());

  			try{
  	 			match = formatModelChildRef.getFormatModel().backtrack(parsedValueChild);
  			}
  			catch (ParserException pe){
  				throw pe;
  			}
 			// In mode INITIATE_BACKTRACK the child is re-matched but the children after it are not
 			// parsed again.
 			if(match && !(outParsedValue.getBackTrackMode()== ParsedValue.INITIATE_BACKTRACK))
 			{
 				// The child matched again; try to parse more children
 				// after it if it is possible
 				updateParsedValueOnMatch(outParsedValue);

 				try{
 					match = parse(outParsedValue);
 				}
 				catch(ParserException e)
 				{
 					throw e;
 				}
 			}
 			if(match)
 			{
 				updateParsedValueOnMatch(outParsedValue);
				outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);	
				// If the child's role may occur again (-1 means unbounded), step the child-ref
				// cursor back so the same ref is tried for one more occurrence.
				if((formatModelChildRef.getMaxOccurrences() == -1||
				outParsedValue.getNumOfChildren(formatModelChildRef.getRole()) < formatModelChildRef.getMaxOccurrences()) && 
				outParsedValue.getFormatModelChildRefs().getCursor() > 0)
					outParsedValue.getFormatModelChildRefs().setCursor(outParsedValue.getFormatModelChildRefs().getCursor() - 1);
				return match;
 			}
 			else
 			{
				// A mandatory child cannot be dropped, so the composite backtracks itself in mode
				// BACKTRACK_ON_PREV_CHILD. That drops one more child on each call and ends with false
				// once no children remain.
				if(formatModelChildRef.isMandatory)
				{
					// A mandatory child cannot be dropped, so backtrack the composite itself.
		 			outParsedValue.setBackTrackMode(ParsedValue.BACKTRACK_ON_PREV_CHILD, this);
		 			try{
		 				match = backtrack(outParsedValue);
		 			}
		 			catch(ParserException e)
		 			{
		 				throw e;
		 			}
					if(match)
						updateParsedValueOnMatch(outParsedValue);

		 			if(!match)
		 			{
		 				outParsedValue.updateOnFail();
		 				outParsedValue.setBackTrackMode(ParsedValue.CANT_BACKTRACK_ANYMORE, this);
		 			}

		 			return match;
				}
				else
				{
					// An optional child that cannot be re-matched is removed, and parsing resumes
					// from the previous child's end.
					match = true;
	 				outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
 					outParsedValue.removeLastChild();
 					// No children left and no further child in the model means the composite
 					// cannot match at all.
 					if(!(outParsedValue.getNumOfChildren() > 0) && !(outParsedValue.hasNextChildInModel()))
 					{
 						outParsedValue.updateOnFail();
 						outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
 						return false;
 					}
 					else
	  				{
		 				// Now we able to parse the model from the point we failed.
		 				updateParsedValueOnMatch(outParsedValue);

	 					if(!(outParsedValue.getBackTrackMode()== ParsedValue.INITIATE_BACKTRACK))
	 					{
			 				try{
								   match = parse(outParsedValue);
							}
			 				catch(ParserException e)
			 				{
			 					throw e;
			 				}
	 					}
						outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
	 					return match;
	 				}
				}
 			}
 		}
 		outParsedValue.updateOnFail();
 		outParsedValue.setBackTrackMode(ParsedValue.CANT_BACKTRACK_ANYMORE, this);
 		return false; 		
 	}
}
