/*
 * Describes one child slot of an entity: a role, an occurrence range and an optional interesting
 * field. It applies that role when reading, adding, updating or enriching the children of a
 * RuntimeObject. Every child operation delegates to the RuntimeObject passed in, keyed by this
 * component's role, so the role must be set (by a constructor or setRole) before these operations
 * are used. The entity model is held twice: the live model is transient and is lost on
 * serialization, while its id is kept so a deserialized component still knows which model it
 * referred to.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel;
import com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId;
import com.caldalix.kmaster.formatting.utils.MwIterator;

public class Component extends EngineObject implements java.io.Serializable {
    public MwRole role = null;
    /**
     * Serialized along with the role; it is set only from a non-null model in setEntityModel.
     */
    ActiveModelId entityModelId;
    protected boolean isIntersting = false;
    protected String interestingFieldName = null;
    protected String interestingBusinessFiledName = null;
    transient ActiveEntityModel entityModel = null;
    /**
     * The default range 1..1 means exactly one occurrence; isRepetitive reads a maxOccurrences of
     * -1 as unbounded.
     */
    public int minOccurrences = 1;
    public int maxOccurrences = 1;

    public Component() {
    }

    public void setInteresting(boolean isInteresting) {
        this.isIntersting = isInteresting;
    }

    public Component(MwRole role, ActiveEntityModel model) {
        this.role = role;
        setEntityModel(model);
    }

    /**
     * Marks the component interesting unconditionally, unlike the two-argument constructor, which
     * leaves it false.
     */
    public Component(MwRole role, ActiveEntityModel model, String interestingFieldName,
                     String interestingBusinessFieldName) {
        this.role = role;
        this.interestingFieldName = interestingFieldName;
        this.isIntersting = true;
        this.interestingBusinessFiledName = interestingBusinessFieldName;
        setEntityModel(model);
    }

    public void setRole(String roleStr) {
        // Resolves the name through the shared role registry, so equal names give the same MwRole
        // instance.
        role = MwRoleImpl.getRole(roleStr);
    }

    public void setEntityModel(ActiveEntityModel model) {
        entityModel = model;
        // A null model clears the live model but leaves any earlier id in place.
        if (model != null) {
            entityModelId = model.getId();
        }
    }


    /**
     * True when more than one occurrence may appear: with min 1 and max 5, or max -1 (unbounded).
     */
    public boolean isRepetitive() {
        // Example: min 1 and max 1 give false; min 2 and max 1 give true, because minOccurrences
        // alone exceeds 1.
        if (minOccurrences > 1 || maxOccurrences > 1 || maxOccurrences == -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInteresting() {
        return isIntersting;
    }

    public MwRole getRole() {
        return role;
    }

    public String getInterestingFieldName() {
        return interestingFieldName;
    }

    public String getInterestingBusinessFieldName() {
        return interestingBusinessFiledName;
    }

    public void setInterestingFieldName(String name) {
        this.interestingFieldName = name;
    }

    public ActiveEntityModel getEntityModel() {
        return entityModel;
    }

    public RuntimeObject get(RuntimeObject obj) {
        return obj.getComponent(role);
    }

    public MwIterator getComponents(RuntimeObject obj) {
        return obj.getComponents(role);
    }

    public void addComponent(RuntimeObject father, RuntimeObject son) {
        father.addComponent(role, son);
    }

    public void updateComponent(RuntimeObject father, RuntimeObject son) {

        // A child without a key gets this role as its key before it is handed to the father, so
        // the father sees it under the role.
        if (son.getKey() == null)
            son.setKey(role);

        father.updateComponent(role, son);
    }

    public void enrichComponent(RuntimeObject father, RuntimeObject son) {

        // Same keying as in updateComponent, then handed to the father's enrich.
        if (son.getKey() == null)
            son.setKey(role);

        father.enrichComponent(role, son);
    }

    /**
     * Builds a fresh RuntimeObjectImpl, keys it with the role and attaches it to obj before
     * returning it, so the caller gets a child that is already linked.
     */
    public RuntimeObject createChild(RuntimeObject obj) {
        RuntimeObject child = new RuntimeObjectImpl();
        child.setKey(getRole());
        obj.addComponent(getRole(), child);
        return child;
    }

    public String toString() {

        // For a plain Component whose role is named Data, this gives Component:Data.
        return getClassName() + ":" + role;
    }

}
