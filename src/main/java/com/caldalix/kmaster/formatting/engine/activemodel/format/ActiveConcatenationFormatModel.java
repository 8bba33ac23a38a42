package com.caldalix.kmaster.formatting.engine.activemodel.format;

import com.caldalix.kmaster.formatting.engine.runtimeobject.Component;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRole;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValue;
import com.caldalix.kmaster.formatting.engine.runtimeobject.ParsedValueImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.utils.MwIterator;
import com.caldalix.kmaster.formatting.utils.ParserException;
import com.caldalix.kmaster.formatting.utils.ParserMessages;

import java.util.Iterator;

public class ActiveConcatenationFormatModel extends ActiveCompositeFormatModel {

	/**
	 * @return whether this model is constant.
	 */
	@Override
	public boolean isConstant() {
		// Set by resolve. It is false before resolve runs.
		return _isConstant;
	}

	private boolean _isConstant;

	@Override
	public StringBuffer serialize( RuntimeObjectImpl runtimeObject, StringBuffer buffer, int numOfTabs, boolean isXMLFormat ) {
		String separator = null;
		
		if (separatorModel != null) {
			separator = separatorModel.separatingStr;
		}

		// grab children from RuntimeObjectImpl based on the ActiveFormatModel's
		// children, in the order of the model's children and by role.
		// for each position, if there is no entity in the actual RuntimeObjectImpl,
		// generate an empty one when the empty field must appear. if there is one,
		// serialize with it, and continue
		int currentChild = 0;
		// Buffer end after the last output that must stay. Output written after it is cut off at
		// the end. For example, "A;B" has length 3. A trailing padded empty field that writes ";"
		// makes it 4, and the delete trims it back to 3.
		int currentPosWithChild = buffer.length();
		ActiveFormatModelChildRef childRef = null;
		MwIterator childrenInRole = null;
		RuntimeObject child = null;
		MwRole prevChildRole = null;

		// Output order comes from the model's child order, not from the runtime object.
		for (ActiveFormatModelChildRefIterator i = getFormatModelChildRefs(); i.hasNext();) {
			childRef = i.nextFormatModel();
			ActiveFormatModel formatModel = (ActiveFormatModel) childRef.getEntityModel();
			childrenInRole = null;

			// With a null runtime object every role is empty, so only fields with
			// emptyFieldMustAppear ALWAYS_APPEAR or APPEAR_IF_USED_AS_PLACE_HOLDER produce output.
			if (runtimeObject != null) {
				childrenInRole = runtimeObject.getComponents(childRef.role);
			}

			if ((childrenInRole == null) || (!childrenInRole.hasNext())) {
				if (childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.ALWAYS_APPEAR
						|| childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.APPEAR_IF_USED_AS_PLACE_HOLDER) {
					putSeparatorBeforeChildIfNeeded(buffer, currentChild, prevChildRole, childRef.role);
					formatModel.serialize(null, buffer, 0, false);
					currentChild++;
					prevChildRole = childRef.role;

					if (childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.ALWAYS_APPEAR
							|| childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.APPEAR_IF_USED_AS_PLACE_HOLDER) {
						currentPosWithChild = buffer.length();
					}
				}

				// a place holder child is remembered as the previous one even when empty
				if (childRef.getFormatModel().getFormatModelType() == PURE_SYNTAX) {
					prevChildRole = childRef.role;
				}
			} else {
				while (childrenInRole.hasNext()) {

					child = (RuntimeObject) childrenInRole.next();
					putSeparatorBeforeChildIfNeeded(buffer, currentChild, prevChildRole, childRef.role);
					formatModel.serialize(child, buffer, 0, false);
					currentChild++;
					currentPosWithChild = buffer.length();
					prevChildRole = childRef.role;
				}

				// Pads up to minOccurrences with empty entries. For example, minOccurrences 3 with
				// 1 child gives 3 - 1 = 2 empty serializations.
				if(childRef.minOccurrences > childrenInRole.toList().size()) {
					int num = childRef.minOccurrences - runtimeObject.getNumOfChildren(childRef.role);

					for(int j = 0; j < num; j++) {
						putSeparatorBeforeChildIfNeeded(buffer, currentChild, prevChildRole, childRef.role);
						formatModel.serialize(null, buffer, 0, false);
						currentChild++;
					
						// Padded empties stay in the output only if emptyFieldMustAppear is
						// ALWAYS_APPEAR or APPEAR_IF_USED_AS_PLACE_HOLDER, or if real output follows them.
						if (childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.ALWAYS_APPEAR
							|| childRef.emptyFieldMustAppear == ActiveFormatModelChildRef.APPEAR_IF_USED_AS_PLACE_HOLDER) {
							currentPosWithChild = buffer.length();
						}
					}	
				}
				
				// Set after padding so that the next role's separator decision sees this role.
				prevChildRole = childRef.role;
			}
		}

		// drop trailing output of empty fields that need not appear
		if (buffer.length() > currentPosWithChild) {
			buffer.delete(currentPosWithChild, buffer.length());
		}

		// Appended after the trim so that the trailing separator is not deleted along with dropped
		// empty fields.
		putSeparatorAfterLastChildIfNeeded(buffer, currentChild);

		return buffer;
	}

