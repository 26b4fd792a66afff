/*
 * Runs the applet in its default upload mode against the local server, which stores each uploaded
 * file under uploads at its absolute path with the leading slash removed. Rows come either from
 * the applet's own file and folder chooser, driven by clicks, or from calls such as
 * addToSelection; the Upload button or the page's upload() then sends them. The page's callback is
 * onClick, and Gui.page() shows the events it received.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;
import com.evlaro.dialogs.FileFolderDialog;
import com.evlaro.treetablc.JTreeGrid;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.io.File;

import org.junit.Test;

public class UploadTest extends AppletFixture {

	@Test
	public void startShowsTheListWithTheParameters() throws Exception {
		start("BGCOLOR=#102030", "ACTIONBUTTONLABEL=Send", "DISABLEADDBUTTON=1");
		assertEquals(new Color(0x102030), applet.getBackground());
		assertEquals("Send", applet.btnUpload.getLabel());
		assertFalse(applet.btnAdd.isEnabled());
		assertNull(applet.lblWait.getParent());
		assertEquals("File Name", applet.tgdFileBox.cells("header_row", 0).getValue());
		// The chooser starts at the first file system root.
		assertEquals(File.listRoots()[0].getPath(), applet.dlgFileFolderDialog.getCurrentPath());
	}

	/** The row index of a name in the chooser's list. */
	static int row(JTreeGrid grid, String name) {
		// Linear search by the name in column 0; a missing name fails the test at once instead of
		// clicking the wrong row.
		for (int i = 0; i < grid.getRowsNum(); i++)
			if (name.equals(grid.cells(grid.getRowId(i), 0).getValue()))
				return i;
		throw new AssertionError(name + " is not listed");
	}

	static void clickRow(final JTreeGrid grid, final String name, final int modifiers, final int clicks) throws Exception {
		// Uses fixed offsets: 25 pixels down to the first row and 18 more per row. The row lookup
		// and the click both run on the event thread, and the call waits for them.
		EventQueue.invokeAndWait(() -> Gui.click(grid, 10, 25 + 18 * row(grid, name), modifiers, clicks));
	}

	@Test
	public void addThenUploadSendsEveryLevelAndTheEmptyFolders() throws Exception {
		// CHUNKSIZE=2 splits the three files, top, deep and one, across requests.
		start("ONBUTTONCLICK=onClick", "CHUNKSIZE=2");
		File folder = tmp.newFolder("folder");
		write(new File(folder, "top.txt"), "top");
		write(new File(folder, "nested/deep.txt"), "deep");
		new File(folder, "empty").mkdirs();
		File one = write(tmp.newFile("one.txt"), "one");

		FileFolderDialog chooser = applet.dlgFileFolderDialog;
		Gui.press(applet, "Add");
		Gui.waitFor("the chooser", chooser::isShowing);
		JTreeGrid list = Gui.find(chooser, JTreeGrid.class, null);
		// Double-clicking each part of the temporary folder's path, from the root down, opens it
		// in the chooser; dropping the first character and splitting on "/" assumes a Unix path.
		for (String step : tmp.getRoot().getPath().substring(1).split("/"))
			clickRow(list, step, 0, 2);
		clickRow(list, "folder", 0, 1);
		// Ctrl adds one.txt to the folder that is already selected.
		clickRow(list, "one.txt", InputEvent.CTRL_MASK, 1);
		Gui.press(chooser, "Ok");
		// The chooser's Ok fills the list asynchronously, so the test polls for it.
		Gui.waitFor("the rows", () -> applet.tgdFileBox.getRowsNum() == 2);
		assertEquals(folder.getPath() + "|" + one.getPath(), applet.getAllItems());
		assertTrue(Gui.page().contains("onClick\tAdd\t" + folder.getPath() + "|" + one.getPath()));

		Gui.press(applet, "Upload");
		Gui.waitFor("the upload", () -> Gui.page().contains("onClick\tUpload Complete\t"));
		// The folder arrives with its nested level and its empty subfolder.
		File stored = new File(uploads, folder.getPath().substring(1));
		assertEquals("deep", read(new File(stored, "nested/deep.txt")));
		assertEquals("top", read(new File(stored, "top.txt")));
		assertTrue(new File(stored, "empty").isDirectory());
		assertEquals("one", read(new File(uploads, one.getPath().substring(1))));
		// The response lists each stored file with its size.
		assertTrue(applet.getResponse().contains("deep.txt (4 bytes)"));
		assertEquals("", applet.getLastError());
	}

	@Test
	public void removeTakesOutTheSelectedRowsAfterThePageAgrees() throws Exception {
		start("ONBUTTONCLICK=onClick");
		File a = tmp.newFile("a.txt");
		File b = tmp.newFolder("b");
		applet.addToSelection(a.getPath());
		applet.addToSelection(b.getPath());
		// A path that does not exist adds no row.
		applet.addToSelection(new File(tmp.getRoot(), "missing").getPath());
		assertEquals(2, applet.tgdFileBox.getRowsNum());
		// fileProps holds an array of flags for each path; the first flag is true for the folder
		// b.
		assertTrue(((boolean[]) applet.fileProps.get(b.getPath()))[0]);

		// y 25 is inside the first row, a.
		Gui.click(applet.tgdFileBox, 10, 25, 0, 1);
		assertEquals(a.getPath(), applet.getSelectedItems());
		Gui.press(applet, "Remove");
		Gui.waitFor("the removal", () -> applet.tgdFileBox.getRowsNum() == 1);
		assertTrue(Gui.page().contains("onClick\tRemove\t" + a.getPath()));
		// Removing a row also drops its fileProps entry.
		assertNull(applet.fileProps.get(a.getPath()));
	}

	/** The page's upload(), which waits for the user's answer. */
	void pageUpload(String answer) throws Exception {
		// upload() waits for the Confirm answer, so it runs apart from the test thread. The worker
		// it may start is joined as well, with a timeout so that a hung send does not stall the
		// test forever.
		Thread page = new Thread(applet::upload);
		page.start();
		Gui.press(Gui.dialog("Confirm"), answer);
		page.join(15000);
		if (applet.downloadThread != null)
			applet.downloadThread.join(15000);
	}

	@Test
	public void pageCallsSelectUploadAndReport() throws Exception {
		start("ONBUTTONCLICK=onClick");
		File folder = tmp.newFolder("folder");
		File top = write(new File(folder, "top.txt"), "top");
		write(new File(folder, "nested/deep.txt"), "deep");
		File other = write(tmp.newFile("other.txt"), "other");

		// The new delimiter joins the lists returned below.
		applet.setDelimiter("::");
		assertEquals("::", applet.getDelimiter());
		applet.addToSelection(folder.getPath());
		applet.addToSelection(other.getPath());
		assertEquals(folder.getPath() + "::" + other.getPath(), applet.getAllItems());
		assertEquals("", applet.getSelectedItems());
		// A folder's structure lists its contents with the same delimiter, giving two entries
		// here.
		assertEquals(2, applet.getFolderStructure(folder.getPath()).split("::").length);
		applet.removeFromSelection(other.getPath());
		assertEquals(folder.getPath(), applet.getAllItems());

		applet.setClientData("user", "bob");
		assertEquals("bob", applet.getClientData("user"));
		applet.setUploaderDoc("store.jsp");
		pageUpload("No");
		// Answering No sends nothing and starts no worker.
		assertNull("nothing is sent unless the user agrees", applet.downloadThread);
		pageUpload("Yes");
		assertEquals("top", read(new File(uploads, top.getPath().substring(1))));
		// A folder added by the page is sent without its subfolders, unlike the folder picked in
		// the chooser in the first test.
		assertFalse("a folder added by the page is sent without its subfolders", new File(uploads, folder.getPath().substring(1) + "/nested/deep.txt").exists());
		assertTrue(applet.getResponse().contains("top.txt (3 bytes)"));
		applet.clearClientData();
		assertNull(applet.getClientData("user"));

		// With the server stopped the upload fails; the error is kept and also passed to the page
		// with Upload Failed.
		site.stop(0);
		pageUpload("Yes");
		assertFalse(applet.getLastError().equals(""));
		assertTrue(Gui.page().contains("onClick\tUpload Failed\t" + applet.getLastError()));
	}
}
