package com.caldalix.kmaster.formatting.engine.activemodel;

import com.caldalix.kmaster.formatting.engine.runtimeobject.Component;
import com.caldalix.kmaster.formatting.engine.runtimeobject.EngineObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.Path;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>ActiveModel class.</p>
 *  ActiveModel represents the active object within the active model grid.
 *
 */
@SuppressWarnings("unchecked")
public class ActiveModel extends EngineObject implements Serializable
{
  /**	The active model ID within an active model grid	*/
  private ActiveModelId id;

  /**	The actual name of the active model	*/
  private String name;
  
  /**
   * Package-private, so only classes in this package read or set this key.
   */
  String builtInModelKey;
  
  /** The subordinates of the active model	*/
  private HashMap _components = new HashMap();

  /** The sequence of the subordinates of the active model	*/
  private ArrayList _componentsOrder = new ArrayList();

  
  /**
   * <p>getComponentByIndex.</p>
   *
   * @param index a int.
   * @return a {@link java.lang.Object} object.
   */
  public Object getComponentByIndex(int index)
  {
    // Index follows insertion order, 0 to size() - 1; anything else throws
    // IndexOutOfBoundsException.
    return _componentsOrder.get(index);
  }

  /**
   * <p>size.</p>
   *
   * @return a int.
   */
  public int size()
  {
    // Counts the order list, so a role added twice counts twice here though the map holds it once.
    return _componentsOrder.size();
  }

  /**
   * <p>Getter for the field <code>id</code>.</p>
   *
   * @return a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId} object.
   */
  public ActiveModelId getId() {
    return this.id;
  }

  /**
   * <p>getIdNumber.</p>
   *
   * @return a int.
   */
  public int getIdNumber()
  {
    // Throws NullPointerException while no id has been set.
    return id.getIdNumber();
  }

  /**
   * <p>Setter for the field <code>id</code>.</p>
   *
   * @param id a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId} object.
   */
  public void setId(ActiveModelId id) {
    this.id = id;
  }

  /**
   * <p>Getter for the field <code>componentsOrder</code>.</p>
   *
   * @return a {@link java.util.ArrayList} object.
   */
  public ArrayList getComponentsOrder()
  {
    // Returns the internal list, not a copy; editing it changes the order without updating the
    // role map.
    return _componentsOrder;
  }

  /**
   * <p>Getter for the field <code>name</code>.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String getName() {
    return this.name;
  }

  /**
   * <p>Setter for the field <code>name</code>.</p>
   *
   * @param name a {@link java.lang.String} object.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * <p>Getter for the field <code>component</code>.</p>
   *
   * @param role a {@link java.lang.String} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component getComponent(String role) {
    return  getComponent(MwRoleImpl.getRole(role));

  }

  /**
   * <p>Getter for the field <code>components</code>.</p>
   *
   * @return a {@link java.util.Iterator} object.
   */
  public Iterator getComponents()
  {
    // HashMap order is unspecified; use getComponentByIndex or getComponentsOrder when the order
    // of addition matters.
    return _components.values().iterator(); 
  }

  /**
   * <p>addComponent.</p>
   *
   * @param role a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole} object.
   * @param model a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component addComponent(MwRole role, ActiveEntityModel model)
  {
    Component component = new Component(role, model);
    addComponent(component);
    return component;
  }
  
  /**
   * <p>addComponent.</p>
   *
   * @param roleStr a {@link java.lang.String} object.
   * @param model a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component addComponent(String roleStr, ActiveEntityModel model)
  {
    return addComponent(MwRoleImpl.getRole(roleStr), model);
  }

  /**
   * <p>addComponent.</p>
   *
   * @param component a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  protected void addComponent(Component component)
  {
    // Both collections must change together. A repeated role replaces the map entry but stays in
    // the list twice, so getComponent returns the newer component while size() counts both.
    this._components.put(component.role, component);
    this._componentsOrder.add(component);
    addDependentObject(component);
  }

  /**
   * Replaces both collections with empty, presized ones, dropping any components already added; a
   * count of zero or less changes nothing.
   */
  private void createComponentsMap(int componentsNumber)
  {
    if (componentsNumber > 0)
    {
      this._components = new HashMap(componentsNumber);
      this._componentsOrder = new ArrayList(componentsNumber);
    }
  }
  /**
   * <p>Getter for the field <code>component</code>.</p>
   *
   * @param role a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component getComponent(MwRole role)
  {
    return (Component)_components.get(role);
  }

  /**
   * <p>getComponent.</p>
   *
   * @param obj a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject} object.
   * @param path a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Path} object.
   * @param i a int.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject} object.
   */
  public RuntimeObject getComponent(RuntimeObject obj, Path path, int i)
  {
    // Once i reaches the segment count the path is used up and obj itself is the result.
    if (path.getNumberOfSegments() <= i) 
    	return obj;
    else
      return obj.getComponent(path, i);
  }

  /** Overrides toString() to supply a more meaningful description.
   * @return    A string description of this instance
   */
  public String toString() 
  {
    // An unset name or id prints as "null".
    return getClassName() + ":" + this.name + " id=" + getId();
  }

  /**
   * Resolves only segment i against this model's own roles; the rest of the path goes to the child
   * model's three-argument getComponent, which hands it to the child object. A role unknown here
   * is left to obj entirely.
   */
  public RuntimeObject getComponent1(RuntimeObject obj, Path path, int i) {

    if (path.getNumberOfSegments() <= i) return obj;
      MwRole firstSegment = path.getSegmentRole(i);
      Component component = getComponent(firstSegment);
      if (component == null)
        return obj.getComponent(path, i);
      else
      {
        RuntimeObject child = component.get(obj);
        ActiveEntityModel childModel = component.getEntityModel();
        // without a child model the rest of the path goes to the child object
        if (childModel == null)
          return getComponent(child, path, i + 1);
          return childModel.getComponent(child, path, i + 1);
      }
  }
  public void resolve()
  {
  	
  }

  /**
   * <p>addComponent.</p>
   *
   * @param roleId a {@link java.lang.String} object.
   * @param model a {@link com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel} object.
   * @param interestingFieldName a {@link java.lang.String} object.
   * @param interestingBusinessFieldName a {@link java.lang.String} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component addComponent(String roleId, ActiveEntityModel model, String interestingFieldName, String interestingBusinessFieldName)
  {
    Component component = new Component(MwRoleImpl.getRole(roleId), model, interestingFieldName, interestingBusinessFieldName);
    addComponent(component);
    return component;

  }


  /**
   * <p>addVariable.</p>
   *
   * @param component a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public void addVariable(Component component)
  {
    addComponent(component);
  }

  /**
   * <p>getVariable.</p>
   *
   * @param role a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.Component} object.
   */
  public Component getVariable(MwRole role)
  {
    return getComponent(role);
  }

  /**
   * <p>loadAll.</p>
   *
   * @return a int.
   */
  public int loadAll() {
    // Starts at 1 for this model and adds each child's total, so a model with two leaf children
    // returns 3. Walks the role map, so a role added twice counts once; a cycle among models
    // recurses until StackOverflowError.
    int count = 1;
    
    Iterator i = this.getComponents();
    while (i.hasNext()) {
    	Component component = (Component) i.next();
      ActiveModel child = component.getEntityModel();
      if (child != null) {
        count = count + child.loadAll();
      }
    }
    return count;
  }
  
 
}