	/**
	 * Reads the children in model order from the content buffer into outParsedValue. On a mismatch
	 * it records an error, sets backtrack mode and calls backtrack. It either returns that result
	 * or, if backtrack succeeds, continues with a child reference chosen again.
	 */
	@Override
	public boolean parse( ParsedValue outParsedValue ) throws ParserException {
		boolean match = true;

		try {
			
			// get all children in model
			ActiveFormatModelChildRef formatModelChildRef = null;
			ParsedValue childParsedValue = null;
			boolean separatorMatch = false;

			while (outParsedValue.hasNextChildInModel()) {
				// get child's model
				formatModelChildRef = outParsedValue.getNextChildsFormatModelRef();
				outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef( formatModelChildRef );
								
				// check cardinality (number of occurrences) for child
				// run all over children for that role
				while (formatModelChildRef != null
						&& (formatModelChildRef.getMaxOccurrences() == -1 || outParsedValue
								.getNumOfChildren(formatModelChildRef.getRole()) < formatModelChildRef.getMaxOccurrences())) {

					// if there are no more characters to parse
					if (outParsedValue.getRemainedContentLength() <= 0) {
						ActiveFormatModelChildRef missingMandatoryField;
						missingMandatoryField = outParsedValue.mandatoryChildrenRemained(outParsedValue
								.getNumOfChildren(outParsedValue.getCurrentChildsFormatModelRef().getRole()));

						// if a mandatory child is still missing:
						// create new ParseError and try to back-track
						if (missingMandatoryField != null) {

							// try to back-track with the MissingMandatoryField resolution
							outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
							setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
									ParserMessages.MANDATORY_FIELD_IS_MISSING,
									missingMandatoryField.getRole().toString(), outParsedValue.getParsedFatherToChild());
							
							match = backtrack( outParsedValue );
							// if backtrack succeed and child is mandatory then
							// get the next child (not the child we just backtrack)
							// if can't backtrack for mandatory field return with match value
							if( match ) {
								// After a successful backtrack, a mandatory child's reference is
								// replaced by the one from initFormatModelChildRefAfterBacktrack.
								// If that is null, this loop ends and the next model child is
								// taken.
								if ( formatModelChildRef.isMandatory ) {
									formatModelChildRef = initFormatModelChildRefAfterBacktrack( outParsedValue );
                                    outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef( formatModelChildRef );
								}

								continue;
							} else {
								return match;
							}
						} else { // success
							outParsedValue.updateOnMatch();
							return true;
						}
					}
					
					
						// children have common separator model, check if it is needed here
						if (outParsedValue.getNumOfChildren() == 0) {
							if ( separatorModel.isPutSeparatorBeforeFirstChild() ) {
								// parse with separator for first time
								separatorMatch = separatorModel.parse(outParsedValue.getContentBuffer(),
											outParsedValue.getNextParsePosition());
								
								// if does not match, and is needed, then
								// we can try to regret from earlier matches and
								// BACKTRACK...
								if( !separatorMatch ) {
									outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
									setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
									ParserMessages.SEPARATOR_BEFORE_1ST_CHILD_WAS_NOT_FOUND, null, outParsedValue.getParsedFatherToChild());									
									match = backtrack( outParsedValue );
									
									return match;
								} else {
									// parse successfully, so advance the
									// next parse position accordingly
									outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
								}
							}
						}
						// if first time, we already parsed the separator
						
							// check that there is a separator before parsing next value (not the first time)
							if( outParsedValue.getNumOfChildren() > 0 ) {
								ActiveFormatModel lastChild = getChildModel( outParsedValue.getLastChild().getKey() );
								separatorMatch = separatorModel.parse(outParsedValue.getContentBuffer(),
									outParsedValue.getNextParsePosition());
                                (( ParsedValueImpl)outParsedValue.getLastChild()).separatorWasParsed = separatorMatch;
								// A missing separator is tolerated at this point. It only decides
								// whether the parse position skips the separator length.
								boolean separatorWasParsed = true;
								if (!separatorMatch) {
                                    separatorMatch = true;                                   
                                    separatorWasParsed = false;
                                }

								// if needed but was not found, backtrack and
								// and try to patch the missing SEPARATOR
								if( !separatorMatch ) {
									if (separatorExpected( outParsedValue, outParsedValue.getNumOfChildren( formatModelChildRef.getRole() ) ) ) {
										// regret and try to backtrack
										outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
										setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
	ParserMessages.SEPARATOR_WAS_NOT_FOUND, 
	outParsedValue.getLastChild().getKey().toString(), outParsedValue.getParsedFatherToChild());
										match = backtrack( outParsedValue );
		
										// if backtrack succeed then getNextChild (not
										// the child we just backtrack)
										// if can't backtrack for the missing separator
										// return with match value
										if( match ) {
											if ( formatModelChildRef.isMandatory ) {
												formatModelChildRef = initFormatModelChildRefAfterBacktrack( outParsedValue );
                                                outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef( formatModelChildRef );
                                            } 

											continue;
										} else {
											return match;
										}
									} else {
										outParsedValue.updateOnMatch();
										// if a match but excessive data exists, then enter backtrack mode and try to backtrack 
										// and eat excessive data
										if( outParsedValue.matchButExcessiveData() ) {	
											outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
											setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
													ParserMessages.EXCESSIVE_DATA, null, outParsedValue.getParsedFatherToChild());
											match = backtrack( outParsedValue );

											// if the backtrack succeeded, continue from that position
											// if can't backtrack for excessive data
											// return with match value
											if( match ) {		
												if ( formatModelChildRef.isMandatory ) {
													formatModelChildRef = initFormatModelChildRefAfterBacktrack( outParsedValue );
                                                    outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef( formatModelChildRef );
                                                }
	
												continue;
											} else {
												return match;
											}											
										}

										return true;
									}
								}
								

							// check if need to advance with currentParsePos
							if( lastChild.getFormatModelType() != PURE_SYNTAX ) {
								if( separatorWasParsed )
									outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
								else
									outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition());	
							}
						}
					

					// create the next child
					childParsedValue = (ParsedValue) outParsedValue.createChild(formatModelChildRef.getRole(), this);				
					if( childParsedValue != null ) {
						childParsedValue.setParsedFatherToChild( outParsedValue.getParsedFatherToChild() );
					}
					// The new-node count grows even when createChild returns null and the loop
					// breaks.
					outParsedValue.getParsedFatherToChild().setNumOfNewNodes( outParsedValue.getParsedFatherToChild().getNumOfNewNodes() + 1 );
					
					// validate that the child can be created
					if( childParsedValue == null ) {
						break;
					}

					// parse the new child
					match = formatModelChildRef.getFormatModel().parse(childParsedValue);

					// an empty value of an unbounded child whose model allows
					// zero length ends the occurrences of that child
					if (formatModelChildRef.getFormatModel().getMinLength() == 0 &&
						formatModelChildRef.getMaxOccurrences() == -1 &&
						childParsedValue.getContentLength() == 0) {
						outParsedValue.removeLastChild();
						
						// a ParsedValue was already added in the tree,
						// so remove it, stop and do a final check
						break;						
					}
					
					// process results
					if( match ) {
						// a non composite child without parsed children
						// is removed here instead of on unmatch
						if( formatModelChildRef.getFormatModel().getFormatModelStructureType() != LEAF &&
							childParsedValue.getNumOfChildren() <= 0 ) {
								outParsedValue.removeLastChild();
							
								break;
							}

						updateParsedValueOnMatch(outParsedValue);

						// match != true
					} else {
						// A failure beyond minOccurrences drops only the failed attempt, and the
						// earlier occurrences stand. With minOccurrences 1 and a count of 2
						// including the failed one, one occurrence is kept.
						if ((outParsedValue.getNumOfChildren(formatModelChildRef.getRole())) > formatModelChildRef
								.getMinOccurrences()) {
							outParsedValue.removeLastChild();
							break;
						} else {
							// An optional role that fails at or below its minimum loses all its
							// occurrences.
							if ( !formatModelChildRef.isMandatory ) {
								outParsedValue.removeChildren( formatModelChildRef.getRole() );
								
								break;
							} else {
								// mandatory child without enough occurrences
								outParsedValue.setBackTrackMode(ParsedValue.BACKTRACK_ON_PREV_CHILD, this);
								setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
										ParserMessages.NOT_ENOUGH_OCCURRENCES, formatModelChildRef.getRole()
												.toString(), outParsedValue.getParsedFatherToChild());
										
								// backtrack till can't find another opening
								match = backtrack( outParsedValue );
	
								// if backtrack succeeded, get the next child (not the child we just backtrack)
								// otherwise return with match value
								if( match ) {
									if ( formatModelChildRef.isMandatory ) {
										formatModelChildRef = initFormatModelChildRefAfterBacktrack( outParsedValue );
                                        outParsedValue.getParsedFatherToChild().setActiveFormatModelChildRef( formatModelChildRef );
                                    }

									continue;
								} else {
									return match;
								}

							}
						}
					}

				}
				
			}
			
			// check that the separators between the parsed children are where they belong
							
				if( !( isSeparatorInTheRightPlace( outParsedValue ) ) ) {
					setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
							ParserMessages.SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND, null, outParsedValue.getParsedFatherToChild());
										
					// backtrack till can't find another opening
					match = backtrack( outParsedValue );

					return match;		
				}
			
			// Applies only when place holder roles are registered on this model and the global
			// ignoreEmptyFieldPolicy is off.
			if( emptyFieldMustAppireIfUsedAsPlaceHolderRoles != null && 
			    !ActiveFormatModel.ignoreEmptyFieldPolicy ){

				boolean shouldNotBacktrack = checkChildrenForEFPWithPlaceHolder( outParsedValue );
				if( !shouldNotBacktrack ) {
					setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
							ParserMessages.EMPTY_FIELD_FOUND, null, outParsedValue.getParsedFatherToChild());
										
					// backtrack till can't find another opening
					match = backtrack( outParsedValue );

					return match;		
				}
			}
			
			// very last check check that there is a separator after LAST child
			// in case we expect to find one
			if( separatorModel.isPutSeparatorAfterLastChild() ) {
				separatorMatch = separatorModel.parse(outParsedValue.getContentBuffer(),
				outParsedValue.getNextParsePosition());		

				if( !separatorMatch ) {
					outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
					setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
							ParserMessages.SEPARATOR_AFTER_LAST_CHILD_WAS_NOT_FOUND, null, outParsedValue.getParsedFatherToChild());
										
					// backtrack till can't find another opening
					match = backtrack( outParsedValue );

					return match;
				} else {
					// parse successfully, so advance the
					// next parse position accordingly
					outParsedValue.setNextParsePosition(outParsedValue.getNextParsePosition() + getSeparatorModel().getSeparatingStrLength());
				}
			}
		
			// success!
			// check if a match but excessive data exists
			outParsedValue.updateOnMatch();
			// After a successful backtrack, parse runs again on the same value, so the children
			// are read again from the backtracked state.
			if( outParsedValue.matchButExcessiveData() ) {	
				// turn on backtrack mode and let children try to differ
				outParsedValue.setBackTrackMode(ParsedValue.INITIATE_BACKTRACK, this);
				setError(outParsedValue.getNextParsePosition(), outParsedValue.getRuntimeObjectImpl(),
						ParserMessages.EXCESSIVE_DATA, null, outParsedValue.getParsedFatherToChild());
				match = backtrack( outParsedValue );

				// parse again after a successful backtrack
				if( match ) {			
					match = parse( outParsedValue );
				}
				return match;					
			}

			return true;
		} catch( Throwable e) {
			throw e;
		}
	}
	
	/**
	 * Check that if the separator model exist and is need at its parsed place or not.
	 * @param outParsedValue - the parsed tree up to now (contain last children's parsed status)
	 * @return true if separator is OK where it is, false otherwise.
	 */
	private boolean isSeparatorInTheRightPlace( ParsedValue outParsedValue ) {
		// Without a separator model, or with a null or empty separator string, any placement is
		// accepted.
		if( getSeparatorModel() == null || "".equals( getSeparatorModel().getSeparatingStr() ) || getSeparatorModel().getSeparatingStr() == null )
			return true;

		boolean firstTime = true;			
		boolean lastChildIsPureSyntax = false;
		boolean lastSeparatorWasParsed = false;
		
		MwRole role;
		// Walks in model order. The flags carry across roles, so the gap between the last child of
		// one role and the first child of the next is checked too.
		for( Iterator i = getComponentsOrder().iterator(); i.hasNext(); ) {
			Component comp = ( Component )i.next();		 

			if( comp instanceof ActiveFormatModelChildRef ) {
				boolean currentChildIsPureSyntax = ( ( ActiveFormatModelChildRef )comp ).getFormatModel().getFormatModelType() == PURE_SYNTAX;			
				
				role = comp.getRole();
				
				for( MwIterator iter = outParsedValue.getComponents( role ); iter.hasNext();  ) {
					ParsedValueImpl child = (ParsedValueImpl) iter.next();			
										
					// If the Separator after this child was parsed and this child is of
					// Place Holder Syntax and there are more Values after it.
					if( child.separatorWasParsed && currentChildIsPureSyntax && 
						i.hasNext() && iter.hasNext()) { 
						return false;
					}					
					
					// If the last Separator was parsed and the current
					// child is of Place Holder Syntax
					// then there is an unexpected Separator
					if( lastSeparatorWasParsed && currentChildIsPureSyntax ) {
						return false;
					}
					
					//If the last Separator was not parsed and the current
					// next child is not of Pure Syntax, and the prior one is also
					// not Pure Syntax, then there is a missing Separator.
					if( !firstTime && !currentChildIsPureSyntax && !lastChildIsPureSyntax && !lastSeparatorWasParsed ) {
						return false;
					}					
					
                    lastSeparatorWasParsed = child.separatorWasParsed;
					
					lastChildIsPureSyntax = currentChildIsPureSyntax;
					
					firstTime = false;
				}
			}					
		}
				
		return true;
	}

	/*
	 *  Checks the components against the roles registered as Place Holder:
	 *  - once a Place Holder role has no child, no later non Place Holder child may appear
	 *  - the last component must not be a Place Holder child that is or contains an empty value
	 */
	private boolean checkChildrenForEFPWithPlaceHolder( ParsedValue outParsedValue ) {
		boolean childrenAllowed = true;
		MwRole role;
		for( Iterator i = getComponentsOrder().iterator(); i.hasNext(); ) {
			Component comp = ( Component )i.next();			

			// Pure syntax components are not checked here.
			if( ( comp instanceof ActiveFormatModelChildRef ) &&
				( ( ( ActiveFormatModelChildRef )comp ).getFormatModel().getFormatModelType() ) == PURE_SYNTAX )
				continue;
			
			role = comp.getRole();
			ParsedValue child = ( ParsedValue )outParsedValue.getComponent( role );
			
			if( child != null ) {
				child.setParsedFatherToChild( outParsedValue.getParsedFatherToChild() );
			}
			
			// Once a registered role has no child, any later child present in an unregistered role
			// fails the check.
			if( emptyFieldMustAppireIfUsedAsPlaceHolderRoles.contains(role)) {				 			
				if( child == null ) {
					childrenAllowed = false;					
				}
				
			} else {					
				if( !childrenAllowed && child != null ) {
					return false;
				}	
			}			
		}
		
		for( MwIterator allChildren = outParsedValue.getAllComponents(); allChildren.hasNext(); ) {
			ParsedValue child = ( ParsedValue )allChildren.next();
			MwRole childRole = child.getRole();
			if( emptyFieldMustAppireIfUsedAsPlaceHolderRoles.contains( childRole ) ) {					
				// Only the last component is checked for empty content.
				if ( containsEmptyChildren(child) && !allChildren.hasNext() ) {
					return false;
				}
			}							
		}
		
		// default.
		return true;
	}

	/**
	 * Recursive. True if the value or any descendant has content length 0.
	 */
	private boolean containsEmptyChildren(ParsedValue child) {
		if(child.getContentLength() == 0) return true;		
		
			for( MwIterator i = child.getAllComponents(); i.hasNext(); ) {
				if( containsEmptyChildren((ParsedValue)i.next())) return true;
			}
		
		return false;
	}

	/**
	 * Picks the child reference to continue with after a backtrack.
	 * @param outParsedValue - the parsed tree up to now
	 * @return the reference of the last parsed child, else the next child in the model, else null.
	 */
	private ActiveFormatModelChildRef initFormatModelChildRefAfterBacktrack( ParsedValue outParsedValue ) {
		ParsedValue tmpLastChild = ( ParsedValue )outParsedValue.getLastChild();
		ActiveFormatModelChildRef formatModelChildRef;
		// Prefers the last parsed child's reference so that its role is tried again. Otherwise it
		// takes the next model child. null stops the inner parse loop.
		if (tmpLastChild != null) {
			formatModelChildRef = outParsedValue.getChildsFormatModelRef(tmpLastChild.getRole());
		} else if (outParsedValue.hasNextChildInModel()) {
			formatModelChildRef = outParsedValue.getNextChildsFormatModelRef();
		} else {
            formatModelChildRef = null;
        }
		return formatModelChildRef;
	}	

	// writes the separator before a child unless a place holder child is involved
	// or it is the first child and no leading separator is wanted
	private void putSeparatorBeforeChildIfNeeded( StringBuffer buffer, int numberOfNodesSerialized,
			MwRole roleOfPrevChild, MwRole roleOfCurrentChild ) {
		// With a null separator string nothing is ever written.
		if (separatorModel != null && separatorModel.separatingStr != null) {
			if (roleOfPrevChild != null && (getChildModel(roleOfPrevChild).getFormatModelType() == PURE_SYNTAX
					|| getChildModel(roleOfCurrentChild).getFormatModelType() == PURE_SYNTAX)) {
				return;
			}

			// The count includes empty children that were serialized. An empty first field
			// therefore still makes the second field get a separator.
			if (numberOfNodesSerialized == 0 && !separatorModel.isPutSeparatorBeforeFirstChild) {
				return;
			}

			buffer.append(separatorModel.separatingStr);
		}
	}

	private void putSeparatorAfterLastChildIfNeeded( StringBuffer buffer, int numberOfNodesSerialized ) {
		if (separatorModel != null && separatorModel.separatingStr != null) {
			if (separatorModel.isPutSeparatorAfterLastChild) {
				buffer.append(separatorModel.separatingStr);
			}
		}
	}

	@Override
	public void resolve() {
		super.resolve();

		// precompute isConstant:
		// true iff there are children and all of them are constant;
		// constant children with emptyFieldMustAppear NO_POLICY are switched to ALWAYS_APPEAR
		_isConstant = true;

		ActiveFormatModelChildRefIterator i = getFormatModelChildRefs();
		ActiveFormatModelChildRef ref;
		ActiveFormatModel child;

		// A null or empty child iterator makes the model non-constant.
		if (i != null && i.hasNext()) {
			_isConstant = true;
			while (i.hasNext()) {
				ref = i.nextFormatModel();
				child = ref.getFormatModel();

				if (child.isConstant()) {
					// This changes the shared child reference. Constant children are then always
					// serialized, even with no runtime value.
					if (ref.emptyFieldMustAppear == ActiveFormatModelChildRef.NO_POLICY) {
						ref.emptyFieldMustAppear = ActiveFormatModelChildRef.ALWAYS_APPEAR;
					}
				} else {
					_isConstant = false;
				}
			}

		} else {
			_isConstant = false;
		}

	}
}
