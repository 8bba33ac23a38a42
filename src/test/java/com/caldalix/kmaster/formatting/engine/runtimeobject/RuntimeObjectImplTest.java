package com.caldalix.kmaster.formatting.engine.runtimeobject;

import static org.junit.Assert.assertEquals;

import com.caldalix.kmaster.formatting.engine.activemodel.format.Content;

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
		RuntimeObject parent = new RuntimeObjectImpl();
		parent.createChild(A);
		parent.createChild(U);
		parent.removeChildren(A);
		parent.createChild(U);
		assertEquals(2, parent.getNumOfChildren(U));
		assertEquals(2, parent.getAllComponents().toList().size());
		parent.removeChildren(U);
		assertEquals(0, parent.getNumOfChildren());
		assertEquals(0, parent.getAllComponents().toList().size());

		RuntimeObjectImpl p = new RuntimeObjectImpl();
		RuntimeObject a = p.createChild(A);
		RuntimeObjectImpl b = (RuntimeObjectImpl) p.createChild(MwRoleImpl.getRole("B"));
		RuntimeObject c = p.createChild(MwRoleImpl.getRole("C"));
		p.remove(b);
		assertEquals(Arrays.asList(a, c), p.getAllComponents().toList());
		RuntimeObject q = new RuntimeObjectImpl();
		q.addComponent("B", b);
		assertEquals(1, q.getNumOfChildren());
		assertEquals(Arrays.asList(b), q.getAllComponents().toList());
	}

	@Test
	public void toStringSeparatesPathAndClass() {
		RuntimeObject field = new RuntimeObjectImpl();
		field.setKey(MwRoleImpl.getRole("Field"));
		RuntimeObject tag = field.createChild(MwRoleImpl.getRole("Tag"));
		tag.setValue(new Content("20"));
		assertEquals("RuntimeObject:id=null path=Field/Tag class=Content value=20", tag.toString());
	}
}
