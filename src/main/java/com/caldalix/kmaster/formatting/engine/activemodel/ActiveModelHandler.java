package com.caldalix.kmaster.formatting.engine.activemodel;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * <p>ActiveModelHandler class.</p>
 * 
 */
public class ActiveModelHandler implements Serializable {





  /** The next active model ID */
  static int NEXT_ACTIVE_MODEL_ID = 0;


  /**
   * <p>assignId.</p>
   *
   * @param model a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModel} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId} object.
   * @throws java.sql.SQLException if any.
   */
  public synchronized ActiveModelId assignId(ActiveModel model)
      throws SQLException {
    // Increments before reading, so ids start at 1 and 0 is never handed out. The counter is
    // static and shared by every handler, so the class guards it.
    int intId;
    synchronized (ActiveModelHandler.class) {
      NEXT_ACTIVE_MODEL_ID++;
      intId = NEXT_ACTIVE_MODEL_ID;
    }
    ActiveModelId id = new ActiveModelId(intId);
    model.setId(id);
    return id;
  }


  /**
   * <p>assignOrGetId.</p>
   *
   * @param model a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModel} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId} object.
   * @throws java.sql.SQLException 
   */
  public  ActiveModelId assignOrGetId(ActiveModel model) throws SQLException
  {
    // A model that already has an id keeps it; only one without gets a new number.
    ActiveModelId id = model.getId();
    if (id == null)
       id = assignId(model);
    return id;
  }

}
