package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveEntityModel;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedFatherToChild;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValueImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.utils.ParserError;
import com.caldalix.kmaster.formatting.utils.ParserErrorImpl;
import com.caldalix.kmaster.formatting.utils.ParserException;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashSet;

/**
 * The ActiveFormatModel contains the format rules of all the formats. <br><br>
 * The important information that can be found in ActiveFormatModel is:<br>
 * 1.  The short value of the FormatModel.<br>
 * 2.  Is the ActiveFormatModel contains data model or not.<br>
 * 3.  The type of the ActiveFormatModel (selection, Collection or leaf).<br>
 * 4.  The format rules of a node are represented by the format model of the node.<br><br>
 * There are 3 types of ActiveFormatModel:<br>
 * Selection (OR) – In this type, one of the children must appear in the input.<br>
 * Concatenation (And) – In this type, all the children must appear in the input.<br>
 * Leaf (scalar format) – This type of format defines a value (as: date, currency).<br><br>
 * 
 */
public abstract class ActiveFormatModel extends ActiveEntityModel implements Serializable {
                    
	
    /**
     * The minLength defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */    
    public int minLength = -1;
    
    /**
     * The maxLength defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */        
    public int maxLength = -1;
    
    /**
     * The leftPadding defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */       
    public Character leftPadding;
    
    /**
     * The rightPadding defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */   
    public Character rightPadding;
    
    /**
     * The emptyFieldPadding defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */     
    public Character emptyFieldPadding;
    
    /**
     * Has the values of one of the states : No_Padding , Left , Right
     * or Left_and_Right (when there is no 'paddingType' in formatModel
     * than the value is No_Padding).
     */
    public int formatModelPaddingType = NO_PADDING;
    
    /**
     * The pure constant value if the format model is a constant format.
     */
    public String constantValue;
    
    /**
     * The characterGroup defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */      
    public String characterGroup;
    
    /**
     * The invalidSequence defined in the <<constraints>> attribute of the
     * Maxwell Model.
     */      
    public String invalidSequence;
    
    /**
     * Contains the separator Model of the FormatModel. 
     */    
    public ActiveSeparatorModel separatorModel;
        
    /**
     * Describes the structure type of the formatModel. The Possible types are :<br>
     * 1.	SELECTION (OR) – In this type, only One of it's children must appear in the input. <br>
     * 2.	CONCATENATION (AND) – In this type, all it's children must appear in the input. <br>
     * 3.	LEAF – This type of format define a scalar value. <br>
     */  
    public int formatModelStructureType;
    
    /**
     * Describes the type of the formatModel. The Possible types are :<br>
     * 1.	XML (Declaring the type as XML)<br>
     * 2.	DM  <<DM>> implies with DM <br>
     * 3.	IMPLIED_DM  <<IMPLIED DM>> implies with DM </br>
     * 4.	NO_DM	<<NODM>> implies with NO DM<br>
     * 5.	SYNTAX_DM <<SYNTAX_DM>> implies Pure Syntax with DM (PS_D_) </br>
     * 6.	PURE_SYNTAX <<PURE_SYNTAX>> or <<SYNTAX>> implies Pure Syntax with NO DM (PS_) </br>
     */                                    
    public int formatModelType;
            
    /**
     * Structure types, model types and padding types share one int range with distinct values, so
     * a value from one group never equals a constant from another.
     */
    public static final int XML = 0;
    public static final int SELECTION = 1;
    public static final int CONCATENATION = 2;
    public static final int COLLECTION = 3;
    public static final int LEAF = 4;
    public static final int DM = 5;
    public static final int IMPLIED_DM = 6;
    public static final int NO_DM = 7;
    public static final int LEFT = 8;
    public static final int RIGHT = 9;
    public static final int LEFT_AND_RIGHT = 10;
    public static final int NO_PADDING = 11;
    public static final int PURE_SYNTAX = 12;
    public static final int SYNTAX_DM = 13;


    /**
     * Back-link to the reference that holds this model, set by
     * ActiveFormatModelChildRef.setEntityModel; null while the model is not attached to any
     * parent.
     */
    public ActiveFormatModelChildRef parentChildRef = null;
    
    /**
     * Contains the error information to print if a mismatch in the parse() function 
     * occures. The error is contains the furthest parsing position that the parser 
     * has reached before the mismatch occured.
     */ 
    private static ParserError errorMsg;
    
