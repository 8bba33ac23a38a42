/*
 * Holds the parse state a parent keeps about its children. This covers the furthest position
 * reached, the child reference being parsed, counters of new nodes and backtracks, a set of roles,
 * and a separate furthest position for a partial runtime object. It only stores values and leaves
 * all logic to its callers. Several fields have two accessor pairs with different spellings, and
 * both pairs read and write the same field.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRef;

import java.util.HashSet;

public class ParsedFatherToChild {


    /**
     * Shared by getFurthestParsePos and getFurthesParsePos and by their two setters.
     */
    private int furthestParsePos = 0;

    /**
     * Read and written through both the CurrentChildRef and the ActiveFormatModelChildRef
     * accessors.
     */
    private ActiveFormatModelChildRef currentChildRef = null;

    private int numOfNewNodes = 0;

    private int numOfBacktracks = 0;

    /**
     * Null until set; the getter returns the same set object, so changes a caller makes to it show
     * here.
     */
    private HashSet emptyFieldMustAppireIfUsedAsPlaceHolderRoles = null;

    /**
     * Starts at -1, unlike furthestParsePos, which starts at 0.
     */
    private int partialROfurthestParsePos = -1;


    public int getFurthestParsePos() {
        return furthestParsePos;
    }

    public void setFurthestParsePos(int furthestParsePos) {
        this.furthestParsePos = furthestParsePos;
    }

    public ActiveFormatModelChildRef getCurrentChildRef() {
        return currentChildRef;
    }

    public void setCurrentChildRef(ActiveFormatModelChildRef currentChildRef) {
        this.currentChildRef = currentChildRef;
    }

    public int getPartialROfurthestParsePos() {
        return partialROfurthestParsePos;
    }

    public void setPartialROfurthestParsePos(int partialROfurthestParsePos) {
        this.partialROfurthestParsePos = partialROfurthestParsePos;
    }

    public ActiveFormatModelChildRef getActiveFormatModelChildRef() {
        return currentChildRef;
    }

    public int getFurthesParsePos() {
        return furthestParsePos;
    }

    public int getNumOfNewNodes() {
        return numOfNewNodes;
    }

    public int getNumOfBacktracks() {
        return numOfBacktracks;
    }

    public void setEmptyFieldMustAppireIfUsedAsPlaceHolderRoles(HashSet emptyFieldMustAppireIfUsedAsPlaceHolderRoles) {
        this.emptyFieldMustAppireIfUsedAsPlaceHolderRoles = emptyFieldMustAppireIfUsedAsPlaceHolderRoles;
    }

    public HashSet getEmptyFieldMustAppireIfUsedAsPlaceHolderRoles() {
        return emptyFieldMustAppireIfUsedAsPlaceHolderRoles;
    }

    public void setActiveFormatModelChildRef(ActiveFormatModelChildRef currentChildRef) {
        this.currentChildRef = currentChildRef;
    }

    public void setFurthesParsePos(int furthesParserPos) {
        this.furthestParsePos = furthesParserPos;
    }

    public void setNumOfNewNodes(int numOfNewNodes) {
        this.numOfNewNodes = numOfNewNodes;
    }

    public void setNumOfBacktracks(int numOfBacktracks) {
        this.numOfBacktracks = numOfBacktracks;
    }

}
