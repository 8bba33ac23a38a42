package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.utils.ParserException;
import com.caldalix.kmaster.formatting.utils.ParserMessages;

/**
 * <p>ActiveCollectionFormatModel class.</p>
 *
 */
public class ActiveCollectionFormatModel extends ActiveCompositeFormatModel
{
  

  /**
   * A separator must follow the current child while mandatory children remain, or always when the
   * separator model puts one after the last child.
   */
  protected boolean separatorExpected(ParsedValue parsedValue, int numOfOccurrencesOfCurrentChild)
  {
  	return (parsedValue.mandatoryChildrenRemainedForCollection(this) || separatorModel.isPutSeparatorAfterLastChild());
  }
  
  /**
   * <p>parse.</p>
   *
   * @throws ParserException if any.
   */
  public boolean parse(ParsedValue parsedValue) throws ParserException 
  { 
    try {
      boolean match = true;
      ActiveFormatModelChildRef formatModelChildRef = null;
      ParsedValue childParsedValue = null;
      final boolean DO_NOT_CHECK_SEPARATOR_EXISTENCE = false;
      final boolean CHECK_SEPARATOR_EXISTENCE = true;
      boolean separatorMatch = DO_NOT_CHECK_SEPARATOR_EXISTENCE;
          
      // If there are still children to parse
      while (parsedValue.hasNextChildInModel()) 
      {
        // Get the current child and its role according to the order sequence
      	formatModelChildRef = parsedValue.getNextChildsFormatModelRef();
        // Recorded before the checks below so every error set for this child passes it along.
        parsedValue.getParsedFatherToChild().setActiveFormatModelChildRef(formatModelChildRef);
      	
        // Skip the current child once it has its maximum occurrences (-1 is unbounded)
        if (formatModelChildRef.getMaxOccurrences() != -1 &&
            parsedValue.getNumOfChildren(formatModelChildRef.getRole()) >= formatModelChildRef.getMaxOccurrences()) 
            continue;
            
        // If no more data exists and no mandatory children remain for this collection, return true
        if (parsedValue.getRemainedContentLength() <= 0)
        {
             // With content used up, the collection succeeds at once unless a child is still below
             // its minimum occurrences.
             if (!parsedValue.mandatoryChildrenRemainedForCollection(this))
                return true; 
             else
             {
                // Records the error without returning; the child is still parsed below against the
                // empty remainder.
                setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.MANDATORY_FIELD_IS_MISSING, null, parsedValue.getParsedFatherToChild());
             }
        }
            
        // If this is the first child and a separator is expected before it, check for it.
        if (parsedValue.getNumOfChildren() == 0 && separatorModel.isPutSeparatorBeforeFirstChild())
        {
          // If it is expected but not found, we have a match error.
          separatorMatch = separatorModel.parse(parsedValue.getContentBuffer(), parsedValue.getNextParsePosition());
          // Before the first child the separator is mandatory; a miss ends this collection with
          // whatever backtrack returns.
          if (!separatorMatch)
          {
            parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
            setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.SEPARATOR_BEFORE_1ST_CHILD_WAS_NOT_FOUND, null, parsedValue.getParsedFatherToChild());
            match = backtrack(parsedValue);
            return match;
          }
         
          // Set the parsing position to begin the current child parsing, to the one that equals to the next parsing position after separator. 
        	parsedValue.setNextParsePosition(parsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
        }
                      
            
        // Create a runtime child with the collections role.
        childParsedValue = (ParsedValue) parsedValue.createChild(formatModelChildRef.getRole(), this);
        // The child shares the parent's father-to-child record, so the new-node count below is
        // kept on that one object.
        childParsedValue.setParsedFatherToChild(parsedValue.getParsedFatherToChild());
        parsedValue.getParsedFatherToChild().setNumOfNewNodes(parsedValue.getParsedFatherToChild().getNumOfNewNodes()+1);
        if(childParsedValue != null)
        {
          // Parse the child and see if we have a match.
          match = formatModelChildRef.getFormatModel().parse(childParsedValue);
          if (match)
          {
            // Update the parsed value on match
            updateParsedValueOnMatch(parsedValue);
            
            // Get the kmcl of the parsed child.
            ActiveFormatModel lastChild = getChildModel(parsedValue.getLastChild().getKey());
            if (lastChild.getFormatModelType() == PURE_SYNTAX)
            {
            	// If the parsed child is literal, a separator must not be expected
            	separatorMatch = CHECK_SEPARATOR_EXISTENCE;
            }
            else
            {
            	// If a separator is expected but not found, we consider this as match error.
            	separatorMatch = separatorModel.parse(parsedValue.getContentBuffer(), parsedValue.getNextParsePosition());
            }
            
            // A missing separator is an error only while more is expected; otherwise this child
            // closes the collection.
            if (!separatorMatch)
            {
                if (separatorExpected(parsedValue, -1))
              {
                parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
                setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.SEPARATOR_WAS_NOT_FOUND, 
                      parsedValue.getLastChild().getKey().toString(), parsedValue.getParsedFatherToChild());
                // A successful backtrack resumes the loop instead of returning, continuing from
                // the state backtrack leaves.
                match = backtrack(parsedValue);
                // If we had a match, continue parsing. Else, exit.
                if (match)
                  continue;
                else
                {
                  return match;
                }
              }
              else
              {
              	// Same order as after the loop: updateOnMatch first, then the excessive-data
              	// check.
              	parsedValue.updateOnMatch();
              	if (parsedValue.matchButExcessiveData())
                {
                  parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
                  setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.EXCESSIVE_DATA, null, parsedValue.getParsedFatherToChild());
                  match = backtrack(parsedValue);
                  if (match)
                    continue;
                  else
                  {
                    return match;
                  }                  
                }
              	// Remaining optional children are not tried once a non-literal child has no
              	// separator after it.
              	return true;
              }
            }
                  
            // Otherwise, the separator has been found (or the child was a literal).
            // Unless the child is a literal, move the position past the separator to where the next child starts.
                    if (lastChild.getFormatModelType() != PURE_SYNTAX)
                    	parsedValue.setNextParsePosition(parsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
          }
          else
          {
            // If we didn't found an allowed mch, delete the last child and continue parsing role members.
            parsedValue.removeLastChild();
          }
        }
      }
          
