/*
 * Tracks how far a parse has got through a shared char buffer for one node of the result tree,
 * keeping absolute start, next and inclusive end positions beside a wrapped RuntimeObjectImpl
 * whose Content value is the node's window into that buffer. createChild builds each child on both
 * trees at once, adds it to this value and the wrapped runtime object, and starts it where the
 * parent's next position stands. Removing children rewinds the next position to the new last
 * child, or to the start. A cursor over the model's child refs drives matching; collection models
 * choose that cursor by the key found at the next position. On request, a deep copy of the root's
 * tree is kept as a partial result.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRef;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRefIterator;
import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.utils.FormatModelsHashTable;
import com.caldalix.kmaster.formatting.utils.FormatModelsHashTableImpl;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance is both a node of the ParsedValue tree and a wrapper for the parallel runtime
 * object, so structural changes are applied to both.
 */
public class ParsedValueImpl extends RuntimeObjectImpl implements ParsedValue {

    /**
     * Only set up when the value is built as a father; otherwise it stays null unless
     * setParsedFatherToChild is called.
     */
    public  ParsedFatherToChild parsedFatherToChild;

    public final static boolean FAIL_PARSE_ON_THIS_CHECK = true;
    public boolean separatorWasParsed = true;
    public boolean isAlreadyInit = false;
    /**
     * Its value must already be a Content, because getContentBuffer casts runtimeObject.getValue()
     * and init reads the buffer straight away.
     */
    private RuntimeObjectImpl runtimeObject;
    /**
     * Root values never get their Content window rewritten by the position setters or
     * updateOnMatch.
     */
    private boolean isRoot;
    private int startParsePos;   //absolute position in the content buffer
    private int nextParsePos;    //absolute number : modified on prevChild update
    /**
     * Inclusive, so a length is end - start + 1, and end = start - 1 means an empty value.
     */
    private int endParsePos;     //absolute number
    /**
     * Compared against NOT_IN_BACKTRACK; init resets it to that.
     */
    private int backTrackMode;
    /**
     * Null when there is no model, or when a collection finds no key at the next position;
     * hasNextChildInModel is the only accessor that allows for null.
     */
    private ActiveFormatModelChildRefIterator formatModelChildRefIterator;
    /**
     * Non-null only for collection models, and mandatoryChildrenRemained uses its presence to
     * reject collections.
     */
    private FormatModelsHashTable formatModelsHashTable;
    /**
     * Only the root stores a copy here; other values pass the request up to their parent.
     */
    private RuntimeObject partialRuntimeObject;
    /**
     * Children created by createChild inherit this flag, so it holds for the whole tree.
     */
    private boolean isParseWithPartialRuntimeObjectResult;

    public ParsedValueImpl(RuntimeObjectImpl runtimeObject, ActiveFormatModel formatModel, boolean isFather) {
        // The single-flag constructor never asks for a partial result.
        this(runtimeObject, formatModel, false, isFather);

        if (isFather && !isAlreadyInit) {
        	parsedFatherToChild = new ParsedFatherToChild();
            isAlreadyInit = true;
        }
    }

    /**
     * Positions start at 0 with end at the buffer's last index; createChild then moves them.
     */
    public ParsedValueImpl(RuntimeObjectImpl runtimeObject, ActiveFormatModel formatModel, boolean isParseWithPartialRuntimeObjectResult, boolean isFather) {

        // init must run before the flag is stored, because for collections it already picks the
        // child-ref iterator from the buffer.
        init(runtimeObject, formatModel);

        this.isParseWithPartialRuntimeObjectResult = isParseWithPartialRuntimeObjectResult;

        if (isFather) {
        	parsedFatherToChild = new ParsedFatherToChild();
            isAlreadyInit = true;
        }
    }

    public ParsedFatherToChild getParsedFatherToChild() {
        return parsedFatherToChild;
    }

    public void setParsedFatherToChild(ParsedFatherToChild parsedFatherToChild) {
        this.parsedFatherToChild = parsedFatherToChild;
    }