    /**
     * ignoreEmptyFieldPolicy is used to ignore the emptyFieldPolicy.
     */
    public static boolean ignoreEmptyFieldPolicy = true;     
    
    /**
     * A set of child roles whose empty fields must appear if used as place holders.
     */
    public HashSet emptyFieldMustAppireIfUsedAsPlaceHolderRoles = null;

    /**
     * This flag is used to note an extra level in the model that need to be ignored, example:
     * Element tree is :
     * PairQuoteList
     *		|
     *		|__QuoteListPairConfirmedDetails 
     *					|
     *					|__QuoteListPairConfirmedDetails 
     *					
     * We need to map from the first QuoteListPairConfirmedDetails and ignore the other.
     *	  
     */
    public boolean extraLevel = false;

    /**
     * Format models have no persistence mode, so both accessors always throw.
     */
    public void setPersistenceMode(int pPMode){
         throw new RuntimeException 
                (" No 'PersistenceMode for FormatModel");
    }

    public int getPersistenceMode(){
         throw new RuntimeException 
                (" No 'PersistenceMode for FormatModel");
    }

    /**
     * print leaf content only to file. If formatModel is different than leaf than 
     * an exception is thrown
     */
    public void printLeafContent(FileOutputStream file, String tabs){
        throw new RuntimeException();
    }

    /**
     * print Minimal leaf content only to file. If formatModel is different than leaf
     * than an exception is thrown
     */
    public void printMinimalLeafContent(FileOutputStream file, String tabs){
        throw new RuntimeException();
    }

    /**
     * Check if formatModel have a childRole, if so return the childRef.
     * if not, return null.
     */	
    public ActiveFormatModelChildRef getChildRef(MwRole pRole) {
	
       // Walks the components in index order and returns the first whose role matches; a null
       // component ends the walk early with null.
       int index = 0;
	
       ActiveFormatModelChildRef child = (ActiveFormatModelChildRef)
	                                  getComponentByIndex(index);

       while (child != null) {
		
          // Roles are compared by identity, not by equals, so the exact MwRole instance held by
          // the reference must be passed.
          if (child.getRole() == pRole) {
			
              return child;
          }

          index ++;
		
          // Bounds the walk by size() so it never reads past the last component.
          if (index >= size()) {
		
             return null;
          }

          child = (ActiveFormatModelChildRef) 
                                  getComponentByIndex(index);
       }

       return null;
    }

    /**
     * Parsing the input string of the runtimeObjectRoot.
     * If there is a mismatch in the input and the rules than exception is thrown.
     */
    public void parse(RuntimeObject runtimeObjectRoot) throws ParserException {
    	
       parse(runtimeObjectRoot, false);
    }
    
    /**
     * Parsing the input string of the runtimeObjectRoot.
     * If there is a mismatch in the input and the rules than exception is thrown.
     */    
    public void parseWithPartialRuntimeObjectResult
                       (RuntimeObject runtimeObjectRoot) throws ParserException{
    	
      parse(runtimeObjectRoot, true);
   }

