/*
 * Tests the file and folder chooser on a temporary tree: docs holds inner (with deep.txt), empty
 * and top.txt, and a.txt sits beside docs at the root. Each test starts with the root listed,
 * drives the JTreeGrid with synthetic mouse presses, and checks paths, listings and selections.
 * The owner frame is disposed after each test.
 */
package com.evlaro.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;
import com.evlaro.treetablc.JTreeGrid;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFolderDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String root;
	FileFolderDialog dialog;
	JTreeGrid grid;

	@Before
	public void chooserOnAFolder() throws IOException {
		// The root keeps its trailing separator, the form in which getCurrentPath is expected to
		// return it.
		root = tmp.getRoot().getPath() + File.separator;
		tmp.newFolder("docs", "inner");
		tmp.newFolder("docs", "empty");
		write("docs/inner/deep.txt", "d");
		write("docs/top.txt", "t");
		write("a.txt", "abc");
		dialog = new FileFolderDialog(new Frame(), new LocalFileProcessor(), null, null);
		dialog.setCurrentPathFull(root);
		dialog.fillFileBox();
		grid = dialog.tgdFileBox;
	}

	@After
	public void close() {
		dialog.getOwner().dispose();
	}

	void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(tmp.getRoot(), name));
		out.write(text);
		out.close();
	}

	void clickRow(int index, int modifiers, int clicks) {
		// The grid's header is 20 pixels high and each row 18, so y = 25 + 18*index falls in row
		// index. For row 2, y is 61 and (61-20)/18 = 2. An x of 10 lies in the first column.
		Gui.click(grid, 10, 25 + index * 18, modifiers, clicks);
	}

	@Test
	public void listsFoldersFirstOpensThemByDoubleClickAndGoesUp() {
		// Row ids are the row indexes as strings. The folder shows "(Folder)" in its size column
		// and the file shows its 3 bytes.
		assertEquals("docs (Folder)", grid.cells("0", 0).getValue() + " " + grid.cells("0", 1).getValue());
		assertEquals("a.txt 3", grid.cells("1", 0).getValue() + " " + grid.cells("1", 1).getValue());
		assertTrue(grid.cells("1", 2).getValue().length() > 0);

		// A double click on a folder opens it and lists its contents.
		clickRow(0, 0, 2);
		assertEquals(root + "docs" + File.separator, dialog.getCurrentPath());
		assertEquals("empty|inner|top.txt", grid.cells("0", 0).getValue() + "|" + grid.cells("1", 0).getValue() + "|" + grid.cells("2", 0).getValue());
		// Row 2 is top.txt, and double-clicking a file leaves the path unchanged.
		clickRow(2, 0, 2);
		assertEquals(root + "docs" + File.separator, dialog.getCurrentPath());

		dialog.goUp();
		assertEquals(root, dialog.getCurrentPath());
		// Back at the root, only docs and a.txt are listed.
		assertEquals(2, grid.getRowsNum());
	}

	@Test
	public void selectedFilesSurviveALongerDelimiter() {
		// A two-character delimiter checks that the selection is split back into whole paths.
		dialog.setFDelim("<>");
		clickRow(0, 0, 1);
		// Ctrl adds row 1 to row 0's selection. Each entry is expected as the full path, with no
		// trailing separator, followed by the row index.
		clickRow(1, InputEvent.CTRL_MASK, 1);
		Vector selected = dialog.getSelectedFiles();
		assertArrayEquals(new String[] { root + "docs", "0" }, (String[]) selected.elementAt(0));
		assertArrayEquals(new String[] { root + "a.txt", "1" }, (String[]) selected.elementAt(1));
	}

	@Test
	public void fileListAndFoldersFollowTheSubfolderChoice() {
		String docs = root + "docs";
		// Expected paths use "/" whatever the platform separator is. Listings are joined by "|" or
		// by the given delimiter, and compared as sets because their order is not fixed.
		assertEquals(docs + "/top.txt", dialog.getFileList(docs, false));
		assertEquals(set(docs + "/top.txt", docs + "/inner/deep.txt"), set(dialog.getFileList(docs, true).split("\\|")));
		// Without recursion, only the direct subfolders of docs are expected. With recursion from
		// the root, every folder below it is expected, docs included.
		assertEquals(set(docs + "/inner", docs + "/empty"), set(dialog.getEmptyFolders(docs, false, "\n").split("\n")));
		assertEquals(set(docs, docs + "/inner", docs + "/empty"), set(dialog.getEmptyFolders(tmp.getRoot().getPath(), true, "\n").split("\n")));
	}

	static HashSet<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	@Test
	public void chooserAloneOpensOnTheRootsAndOkCloses() throws Exception {
		final FileFolderDialog alone = new FileFolderDialog(new Frame(), new LocalFileProcessor(), null, null);
		// With no path set, the chooser starts on the first file-system root and lists it.
		assertEquals(File.listRoots()[0].getPath(), alone.getCurrentPath());
		assertTrue(alone.tgdFileBox.getRowsNum() > 0);
		new Thread(alone::show).start();
		Gui.waitFor("the chooser", alone::isShowing);
		Gui.press(alone, "Ok");
		Gui.waitFor("the chooser to close", () -> !alone.isShowing());
		// Ok leaves result true.
		assertTrue(alone.result);
		alone.getOwner().dispose();
	}
}
