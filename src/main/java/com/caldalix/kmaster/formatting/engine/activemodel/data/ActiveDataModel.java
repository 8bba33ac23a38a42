/*
 * Builds runtime objects for a data model and stamps each one with the model's id number; the id
 * comes from the int constructor or a later setId.
 */
package com.caldalix.kmaster.formatting.engine.activemodel.data;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel;
import com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;

/**
 * <p>ActiveDataModel class.</p>
 * 
 *
 */
public class ActiveDataModel extends ActiveEntityModel
{
  /**
   * <p>Constructor for ActiveDataModel.</p>
   */
  public ActiveDataModel()
  {
  }

  /**
   * <p>Constructor for ActiveDataModel.</p>
   *
   * @param id a int.
   */
  public ActiveDataModel(int id)
  {
    // Wrapping the int makes getIdNumber return it, so new ActiveDataModel(7) stamps its objects
    // with 7.
    setId(new ActiveModelId(id));
  }

  /**
   * <p>newInstance.</p>
   *
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject} object.
   */
  public RuntimeObject newInstance()
  {
  	
  	RuntimeObjectImpl obj = new RuntimeObjectImpl();
    // The id must be set before this call, since getIdNumber reads it.
    obj.setActiveModelIdNumber(getIdNumber());
    return obj;
  }

}
