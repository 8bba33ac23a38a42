/*
 * Exercises RuntimeObjectImpl and PathImpl by building, editing, copying and printing small
 * runtime trees. Children are kept in per-role lists, and the tests check that counts and the
 * order of getAllComponents stay right after removals, even for two roles that share a slot. Paths
 * create missing parents, update, enrich and add components, and when given a model they follow
 * it, so a repeating role gets a new child on each add. The last test pins the toString layout and
 * XML escaping.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import static org.junit.Assert.assertEquals;

import com.caldalix.kmaster.formatting.XSD2ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.ActiveLeafFormatModel;
import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Runtime trees built and edited through the RuntimeObject API.
 */
public class RuntimeObjectImplTest {

	static final MwRole A = MwRoleImpl.getRole("A");
	static final MwRole U = MwRoleImpl.getRole("U"); // hashes to A's slot

	@Test
	public void roleListsStayWholeAfterRemovals() {
		// A and U share a slot, so removing A must leave U's child in place; after another U is
		// added, U has two children.
		RuntimeObject parent = new RuntimeObjectImpl();
		parent.createChild(A);
		parent.createChild(U);
		parent.removeChildren(A);
		parent.createChild(U);
		assertEquals(2, parent.getNumOfChildren(U));
		assertEquals(2, parent.getAllComponents().toList().size());
		// Removing U then empties the parent completely.
		parent.removeChildren(U);
		assertEquals(0, parent.getNumOfChildren());
		assertEquals(0, parent.getAllComponents().toList().size());

		RuntimeObjectImpl p = new RuntimeObjectImpl();
		RuntimeObject a = p.createChild(A);
		RuntimeObjectImpl b = (RuntimeObjectImpl) p.createChild(MwRoleImpl.getRole("B"));
		RuntimeObject c = p.createChild(MwRoleImpl.getRole("C"));
		// Removing the middle child keeps the others in their order of creation.
		p.remove(b);
		assertEquals(Arrays.asList(a, c), p.getAllComponents().toList());
		RuntimeObject q = new RuntimeObjectImpl();
		// b, now detached from p, is added to q under the name "B" and counts as q's only child.
		q.addComponent("B", b);
		assertEquals(1, q.getNumOfChildren());
		assertEquals(Arrays.asList(b), q.getAllComponents().toList());
	}

	@Test
	public void pathsReadAndEditTheTree() {
		RuntimeObject root = new RuntimeObjectImpl();
		Path tagPath = new PathImpl("Field/Tag");
		// The path creates the missing Field on the way down to Tag.
		RuntimeObject tag = tagPath.createChild(root);
		assertEquals(tag, root.getComponent(tagPath));

		RuntimeObject update = new RuntimeObjectImpl();
		update.setValue("21");
		update.createChild(MwRoleImpl.getRole("Sub")).setValue("x");
		tagPath.updateComponent(root, update);
		RuntimeObject enrich = new RuntimeObjectImpl();
		enrich.createChild(MwRoleImpl.getRole("Sub")).setValue("y");
		enrich.createChild(MwRoleImpl.getRole("New")).setValue("z");
		// Update replaces Tag's value with "21" and sets Sub to "x"; enrich adds New but leaves
		// the existing Sub at "x".
		tagPath.enrichComponent(root, enrich);
		// Without a model, this path reuses the existing Field rather than making a second one.
		new PathImpl("Field/Other").addComponent(root, new RuntimeObjectImpl(null, "v"));

		RuntimeObject copy = new RuntimeObjectImpl();
		copy.copy(root);
		// A root with no key prints as <null>, and an element with children shows only its
		// children, not its own value.
		assertEquals("<null>\n\t<Field>\n\t\t<Tag>\n\t\t\t<Sub>x</Sub>\n\t\t\t<New>z</New>\n\t\t</Tag>\n\t\t<Other>v</Other>\n"
				+ "\t</Field>\n</null>\n", copy.serializeAsXML());
		// The textual form, unlike serializeAsXML, also shows the value class and the value "21".
		assertEquals("<Tag valueClass=\"String\" value=\"21\" >\n <Sub valueClass=\"String\" value=\"x\" />\n"
				+ " <New valueClass=\"String\" value=\"z\" />\n</Tag>\n", tag.appendTextualRepresentation(new StringBuffer()).toString());
		copy.removeChildren(MwRoleImpl.getRole("Field"));
		assertEquals(0, copy.getNumOfChildren());
	}

	@Test
	public void pathsFollowTheModel() {
		ActiveFormatModel model = new XSD2ActiveFormatModel().xSD2ActiveFormatModel(new File("src/test/resources/models/swift.xsd"));
		RuntimeObject root = new RuntimeObjectImpl();
		Path tagPath = new PathImpl(model, "Field/Tag");
		// The model lets Field repeat, so each add makes a new Field, giving two of them, unlike
		// the reuse seen without a model.
		tagPath.addComponent(root, new RuntimeObjectImpl(null, "20"));
		tagPath.addComponent(root, new RuntimeObjectImpl(null, "32A"));
		assertEquals(2, root.getNumOfChildren(MwRoleImpl.getRole("Field")));

		ActiveLeafFormatModel noChildModel = new ActiveLeafFormatModel();
		// Role A is registered with no child model; getComponent1 still walks the runtime tree and
		// finds b at index 0.
		noChildModel.addComponent(A, null);
		RuntimeObject b = root.createChild(A).createChild(MwRoleImpl.getRole("B"));
		assertEquals(b, noChildModel.getComponent1(root, new PathImpl("A/B"), 0));
	}

	@Test
	public void toStringSeparatesPathAndClass() {
		RuntimeObject field = new RuntimeObjectImpl();
		field.setKey(MwRoleImpl.getRole("Field"));
		RuntimeObject tag = field.createChild(MwRoleImpl.getRole("Tag"));
		tag.setValue(new Content("20"));
		// The path joins the keys with '/', class is the simple name of the value's class, and the
		// id is null because none was set.
		assertEquals("RuntimeObject:id=null path=Field/Tag class=Content value=20", tag.toString());
		tag.setValue("a<b&c");
		// serializeAsXML escapes < and & in the value.
		assertEquals("<Tag>a&lt;b&amp;c</Tag>\n", tag.serializeAsXML());
	}
}