      // If mandatory fields are missing, set an appropriate error
      if (parsedValue.mandatoryChildrenRemainedForCollection(this))
      {
        // Reached when every child ref has been visited but one is still below its minimum
        // occurrences.
        parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
        setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.MANDATORY_FIELD_IS_MISSING, null, parsedValue.getParsedFatherToChild());
        match = backtrack(parsedValue);
        return match;
      }
      // If all remaining fields are optional, do an additional check for separator when needed
      else
      {
        // If there are no next children and there is a separator expected after the last child, check it and figure out if it exists or not.
        // The check after each child has already passed it, so it is looked for just before the position.
        if (getSeparatorModel().isPutSeparatorAfterLastChild())
        {
          // If it is expected but not found, we have a match error.
          separatorMatch = separatorModel.parse(parsedValue.getContentBuffer(), parsedValue.getNextParsePosition() - getSeparatorModel().getSeparatingStrLength());
          if (!separatorMatch)
          {
            parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
            setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND, null, parsedValue.getParsedFatherToChild());
            match = backtrack(parsedValue);
            return match;
          }
        }
        parsedValue.updateOnMatch();
      	if (parsedValue.matchButExcessiveData())
        {
          parsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
          setError(parsedValue.getNextParsePosition(), parsedValue.getRuntimeObjectImpl(), ParserMessages.EXCESSIVE_DATA, null, parsedValue.getParsedFatherToChild());
          match = backtrack(parsedValue);
          return match;
        }

        
      }
      // The result of the last child match decides the validation of the format model.
      return match;
    } 
    catch (Throwable e) 
    {
    	throw e;
  	}
  }

}