    /**
     * Parsing the input string of the runtimeObjectRoot.
     * If there is a mismatch in the input and the rules than exception is thrown.
     */
    private void parse(RuntimeObject runtimeObjectRoot, boolean isParseWithPartialRuntimeObjectResult) throws ParserException {
    	
	   RuntimeObject copy = null;
		
	   try{
            // The root's value must be a Content; any other value fails here with a
            // ClassCastException before parsing starts.
            Content content = (Content) runtimeObjectRoot.getValue();
			        	
			// errorMsg is static, so it is reset at the start of every parse and afterwards holds
			// the furthest error of the most recent parse by any model.
			init();	// init error			

            ParsedValue parsedValueRoot = 
                new ParsedValueImpl((RuntimeObjectImpl) runtimeObjectRoot, this, true);

            parsedValueRoot.setIsRoot(true);

            // copy is set only when a partial result is asked for; the catch block below reads it
            // only on that same path.
            if(isParseWithPartialRuntimeObjectResult){
                copy = ((ParsedValueImpl) parsedValueRoot).copyRO(runtimeObjectRoot);
            }
            
            boolean match = true;
        
            try{
                // A thrown ParserException is passed on unchanged, so the outer catch sees thrown
                // errors and mismatches the same way.
                match = parse(parsedValueRoot);
            }catch(ParserException le){
                 throw le;
            }

            // A plain false result becomes an exception carrying the furthest error that setError
            // recorded. The root's children are removed so it does not keep a half-built tree.
            if (!match) {
            
               ParserException le = new ParserException(errorMsg.getError(), errorMsg.getParsePos());
               parsedValueRoot.removeAllChildren();
			   throw le;
            }
        }catch(ParserException le) {
        	
           // Without the partial flag the exception reaches the caller unchanged.
           if(!isParseWithPartialRuntimeObjectResult){ // don't need partial result
             throw le;
           }
           
           // Getting partial RO
    
           ParsedValue parsedValueRootPartial = new ParsedValueImpl
                     ((RuntimeObjectImpl) copy, this, true, true);
        
           parsedValueRootPartial.setIsRoot(true);
        			
           try{
              boolean match = true;

              try{
                  // If this second pass matches, no exception is thrown and the method returns
                  // normally, dropping the first failure.
                  match = parse(parsedValueRootPartial);
              }catch(ParserException le1) {
            		
                  throw le1;
              }
			        
              if (!match){
        
                 ParserException le1 = 
                     new ParserException(errorMsg.getError(), errorMsg.getParsePos());
        
                 // On a mismatch the exception always carries a non-null partial object, an empty
                 // RuntimeObjectImpl if the pass built nothing.
                 if(parsedValueRootPartial.getPartialRuntimeObject()==null){
               	    le1.setPartialRuntimeObject(new RuntimeObjectImpl());
                 }
                 else{
                	
                    le1.setPartialRuntimeObject(parsedValueRootPartial.getPartialRuntimeObject());
                 }
        			
                parsedValueRootPartial.removeAllChildren();
                throw le1;
            }
          }catch(ParserException le1){
        			
              // Covers a ParserException thrown from inside the second pass. One raised above
              // already carries its partial object and is left as it is; here the attached value
              // may be null.
              if (le1.getPartialRuntimeObject() == null) {
                    
                  le1.setPartialRuntimeObject(parsedValueRootPartial.getPartialRuntimeObject());
              }
        			
              throw le1;
          }
        		
       }
    }
    
    /**
     * If there is a leaf model we send the leaf content to this function.
     * The leaf Content is the input (it must be scalar).
     * 
     */    
    public void parseLeafContent(RuntimeObject obj) throws FormatException {
    	
        // The base class has no leaf content; toString() puts the offending model into the
        // message.
        throw new RuntimeException (toString());	
    }

    /**
     * Serializing runtimeObject into a given buffer which represent the file.
     * The format Model is the rules to serialize the runtimeObject.
     * 
     * 
     */	
    public StringBuffer serialize(RuntimeObject runtimeObject, StringBuffer pBuff, int pNumOfTabs, boolean pForXmlOutput){
    	
        // The object must be a RuntimeObjectImpl; the cast chooses the overload that subclasses
        // are expected to override.
        return serialize((RuntimeObjectImpl)runtimeObject, pBuff, pNumOfTabs, pForXmlOutput);
    }	

    public StringBuffer serialize(RuntimeObjectImpl runtimeObject, StringBuffer pBuff, int pNumOfTabs, boolean pForXmlOutput){
    	
        throw new RuntimeException();
    }		
    
    /**
     * Set the structure type of the formatModel. 
     */  
    public void setFormatModelStructureType (int pFormatModelStructureType) {
       this.formatModelStructureType = pFormatModelStructureType;
    }
 	
    /**
     * Return the ActiveFormatModel of it child's Role if exists.
     * Or else - NULL.
     */    
    public ActiveFormatModel getChildModel(MwRole pChildRole){
    	
        ActiveFormatModelChildRef formatModelChildRef = getFormatModelChildRef(pChildRole);
    	
        if(formatModelChildRef == null){
    	  return null;
        }

        ActiveFormatModel childModel = formatModelChildRef.getFormatModel();
    	
        return childModel;
    }
 	
    /**
     * Returns the FormatModelChildRef in FormatModel with given child role
     */    
    public ActiveFormatModelChildRef getFormatModelChildRef(MwRole pRole){
    	
        // A null role returns null before any children are read.
        if (pRole == null) {
          return null;
        }

        ActiveFormatModelChildRefIterator formatModelChildRefsItr = getFormatModelChildRefs();
        ActiveFormatModelChildRef activeFormatModelChildRef = null;
    	
        while (formatModelChildRefsItr.hasNext()) {

           activeFormatModelChildRef = formatModelChildRefsItr.nextFormatModel();
           // Identity comparison on the role field; the first match in components order wins.
           if (activeFormatModelChildRef.role == pRole) {		
               return activeFormatModelChildRef;
           }		
        }

        // not found
        return null;
    }
 
                
    /**
     * add Reference to the child model 
     */
     public void addRef(ActiveFormatModelChildRef pChildRef) {    	

          // The back-link is set before the reference joins the component list.
          pChildRef.parentActiveFormatModel = this;
          addComponent(pChildRef);

        return;	
     }
 	                
