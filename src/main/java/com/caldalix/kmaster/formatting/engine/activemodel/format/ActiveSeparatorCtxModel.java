package com.caldalix.kmaster.formatting.engine.activemodel.format;

import java.io.Serializable;

/**
 * Holds separator constraints. The fields are public and are read both directly and through the
 * getters, and the class is Serializable.
 */
public class ActiveSeparatorCtxModel implements Serializable {

  public ActiveSeparatorCtxModel() {
  }

  public String stringConstraint; //in the MDL - char* - determines the separating string.
  public String characterGroup; // determines what to ignore in parsing the separating string (\N, \a, \n, \c\n)
  public boolean isNegativeConstraint = false; //works only if the separator is a character groups - determines if the encountered char must be a valid character (=false) or must not be in the group (=true).
  
  
  public String getStringConstraint() {
    return stringConstraint;
  }

  public String getCharacterGroup() {
    return characterGroup;
  }

  public boolean isNegativeConstraint() {
    return isNegativeConstraint;
  }
}
