/*
 * Calls the applet's file helpers on a bare VaultApplet, with no host or window, against a
 * temporary folder. The helpers keep one open file and one current path between calls, which is
 * why the steps have to run in this order.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	VaultApplet applet = new VaultApplet();

	@Test
	public void helpersWriteReadMeasureAndDeleteFiles() throws Exception {
		String path = new File(tmp.getRoot(), "notes.txt").getPath();
		// Opening for writing needs an existing file, and fileCreate makes it.
		assertFalse(applet.fileOpenWrite(path));
		assertTrue(applet.fileCreate(path));
		assertTrue(applet.fileOpenWrite(path));
		applet.fileWriteLine("first");
		// The line written before the append opens is kept, as the reads below show.
		assertTrue(applet.fileOpenAppend(path));
		applet.fileWriteLine("second");
		applet.fileClose();
		assertTrue(applet.fileOpenRead(path));
		assertEquals("first", applet.fileReadLine());
		assertEquals("second", applet.fileReadLine());
		assertNull(applet.fileReadLine());
		applet.fileClose();
		// readText ends every line with "\n", the last line included.
		assertEquals("first\nsecond\n", applet.readText(path));

		assertTrue(applet.writeText(path, "abc"));
		// writeText replaces the content, leaving three bytes.
		assertEquals(3, applet.getFileSize(path));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", applet.getFileChecksum(path));
		String copy = new File(tmp.getRoot(), "copy.bin").getPath();
		assertTrue(applet.saveBinaryResource(new ByteArrayInputStream(new byte[] { 0, 1, 2 }), copy));
		assertEquals(3, applet.getFileSize(copy));

		// The current file set here is the one getFileName, setFileName and deleteFile() work on.
		// setFileName changes only the name and returns false when that folder holds no such file.
		assertTrue(applet.setAbsolutePath(path));
		assertEquals("notes.txt", applet.getFileName());
		assertEquals(path, applet.getAbsolutePath());
		assertTrue(applet.setFileName("copy.bin"));
		assertFalse(applet.setFileName("none.txt"));
		assertTrue(applet.deleteFile());
		assertFalse(new File(copy).exists());
		// For a file that no longer exists, deleting returns false and the size is -1.
		assertFalse(applet.deleteFile(copy));
		assertEquals(-1, applet.getFileSize(copy));
	}
}
