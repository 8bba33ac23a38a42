package com.caldalix.kmaster.formatting.engine.activemodel.format;

import java.io.Serializable;

/**
 * Holds a separator string plus left and right context constraints. parse() decides whether the
 * separator is valid at a given position.
 */
public class ActiveSeparatorModel implements Serializable {
    public String separatingStr;
    public boolean isPutSeparatorAfterLastChild = false;
    public boolean isPutSeparatorBeforeFirstChild = false;
    public ActiveSeparatorCtxModel leftSeparatorModelCtx;
    public ActiveSeparatorCtxModel rightSeparatorModelCtx;

    public String getSeparatingStr() {
        return separatingStr;
    }

    public int getSeparatingStrLength() {
        if (separatingStr == null) {
            return 0;
        }
        return separatingStr.length();
    }

    public boolean isPutSeparatorAfterLastChild() {
        return isPutSeparatorAfterLastChild;
    }

    public boolean isPutSeparatorBeforeFirstChild() {
        return isPutSeparatorBeforeFirstChild;
    }

    public ActiveSeparatorCtxModel getLeftSeparatorModelCtx() {
        return leftSeparatorModelCtx;
    }

    public ActiveSeparatorCtxModel getRightSeparatorModelCtx() {
        return rightSeparatorModelCtx;
    }

    /**
     * Returns true when no separator string is set. Otherwise the separator must match from
     * startPos, and then each constraint that is present is checked in this order: left string,
     * left character group, right string, right character group. The first failing check returns
     * false. A negative constraint inverts the result of its own check. Both context models must
     * be set whenever separatingStr is non-null.
     */
    public boolean parse(char[] dataBuffer, int startPos) {
        boolean leftContextMatch = true;
        boolean rightContextMatch = true;

        String separatorCore = separatingStr;
        if (separatorCore == null) {
            return true;
        }
        int tmpStartPos = startPos;

        for (int i = 0; i < separatorCore.length(); i++) {
            if (tmpStartPos >= dataBuffer.length) {
                return false;
            }
            if (dataBuffer[tmpStartPos] != separatorCore.charAt(i)) {
                return false;
            }
            tmpStartPos++;
        }

        String leftContextStr = leftSeparatorModelCtx.getStringConstraint();
        String leftContextCharacterGrp = leftSeparatorModelCtx.getCharacterGroup();

        // check constraints imposed for left context:
        // constraints are performed in the order given below
        // the first constraint that is not respected makes the
        // separator lose its validity

        if (leftContextStr != null) {
            // compared with the characters just before the separator
            tmpStartPos = startPos - leftContextStr.length();
            for (int i = 0; i < leftContextStr.length(); i++) {
                if (tmpStartPos < 0 || tmpStartPos >= dataBuffer.length) {
                    leftContextMatch = false;
                    break;
                }
                if (dataBuffer[tmpStartPos] != leftContextStr.charAt(i)) {
                    leftContextMatch = false;
                    break;
                }
                tmpStartPos++;
            }
            if (leftSeparatorModelCtx.isNegativeConstraint()) {
                leftContextMatch = !leftContextMatch;
            }
            // String literal constraint not respected -> separator not valid
            if (!leftContextMatch) {
                return false;
            }
        }

        if (leftContextCharacterGrp != null) {
            // Only the single character just before the separator is tested; a separator at the
            // start has none, which counts as no match.
            tmpStartPos = startPos - 1;
            if (tmpStartPos >= 0 && leftContextCharacterGrp.indexOf(dataBuffer[tmpStartPos]) != -1) {
                leftContextMatch = true;
            } else {
                leftContextMatch = false;
            }
            if (leftSeparatorModelCtx.isNegativeConstraint()) {
                leftContextMatch = !leftContextMatch;
            }
            // Character Group constraint not respected -> separator not valid
            if (!leftContextMatch) {
                return false;
            }
        }

        String rightContextStr = rightSeparatorModelCtx.getStringConstraint();
        String rightContextCharacterGrp = rightSeparatorModelCtx.getCharacterGroup();

        // check constraints imposed for right context:
        // constraints are performed in the order given below
        // the first constraint that is not respected makes the
        // separator lose its validity

        if (rightContextStr != null) {
            // The right string is compared starting right after the separator. Running past the
            // end of the buffer counts as no match, which a negative constraint turns into a pass.
            tmpStartPos = startPos + separatorCore.length();
            for (int i = 0; i < rightContextStr.length(); i++) {
                if (tmpStartPos >= dataBuffer.length) {
                    rightContextMatch = false;
                    break;
                }
                if (dataBuffer[tmpStartPos] != rightContextStr.charAt(i)) {
                    rightContextMatch = false;
                    break;
                }
                tmpStartPos++;
            }
            if (rightSeparatorModelCtx.isNegativeConstraint()) {
                rightContextMatch = !rightContextMatch;
            }
            // String literal constraint not respected -> separator not valid
            if (!rightContextMatch) {
                return false;
            }
        }

        if (rightContextCharacterGrp != null) {
            // Only the single character right after the separator is tested. For example, a
            // separator "," at index 3 tests index 4; past the end of the buffer is no match.
            tmpStartPos = startPos + separatorCore.length();
            if (tmpStartPos < dataBuffer.length && rightContextCharacterGrp.indexOf(dataBuffer[tmpStartPos]) != -1) {
                rightContextMatch = true;
            } else {
                rightContextMatch = false;
            }
            if (rightSeparatorModelCtx.isNegativeConstraint()) {
                rightContextMatch = !rightContextMatch;
            }
            // Character Group constraint not respected -> separator not valid
            if (!rightContextMatch) {
                return false;
            }
        }

        // Any constraint that failed has already returned, so both flags are true here.
        return leftContextMatch && rightContextMatch;
    }
}
