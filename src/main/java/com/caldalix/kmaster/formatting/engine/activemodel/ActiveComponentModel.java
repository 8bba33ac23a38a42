/*
 * Declares an empty public class that has no fields or methods.
 */
package com.caldalix.kmaster.formatting.engine.activemodel;

public class ActiveComponentModel
{
}
