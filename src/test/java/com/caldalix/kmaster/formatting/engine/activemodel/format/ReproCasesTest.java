package com.caldalix.kmaster.formatting.engine.activemodel.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldalix.kmaster.formatting.engine.runtimeobject.MwRoleImpl;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;
import com.caldalix.kmaster.formatting.usageapi.DataHandler;
import com.caldalix.kmaster.formatting.usageapi.DataHandlerFactory;

import org.junit.Test;

/**
 * The format engine on the small models under src/test/resources/repro.
 */
public class ReproCasesTest {

	static final String DIR = "src/test/resources/repro/";

	DataHandler handler = DataHandlerFactory.getDataHandler();

	RuntimeObject parse(String model, String message) {
		return handler.getParser().parseToRuntimeObject(message, DIR + model);
	}

	String back(RuntimeObject ro, String model) {
		return handler.getSerializer().serializerRuntimeObjectToNonXML(ro, DIR + model);
	}

	/** The Data value under the given roles, or null where a role is missing. */
	static Object data(RuntimeObject ro, String... roles) {
		for (int i = 0; i < roles.length && ro != null; i++) {
			ro = ro.getComponent(MwRoleImpl.getRole(roles[i]));
		}
		return ro == null ? null : ro.getComponent(MwRoleImpl.DATA).getValue();
	}

	@Test
	public void collectionTakesChildrenInAnyOrder() {
		RuntimeObject ro = parse("all_leaves.xsd", "ab,12");
		assertEquals("ab", data(ro, "Word"));
		assertEquals("12", data(ro, "Num"));
		assertEquals("ab,12", back(ro, "all_leaves.xsd"));

		ro = parse("all_tags.xsd", "B=2;A=1");
		assertEquals("2", data(ro, "FB", "ValB"));
		assertEquals("1", data(ro, "FA", "ValA"));

		ro = parse("all_opt.xsd", "A=1;B=2");
		assertEquals("1", data(ro, "FA", "ValA"));
		assertEquals("2", data(ro, "FB", "ValB"));
		ro = parse("all_opt.xsd", "A=1");
		assertEquals("1", data(ro, "FA", "ValA"));
		assertNull(data(ro, "FB", "ValB"));

		ro = parse("all_leaves_ba.xsd", ",12,ab,");
		assertEquals("12", data(ro, "Num"));
		assertEquals("ab", data(ro, "Word"));
		assertEquals(",12,ab,", back(ro, "all_leaves_ba.xsd"));
	}

	@Test
	public void topLevelChoiceBacktracksToTheAlternativeThatTakesAll() {
		RuntimeObject ro = parse("choice_prefix.xsd", "abcd");
		assertNull(ro.getComponent(MwRoleImpl.getRole("Short")));
		assertEquals("abcd", data(ro, "Long"));
		assertEquals("ab", data(parse("choice_prefix.xsd", "ab"), "Short"));
	}
}
