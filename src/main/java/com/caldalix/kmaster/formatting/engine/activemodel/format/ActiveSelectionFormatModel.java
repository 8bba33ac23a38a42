package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.utils.ParserException;
import com.caldalix.kmaster.formatting.utils.ParserMessages;

/**
 * Selection: tries child references in model order and keeps the first one that yields
 * occurrences. That child is repeated within its occurrence limits, with separators between
 * occurrences.
 */
public class ActiveSelectionFormatModel extends ActiveCompositeFormatModel {

  public ActiveSelectionFormatModel() {
  }


  @Override
  public boolean parse(ParsedValue outParsedValue) throws ParserException {
    boolean match = true;

    try {
      ActiveFormatModelChildRef formatModelChildRef = null;
      ParsedValue childParsedValue = null;
      boolean continueLoop = true;
      boolean separatorMatch = false;

      while (outParsedValue.hasNextChildInModel() && continueLoop) {
        formatModelChildRef = outParsedValue.getNextChildsFormatModelRef();
        outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef(formatModelChildRef);
        // each child has minOccurrence/maxOccurrence (-1 means unlimited).
        // these limitations reflect in the next loop.

        while ( (formatModelChildRef.getMaxOccurrences() == -1) ||
               (outParsedValue.getNumOfChildren(formatModelChildRef.getRole()) <
                formatModelChildRef.getMaxOccurrences())) {

          // Content is exhausted. Fewer than minOccurrences forces a backtrack, and a successful
          // backtrack re-enters this loop so the max limit is checked again.
          if (outParsedValue.getRemainedContentLength() <= 0) {
            if (outParsedValue.getNumOfChildren(formatModelChildRef.getRole()) < formatModelChildRef.getMinOccurrences()) {
              //if required min occurrence did not appear - must backtrack (the last or the element before the last) element
              outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
              setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                       ParserMessages.NOT_ENOUGH_OCCURRENCES, formatModelChildRef.getRole().toString(), outParsedValue.getParsedFatherToChild());



              match = backtrack(outParsedValue); //in order to try to increase the number of occurences

              if (match == true) {
                continue; //includes the demand to check that max occurence will be fulfilled.
              }
              else {
                return match;
              }
            }

            // No content is left for a separator that must follow the last child.
            if ( (outParsedValue.getNumOfChildren() > 0) && separatorModel.isPutSeparatorAfterLastChild()) {
              outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
              setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                       ParserMessages.SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND, null, outParsedValue.getParsedFatherToChild());
              match = backtrack(outParsedValue);
              if (match == true) {
                continue;
              }
              else {
                return match;
              }
            }

            //if we got here - it means that the child was found with the demanded number of occurences.
            outParsedValue.updateOnMatch();

            return true;
          }

          // The leading separator is checked only while no child has been parsed yet.
          if ( (outParsedValue.getNumOfChildren() == 0) &&
              (separatorModel.isPutSeparatorBeforeFirstChild())) {
            separatorMatch = separatorModel.parse(outParsedValue.getContentBuffer(),
                                                  outParsedValue.getNextParsePosition()); //parsing
            if (!separatorMatch) {
              //separator was expected before the first child but not found.
              outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
              setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                       ParserMessages.SEPARATOR_BEFORE_1ST_CHILD_WAS_NOT_FOUND,
                       null, outParsedValue.getParsedFatherToChild());
              match = backtrack(outParsedValue);
              return match;
            }
            outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
            //Move the next pos to next char after the string that separator seprated.
          }

          if (outParsedValue.getNumOfChildren() > 0) {
            separatorMatch = separatorModel.parse(outParsedValue.getContentBuffer(),
                                                  outParsedValue.getNextParsePosition()); //parsing

            // A missing separator ends the repetition when none is expected, unless data is left
            // over, which sends the parse back to backtracking.
            if (!separatorMatch) {
              if (separatorExpected(outParsedValue,
                                    outParsedValue.getNumOfChildren(formatModelChildRef.getRole()))) {
                //if separator was expected but not found.
                outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
                setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                         ParserMessages.SEPARATOR_WAS_NOT_FOUND, formatModelChildRef.getRole().toString(), outParsedValue.getParsedFatherToChild());
                match = backtrack(outParsedValue);
                if (match == true) { //backtracking was succssesful.
                  continue;
                }
                else {
                  return match;
                }
              }
              else {
                match = true;
                outParsedValue.updateOnMatch();

                if (outParsedValue.matchButExcessiveData()) {
                  outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
                  setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                           ParserMessages.EXCESSIVE_DATA, null, outParsedValue.getParsedFatherToChild());
                  match = backtrack(outParsedValue);
                  if (match) {
                    continue; //the child can have more occurences... must try to parse the next separator.
                  }
                }
                return match;
              }
            }
            outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
            //Move the next pos to next char after the string that separator seprated.
          }
          childParsedValue = (ParsedValue)outParsedValue.createChild(formatModelChildRef.getRole(), this);
          childParsedValue.setParsedFatherToChild(outParsedValue.getParsedFatherToChild());
          // The new-node count is kept on the shared father-to-child object.
          outParsedValue.getParsedFatherToChild().setNumOfNewNodes(outParsedValue.getParsedFatherToChild().getNumOfNewNodes()+1);
          match = formatModelChildRef.getFormatModel().parse(childParsedValue); // recursively parse next child.
          if (match) {
            updateParsedValueOnMatch(outParsedValue);
            continue; //try to find another one leaf to match the selection.
          }
          else {
            // On failure with more than one occurrence and a count above minOccurrences, only the
            // last child is dropped and the selection ends. Otherwise all children of this role
            // are dropped and the next alternative is tried.
            if ( (outParsedValue.getNumOfChildren(formatModelChildRef.getRole()) > 1) &&
                (outParsedValue.getNumOfChildren(formatModelChildRef.getRole()) >
                 formatModelChildRef.getMinOccurrences())) {
              outParsedValue.removeLastChild();
              continueLoop = false;
            }
            else { //try the next child of the model.
              outParsedValue.removeChildren(formatModelChildRef.getRole());
              continueLoop = true;
            }
            break; //out of while loop...
          }

        } //end of inner while loop

        // Any parsed child commits the selection to this alternative.
        if (outParsedValue.getNumOfChildren() > 0) {
          continueLoop = false;
        }
      }// end of outer while loop

      if (separatorModel.isPutSeparatorAfterLastChild()) {
        separatorMatch = getSeparatorModel().parse(outParsedValue.getContentBuffer(),
            outParsedValue.getNextParsePosition()); //parsing
        if (!separatorMatch) {
          outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
          setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                   ParserMessages.SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND, null, outParsedValue.getParsedFatherToChild());

          match = backtrack(outParsedValue);
          return match;
        }
        else {
          outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + separatorModel.getSeparatingStr().length());
        }
      }

      // Having no child at all makes the selection fail without calling updateOnFail.
      if (outParsedValue.getNumOfChildren() > 0) {
        match = true;
        outParsedValue.updateOnMatch();
        // keep backtracking while data is left over
        while (match && outParsedValue.matchButExcessiveData()) {
          outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
          setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                   ParserMessages.EXCESSIVE_DATA, null, outParsedValue.getParsedFatherToChild());
          match = backtrack(outParsedValue);
        }
      }
      else {
        match = false;
      }
      return match;
    }
    catch (Throwable e) {
      throw e;
    }
  }


  /**
   * Modes INITIATE_BACKTRACK and BACKTRACK_ON_CURRENT_OCCURRENCE keep the last child to backtrack
   * into it; any other mode drops it first. With no child left the mode becomes
   * CANT_BACKTRACK_ANYMORE. Otherwise the last child backtracks in mode
   * BACKTRACK_ON_CURRENT_OCCURRENCE, and if it cannot, it is removed and the whole selection is
   * parsed again. Every other exit resets the mode to NOT_IN_BACKTRACK.
   */
  @Override
  protected boolean backtrack(ParsedValue outParsedValue) throws ParserException {

    ParsedValue parsedValueChild = null;
    ActiveFormatModelChildRef formatModelChildRef = null;
    boolean match = true;

    if (! (outParsedValue.getBackTrackMode() == ParsedValue.INITIATE_BACKTRACK) &&
        ! (outParsedValue.getBackTrackMode() == ParsedValue.BACKTRACK_ON_CURRENT_OCCURRENCE)) {
      outParsedValue.removeLastChild();
    }

    if (outParsedValue.getNumOfChildren() <= 0) {
      outParsedValue.updateOnFail();
      outParsedValue.setBackTrackMode(ParsedValue.CANT_BACKTRACK_ANYMORE, this);
      return false;
    }

    parsedValueChild = (ParsedValue) outParsedValue.getLastChild();
    formatModelChildRef = outParsedValue.getChildsFormatModelRef(parsedValueChild.getRole());
    parsedValueChild.setBackTrackMode(ParsedValue.BACKTRACK_ON_CURRENT_OCCURRENCE, formatModelChildRef.getFormatModel());
    outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
    try {

      match = formatModelChildRef.getFormatModel().backtrack(parsedValueChild);

    }
    catch (ParserException e) {
      throw e;
    }

    if (match) {
      updateParsedValueOnMatch(outParsedValue);
      outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
      return match;
    }
    else {
      outParsedValue.removeLastChild();
      outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
      match = parse(outParsedValue);
      if (match) {
        updateParsedValueOnMatch(outParsedValue);
        outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
        return true;
      }
    }
    outParsedValue.updateOnFail();
    outParsedValue.setBackTrackMode(ParsedValue.NOT_IN_BACKTRACK, this);
    return false;
  }

}
