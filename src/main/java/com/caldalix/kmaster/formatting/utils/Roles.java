/*
 * String constants naming the attributes that model elements carry in GUI data tables. They also
 * cover connection parameters for AtomicMDS and a few GUI-only settings. Being interface fields,
 * they are implicitly public, static and final, and any implementing class can use them
 * unqualified. Callers get the quoted value, not the field name, and the two often differ in
 * spelling, case and separators. Since the values are plain strings, code comparing them by
 * equality must match them exactly.
 */
package com.caldalix.kmaster.formatting.utils;

public interface Roles
{

	/*
	 * Constants for GUI data tables
	 */
	public static final String isTransient = "Is_Transient";
	/**
	 * The value is the same words as isTransient with a space instead of an underscore, so the two
	 * keys never compare equal.
	 */
	public static final String isTransientSpace = "Is Transient";
	public static final String documentation = "Documentation";
	public static final String description = "Description";
	public static final String persistenceMode = "Persistency_Mode";
	public static final String pluginClassName = "Plugin_Class_Name";
	/**
	 * This uses spaces where pluginClassName uses underscores, and the two are separate keys.
	 */
	public static final String oldPluginClassName = "Plugin Class Name";
	/**
	 * The value is "Is_Intereseting", which differs from the value of isInteresting, so the two
	 * keys are distinct.
	 */
	public static final String isInterestingWithMistake = "Is_Intereseting";
	public static final String isInteresting = "Is_Interesting";
	public static final String dbFieldName = "Database_Field_Name";
	public static final String businessFieldName = "Business_Field_Name";
	public static final String valueSetting = "Value_Setting";
	public static final String value = "Value";
	public static final String isMandatory = "Is_Mandatory";
	public static final String mandatorityType = "Mandatority_Type";
    /**
     * "Binding" is a separate key from Source_Binding and Target_Binding.
     */
    public static final String oldBinding = "Binding";
    public static final String sourceBinding = "Source_Binding";
    public static final String targetBinding = "Target_Binding";
	public static final String processType = "Process_Type";
    public static final String data = "Data"; 
    public static final String actionType = "Action_Type"; 
	public static final String coreProperty = "Core_Property";
	public static final String dbTableName = "Database_Table_Name";
	public static final String isRepetitive = "Is_Repetitive";
	public static final String dependencyMode = "Dependency_Mode";
	public static final String isExternal = "Is_External";
    /**
     * This group uses spaces rather than underscores, so the exact spacing matters for equality.
     */
    public static final String filteringRule = "Filtering Rule";
    public static final String matchingCondition = "Matching Condition";
    public static final String eventType = "Event Type";
    public static final String filteringCondition = "Filtering Condition";
    public static final String timeout = "Timeout";
    public static final String exitType = "Exit_Type";
    public static final String exitCondition = "Exit Condition";
    public static final String terminationMode = "Termination_Mode";
	public static final String choiceValue = "Choice_Value";
	public static final String source = "Source";
	public static final String target = "Target";
	public static final String transmissionType = "Transmission_Type";
	public static final String structureType = "Structure_Type";
	public static final String dbFieldType = "DB_Field_Type";
	/**
	 * Both occurrence keys use the text "Occurences", which must be matched as written.
	 */
	public static final String minOccur = "Min_Occurences";
	public static final String maxOccur = "Max_Occurences";
	/**
	 * The value "XML_Type" does not follow the field name.
	 */
	public static final String xMLNodeType = "XML_Type";
	public static final String charGroup = "Character Group";
	public static final String minLength = "Min_Length";
	public static final String maxLength = "Max_Length";
	public static final String contentType = "Content_Type";
	public static final String paddingType = "Padding_Type";
	public static final String leftPadding = "Left_Padding";
	public static final String rightPadding = "Right_Padding";
	public static final String formatDescriptor = "Format_Descriptor";
	public static final String constantValue = "Constant_Value";
	public static final String separator = "Separator";
	public static final String emptyFieldPolicy = "Empty_Field_Policy";
	public static final String clientDisplayTag = "Client_Display_Tag";
	public static final String clientDescription = "Client_Description";
	public static final String clientCtxTag = "Client_Ctx_Tag";
	public static final String clientPrefix = "Client_Prefix";
	public static final String clientSuffix = "Client_Suffix";
	/**
	 * The value reads "Client_Block_Starter", not the spelling of the field name.
	 */
	public static final String clientBlockSterter = "Client_Block_Starter";
	public static final String clientBlockTerminator = "Client_Block_Terminator";
	/**
	 * The value mixes case as "Client_Added_container_level", and equality on strings is case
	 * sensitive.
	 */
	public static final String clientAddedComtainerLevel = "Client_Added_container_level";
	public static final String clientFormatDescription = "Client_Format_Description";
	public static final String regularExpression = "Regular_Expression";
	/**
	 * The value "XML_Role" differs from the field name xMLRefType.
	 */
	public static final String xMLRefType = "XML_Role";
	public static final String clientVerify = "Client_Verify";
	public static final String validValues = "Valid_Values";
	public static final String clientAddedLevelType = "Client_Added_Level_Type";
	public static final String clientHideEntry = "Client_Hide_Entry";
	public static final String clientHideSubTreeEntry = "Client_Hide_Sub_Tree_Entry";
	/**
	 * This key uses a space, unlike most attribute keys here.
	 */
	public static final String tempAttr = "Temp Attribute";
	public static final String validChars = "Valid_Characters";
	public static final String inValidSequence = "Invalid_Sequence";
	public static final String leftContext = "Left Context";
	public static final String rightContext = "Right Context";
	/**
	 * The before and after separator keys carry an "Also_" prefix that their field names leave
	 * out.
	 */
	public static final String beforeFirstChild = "Also_Before_First_Child";
	public static final String afterLastChild = "Also_After_Last_Child";
	public static final String charGroupConstraint = "Character Group Constraint";
	public static final String stringConstraint = "String_Constraint";
	public static final String isNegativeConstraint = "Is_Negative_Constraint";
    /**
     * "Base Event Type" uses spaces, like eventType above it.
     */
    public static final String baseEventType = "Base Event Type";
	public static final String functionType = "Function_Type";
    public static final String output = "Output";
    /**
     * The query connection keys all use spaces, while the evaluation and output keys below them
     * use underscores.
     */
    public static final String query = "Query Statement";
    public static final String queryHost = "Query Host";
    public static final String queryPort = "Query Port";
    public static final String queryService = "Query Service";
    public static final String queryUser = "Query User";
	public static final String queryPassword = "Query Password";
    public static final String evaluationType = "Evaluation_Type";
    public static final String invocationCond = "Invocation Condition";
    public static final String argsMatchingType = "Arguments_Matching_Type";
    public static final String argsMatchingCond = "Arguments Matching Condition";
    public static final String outputBehaviorType = "Output_Behavior";
	public static final String casting = "Casting";
	// AtomicMDS parameters data
	public static final String uRL = "URL";
	/**
	 * The AtomicMDS keys use short values without the underscore pattern, apart from Table_Name.
	 */
	public static final String driver = "Driver";
	public static final String userName = "UserName";
	public static final String password = "Password";
	public static final String tableName = "Table_Name";
	/**
	 * GUI constants
	 */
	public static final String GUI_ATTRIBUTES = "GUI_";
	/**
	 * These GUI keys follow the underscore pattern, like most of the attribute keys above.
	 */
	public static final String parentRole = "Parent_Role";
	public static final String defaultRole = "Default_Role";
	public static final String isMandatoryForClient = "Is_Mandatory_For_Client";
	public static final String elementName = "Element_Name";
	public static final String businessName = "Business_Name";
	public static final String namespace = "Namespace";
	public static final String namespaceURI = "Namespace_URI";
}
