package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.activemodel.data.ActiveLeafDataModel;
import com.caldalix.kmaster.formatting.engine.runtimeobject.Component;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.utils.ParserException;
import com.caldalix.kmaster.formatting.utils.ParserMessages;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Leaf of the format tree: it turns one DATA value into text with optional padding. On parsing it
 * claims a run of characters, which backtracking shortens one character at a time.
 */
public class ActiveLeafFormatModel extends ActiveFormatModel {

  private Component dataComponent; //ActiveLeafDataModel

  /**
   * Works only after setActiveLeafDataModel has stored the DATA component; until then
   * dataComponent is null and this call throws NullPointerException.
   */
  public ActiveLeafDataModel getActiveLeafDataModel() {
    return (ActiveLeafDataModel) dataComponent.getEntityModel();
  }

  public LeafFormatHandler handler;

  public boolean isEmptyFieldMustAppear = false;

  public ActiveLeafFormatModel() {
  }

  public ActiveLeafFormatModel(String formatDescriptor) {
    handler = new LeafFormatHandler(formatDescriptor);
  }

  public ActiveLeafFormatModel(LeafFormatHandler handler) {
    this.handler = handler;
  }

  /**
   * Writes the format descriptor and the leaf path. A leaf named "Content" reports the parent path
   * without adding its own name. Write failures surface as RuntimeException carrying only the
   * message.
   */
  @Override
  public void printMinimalLeafContent(FileOutputStream file, String path) {
    try {
      String tmp;

      if (handler != null) {
        tmp = "\n" + handler.getFormatDescriptor() + " ";
        file.write(tmp.getBytes());
      }

      if (getName().equals("Content")) {
        tmp = path;
      } else {
        tmp = path + "/" + getName();
      }

      file.write(tmp.getBytes());

    }
    catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    }


  }

  /**
   * Strings are encoded with the platform default charset, as in every write of this class.
   */
  @Override
  public void printLeafContent(FileOutputStream file, String path) {
    try {
      String tmp;

      tmp = "\n************************";
      file.write(tmp.getBytes());

      tmp = "\nName - " + getName();
      file.write(tmp.getBytes());

      tmp = "\nPath - " + path + "/" + getName();
      file.write(tmp.getBytes());


      tmp = "\nMin length - " + minLength;
      file.write(tmp.getBytes());

      tmp = "\nMax length - " + maxLength;
      file.write(tmp.getBytes());

      if (handler != null) {
        tmp = "\nFormat descriptor - " + handler.getFormatDescriptor();
        file.write(tmp.getBytes());
      }

      tmp = "\nPadding Type - " + formatModelPaddingType;
      file.write(tmp.getBytes());

      tmp = "\nLeft Padding - '" + leftPadding + "'";
      file.write(tmp.getBytes());


      tmp = "\nRight Padding - '" + rightPadding + "'";
      file.write(tmp.getBytes());

      tmp = "\nCharacter Group - '" + characterGroup + "'";
      file.write(tmp.getBytes());


    }
    catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    }


  }


  /**
   * An empty value is padded to minLength with the first padding character that is set, in the
   * order empty-field, right, left. With none set, only padding type NO_PADDING is allowed, and it
   * appends nothing.
   */
  private StringBuffer serializeEmpty(StringBuffer buffer) {
    if (emptyFieldPadding != null) {
      appendPadding(buffer, null, emptyFieldPadding);
    }
    else if (rightPadding != null) {
      appendPadding(buffer, null, rightPadding);
    }
    else if (leftPadding != null) {
      appendPadding(buffer, null, leftPadding);
    }
    else if (formatModelPaddingType != NO_PADDING) {
      throw new RuntimeException("no padding");
    }
    return buffer;
  }

  /**
   * Pads up to minLength and never truncates: minLength 5 and "42" give three padding characters,
   * and a value longer than minLength gives none. The padding Character passed by the caller must
   * not be null, since it is unboxed to char.
   */
  private StringBuffer appendPadding(StringBuffer buffer, String str, char charForPadding) {
    int noOfPadding;
    if (str == null) {
      noOfPadding = minLength;
    }
    else {
      noOfPadding = minLength - str.length();
    }
    for (int i = 0; i < noOfPadding; i++) {
      buffer.append(charForPadding);
    }
    return buffer;
  }


  /**
   * Constants are written as they are and ignore the runtime object. A null runtime object is
   * written as empty padding, and so is one without DATA, as parsing leaves empty content. In XML
   * mode a missing DATA value is an error rather than empty output.
   */
  @Override
  public StringBuffer serialize(RuntimeObjectImpl runtimeObject, StringBuffer buffer, int numOfTabs,
                                boolean isXMLFormat) {
    String str = null;
    int len = buffer.length();
    try {
      if (isConstant()) {
        buffer.append(constantValue);
        return buffer;
      }
      if (runtimeObject == null) {
        serializeEmpty(buffer);
        return buffer;
      }
      if (isXMLFormat && ( (runtimeObject.getComponent(MwRoleImpl.DATA) == null) ||
                           (runtimeObject.getComponent(MwRoleImpl.DATA).getValue() == null))) {
        String message = "In the process of serialization, was found a data leaf with null value. Role is:'" +
            runtimeObject.getKey() + "'. Current serialization buffer is:'" + buffer + "'";
        throw new RuntimeException(message);
      }
      if (runtimeObject.getComponent(MwRoleImpl.DATA) != null) {
        str = handler.serialize(runtimeObject.getComponent(MwRoleImpl.DATA).getValue(), isXMLFormat);
      }
      // A null from the handler is written as an empty value, so padding still reaches minLength.
      if (str == null) {
        str = "";
      }

      if (formatModelPaddingType == NO_PADDING) {
        buffer.append(str);
      }
      else if (formatModelPaddingType == LEFT) {
        appendPadding(buffer, str, leftPadding);
        buffer.append(str);
      }
      else if (formatModelPaddingType == RIGHT) {
        buffer.append(str);
        appendPadding(buffer, str, rightPadding);
      }
      else if (formatModelPaddingType == LEFT_AND_RIGHT) {
        throw new RuntimeException("serializing LEFT_AND_RIGHT not implemented yet");
      }
      // Any other padding type leaves the buffer unchanged.
      return buffer;
    }
    catch (RuntimeException e) {
      throw e;
    }

  }


  /**
   * Assumes the padding (if exists) was not omitted in the external content
   * (aka, given in its full length).
   * @param content Content The external content of the leaf.
   */
  public void trimPadding(Content content) {
    char buffer[] = content.getContentBuffer();

    int start = content.getContentStart();
    int end = start + content.getContentLength();

    // Strips leading leftPadding for LEFT and LEFT_AND_RIGHT: "00042" with '0' becomes "42". A
    // value made only of padding, such as "00000", becomes empty, and start never moves past end.
    if ( (formatModelPaddingType == LEFT) || (formatModelPaddingType == LEFT_AND_RIGHT)) {
      for (; ( (start < end) && (buffer[start] == leftPadding.charValue()));
           start++)
        ;
    }
    // The trailing strip stops at start, so it cannot cross what the leading strip left.
    if ( (formatModelPaddingType == RIGHT) || (formatModelPaddingType == LEFT_AND_RIGHT)) {
      for (; ( (end > start) && (buffer[end - 1] == rightPadding.charValue()));
           end--)
        ;
    }

    content.setContent(buffer, start, end - start);
  }

  /**
   * Constants (NO_DM and PURE_SYNTAX) carry no data. Padding is trimmed before the emptiness test,
   * so all-padding content counts as empty.
   */
  @Override
  public void parseLeafContent(RuntimeObject runtimeObject) throws FormatException {
    Object value = null;


    if ( (formatModelType == NO_DM) ||
         (formatModelType == PURE_SYNTAX)) {
      return;
    }

    Content content = (Content) runtimeObject.getValue();

    if (formatModelPaddingType != NO_PADDING) {
      trimPadding(content);
    }

    // Empty content creates no DATA child unless the field must appear and the empty-field policy
    // is not ignored. In that case DATA is set to a null value.
    if ( (content.getContentLength() == 0) &&
         ( (!isEmptyFieldMustAppear) || (ignoreEmptyFieldPolicy))) {
      return;
    }

    try {
      if (content.getContentLength() != 0) {
        value = handler.parseContent(content);
      }
    }
    catch (FormatException e) {
      throw e;
    }

    // An existing DATA child is reused, so parsing again overwrites the value rather than adding a
    // second child.
    RuntimeObject data = runtimeObject.getComponent(MwRoleImpl.DATA);
    if (data == null) {
      data = runtimeObject.createChild(MwRoleImpl.DATA);
    }
    data.setValue(value);

  }

  /**
   * getActiveLeafDataModel reads the component stored here under the DATA role.
   */
  public void setActiveLeafDataModel(ActiveLeafDataModel data) {
    dataComponent = addComponent(MwRoleImpl.DATA, data);
  }

  @Override
  public void resolve() {
    super.resolve();
  }

  /**
   * Rejects content shorter than minLength before any matching. End positions are inclusive: a
   * constant "ABC" at start 10 sets end 12 and next 13.
   */
  @Override
  public boolean parse(ParsedValue outParsedValue) {
    boolean match = true;
    if (outParsedValue.getContentLength() < minLength) {
      setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
               ParserMessages.INPUT_LEAF_IS_TOO_SHORT, null, outParsedValue.getParsedFatherToChild());
      outParsedValue.updateOnFail();
      return false;
    }

    // A local copy, so the SYNTAX_DM constant resolved here never overwrites the field and is
    // recomputed on every parse.
    String constantValue = super.constantValue;

    // SYNTAX_DM takes its constant from the valid values of the child reference
    if ( (constantValue == null) && (formatModelType == SYNTAX_DM)) {
      constantValue = outParsedValue.substringValidValues(outParsedValue.getStartParsePosition(),
          parseString(outParsedValue.getParsedFatherToChild().getActiveFormatModelChildRef().validValue));
    }

    if (constantValue != null) {

      if (outParsedValue.substring(outParsedValue.getStartParsePosition(), constantValue)) {
        outParsedValue.setEndParsePosition(outParsedValue.getStartParsePosition() + constantValue.length() - 1);

        outParsedValue.setNextParsePosition(outParsedValue.getEndParsePosition() + 1);
        match = true;

      }
      else {
        outParsedValue.updateOnFail();
        return false;
      }
    }
    else {
      int firstInvalidCharPosition = validateCharactersByCharacterGroup(outParsedValue);
      match = (firstInvalidCharPosition == -1);

      if (!match) {
        // The leaf is made to end at the invalid character. When backtracking succeeds it lowers
        // the end by one, so an invalid character at 15 leaves end 14 and next 15.
        outParsedValue.setEndParsePosition(firstInvalidCharPosition);

        match = false;
      }
      if (match == true) {
        outParsedValue.setNextParsePosition(outParsedValue.getEndParsePosition() + 1);
      }
      else {
        try {
          match = backtrack(outParsedValue);
        }
        catch (ParserException e) {
          throw e;
        }
      }
    }
    if (match) {
      outParsedValue.updateOnMatch();
      // Even a valid leaf is shortened by backtracking when the parent reports data left over.
      if (outParsedValue.matchButExcessiveData()) {
        setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                 ParserMessages.EXCESSIVE_DATA, null, outParsedValue.getParsedFatherToChild());

        try {
          match = backtrack(outParsedValue);
        }
        catch (ParserException e) {
          throw e;
        }
      }
    }

    return match;
  }

  /**
   * The counter lives on the shared father-to-child object, so it counts backtracks across every
   * node that shares it. It is never reset here.
   */
  private boolean inLargeBacktrackLoop(ParsedValue parsedValue) {
    parsedValue.getParsedFatherToChild().setNumOfBacktracks(parsedValue.getParsedFatherToChild().getNumOfBacktracks() + 1);
    if (parsedValue.getParsedFatherToChild().getNumOfBacktracks() >
        parsedValue.getMaxNumOfBacktrack()) {
      return true;
    }
    return false;
  }

  /**
   * Validates the remaining content against the character group (including the padding characters)
   * and the invalid sequence.
   * @param outParsedValue ParsedValue - maintains all the necessary parsing informations
   * @return int the position of the first invalid character, or -1 if the content is valid.
   */
  private int validateCharactersByCharacterGroup(ParsedValue outParsedValue) {
    // Padding characters are added to the allowed set so that untrimmed padding passes. An empty
    // set accepts every character, padding or not; the invalid sequence is checked all the same.
    String characterGroup = this.characterGroup;
    if (leftPadding != null && characterGroup != null) {
      characterGroup = characterGroup + leftPadding;
    }
    if (rightPadding != null && characterGroup != null) {
      characterGroup = characterGroup + rightPadding;
    }

    boolean anyCharacter = (characterGroup == null) || (characterGroup.length() == 0);

    // Returned positions are absolute, offset by the start position.
    for (int i = 0; !anyCharacter && i < (outParsedValue.getRemainedContentLength()); i++) {
      if (characterGroup.indexOf(outParsedValue.getCharacterAt(i)) == -1) {
        setError(outParsedValue.getStartParsePosition() + i, outParsedValue.getRuntimeObjectImpl(),
                 ParserMessages.INVALID_CHARACTER_WAS_FOUND + ": '" + outParsedValue.getCharacterAt(i) + "'", null,
                 outParsedValue.getParsedFatherToChild());
        return outParsedValue.getStartParsePosition() + i;
      }
    }

    // A complete invalid sequence is reported at the character after it, and the start of the
    // sequence is returned. For example, "--" in "a--b" from start 0 is completed at index 2 and
    // returns 1; one that ends the content is found too.
    if ( (invalidSequence != null) && (!invalidSequence.equals(""))) {
      int countInvalid = 0;
      for (int i = 0; i < (outParsedValue.getRemainedContentLength()); i++) {

        if (invalidSequence.charAt(countInvalid) == outParsedValue.getCharacterAt(i)) {
          countInvalid++;
        }
        else {
          // a failed partial match is tried again from one past its start
          i -= countInvalid;
          countInvalid = 0;
        }
        if (invalidSequence.length() <= countInvalid) {
          setError(outParsedValue.getStartParsePosition() + i + 1, outParsedValue.getRuntimeObjectImpl(),
                   ParserMessages.INVALID_SEQUENCE_WAS_FOUND + ": '" + invalidSequence + "'", null,
                   outParsedValue.getParsedFatherToChild());
          return outParsedValue.getStartParsePosition() + i + 1 - invalidSequence.length();
        }
      }
    }
    return -1;
  }

  /*********************************************************************************************//**
   * Backtracks on child. Checks whether the leaf is constant, exists etc.
   */
  @Override
  protected boolean backtrack(ParsedValue outParsedValue) {
    if (outParsedValue.getNextParsePosition() >= outParsedValue.getParsedFatherToChild().getPartialROfurthestParsePos()) {
      outParsedValue.setPartialRuntimeObject();
      outParsedValue.getParsedFatherToChild().setPartialROfurthestParsePos(outParsedValue.getNextParsePosition());
    }

    if (inLargeBacktrackLoop(outParsedValue)) {
      outParsedValue.updateOnFail();
      throw new ParserException(getErrorMsg().getError(), getErrorMsg().getParsePos());
    }

    String constantValue = super.constantValue;
    if (constantValue != null) {
      outParsedValue.updateOnFail();
      return false;
    }

    if (outParsedValue.exist()) {
      outParsedValue.setEndParsePosition(outParsedValue.getEndParsePosition() - 1);
      if (outParsedValue.getContentLength() < minLength) {
        setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
                 ParserMessages.INPUT_LEAF_IS_TOO_SHORT, null, outParsedValue.getParsedFatherToChild());
        outParsedValue.updateOnFail();
        return false;
      }
      else {
        outParsedValue.setNextParsePosition(outParsedValue.getEndParsePosition() + 1);
        return true;
      }
    }
    else {
      outParsedValue.updateOnFail();
      return false;
    }
  }

  /**
   * NO_DM and PURE_SYNTAX are constants. SYNTAX_DM is matched as a constant only when parse
   * resolves one.
   */
  @Override
  public boolean isConstant() {
    return ( (formatModelType == NO_DM) ||
            (formatModelType == PURE_SYNTAX));
  }

  /**
   * Parses "key=value,key2,..." where '/' escapes the next character: "A=1,B" gives {A="1", B=""}.
   * A later duplicate key replaces the earlier value, and the keys keep their order.
   */
  public static Map parseString(String str) {
    Map outMap = new LinkedHashMap();
    String key = "";
    String value = "";
    boolean foundEqualChar = false;
    if (str == null || str.equals("")) {
      return outMap;
    }
    StringBuffer currStr = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char currChar = str.charAt(i);
      if (currChar == '/') {
        currChar = str.charAt(++i);
        switch (currChar) {
          case ',':
            currStr = currStr.append(',');
            break;
          case '=':
            currStr = currStr.append('=');
            break;
          default:
            currStr = currStr.append(currChar);
        }
      }
      else if (currChar == '=') {
        key = currStr.toString();
        currStr.delete(0, currStr.length());
        foundEqualChar = true;
      }
      else if (currChar == ',') {
        if (foundEqualChar) {
          value = currStr.toString();
        }
        else {
          key = currStr.toString();
        }
        currStr.delete(0, currStr.length());
        outMap.put(key, value);
        key = "";
        value = "";
        foundEqualChar = false;
      }
      else {
        currStr = currStr.append(currChar);
      }
    }
    if (currStr.length() > 0 || foundEqualChar) {
      if (foundEqualChar == false) {
        key = currStr.toString();
      }
      else {
        value = currStr.toString();
      }
      outMap.put(key, value);
    }
    return outMap;
  }

}
