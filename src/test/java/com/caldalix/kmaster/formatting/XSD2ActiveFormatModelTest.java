/*
 * Checks the XSD2ActiveFormatModel tools that build an ActiveFormatModel from a schema file, a
 * folder of schemas or schema text, and that print it. Several tests swap System.out for an
 * in-memory buffer with capture() and read what was printed; restore() puts the saved stream back
 * after each test. JUnit makes a new instance per test, so each test starts with an empty buffer.
 * Other tests drive the built model directly, counting its models, checking where place-holder
 * roles are recorded, and printing leaf content to a temporary file.
 */
package com.caldalix.kmaster.formatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveCompositeFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;

/**
 * The model tools of XSD2ActiveFormatModel and ActiveModel.
 */
public class XSD2ActiveFormatModelTest {

	/**
	 * Model file shared by several tests; the printing tests show its leaves Name, Amount, Date
	 * and Active.
	 */
	static final File RECORD = new File("src/test/resources/models/record.xsd");

	/**
	 * Saved when the instance is created, before any capture, so restore() can always hand back
	 * the real console.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * Autoflush is on, so every println lands in the buffer before the test reads it.
	 */
	void capture() {
		System.setOut(new PrintStream(printed, true));
	}

	/**
	 * Without this reset, output of later tests would keep going into this instance's buffer.
	 */
	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void mainPrintsTheMT515MessageBack() throws Exception {
		// mt515 is a private static field, so it needs setAccessible and is read with get(null).
		java.lang.reflect.Field mt515 = XSD2ActiveFormatModel.class.getDeclaredField("mt515");
		mt515.setAccessible(true);
		capture();
		XSD2ActiveFormatModel.main(new String[] {"src/main/resources/MT515.FormatModel.xsd"});
		// The expected text ends in two platform line separators, so the check holds on any
		// operating system.
		String n = System.lineSeparator();
		assertEquals(mt515.get(null) + n + n, printed.toString());
	}

	@Test
	public void loadAllBuildsEveryModelInAFolder() {
		capture();
		XSD2ActiveFormatModel.loadAll(new File("src/test/resources/models"));
		assertTrue(printed.toString().contains("record.xsd"));
		assertTrue(printed.toString().contains("swift.xsd"));
	}

	@Test
	public void printAFMWritesEachChildRef() {
		// The model is built before capture(), so anything the builder prints stays out of the
		// buffer and startsWith can check the very first line.
		ActiveFormatModel model = new XSD2ActiveFormatModel().xSD2ActiveFormatModel(RECORD);
		capture();
		XSD2ActiveFormatModel.printAFM(model, "");
		String out = printed.toString();
		assertTrue(out.startsWith("@@@@@@@@@@@Name@@@@@@@@" + System.lineSeparator() + "10"));
		assertTrue(out.contains("@@@@@@@@@@@Active@@@@@@@@"));
	}

	/**
	 * Builds an xs:string element whose appinfo formatInfo always has Min_Length="1" and adds the
	 * given attributes, which may be empty.
	 */
	static String leaf(String name, String format) {
		return "<xs:element name=\"" + name + "\" type=\"xs:string\"><xs:annotation><xs:appinfo><formatInfo Min_Length=\"1\" "
				+ format + "/></xs:appinfo></xs:annotation></xs:element>";
	}

	static String sequence(String name, String children) {
		return "<xs:element name=\"" + name + "\"><xs:complexType><xs:sequence>" + children + "</xs:sequence></xs:complexType></xs:element>";
	}

	/**
	 * A pure-syntax constant leaf "#" that carries the place-holder empty-field policy.
	 */
	static final String PLACE_HOLDER = leaf("P", "Constant_Value=\"#\" Content_Type=\"Pure Syntax\" "
			+ "Empty_Field_Policy=\"Empty Field Must Appear If Used As Place Holder\"");

	/**
	 * Capturing here only keeps the builder's console output off the screen; the buffer is not
	 * checked afterwards.
	 */
	ActiveFormatModel build(String top) {
		capture();
		return new XSD2ActiveFormatModel().xSD2ActiveFormatModel("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">" + top + "</xs:schema>");
	}

	@Test
	public void placeHolderRoleGoesToTheParentWithADataChild() {
		// P sits in group G next to the data leaf V, so G records role P and Root's list stays
		// null.
		ActiveFormatModel model = build(sequence("Root", leaf("A", "") + sequence("G", PLACE_HOLDER + leaf("V", ""))));
		assertNull(model.emptyFieldMustAppireIfUsedAsPlaceHolderRoles);
		assertTrue(model.getChildModel(MwRoleImpl.getRole("G")).emptyFieldMustAppireIfUsedAsPlaceHolderRoles.contains(MwRoleImpl.getRole("P")));

		// Here Root's only other child is the pure-syntax constant Q, with no data leaf, so no
		// list is made.
		model = build(sequence("Root", PLACE_HOLDER + leaf("Q", "Constant_Value=\"!\" Content_Type=\"Pure Syntax\"")));
		assertNull(model.emptyFieldMustAppireIfUsedAsPlaceHolderRoles);
	}

	@Test
	public void loadAllCountsTheModelAndItsChildren() {
		// Five matches the root model plus its four leaves.
		assertEquals(5, new XSD2ActiveFormatModel().xSD2ActiveFormatModel(RECORD).loadAll());
	}

	/**
	 * The print methods write to a FileOutputStream, so output goes to a temporary file that is
	 * read back with the default charset.
	 */
	static String printToFile(Consumer<FileOutputStream> print) throws Exception {
		File file = File.createTempFile("leaves", ".txt");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			print.accept(out);
		}
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void printLeafContentOfALoadedModel() throws Exception {
		ActiveCompositeFormatModel model = (ActiveCompositeFormatModel) new XSD2ActiveFormatModel().xSD2ActiveFormatModel(RECORD);
		String text = printToFile(model::printLeafContent);
		// The full text is passed as the message, so a failure shows everything that was printed;
		// these lines end in "\n" whatever the platform.
		assertTrue(text, text.contains("\nName - Amount\n"));
		assertTrue(text, text.contains("\nMin length - 1\nMax length - -1\nFormat descriptor - n%dp."));
		assertTrue(text, text.endsWith("\nMin Occurrences - 1\nMax Occurrences - 1"));
	}

	@Test
	public void printMinimalLeafContentOfALoadedModel() throws Exception {
		ActiveCompositeFormatModel model = (ActiveCompositeFormatModel) new XSD2ActiveFormatModel().xSD2ActiveFormatModel(RECORD);
		String text = printToFile(model::printMinimalLeafContent);
		assertTrue(text, text.contains("/Name\nn%dp. "));
		assertTrue(text, text.contains("/Amount\n%Y%m%d "));
		assertTrue(text, text.contains("/Date\n%T[Y]%F[N] "));
		assertTrue(text, text.endsWith("/Active"));
	}
}