    /**
     * Create a new child of the ParsedValue.
     *
     * @param role        - the child role.
     * @param formatModel - the element (child) formatModel.
     * @return - return the new child.
     */
    public RuntimeObject createChild(MwRole role,ActiveFormatModel formatModel) {
        // Any model ref for the role is used, not the iterator's current one.
        ActiveFormatModelChildRef childRef = formatModel.getFormatModelChildRef(role);
        ActiveFormatModel formatModelChild = childRef.getFormatModel();

        if (formatModelChild == null) {
            throw new ParserException("Unexpected parse error. Child FormatModel is null in: " + formatModel + " Child role is: " + role);
        }

        // The child starts with its own Content over the parent's buffer, so that getContentBuffer
        // works before its own window is set, and moving that window leaves the parent's alone.
        RuntimeObjectImpl runtimeObjectChild = (RuntimeObjectImpl) runtimeObject.createChild(role);
        runtimeObjectChild.setActiveModelIdNumber(formatModelChild.getId().getIdNumber());
        // Length 0 is not kept: setStartParsePosition below widens the window to run from the
        // start to the buffer's end.
        runtimeObjectChild.setValue(new Content(getContentBuffer(), nextParsePos, 0));

        // A child is never a father and has no ParsedFatherToChild of its own.
        ParsedValue newParsedValue = new ParsedValueImpl(runtimeObjectChild, formatModelChild , isParseWithPartialRuntimeObjectResult, false);

        // Stored under the same role key as the runtime child, so both trees stay aligned for
        // removeLastChild and removeChildren.
        addComponent(runtimeObjectChild.getKey(), newParsedValue);

        // setStartParsePosition reads the end that init set, so a 20-char buffer with next at 5
        // gives a window of offset 5, length 15.
        newParsedValue.setStartParsePosition(nextParsePos);
        newParsedValue.setNextParsePosition(newParsedValue.getStartParsePosition());

        // Must follow setNextParsePosition because the default end is counted from nextParsePos;
        // with next 5 and max length 4 the end becomes 8.
        newParsedValue.setDefaultEndParsePosition(formatModelChild.getMaxLength());

        return newParsedValue;
    }


    /**
     * Delete the last child of the parent.
     */
    @Override
    public void removeLastChild() {
        // Returning early leaves nextParsePos alone when nothing can be removed.
        if (getNumOfChildren() == 0) return;

        // Removes from this tree first, then from the mirrored runtime tree.
        super.removeLastChild();
        runtimeObject.removeLastChild();

        //set the next parse position
        if (lastChild == null) {
            // With no children left, parsing resumes where this value began; otherwise it resumes
            // where the remaining last child stopped.
            nextParsePos = startParsePos;
        } else {
            nextParsePos = ((ParsedValue) lastChild).getNextParsePosition();
        }
    }

    /**
     * Delete all children with the given role.
     */
    @Override
    public void removeChildren(MwRole role) {

        // Same rewind rule as removeLastChild, applied after every child with the role is gone.
        if (getNumOfChildren() == 0) return;

        super.removeChildren(role);
        runtimeObject.removeChildren(role);

        //set the next parse position
        if (lastChild == null) {
            nextParsePos = startParsePos;
        } else {
            nextParsePos = ((ParsedValue) lastChild).getNextParsePosition();
        }
    }

    /**
     * Unlike removeChildren, it never looks at lastChild, since nothing remains.
     */
    public void removeAllChildren() {
        if (super.getNumOfChildren() == 0) return;
        super.removeAll();
        runtimeObject.removeAll();
        nextParsePos = startParsePos;
    }

    public void setRuntimeObjectImpl(RuntimeObjectImpl runtimeObject) {
        this.runtimeObject = runtimeObject;
    }

    public RuntimeObjectImpl getRuntimeObjectImpl() {
        return runtimeObject;
    }

    /**
     * Set the start parse position.
     *
     * @param startPos - the parse position int type.
     */
    public void setStartParsePosition(int startPos) {
        startParsePos = startPos;
        // startParsePos is assigned first, so getContentLength below already measures from the new
        // start.
        if (!isRoot) {
            Content con = (Content) runtimeObject.getValue();
            // The existing Content is changed in place, keeping the current inclusive end.
            con.setContent(con.getContentBuffer(), startPos, getContentLength());
        }
    }