    /**
     * Set the type of the formatModel, as listed in the static part.
     */    
    public void setFormatModelType (int pFormatModelType) {

        this.formatModelType = pFormatModelType;
    }
                    
    /**
     * Return the formatModelType.
     * 
     */   
    public int getFormatModelType(){
    	
         return formatModelType;
    }
        
    /**
     * Return the formatModelStructureType.
     * 
     */    
    public int getFormatModelStructureType() {
    	
       return formatModelStructureType;
    }

    /**
     * Check if the given value is equal to the formatModel
     * formatModelStructureType
     */
    public boolean formatModelStructureTypeEquals(int pType) {

       return pType == formatModelStructureType;
    }

    /**
     * Return the the minLength.
     * 
     */  
    public int getMinLength(){
    	
        return minLength;
    }
         
    /**
     * Return the the maxLength.
     * 
     */   
    public int getMaxLength(){
    	
        return maxLength;
    }
         
    /**
     * Return the ConstantValue.
     * 
     */    
    public String getConstantValue(){
    	
        return constantValue;
    }
             
    /**
     * Return the characterGroup.
     * 
     */     
    public String getCharacterGroup(){
    	
        return characterGroup;
    } 

    /**
     * Return the FormatModelChildRefIterator on this ActiveFormatModel's children list.
     * 
     */     
    public ActiveFormatModelChildRefIterator getFormatModelChildRefs(){    	

        // Each call returns a new iterator starting at the first child; its size is fixed when it
        // is created.
        return new ActiveFormatModelChildRefIterator(getComponentsOrder());
    }
	 
    /**
     * Return the separatorModel.
     * 
     */     
    public ActiveSeparatorModel getSeparatorModel(){
    	
        return separatorModel;
    }
    
    /**
     * Init the errorMsg	
     */
    private void init() {	 
      // A new error object per parse, so an error from an earlier parse is never reported by a
      // later one.
      errorMsg= new ParserErrorImpl();
      errorMsg.initError();
    }	

    /**
     * Parsing the input of parsedValue.
     * 
     * @return	boolean	does the RuntimeObject suite the format model rules. 
     * 
     */
    public boolean parse(ParsedValue outParsedValue) throws ParserException{
    	
        throw new RuntimeException();
    }

    /**
     * Backtrack if two differents children are both mismatching the content.
     * 
     * @return	boolean	if we could backtrack succesfully.
     * 
     */    
    protected boolean backtrack(ParsedValue outParsedValue)throws ParserException {
    	
       throw new RuntimeException();
    }

    protected void setError(int parsePos, RuntimeObject runtimeObj, String errorStr, String roleOfLastChild, ParsedFatherToChild parsedFatherToChild) {
    	
         // An error is recorded only at or beyond the furthest position reached so far, and a tie
         // replaces the earlier message. Example: with furthest 10, an error at 8 is ignored,
         // while one at 10 or 12 replaces it and moves furthest to that position.
         if (parsePos >= parsedFatherToChild.getFurthesParsePos()) {
               // The node path and position are appended to the message, so the stored text states
               // where the parse got stuck.
               errorStr +=	" Node Path is: " + runtimeObj.getPathString() + "\r\nParsing position is: " + parsePos;			
            if (roleOfLastChild != null) {
            	
               errorStr +=	" (Role of last child that was parsed is: "+ roleOfLastChild + ").";
            }
			
            // The text goes into the shared static errorMsg, but the furthest position is tracked
            // per parsedFatherToChild.
            errorMsg.setError(errorStr, parsePos);
  		
            parsedFatherToChild.setFurthesParsePos(parsePos);			
         }	
    }

    protected ParserError getErrorMsg() {
    	
        return errorMsg;
    }
    
    /**
     * Check if the formatModel is a constant format which means that it
     * has a constant value. The base implementation returns false.
     * 
     * @return	boolean	Return if it can be used to a constant/predefined string.
     */
       public boolean isConstant(){

           // Subclasses that hold a fixed value return true; the base has none.
           return false;
       }

}
