package com.caldalix.kmaster.formatting.engine.activemodel;

import java.io.Serializable;

/**
 * <p>ActiveModelId class.</p>
 *  ActiveModelId represents a unique Id of an active model within an active model grid.
 *
 */
public class ActiveModelId implements Serializable {
  /**
   * Equality and hash use this number alone, so two instances with the same number are
   * interchangeable as map keys.
   */
  private int id;

  /**
   * <p>hashCode.</p>
   *
   * @return a int.
   */
  public int hashCode() { return id;};

  /**
   * <p>equals.</p>
   *
   * @param obj a {@link java.lang.Object} object.
   * @return a boolean.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ActiveModelId) {
    	ActiveModelId objId = (ActiveModelId) obj;
      return objId.id == id;
    } else
      return false;
  };

  /**
   * <p>Constructor for ActiveModelId.</p>
   *
   * @param id a int.
   */
  public ActiveModelId(int id) {
    this.id = id;
  }

  /**
   * <p>getIdNumber.</p>
   *
   * @return a int.
   */
  public int getIdNumber() {
    return id;
  }

  /**
   * <p>toString.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String toString() {
    return String.valueOf(id);
  }

  /**
   * <p>parse.</p>
   *
   * @param s a {@link java.lang.String} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId} object.
   */
  public static ActiveModelId parse(String s) 
  {
    // Inverse of toString: parse(id.toString()) equals id. Null, empty or non-integer text throws
    // NumberFormatException.
    int id = Integer.parseInt(s);
    return new ActiveModelId(id);
  }

}
