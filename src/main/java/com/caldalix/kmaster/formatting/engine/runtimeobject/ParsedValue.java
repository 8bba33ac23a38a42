/*
 * Declares the parse-time view of a runtime object. It wraps a RuntimeObjectImpl given to init or
 * setRuntimeObjectImpl, together with an active format model, and exposes a character content
 * buffer with start, next and end parse positions. Children are created and removed by role, and
 * the format model's child references are walked forward and back. Backtracking state is kept as
 * one of the mode codes below, and a ParsedFatherToChild link carries state between parent and
 * child.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRef;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRefIterator;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.util.Map;

public interface ParsedValue extends RuntimeObject {

    /**
     * Six backtrack mode codes numbered 0 to 5; they are plain ints, so the type of
     * getBackTrackMode and setBackTrackMode does not restrict them to these values.
     */
    public static final int NOT_IN_BACKTRACK = 0, INITIATE_BACKTRACK = 1, BACKTRACK_ON_CURRENT_OCCURRENCE = 2, BACKTRACK_ON_PREV_OCCURRENCE = 3, BACKTRACK_ON_PREV_CHILD = 4, CANT_BACKTRACK_ANYMORE = 5;


    public ParsedFatherToChild getParsedFatherToChild();

    public void setParsedFatherToChild(ParsedFatherToChild parsedFatherToChild);

    /**
     * Takes both the delegate RuntimeObjectImpl and the format model, the two things the rest of
     * this interface works on.
     */
    public void init(RuntimeObjectImpl delegatedRuntimeObject, ActiveFormatModel activeFormatModel);

    public RuntimeObject createChild(MwRole role, ActiveFormatModel activeFormatModel);

    public void removeLastChild();

    public void removeChildren(MwRole role);

    public void removeAllChildren();

    public void setRuntimeObjectImpl(RuntimeObjectImpl runtimeObjectImpl);

    public RuntimeObjectImpl getRuntimeObjectImpl();

    public void setStartParsePosition(int startParsePos);

    public int getStartParsePosition();

    public void setNextParsePosition(int nextParsePosition);

    public int getNextParsePosition();

    public void setEndParsePosition(int endParsePosition);

    public void setDefaultEndParsePosition(int defaultEndParsePosition);

    public int getEndParsePosition();

    public int getBackTrackMode();

    public boolean inBacktrack();

    /**
     * Takes the format model along with the mode code.
     */
    public void setBackTrackMode(int backTrackMode, ActiveFormatModel activeFormatModel);

    public char[] getContentBuffer();

    public int getContentLength();

    public int getRemainedContentLength();

    public char getCharacterAt(int pos);

    public boolean exist();

    public boolean substring(int pos, String substr);

    public String substringValidValues(int pos, Map validValues);

    public int lengthOfTheRestOfTheBuffer();

    public void updateOnMatch();

    /**
     * if required the Excessive data (=> part of the content)moved from the
     * template buffer to the end of the values buffer,
     *
     * @return true - if needs to fill the template with an empty data.
     */
    public boolean matchButExcessiveData();

    public boolean hasNextChildInModel();

    public boolean hasPrevChildInModel();

    public ActiveFormatModelChildRef getNextChildsFormatModelRef();

    public ActiveFormatModelChildRef getPrevChildsFormatModelRef();

    public ActiveFormatModelChildRef getCurrentChildsFormatModelRef();

    public ActiveFormatModelChildRef getChildsFormatModelRef(MwRole forRole);

    /**
     * Takes a position and returns a child reference, where mandatoryChildrenRemainedForCollection
     * returns a boolean.
     */
    public ActiveFormatModelChildRef mandatoryChildrenRemained(int pos);

    public boolean mandatoryChildrenRemainedForCollection(ActiveFormatModel currentFormatModel);

    public ActiveFormatModelChildRefIterator getFormatModelChildRefs();

    public void setFormatModelChildRefs(ActiveFormatModelChildRefIterator formatModelChildRefs);

    /**
     * The only method here that declares ParserException.
     */
    public void initFormatModelChildRefIteratorForCollection() throws ParserException;

    public MwRole getRole();

    public int getMaxNumOfBacktrack();

    public void updateOnFail();

    public void setIsRoot(boolean bol);

    public boolean isRoot();

    public RuntimeObject getPartialRuntimeObject();

    /**
     * Takes no argument, unlike the other setters here.
     */
    public void setPartialRuntimeObject();
}