    /**
     * Return the start parse position.
     */
    public int getStartParsePosition() {
        return startParsePos;
    }

    /**
     * Set the parse next position. (int type).
     *
     * @param nextPos
     */
    public void setNextParsePosition(int nextPos) {
        nextParsePos = nextPos;
    }

    /**
     * Return the next parse position.
     */
    public int getNextParsePosition() {
        return nextParsePos;
    }

    /**
     * Set the end parse position.
     *
     * @param endPos - the parse position int type.
     */
    public void setEndParsePosition(int endPos) {
        endParsePos = endPos;
        // The window keeps its start and only its length follows the new end.
        if (!isRoot) {
            Content con = (Content) runtimeObject.getValue();
            con.setContent(con.getContentBuffer(), startParsePos, getContentLength());
        }
    }

    /**
     * Only endParsePos changes; the Content window is left as set before.
     */
    public void setDefaultEndParsePosition(int maxLength) {
        // A max length of -1, or one longer than the unread buffer, takes the rest: with a 20-char
        // buffer, next 5 and max 30, the end becomes 5 + 15 - 1 = 19.
        if (maxLength <= lengthOfTheRestOfTheBuffer() && maxLength != -1) {
            endParsePos = nextParsePos + maxLength - 1;
        } else {
            endParsePos = nextParsePos + lengthOfTheRestOfTheBuffer() - 1;
        }
    }

    /**
     * Return the end parse position.
     */
    public int getEndParsePosition() {
        return endParsePos;
    }

    /**
     * Return the backTrackMode
     * int type.
     */
    public int getBackTrackMode() {
        return backTrackMode;
    }

    public boolean inBacktrack() {
        return (backTrackMode != NOT_IN_BACKTRACK);
    }

    /**
     * Set the backTrackMode; entering backtrack also resets the default end parse position.
     */
    public void setBackTrackMode(int backTrackMode, ActiveFormatModel formatModel) {
        this.backTrackMode = backTrackMode;
        // Entering backtrack re-derives the end from the model's max length, except for a leaf.
        if (backTrackMode != NOT_IN_BACKTRACK && formatModel != null && formatModel.getFormatModelStructureType() != ActiveFormatModel.LEAF) {
            setDefaultEndParsePosition(formatModel.getMaxLength());
        }
    }

    /**
     * Return the length between the start and end parse positions.
     */
    public int getContentLength() {
        // Because the end is inclusive, start 5 and end 8 give 4.
        return endParsePos - startParsePos + 1;
    }

    public int getRemainedContentLength() {
        return endParsePos - nextParsePos + 1;
    }

    /**
     * False after a match that consumed nothing, since updateOnMatch then sets the end to start -
     * 1.
     */
    public boolean exist() {
        return getContentLength() > 0;
    }


    /**
     * Init the value
     */
    public void init(RuntimeObjectImpl runtimeObject, ActiveFormatModel formatModel) {

        this.runtimeObject = runtimeObject;
        isRoot = false;

        backTrackMode = NOT_IN_BACKTRACK;
        // The window starts at offset 0 and spans the whole buffer until createChild moves it.
        if (getContentBuffer() == null) {
            endParsePos = 0;
        } else {
            endParsePos = getContentBuffer().length - 1;
        }

        this.nextParsePos = 0;
        this.startParsePos = 0;

        if (formatModel != null) {
            formatModelChildRefIterator = formatModel.getFormatModelChildRefs();
        } else {
            formatModelChildRefIterator = null;
        }

        // For a collection, the iterator just taken from the model is replaced by one chosen from
        // the key at nextParsePos, which is still 0 here.
        if (formatModel != null && formatModel.getFormatModelStructureType() == ActiveFormatModel.COLLECTION) {
            formatModelsHashTable = new FormatModelsHashTableImpl();
            try {
                formatModelsHashTable.createTable(formatModel);
            } catch (RemoteException re) {
                throw new ParserException("Error while creating formatModelHashTable.");
            }
            initFormatModelChildRefIteratorForCollection();
        }
    }


