/*
 * Converts an annotated XML Schema into a tree of active format models that can parse and
 * serialize tagged text. The schema is read with JDOM from a file or a string, and
 * getActiveFormatModel walks it from the root's first child element. An element with a complexType
 * becomes a concatenation, selection or collection model whose child refs are built recursively.
 * An element without one becomes a leaf whose handler, lengths, padding and empty-field policy
 * come from its annotation/appinfo/formatInfo element. Leaves with the place-holder policy are
 * held in the instance's placeHolderLeaves list until the top model is resolved, then pushEFPUp
 * registers their roles on ancestors.
 */
package com.caldalix.kmaster.formatting;

import com.caldalix.kmaster.formatting.engine.activemodel.ActiveModelId;
import com.caldalix.kmaster.formatting.engine.activemodel.data.ActiveLeafDataModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveCollectionFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveConcatenationFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModelChildRef;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveLeafFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveSelectionFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveSeparatorCtxModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveSeparatorModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;
import com.caldalix.kmaster.formatting.engine.activemodel.format.LeafFormatHandler;
import com.caldalix.kmaster.formatting.engine.handlers.BooleanFormatHandler;
import com.caldalix.kmaster.formatting.engine.handlers.DateFormatHandler;
import com.caldalix.kmaster.formatting.engine.handlers.NumberFormatHandler;
import com.caldalix.kmaster.formatting.engine.handlers.StringFormatHandler;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObjectImpl;
import com.caldalix.kmaster.formatting.utils.Repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class XSD2ActiveFormatModel {

	static  String msg = "<02>098597\u0085<03>sup/1234\u0085<14>098590\u0085<15>CHF\u0085<61>20080716\u0085<72G>NORTHWIND CLEARING SERVICES        \u0085<74A>20080716#1000000020,#000000003#100000040,#000000005#899999980,\u0085<75C>0,#000000000#0,#000000000#899999980,#0,\u0085<76N>120000#121500#121600#11#0,\u0085<77B>SIC         #00000000020,00-#00100000090,00-#00100000020,00-\u0085<77B>SECOM       #0000000000000,00#000000000000,00#000000000000,00\u0085<77B>EUREX       #000000000000,00#000000000000,00#000000000000,00\u0085<77B>SNB         #000000000000,00#000000000000,00#000000000000,00\u0085<77B>REPO (SIS)  #000000000000,00#000000000000,00#000000000000,00\u0085<77B>BANCOMAT    #000000000000,00#000000000000,00#000000000000,00\u0085<77B>TANCOMAT    #000000000000,00#000000000000,00#000000000000,00\u0085<77B>POINTOFSALES#000000000000,00#000000000000,00#000000000000,00\u0085<77B>CASH        #000000000000,00#000000000000,00#000000000000,00\u0085<77B>LS          #000000000000,00#000000000000,00#000000000000,00\u0085<77B>GIRO (TEST) #001000000000,00#000000000000,00#001000000000,00\u0085<77B>SIC         #000000000000,00#000000000000,00#000000000000,00\u0085<77B>SECOM       #000000000000,00#000000000000,00#000000000000,00\u0085<77B>EUREX       #000000000000,00#000000000000,00#000000000000,00\u0085<77B>SNB         #000000000000,00#000000000000,00#000000000000,00\u0085<77B>REPO (SIS)  #000000000000,00#000000000000,00#000000000000,00\u0085<77B>BANCOMAT    #000000000000,00#000000000000,00#000000000000,00\u0085<77B>TANCOMAT    #000000000000,00#000000000000,00#000000000000,00\u0085<77B>POINTOFSALES#000000000000,00#000000000000,00#000000000000,00\u0085<77B>CASH        #000000000000,00#000000000000,00#000000000000,00\u0085<77B>LS          #000000000000,00#000000000000,00#000000000000,00\u0085<77B>GIRO (TEST) #000000000000,00#000000000000,00#000000000000,00";

	static String inMsg = ":20:00043\r\n:23B:SPRI\r\n:32A:001118USD3,34\r\n:50A:/34x\r\nTESTUSVT\r\n:59:/34x\r\n4X35x\r\n:71A:OUR";
	
	/**
	 * Prints each child ref of a model depth first: a line with the role, then six numbered lines
	 * with its empty-field policy, empty field, mandatory flag, max and min occurrences and
	 * content flag, before recursing into the ref's entity model. The digit comes before the
	 * indent, so a ref one level down prints as "1" followed by three spaces, and each further
	 * level adds three more.
	 */
	@SuppressWarnings("unchecked")
	public static void printAFM(ActiveFormatModel activeFormatModel, String tabs){
		
		
		for (Iterator iterator = activeFormatModel.getComponentsOrder().iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (object instanceof ActiveFormatModelChildRef) {
				ActiveFormatModelChildRef afmChildRef = (ActiveFormatModelChildRef) object;
				System.out.println("@@@@@@@@@@@"+afmChildRef.getRole()+"@@@@@@@@");
				System.out.println(1+tabs+afmChildRef.emptyFieldMustAppear);
				System.out.println(2+tabs+afmChildRef.getEmptyField());
				System.out.println(3+tabs+afmChildRef.getMandatory());
				System.out.println(4+tabs+afmChildRef.getMaxOccurrences());
				System.out.println(5+tabs+afmChildRef.getMinOccurrences());
				System.out.println(6+tabs+afmChildRef.isContent);
				// The entity model is cast to ActiveFormatModel and walked the same way, so
				// nesting in the output follows nesting in the model.
				printAFM((ActiveFormatModel)afmChildRef.getEntityModel(),tabs+"   ");
			}
		}
		

	}

	/**
	 * args[0] names the schema file; running with no argument fails at once with
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		File file = new File(args[0]);
		ActiveFormatModel activeFormatModel = new XSD2ActiveFormatModel().xSD2ActiveFormatModel(file);
		
		char[] buffer = mt515.toCharArray();
		RuntimeObject runtimeObj = new RuntimeObjectImpl();
		// The Content spans the whole buffer, from offset 0 for buffer.length characters, so the
		// entire sample message is offered to the model.
		runtimeObj.setValue((new Content(buffer, 0, buffer.length)));
		// The calls run in this order on the same runtime object: structure parse, then leaf
		// content parse, then serialization into buff, which is printed.
		activeFormatModel.parse(runtimeObj);
		activeFormatModel.parseLeafContent(runtimeObj);
		StringBuffer buff = new StringBuffer();
		activeFormatModel.serialize(runtimeObj, buff, 0, false);
		System.out.println(buff);
		System.out.println("");
	}
	
		
	/**
	 * Sample message of colon-tagged fields joined by CRLF that main parses. As a static field it
	 * is set when the class is initialized, before main runs, so its place below main has no
	 * effect.
	 */
	private static String mt515 = ":16R:GENL\r\n:20C::SEME//01274\r\n:23G:CANC/CODU\r\n:98A::PREP//19991231\r\n:22F::TRTR//BASK\r\n"+
	":16R:LINK\r\n:13A::LINK//518\r\n:20C::PREV//x\r\n:16S:LINK\r\n:16S:GENL\r\n:16R:PAFILL\r\n:36B::PAFI//UNIT/1,34\r\n:90A::DEAL//DISC/1,34\r\n:22F::PRIC//NDIS\r\n"+
	":98C::TRAD//19991231232359\r\n:94B::TRAD//EXCH/30X\r\n:16S:PAFILL\r\n:16R:PAFILL\r\n:36B::PAFI//UNIT/1,34\r\n:90A::DEAL//DISC/1,34\r\n:22F::PRIC//NDIS\r\n:98C::TRAD//19991231232359\r\n"+
	":94B::TRAD//EXCH/30X\r\n:16S:PAFILL\r\n:16R:PAFILL\r\n:36B::PAFI//UNIT/1,34\r\n:90A::DEAL//DISC/1,34\r\n:22F::PRIC//NDIS\r\n:98C::TRAD//19991231232359\r\n:94B::TRAD//EXCH/30X\r\n"+
	":16S:PAFILL\r\n:16R:CONFDET\r\n:98C::TRAD//19991231232359\r\n:98C::SETT//19991231232359\r\n:90A::DEAL//DISC/1,34\r\n:90A::MADW//DISC/1,34\r\n:99A::DAAC//N123\r\n:94B::TRAD//EXCH/30X\r\n"+
	":19A::SETT//NUSD1,34\r\n:22H::BUSE//SWIT\r\n:22F::PRIC//AVER\r\n:22F::PROC//CLOP\r\n:22F::RPOR//EXCH\r\n:22F::RPOR//EXCH\r\n:22F::PRIR//0001\r\n:22F::SETG//GENS\r\n:22F::TTCO//BLKO\r\n"+
	":22F::TTCO//BLKO\r\n:22F::COST//CLDI\r\n:22H::PAYM//APMT\r\n:16R:CONFPRTY\r\n:95Q::INVE//x\r\n:95S::ALTE//ARNU/US/X\r\n:97A::SAFE//x\r\n:97A::CASH//x\r\n:98A::PROC//19991231\r\n"+
	":20C::PROC//16x\r\n:70E::DECL//35X\r\n(9 X 35x)\r\n:22F::TRCA//AGEN\r\n:16S:CONFPRTY\r\n:16R:CONFPRTY\r\n:95R::RQBR/DSS12345/35x\r\n:16S:CONFPRTY\r\n:36B::CONF//UNIT/1,34\r\n"+
	":35B:ISIN 123456ABCDEF\r\n(4 X 35x)\r\n:16R:FIA\r\n:94B::PLIS//OTCO\r\n:22F::MICO/A2C4E6G8/A001\r\n:22F::FORM/A2C4E6G8/BEAR\r\n:22F::PFRE/A2C4E6G8/ANNU\r\n:22F::PREF/A2C4E6G8/ORDN\r\n"+
	":22F::PAYS/A2C4E6G8/FULL\r\n:12A::CLAS/A2C4E6G8/A2C4\r\n:12B::OPST/A2C4E6G8/AMER\r\n:12B::OPTI/A2C4E6G8/CALL\r\n:11A::DENO//USD\r\n:98A::COUP//19991231\r\n:98A::EXPI//19991231\r\n"+
	":98A::FRNR//19991231\r\n:98A::MATU//19991231\r\n:98A::ISSU//19991231\r\n:98A::CALD//19991231\r\n:98A::CONV//19991231\r\n:98A::PUTT//19991231\r\n:98A::DDTE//19991231\r\n"+
	":92A::PRFC//N1,3456789012345\r\n:92A::CUFC//N1,3456789012345\r\n:92A::NWFC//N1,3456789012345\r\n:92A::INTR//N1,3456789012345\r\n:92A::NXRT//N1,3456789012345\r\n"+
	":13A::COUP//A2C\r\n:13A::POOL//A2C\r\n:13A::LOTS//A2C\r\n:13A::VERN//A2C\r\n:17B::CONV//Y\r\n:17B::FRNF//Y\r\n:17B::COVE//Y\r\n:17B::CALL//Y\r\n:17B::PUTT//Y\r\n"+
	":90A::MRKT//DISC/1,3456789012345\r\n:90A::EXER//DISC/1,3456789012345\r\n:36B::MINO//UNIT/1,3456789012345\r\n:36B::MIEX//UNIT/1,3456789012345\r\n:36B::MILT//UNIT/1,3456789012345\r\n"+
	":35B:ISIN US3456789012\r\n(4 X 35x)\r\n:70E::FIAN//x\r\n:16S:FIA\r\n:13B::CERT//30x\r\n:13B::CERT//30x\r\n:16S:CONFDET\r\n:16R:SETDET\r\n:22F::SETR//COLL\r\n:22F::STCO//FRCL\r\n"+
	":22F::STCO//FRCL\r\n:22F::LEOG/A123456B/A123\r\n:22F::SETS//NSET\r\n:22F::REST/A2C4E6G8/FIXE\r\n:16R:SETPRTY\r\n:95R::REAG/A2C4E6G8/34x\r\n:95S::ALTE//ARNU/US/30X\r\n"+
	":97A::SAFE//35x\r\n:98A::PROC//19991231\r\n:20C::PROC//x\r\n:70D::REGI//35x\r\n(5 X 35x)\r\n"+
	":70C::PACO//35x\r\n(3 X 35x)\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::BUYR/A2C4E6G8/34x\r\n:97B::SAFE//ABRD/35X\r\n:98C::PROC//19991231232359\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n"+
	":95R::RECU/A2C4E6G8/34x\r\n:97A::SAFE//35x\r\n:98A::PROC//19991231\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::REI1/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::REI2/A2C4E6G8/34x\r\n"+
	":16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::DEAG/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::SELL/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::DECU/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n"+
	":16R:SETPRTY\r\n:95R::DEI1/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95R::DEI2/A2C4E6G8/34x\r\n:16S:SETPRTY\r\n:16R:SETPRTY\r\n:95P::PSET//TESTDEVT\r\n:16S:SETPRTY\r\n"+
	":16R:CSHPRTY\r\n:95R::ACCW/A2C4E6G8/34x\r\n:95S::ALTE//ARNU/US/30X\r\n:97A::CASH//35x\r\n:97A::CHAR//35x\r\n:97A::COMM//35x\r\n:97A::TAXE//35x\r\n:70C::PACO//35x\r\n:16S:CSHPRTY\r\n"+
	":16R:CSHPRTY\r\n:95R::BENM/A2C4E6G8/34x\r\n:97A::CASH//35x\r\n:97A::CHAR//35x\r\n:97A::COMM//35x\r\n:97A::TAXE//35x\r\n:16S:CSHPRTY\r\n:16R:CSHPRTY\r\n:95R::PAYE/A2C4E6G8/34x\r\n"+
	":97A::CASH//35x\r\n:97A::CHAR//35x\r\n:97A::COMM//35x\r\n:97A::TAXE//35x\r\n:16S:CSHPRTY\r\n:16R:AMT\r\n:19A::ACRU//NUSD1,34\r\n:19A::RESU//NUSD1,34\r\n:98A::VALU//19991231\r\n:92B::EXCH//USD/EUR/1,34\r\n"+
	":16S:AMT\r\n:16S:SETDET\r\n:16R:OTHRPRTY\r\n:95R::INPA/A2C4E6G8/34x\r\n:97A::SAFE//35x\r\n:97A::CASH//35x\r\n:70C::PACO//35x\r\n(3 X 35x)\r\n:20C::PROC//x\r\n"+
	":16S:OTHRPRTY\r\n:16R:OTHRPRTY\r\n:95R::MEOR/A2C4E6G8/34x\r\n:97B::SAFE//ABRD/35X\r\n:97A::CASH//35x\r\n:16S:OTHRPRTY\r\n:16R:OTHRPRTY\r\n:95R::MERE/A2C4E6G8/34x\r\n:97A::SAFE//35x\r\n"+
	":97A::CASH//35x\r\n:16S:OTHRPRTY\r\n:16R:OTHRPRTY\r\n:95R::TRRE/A2C4E6G8/34x\r\n:16S:OTHRPRTY\r\n:16R:REPO\r\n:98C::TERM//20030731232359\r\n:22F::RERT/A2C4E6G8/FIXE\r\n:22F::MICO/A2C4E6G8/A001\r\n"+
	":20C::SECO//x\r\n:92C::VASU/A2C4E6G8/x\r\n:92A::REPO//N1,3456789012345\r\n:92F::RSPR//USD1,3456789012345\r\n:99B::CADE//123\r\n:19A::FORF//NUSD1,34\r\n:19A::REPA//NUSD1,34\r\n:19A::REPP//NUSD1,34\r\n"+
	":70C::REPO//x\r\n:16S:REPO";
	
	/**
	 * Converts every file under a fixed directory path by delegating to loadAll(File).
	 */
	public static void loadAll() {
		File xsdRepository = new File("C:\\Documents and Settings\\devuser\\Desktop\\xsd_repository\\xsd_repository");
		loadAll(xsdRepository);
		
	}
	
	/**
	 * Walks the tree depth first: a directory recurses into each entry from listFiles, and any
	 * other file is printed and converted by a fresh converter, whose result is discarded. Because
	 * each file gets its own instance, no place-holder leaves carry over between files. A file
	 * that fails to load or convert throws a RuntimeException that ends the whole walk.
	 */
	public static void loadAll(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				loadAll(children[i]);
			}			
		}else{
			System.out.println("file="+file);
			new XSD2ActiveFormatModel().xSD2ActiveFormatModel(file);
		}
	}
		
	
	/**
	 * Schema elements such as complexType, annotation and appinfo are looked up in this namespace,
	 * so the schema must declare them in the XML Schema namespace for the lookups to find them.
	 */
	public static final Namespace xsdNamespace = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");

	// Place holder leaves wait here until the whole tree is built
	private ArrayList placeHolderLeaves = new ArrayList();
		
	/**
	 * Parses the file and builds the model from the root's first child element, whatever its name;
	 * the root must have at least one child. When that element has a complexType, the returned top
	 * model has no name and pushEFPUp has already run for its place-holder leaves.
	 */
	@SuppressWarnings("unchecked")
	public ActiveFormatModel xSD2ActiveFormatModel(File xsd){
		Element model = this.initModelElement(xsd);
		Element startElement = (Element) model.getChildren().get(0);
		ActiveFormatModel activeFormatModel = getActiveFormatModel(null, startElement);
		return activeFormatModel;
	}
	
	/**
	 * Same as the File overload, but parses schema text from a string; a parse error is reported
	 * with the whole text in the message.
	 */
	@SuppressWarnings("unchecked")
	public ActiveFormatModel xSD2ActiveFormatModel(String xsd){
		Element model = this.initModelElement(xsd);
		Element startElement = (Element) model.getChildren().get(0);
		ActiveFormatModel activeFormatModel = getActiveFormatModel(null, startElement);
		return activeFormatModel;
	}

	/**
	 * Builds the model for one element and attaches it to parRef; parRef is null only for the top
	 * call. An element with no complexType becomes a leaf hung on parRef and the method returns
	 * null, so callers reach child models through their refs rather than through the return value.
	 */
	@SuppressWarnings("unchecked")
	private ActiveFormatModel getActiveFormatModel(ActiveFormatModelChildRef parRef, Element element) {
		Element complex = element.getChild("complexType",xsdNamespace);
		
		if (complex == null) {
			// The leaf sees the element through WrappedElement, so its attribute values and
			// formatInfo attributes are read through Repository.escSeqToAscii.
			this.createLeaf(parRef, new WrappedElement(element));
			return null;
		}		
		
		// Only the first child of complexType decides the structure: sequence gives a
		// concatenation, choice a selection, all a collection.
		Element sequenceElement = (Element) complex.getChildren().get(0);
		ActiveFormatModel afm = null;
		if ("sequence".equals(sequenceElement.getName())) {
			afm =  new ActiveConcatenationFormatModel();
			afm.setFormatModelStructureType(ActiveFormatModel.CONCATENATION);
		}else if ("choice".equals(sequenceElement.getName())) {
			afm =  new ActiveSelectionFormatModel();
			afm.setFormatModelStructureType(ActiveFormatModel.SELECTION);
		}else if ("all".equals(sequenceElement.getName())) {
			afm =  new ActiveCollectionFormatModel();
			afm.setFormatModelStructureType(ActiveFormatModel.COLLECTION);
		}
		// Every composite model gets IMPLIED_DM, which pushEFPUp counts as not pure syntax when
		// such a model appears as a sibling.
		afm.setFormatModelType(ActiveFormatModel.IMPLIED_DM);
		
		
		// Composite models take the length range 1 to -1; -1 is also the value handleLength gives
		// a leaf with no Max_Length.
		afm.minLength =1;
		afm.maxLength =-1;		
		// Every model, composite or leaf, gets the id ActiveModelId(0).
		afm.setId(new ActiveModelId(0));
		if(parRef != null) {
			parRef.setEntityModel(afm);
			// The model's name is its role in the parent, taken from the element's name attribute;
			// the top model gets none.
			afm.setName(parRef.getRole().toString());
		}	
		
		// The mandatory flag comes from this element's formatInfo annotation; for the top model
		// there is no ref to store it on, so it is dropped.
		boolean isMandatory = handleComplexAnnotationAndReturnIsMandatory(afm, new WrappedElement(  element));
		if (parRef != null) {
			parRef.isMandatory = isMandatory;
		}
		
		
		
		// Children are handled in schema order; each ref is added to this model before its own
		// subtree is built, and the recursive call puts the child model on the ref.
		for (Iterator iterator = sequenceElement.getChildren().iterator(); iterator.hasNext();) {
			Element child = (Element) iterator.next();
			ActiveFormatModelChildRef activeFormatModelChildRef = new ActiveFormatModelChildRef();
			// Role, maxOccurs and minOccurs are read from the raw child, not through
			// WrappedElement, so they are not passed through escSeqToAscii.
			activeFormatModelChildRef.setRole(child.getAttributeValue("name"));
			afm.addRef(activeFormatModelChildRef);
			
			// maxOccurs="unbounded" gives -1 and a number such as "3" gives 3; an absent attribute
			// leaves the ref's default, and any other text throws NumberFormatException.
			if (child.getAttributeValue("maxOccurs") != null) {
				if ("unbounded".equals(child.getAttributeValue("maxOccurs"))) {
					activeFormatModelChildRef.maxOccurrences = -1;
				}else{
					activeFormatModelChildRef.maxOccurrences = Integer.parseInt(child.getAttributeValue("maxOccurs"));
				}					
			}
			// minOccurs is parsed the same way, with no unbounded case.
			if (child.getAttributeValue("minOccurs") != null) {
				activeFormatModelChildRef.minOccurrences = Integer.parseInt(child.getAttributeValue("minOccurs"));
			}
			
			getActiveFormatModel(activeFormatModelChildRef, child);
		}
		// the children are resolved already, since each is built before this returns
		afm.resolve();
		// the top model is done last, so every sibling of a place holder is counted now
		if (parRef == null) {
			// Each held leaf is walked up with pushEFPUp, then the list is cleared so that another
			// conversion with this instance starts empty.
			for (Iterator iterator = placeHolderLeaves.iterator(); iterator.hasNext();) {
				pushEFPUp((ActiveFormatModel) iterator.next());
			}
			placeHolderLeaves.clear();
		}
		return afm;

	}

	/**
	 * Gives afm a new separator model and reads the element's formatInfo annotation. With no
	 * annotation, or an annotation without a separator child, the separator string is empty and
	 * both contexts are defaults. The result is true only when the mandatory attribute is exactly
	 * "true".
	 */
	private boolean handleComplexAnnotationAndReturnIsMandatory(ActiveFormatModel afm, Element element) {
		
		boolean result = false;		
		afm.separatorModel =new ActiveSeparatorModel();
		if (element.getChild("annotation", xsdNamespace) == null) {			
			afm.separatorModel.separatingStr="";
			afm.separatorModel.rightSeparatorModelCtx=new ActiveSeparatorCtxModel();
			afm.separatorModel.leftSeparatorModelCtx=new ActiveSeparatorCtxModel();
			return result;
		}
		
		
		// Once an annotation exists, appinfo and formatInfo must also exist, or the chained
		// getChild calls fail with NullPointerException; formatInfo is looked up with no
		// namespace.
		Element formatInfo = element.getChild("annotation", xsdNamespace).getChild("appinfo", xsdNamespace).getChild("formatInfo");		
		
		if("true".equals(formatInfo.getAttributeValue("mandatory"))){
			result = true;
		}	
		
		if (formatInfo.getChild("separator") != null) {			
			this.handleSeparator(afm.separatorModel,formatInfo.getChild("separator"));
		}else{
			afm.separatorModel.separatingStr="";
			afm.separatorModel.rightSeparatorModelCtx=new ActiveSeparatorCtxModel();
			afm.separatorModel.leftSeparatorModelCtx=new ActiveSeparatorCtxModel();
		}
		return result;

	}

	/**
	 * Copies the separator element's attributes into separatorModel. An absent Separator gives an
	 * empty string, while an absent Also_After_Last_Child or Also_Before_First_Child leaves that
	 * flag as it was. Boolean.parseBoolean yields true only for "true" in any case, so "yes" gives
	 * false.
	 */
	private void  handleSeparator(ActiveSeparatorModel separatorModel, Element separator){
		String separatingStrAttr = separator.getAttributeValue("Separator");	
		String alsoAfterLastChild = separator.getAttributeValue("Also_After_Last_Child");	
		String alsoBeforeFirstChild = separator.getAttributeValue("Also_Before_First_Child");

		if (separatingStrAttr != null) {
			separatorModel.separatingStr = separatingStrAttr;
		}else{
			separatorModel.separatingStr ="";
		}

		if (alsoAfterLastChild != null) {
			separatorModel.isPutSeparatorAfterLastChild = Boolean.parseBoolean(alsoAfterLastChild);
		}
			
		if (alsoBeforeFirstChild != null) {
			separatorModel.isPutSeparatorBeforeFirstChild = Boolean.parseBoolean(alsoBeforeFirstChild);
		}
		
		// Each side gets its own context, built from the right_context or left_context child; a
		// missing child gives a default context rather than null.
		separatorModel.rightSeparatorModelCtx=getSeparatorCtx(separator.getChild("right_context"));
		
		separatorModel.leftSeparatorModelCtx=getSeparatorCtx(separator.getChild("left_context"));
		
	}	
	
	/**
	 * Builds a fresh context each call; a null element returns it with defaults, and each
	 * attribute overwrites its default only when present.
	 */
	private ActiveSeparatorCtxModel getSeparatorCtx(Element ctxElement) {
	
		ActiveSeparatorCtxModel ctxModel = new ActiveSeparatorCtxModel();
		if (ctxElement != null) {
			
			String charGroup = ctxElement.getAttributeValue("Character_Group");
			String stringConstraint = ctxElement.getAttributeValue("String_Constraint");
			String isNegativeConstraint = ctxElement.getAttributeValue("Is_Negative_Constraint");
			if (charGroup != null) {
				ctxModel.characterGroup = charGroup;
			}
			if (stringConstraint != null) {
				ctxModel.stringConstraint = stringConstraint;
			}
			if (isNegativeConstraint != null) {
				ctxModel.isNegativeConstraint = Boolean.parseBoolean(isNegativeConstraint);
			}			
		}
		return ctxModel;
	}
		

	/**
	 * Builds the leaf model for an element without complexType and attaches it to the ref. The
	 * handler follows the type attribute, compared as exact text, so only the prefix xs: is known
	 * and a type such as xsd:string throws "unknown type". The Format_Descriptor, possibly null,
	 * is passed to the handler.
	 */
	private void createLeaf(ActiveFormatModelChildRef activeFormatModelChildRef, Element child) {
		ActiveLeafDataModel leafDataModel = new ActiveLeafDataModel();		
		LeafFormatHandler leafFormatHandler = null;
		Element formatInfo = this.getFormatInfo(child);
		String  formatDescriptor = formatInfo.getAttributeValue("Format_Descriptor");

		if ("xs:string".equals(child.getAttributeValue("type"))) {
			leafFormatHandler = new StringFormatHandler(formatDescriptor);
			leafDataModel.setValueClass("java.lang.String");
		}else if("xs:date".equals(child.getAttributeValue("type"))){
			leafFormatHandler =  new DateFormatHandler(formatDescriptor);
			leafDataModel.setValueClass("java.util.Date");
		}else if("xs:decimal".equals(child.getAttributeValue("type"))){
			leafFormatHandler =  new NumberFormatHandler(formatDescriptor);
			leafDataModel.setValueClass("java.lang.Number");
		}else if("xs:boolean".equals(child.getAttributeValue("type"))){
			leafFormatHandler = new BooleanFormatHandler(formatDescriptor);
			leafDataModel.setValueClass("java.lang.Boolean");
		}else{
			throw new RuntimeException("unknown type: "+child
					.getAttributeValue("type"));
		}

		ActiveLeafFormatModel leafFormat = new  ActiveLeafFormatModel(leafFormatHandler);
		leafFormat.setFormatModelStructureType(ActiveFormatModel.LEAF);		
		// Lengths and attributes are set before the leaf is put on the ref; handleAllAttributes
		// also stores the empty-field policy on the ref and throws for unknown policy text.
		this.handleLength(leafFormat, formatInfo);	
		this.handleAllAttributes(activeFormatModelChildRef, leafFormat, formatInfo);		
		leafFormat.setId(new ActiveModelId(0));				
		activeFormatModelChildRef.setEntityModel(leafFormat);
		leafFormat.setName(activeFormatModelChildRef.getRole().toString());				
		activeFormatModelChildRef.validValue = formatInfo.getAttributeValue("Valid_Values");	
		activeFormatModelChildRef.isMandatory = "true".equals(formatInfo.getAttributeValue("mandatory"));
		
		// The same policy text sets APPEAR_IF_USED_AS_PLACE_HOLDER on the ref in
		// setEmptyFieldPolicy; here the leaf is also held for the upward walk in pushEFPUp.
		if ("Empty Field Must Appear If Used As Place Holder".equals(formatInfo.getAttributeValue("Empty_Field_Policy"))) {
			// The upward walk reads the parents' children and their types, so it runs once the
			// whole tree is built.
			placeHolderLeaves.add(leafFormat);
		}
		
		
	}	
	
	
	/**
	 * Copies formatInfo attributes onto the leaf and its ref; Character_Group, Invalid_Sequence
	 * and Constant_Value are copied as they are, null when absent.
	 */
	private void handleAllAttributes(ActiveFormatModelChildRef activeFormatModelChildRef, ActiveLeafFormatModel leafFormat, Element formatInfo){
		
		leafFormat.characterGroup = formatInfo.getAttributeValue("Character_Group");
		leafFormat.invalidSequence= formatInfo.getAttributeValue("Invalid_Sequence");
		leafFormat.constantValue = formatInfo.getAttributeValue("Constant_Value");
		
		// An absent or unlisted Content_Type leaves formatModelType unchanged; PURE_SYNTAX is the
		// value pushEFPUp tests for.
		String formatType = formatInfo.getAttributeValue("Content_Type");		
		if ("Has Data Model".equals(formatType)) {
			leafFormat.formatModelType =  ActiveFormatModel.DM;
		}else if("No Data Model".equals(formatType)){
			leafFormat.formatModelType =  ActiveFormatModel.NO_DM;
		}else if("Pure Syntax".equals(formatType)){
			leafFormat.formatModelType =  ActiveFormatModel.PURE_SYNTAX;
		}else if("Syntax with Data Model".equals(formatType)){
			leafFormat.formatModelType =  ActiveFormatModel.SYNTAX_DM;
		}
		
		// Only the first character of a padding attribute is kept: Left_Padding="0" gives '0', and
		// "0x" also gives '0'; an empty attribute throws StringIndexOutOfBoundsException.
		leafFormat.leftPadding = formatInfo.getAttributeValue("Left_Padding") != null ? new Character(formatInfo.getAttributeValue("Left_Padding").charAt(0)) : null;
		leafFormat.rightPadding = formatInfo.getAttributeValue("Right_Padding") != null ? new Character(formatInfo.getAttributeValue("Right_Padding").charAt(0)) : null;
		
		// Later checks overwrite earlier ones: left only gives LEFT, right only RIGHT, both
		// LEFT_AND_RIGHT; with neither, the padding type stays unchanged.
		if (leafFormat.leftPadding != null) {
			leafFormat.formatModelPaddingType = ActiveFormatModel.LEFT;
		}
		if (leafFormat.rightPadding != null) {
			leafFormat.formatModelPaddingType = ActiveFormatModel.RIGHT;
		}		
		if (leafFormat.rightPadding != null &&  leafFormat.leftPadding != null) {
			leafFormat.formatModelPaddingType = ActiveFormatModel.LEFT_AND_RIGHT;
		}
		
		this.setEmptyFieldPolicy(activeFormatModelChildRef, leafFormat, formatInfo.getAttributeValue("Empty_Field_Policy"));
		
		// Only "Empty Field Must Not Appear" makes the leaf's flag false; no policy, or any other
		// accepted policy, gives true.
		if("Empty Field Must Not Appear".equals(formatInfo.getAttributeValue("Empty_Field_Policy"))){				
			leafFormat.isEmptyFieldMustAppear = false;
		}else{
			leafFormat.isEmptyFieldMustAppear = true;
		}		
	}
	
	/**
	 * Maps the policy text to the child ref's policy codes; an absent policy gives NO_POLICY.
	 */
	private void setEmptyFieldPolicy(ActiveFormatModelChildRef activeFormatModelChildRef, ActiveLeafFormatModel leafFormat, String policy){
		if (policy == null) {
			activeFormatModelChildRef.emptyFieldMustAppear = ActiveFormatModelChildRef.NO_POLICY;
		}else if("Empty Field Must Always Appear".equals(policy)){
			activeFormatModelChildRef.emptyFieldMustAppear = ActiveFormatModelChildRef.ALWAYS_APPEAR;
		}else if("Empty Field Must Not Appear".equals(policy)){
			activeFormatModelChildRef.emptyFieldMustAppear = ActiveFormatModelChildRef.MUST_NOT_APPEAR;
		}else if("Empty Field Must Appear If Used As Place Holder".equals(policy)){
			activeFormatModelChildRef.emptyFieldMustAppear = ActiveFormatModelChildRef.APPEAR_IF_USED_AS_PLACE_HOLDER;
		}else{
			// Any other text, including a different case or spacing, throws and stops the whole
			// conversion.
			throw new RuntimeException("no EmptyFieldPolicy of type - "+policy);
		}
	}

	/**
	 * Max_Length="35" gives 35 and an absent Max_Length gives -1. Min_Length is required, so an
	 * absent one throws, and non-numeric text in either attribute throws NumberFormatException.
	 */
	private void handleLength(ActiveLeafFormatModel leafFormat, Element formatInfo) {
		Integer maxLength = null;
		if(formatInfo.getAttributeValue("Max_Length") != null) maxLength = new Integer(formatInfo.getAttributeValue("Max_Length"));
		if (maxLength != null) {
			leafFormat.maxLength = maxLength;
		}else{
			leafFormat.maxLength = -1;
		}
		
		Integer minLength = null;
		if(formatInfo.getAttributeValue("Min_Length") != null) minLength = new Integer(formatInfo.getAttributeValue("Min_Length"));
		if (minLength != null) {
			leafFormat.minLength = minLength;
		}else{
			throw new RuntimeException("Must get MinLength to FormatModel. Can't get 'null' instead!");
		}
	}

	/**
	 * Follows annotation and appinfo in the schema namespace, then formatInfo in no namespace; a
	 * missing annotation or appinfo throws NullPointerException. On a WrappedElement each step
	 * returns a wrapped element.
	 */
	private Element getFormatInfo(Element child) {
		Element formatInfo = child.getChild("annotation", xsdNamespace).getChild("appinfo", xsdNamespace).getChild("formatInfo");
		return formatInfo;
	}

	/**
	 * Parses the schema file into a JDOM document and returns its root element. The stream is
	 * closed by try-with-resources, and any I/O or parse failure is rethrown as a RuntimeException
	 * naming the path.
	 */
	private Element initModelElement(File path) {
		SAXBuilder builder = new SAXBuilder();
		// Keep the parser from resolving external entities and DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = null;
		try (FileInputStream in = new FileInputStream(path)) {
			doc = builder.build(in);
		} catch (Exception e) {
			throw new RuntimeException("Couldn't load file=" + path.getPath(), e);
		}
		return doc.getRootElement();
	}	
	
	/**
	 * Same as the File overload, reading from the given text with the parser features set the same
	 * way.
	 */
	private Element initModelElement(String xsd) {
		SAXBuilder builder = new SAXBuilder();
		// Keep the parser from resolving external entities and DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = null;
		try {			
			doc = builder.build(new StringReader(xsd));
		} catch (Exception e) {
			throw new RuntimeException("Couldn't load xsd=" + xsd, e);
		}
		return doc.getRootElement();
	}	

	// View of an element whose children are wrapped too and whose attribute values are unescaped
	private class WrappedElement extends Element {
		/**
		 * The element that every overridden call goes to. Only the two getChild forms and
		 * getAttributeValue(String) are overridden; any other Element method, such as getChildren
		 * or getName, runs on the wrapper's own state, not the wrapped element's.
		 */
		private Element element = null;
		public WrappedElement(Element element) {
			this.element = element;
		}
		
		
		@Override
		public Element getChild(String name, Namespace ns) {
			Element e= this.element.getChild(name, ns);
			if (e != null) {
				return new WrappedElement(e);
			}
			return null;
		}
		
		@Override
		public Element getChild(String name) {
			Element e=  this.element.getChild(name);
			if (e != null) {
				return new WrappedElement(e);
			}
			return null;
		}
		
		
		@Override
		public String getAttributeValue(String name) {
			// Every attribute read through the wrapper is returned as converted by
			// Repository.escSeqToAscii, so separators, padding and constants arrive converted.
			return Repository.escSeqToAscii(this.element.getAttributeValue(name));
		}
		
	}

	// Registers the role on the nearest ancestor that has a child which is not pure syntax
	@SuppressWarnings("unchecked")
	private static void pushEFPUp(ActiveFormatModel leafFormat) {
		
		// Counts the parent's children whose format model type is not PURE_SYNTAX, this model
		// included. Example: children typed PURE_SYNTAX, PURE_SYNTAX and DM give 1, so the role is
		// stored on this parent; two PURE_SYNTAX children give 0, and the walk moves one level up.
		int countNoPureSyntax = 0;
		// The ref that points at this model; its role is what gets stored in an ancestor.
		ActiveFormatModelChildRef parentChildRef = leafFormat.parentChildRef;
		// The top model has no parent ref: no ancestor has a child that is not pure syntax.
		if (parentChildRef == null) {
			return;
		}
		// The model that holds that ref, that is, this model's parent.
		ActiveFormatModel parentFormat = parentChildRef.parentActiveFormatModel; 
				
		for (Iterator iterator = parentFormat.getComponentsOrder().iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (object instanceof ActiveFormatModelChildRef) {
				ActiveFormatModelChildRef activechildRef = (ActiveFormatModelChildRef) object;
				// A composite sibling's type is IMPLIED_DM, set in getActiveFormatModel, so it
				// counts here; a leaf counts unless its Content_Type was "Pure Syntax".
				ActiveFormatModel brother = activechildRef.getFormatModel();
				if (ActiveFormatModel.PURE_SYNTAX != brother.getFormatModelType()) { 
					countNoPureSyntax++;
				}
			}			
		}
		
		// Example: leaf L sits in group G whose children are all pure syntax, and G sits in top
		// model T beside a DM leaf. The first call counts 0 in G and recurses, and the second
		// counts 1 in T and adds G's role to T's set. Because the set is a HashSet, a role added
		// twice is kept once.
		if (countNoPureSyntax >= 1) {
			if (parentFormat.emptyFieldMustAppireIfUsedAsPlaceHolderRoles == null) {
				parentFormat.emptyFieldMustAppireIfUsedAsPlaceHolderRoles = new HashSet<>();
			}
			parentFormat.emptyFieldMustAppireIfUsedAsPlaceHolderRoles.add(parentChildRef.getRole());
			
			System.out.println("-------");
			
			return;
		}
		// With no such sibling, the name is printed and the walk repeats one level up, with the
		// parent as the model.
		System.out.println(leafFormat.getName());
		pushEFPUp(parentFormat);
		
	}
	
}
