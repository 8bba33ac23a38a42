package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel;
import com.caldalix.kmaster.formatting.engine.runtimeobject.Component;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole;

import java.io.Serializable;

/**
 * Contains the information regarding the link between the parent formatModel and one
 * of it's children.
 * 
 */
public class ActiveFormatModelChildRef extends Component implements Serializable   {
              
    /**
     * describes if this formatModel is mandatory for the father formatModel.
     */    
    public boolean isMandatory = false;    
    public boolean isAttribute = false;    
    public boolean isContent   = false;    
    
    /**
     * Describes the policy level in case of Empty Fields. An empty field
     * is a Scalar Field which had been mapped to the FormatModel but does not
     * contain any value. The possible levels are:
     * 	NO_POLICY, ALWAYS_APPEAR, MUST_NOT_APPEAR, APPEAR_IF_USED_AS_PLACE_HOLDER.
     * 
     */        
    public static final int NO_POLICY                  = 0;	
    /**
     * A child reference holds one of these policies; it starts as NO_POLICY.
     */
    public static final int ALWAYS_APPEAR              = 1; 
    public static final int MUST_NOT_APPEAR            = 2;	
    public static final int APPEAR_IF_USED_AS_PLACE_HOLDER = 3;	  
    public int emptyFieldMustAppear                    = NO_POLICY;    
    
    /**
     * The valid value of the child.
     */     
    public String validValue;    
    /**
     * Points to the parent ActiveFormatModel of this child reference.
     */     
    public ActiveFormatModel parentActiveFormatModel = null;    
    
    public void setEntityModel(ActiveEntityModel pFormatModel) {
       // Only format models get the back-link. If one model is shared by several references, it
       // points at the last reference that set it.
       if(pFormatModel instanceof ActiveFormatModel){
                 ((ActiveFormatModel)pFormatModel).parentChildRef = this;     
        }
        super.setEntityModel(pFormatModel);   
    }    
        
    public int getEmptyField(){

        return this.emptyFieldMustAppear;
    }   

    /**
     * Defines if the child refers to attribute format
     * 
     */
    public void setIsAttribute(boolean isAttribute){
        this.isAttribute = isAttribute;
    }
    
    /**
     * Return true if the child refers to attribute
     * 
     */
    public boolean isAttribute(){
        return this.isAttribute ;
    }
        
    /**
     * Return attribute name
     * 
     */
    public String getAttributeName(){
        // The attribute name is the role name, so role must be set before this is called.
        return role.getName();
    }    


    /**
     * Defines if the child is mandatory
     * 
     */
    public void setMandatory(boolean mandatory) {
       this.isMandatory = mandatory;
    }
        
    /**
     * Return true if the child is mandatory
     * 
     */
    public boolean getMandatory() {
        return this.isMandatory;    
    }
        
    /**
     * Return the FormatModel of the child
     * 
     */	    
    public ActiveFormatModel getFormatModel() {  
       // The entity model must be an ActiveFormatModel, otherwise this cast throws.
       return (ActiveFormatModel) getEntityModel();	
    }
    
    /**
     * Return the role of the child
     * 
     */
    public MwRole getRole() {
       return role;
    }

    /**
     * Return max Occurrences of child role
     * 
     */	
    public int getMaxOccurrences() {   
       return maxOccurrences;
    } 
        
    /**
     * Return min Occurrences of child role
     * 
     */
    public int getMinOccurrences() {   
       return minOccurrences;
    }
                                           
    
 }