    /**
     * Return true if the 'compareTo' string is within the source buffer,
     * starting position=startPosition. Otherwise false
     */
    public boolean substring(int startPosition, String compareTo) {
        // An empty compareTo matches at any position, because the loop body never runs.
        if (compareTo == null) {
            return false;
        }
        int i;
        char[] dataBuff = getContentBuffer();

        // Bounds are checked against the whole buffer, not endParsePos, so a match may run past
        // this value's end.
        for (i = 0; i < compareTo.length(); i++) {
            if (startPosition >= dataBuff.length) {
                return false;
            }
            if (dataBuff[startPosition] != compareTo.charAt(i)) {
                return false;
            }
            startPosition++;
        }
        return true;
    }


    /**
     * Return the key of validValues that is within the source buffer,
     * starting position=startPosition.
     * If none matches, the last key checked is returned, or null if there are no keys.
     * Comparison is case sensitive.
     */
    public String substringValidValues(int startPosition, Map validValues) {
        // The first key, in the map's iteration order, that matches is returned, so with
        // overlapping keys such as "AB" and "A" the order decides which is found.
        Iterator i = validValues.keySet().iterator();
        String value;
        String result = null;
        while (i.hasNext()) {
            value = (String) i.next();
            result = value;
            if (substring(startPosition, value))
                return value;
        }
        return result;
    }

    /**
     * This function returns the character at zeroBasedIndex in the context of the
     * parsed value.
     */
    public char getCharacterAt(int zeroBasedIndex) {
        // The index is relative to this value's start: start 5 and index 2 read buffer[7]; it is
        // not checked against the end.
        Content cont = (Content) runtimeObject.getValue();
        return cont.getContentBuffer()[getStartParsePosition() + zeroBasedIndex];
    }


    /**
     * This function return char array.
     */
    public char[] getContentBuffer() {
        return ((Content) runtimeObject.getValue()).getContentBuffer();
    }

    /**
     * Calculate length of the buffer that was not parsed for this parsedValue.
     */
    public int lengthOfTheRestOfTheBuffer() {
        // Measured from nextParsePos to the end of the whole buffer: length 20 with next 5 gives
        // 15.
        int length = ((Content) runtimeObject.getValue()).getContentBuffer().length;
        int lengthThatWasAlreadyParsed = nextParsePos;

        return length - lengthThatWasAlreadyParsed;
    }

    /**
     * perform the updates of the corresponding values of the parsed value when
     * keyword was successfully recognised.
     */
    public void updateOnMatch() {
        // The end shrinks to the last character consumed: start 5 and next 9 give end 8 and length
        // 4.
        endParsePos = nextParsePos - 1;
        int actualContentLength = endParsePos - startParsePos + 1;
        if (!isRoot) {
            // A new Content replaces the value rather than changing the one created in
            // createChild.
            runtimeObject.setValue(new Content(getContentBuffer(), startParsePos, actualContentLength));
        }
    }

    /**
     * Return true if this is the root value and part of the buffer
     * was left unparsed.
     */
    public boolean matchButExcessiveData() {
        // Only the root can report this; it is true while nextParsePos is short of the buffer
        // length.
        if (isRoot) {
            if (lengthOfTheRestOfTheBuffer() > 0)
                return true;
        }
        return false;
    }

    public ActiveFormatModelChildRefIterator getFormatModelChildRefs() {
        return formatModelChildRefIterator;
    }

    public void setFormatModelChildRefs(ActiveFormatModelChildRefIterator formatModelChildRefIterator) {
        this.formatModelChildRefIterator = formatModelChildRefIterator;
    }

