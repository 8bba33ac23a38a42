package com.caldalix.kmaster.formatting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The text and file helpers of Repository.
 */
public class RepositoryTest {

	@Test
	public void escapeSequencesAndXmlText() {
		assertEquals("a\r\n\tA\u000b", Repository.escSeqToAscii("a\\r\\n\\t\\x41\\v"));
		assertEquals("a\\r\\n\\x07\\\\", Repository.asciiToEscSeq("a\r\n\u0007\\"));
		assertEquals("x\u0007", Repository.escSeqToAscii(Repository.asciiToEscSeq("x\u0007")));
		assertEquals("&lt;a&amp;&apos;b&quot;&gt;", Repository.convertText("<a&'b\">", true));
		assertEquals("it\\'s &amp; \\x07", Repository.convertText("it's & \u0007", false));
		assertEquals("<&apos;&amp;>", Repository.convertTextForXML("<'&>"));
		assertEquals("a_b_c_'", Repository.getFileNameWithRightChars("a.b c/\""));
		assertEquals("Untitled", Repository.getFileNameWithRightChars(""));
	}

	@Test
	public void copyFilesAndFolders() throws Exception {
		File dir = Files.createTempDirectory("repo").toFile();
		File src = new File(dir, "src");
		new File(src, "a/b").mkdirs();
		Files.write(new File(src, "a/f.txt").toPath(), "data".getBytes());
		File target = new File(dir, "target");
		Repository.copyDirectoryWithoutFiles(src.getPath(), target.getPath());
		assertTrue(new File(target, "a/b").isDirectory());
		assertFalse(new File(target, "a/f.txt").exists());

		Repository.copy(new File(src, "a/f.txt"), new File(target, "g.txt"));
		assertEquals("data", new String(Files.readAllBytes(new File(target, "g.txt").toPath())));

		Repository.deleteEmptyDirectory(dir);
		assertFalse(new File(target, "a").exists());
		assertTrue(new File(src, "a/f.txt").exists());
		assertFalse(new File(src, "a/b").exists());
		new File(src, "a/f.txt").delete();
		new File(target, "g.txt").delete();
		Repository.deleteEmptyDirectory(dir);
	}
}
