package com.caldalix.kmaster.formatting.engine.activemodel;

/**
 * <p>Abstract ActiveEntityModel class.</p>
 *
 */
public abstract class ActiveEntityModel extends ActiveModel
{

}