    /**
     * The chosen iterator is whichever keyed entry the table's key iterator reaches first, either
     * a null key or a key found at nextParsePos.
     */
    public void initFormatModelChildRefIteratorForCollection() throws ParserException {
        if (formatModelsHashTable == null) {

            throw new ParserException("formatModelsHashTable is NULL. " +
                    "initFormatModelChildRefIteratorForCollection can be used for type Collection only.");
        }

        Iterator keys = formatModelsHashTable.getKeysIterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // A null key takes effect as soon as it is reached, even if a later key would match
            // the buffer.
            if (key == null) {
                setFormatModelChildRefs(formatModelsHashTable.getFormatModelChildRefsIterator(key));
                getFormatModelChildRefs().initIterator(); // the stored iterator is reused, so restart it
                return;
            }

            if (substring(getNextParsePosition(), key)) {
                setFormatModelChildRefs(formatModelsHashTable.getFormatModelChildRefsIterator(key));
                getFormatModelChildRefs().initIterator(); // the stored iterator is reused, so restart it
                return;
            }
        }

        // With no key found, hasNextChildInModel returns false, so no children are offered.
        setFormatModelChildRefs(null);
    }


    /**
     * Only this accessor checks for a null iterator; the prev/next/current accessors need one.
     */
    public boolean hasNextChildInModel() {
        if (formatModelChildRefIterator == null) {
            return false;
        }
        return formatModelChildRefIterator.hasNext();
    }


    public boolean hasPrevChildInModel() {
        return formatModelChildRefIterator.hasPrev();
    }


    public ActiveFormatModelChildRef getNextChildsFormatModelRef() {
        return formatModelChildRefIterator.nextFormatModel();
    }


    public ActiveFormatModelChildRef getPrevChildsFormatModelRef() {
        return formatModelChildRefIterator.prevFormatModel();
    }


    /**
     * Steps the cursor back one place before nextFormatModel, so the ref at cursor - 1 is read
     * again; at cursor 0 the first ref is read.
     */
    public ActiveFormatModelChildRef getCurrentChildsFormatModelRef() {
        if (formatModelChildRefIterator.getCursor() > 0)
            formatModelChildRefIterator.setCursor(formatModelChildRefIterator.getCursor() - 1);

        return formatModelChildRefIterator.nextFormatModel();
    }


    /**
     * Tries the current ref, then scans backwards, then forwards; the cursor is left where the
     * match was found, or at the end if none was.
     */
    public ActiveFormatModelChildRef getChildsFormatModelRef(MwRole role) {
        ActiveFormatModelChildRef formatModelChildRef = getCurrentChildsFormatModelRef();
        if (formatModelChildRef.getRole().equals(role)) {
            return formatModelChildRef;
        } else {
            while (hasPrevChildInModel()) {
                formatModelChildRef = getPrevChildsFormatModelRef();
                if (formatModelChildRef.getRole().equals(role)) {
                    return formatModelChildRef;
                }
            }
            while (hasNextChildInModel()) {
                formatModelChildRef = getNextChildsFormatModelRef();
                if (formatModelChildRef.getRole().equals(role)) {
                    return formatModelChildRef;
                }
            }
            return null;
        }
    }


    /**
     * The cursor is saved here and restored on each return, so the caller's place in the model is
     * unchanged.
     */
    public ActiveFormatModelChildRef mandatoryChildrenRemained(int numOfOccurrencesOfCurrentChild) throws ParserException {
        if (formatModelsHashTable != null) {
            throw new ParserException("mandatoryChildrenRemained(int) method cannot be use for Collection type");
        }
        int formatModelChildRefIteratorCursor = formatModelChildRefIterator.getCursor();
        ActiveFormatModelChildRef currentChildsFormatModelRef = getCurrentChildsFormatModelRef();

        // The current child counts as missing only while its occurrences are below the minimum: a
        // minimum of 2 with 1 found returns it.
        if (currentChildsFormatModelRef.isMandatory) {
            if (currentChildsFormatModelRef.getMinOccurrences() > numOfOccurrencesOfCurrentChild) {
                formatModelChildRefIterator.setCursor(formatModelChildRefIteratorCursor);
                return currentChildsFormatModelRef;
            }
        }


        // Later refs are reported if merely mandatory, whatever their minimum occurrences.
        while (hasNextChildInModel()) {
            ActiveFormatModelChildRef nextChildsFormatModelRef = getNextChildsFormatModelRef();
            if (nextChildsFormatModelRef.isMandatory) {

                formatModelChildRefIterator.setCursor(formatModelChildRefIteratorCursor);
                return nextChildsFormatModelRef;
            }
        }
        formatModelChildRefIterator.setCursor(formatModelChildRefIteratorCursor);
        return null;
    }


    /**
     * Works from a fresh iterator from the given model, so this value's own cursor is neither used
     * nor moved.
     */
    public boolean mandatoryChildrenRemainedForCollection(ActiveFormatModel formatModel) {
        if (formatModel.getFormatModelStructureType() != ActiveFormatModel.COLLECTION) {
            throw new ParserException("mandatoryChildrenRemainedForCollection method " +
                    "can be use for type Collection only.");
        }

        ActiveFormatModelChildRefIterator formatModelChildRefsItr = formatModel.getFormatModelChildRefs();
        while (formatModelChildRefsItr.hasNext()) {
            ActiveFormatModelChildRef formatModelChildRef = formatModelChildRefsItr.nextFormatModel();

            // Counts the runtime children per role: a mandatory ref with minimum 1 and no child
            // with its role returns true.
            if ((runtimeObject.getNumOfChildren(formatModelChildRef.getRole()) < formatModelChildRef.getMinOccurrences()) &&
                    formatModelChildRef.isMandatory) {
                return true;
            }
        }
        return false;
    }


    // Helpful methods for the backTracking needs
    public MwRole getRole() {
        return runtimeObject.getKey();
    }

    /**
     * The limit is the fixed value from getNumOfLeavesInModel, not a count taken from any model.
     */
    public int getMaxNumOfBacktrack() {
        return getNumOfLeavesInModel();
    }

    private int getNumOfNodesInModel() {
        return 5000;
    }

    private int getNumOfLeavesInModel() {
        return 1000;
    }

    /**
     * Only the next position rewinds; the end and the Content window stay as they were.
     */
    public void updateOnFail() {
        nextParsePos = startParsePos;
    }

    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }


    public boolean isRoot() {
        return isRoot;
    }


    public RuntimeObject getPartialRuntimeObject() {
        return partialRuntimeObject;
    }


    /**
     * A no-op unless partial results were requested when the tree was built.
     */
    public void setPartialRuntimeObject() {
        if (!isParseWithPartialRuntimeObjectResult) return;

        // Non-root values cast their parent to ParsedValue, which holds for children built by
        // createChild, so the call climbs to the root.
        if (isRoot()) {
            partialRuntimeObject = copyRO(runtimeObject);
        } else {
            ((ParsedValue)getParent()).setPartialRuntimeObject();
        }
    }


    /**
     * Recursive deep copy keeping the model id, value and child roles; the depth of recursion
     * equals the depth of the tree.
     */
    public RuntimeObject copyRO(RuntimeObject sourceComponent) {
        RuntimeObjectImpl result = new RuntimeObjectImpl();
        RuntimeObjectImpl sourceComponentImpl = (RuntimeObjectImpl)sourceComponent;

        result.setActiveModelIdNumber(sourceComponentImpl.getActiveModelIdNumber());

        // Content values are rebuilt from their string form, not shared with the parse buffer's
        // window; other values are shared by reference.
        if (sourceComponentImpl.getValue() instanceof Content) {
            result.setValue(new Content(sourceComponentImpl.getValue().toString()));
        } else {
            result.setValue(sourceComponentImpl.getValue());
        }

        // Children are walked in order and added under their own role keys; a null table means no
        // children are copied.
        if (sourceComponentImpl.table != null) {
            for (RuntimeObjectImpl sourceComponentChild = sourceComponentImpl.getFirstChild();
                    sourceComponentChild != null;
                    sourceComponentChild = sourceComponentChild.getNextInOrder()) {
                MwRole role = sourceComponentChild.getKey();
                RuntimeObject newChild = copyRO(sourceComponentChild);
                result.addComponent(role, newChild);
            }
        }

        return result;
    }


}
