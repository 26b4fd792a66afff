/*
 * Drives the applet's folder and file choosers. selectFolder and selectFile block until their
 * dialog closes, so each runs on its own thread while the test thread answers the dialogs. The
 * result arrives in chosen, which the tests poll.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;
import com.evlaro.jfolderdialog.TreeCtrl;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;

import org.junit.Test;

public class ChoosersTest extends AppletFixture {
	/**
	 * A one-element array, so the chooser thread's lambda can store its result where the test can
	 * read it.
	 */
	String[] chosen = new String[1];

	TreeCtrl folderTree() throws Exception {
		new Thread(() -> chosen[0] = applet.selectFolder()).start();
		TreeCtrl tree = Gui.find(Gui.dialog("Choose folder"), TreeCtrl.class, null);
		// The dialog can show before its tree is filled; a nonzero preferred height means the rows
		// are there.
		Gui.waitFor("the folder tree", () -> tree.getPreferredSize().height > 0);
		return tree;
	}

	@Test
	public void folderChooserOpensOnTheWorkingDirAndCreatesFolders() throws Exception {
		File work = tmp.newFolder("work");
		// Although WORKINGDIR ends in "/.", the folder created below lands directly in work, so
		// the chooser opened there.
		start("MODE=1", "WORKINGDIR=" + work.getPath() + "/.");
		folderTree();
		Dialog chooser = Gui.dialog("Choose folder");

		Gui.press(chooser, "New");
		Dialog naming = Gui.dialog("New Folder");
		TextField name = Gui.find(naming, TextField.class, null);
		// An empty name brings up a Warning that must be dismissed, and the naming dialog stays
		// open for a second try.
		name.setText("");
		Gui.press(naming, "OK");
		Gui.press(Gui.dialog("Warning"), "Ok");
		name.setText("fresh");
		Gui.press(naming, "OK");
		Gui.waitFor("the new folder", () -> !naming.isShowing());
		assertTrue(new File(work, "fresh").isDirectory());

		// Ok returns the newly made folder, which also becomes the applet's working directory.
		Gui.press(chooser, "Ok");
		Gui.waitFor("the choice", () -> chosen[0] != null);
		assertEquals(new File(work, "fresh").getPath(), chosen[0]);
		assertEquals(chosen[0], applet.getWorkingDir());
	}

	@Test
	public void folderChooserClosesAndOpensAFolder() throws Exception {
		start("MODE=1", "WORKINGDIR=" + tmp.getRoot().getPath() + "/.");
		TreeCtrl tree = folderTree();
		int open = tree.getPreferredSize().height;
		// The click runs on the event thread and the call waits for it to finish; (4, 9) on the
		// first row closes it, leaving a preferred height of 18.
		EventQueue.invokeAndWait(() -> Gui.click(tree, 4, 9, 0, 1));
		assertEquals(18, tree.getPreferredSize().height);
		// A second click reopens the row, but the tree stays shorter than when it first opened on
		// the working directory.
		EventQueue.invokeAndWait(() -> Gui.click(tree, 4, 9, 0, 1));
		assertTrue(tree.getPreferredSize().height > 18);
		assertTrue(tree.getPreferredSize().height < open);
		Dialog chooser = Gui.dialog("Choose folder");
		Gui.press(chooser, "Cancel");
		Gui.waitFor("the chooser to close", () -> !chooser.isShowing());
		// Cancel closes the chooser without a choice, so the result stays null.
		assertNull(chosen[0]);
	}

	@Test
	public void fileChooserTakesTheSystemDialogsChoice() throws Exception {
		start();
		File file = write(new File(tmp.getRoot(), "pick.txt"), "p");
		new Thread(() -> chosen[0] = applet.selectFile()).start();
		FileDialog[] dialog = new FileDialog[1];
		Gui.waitFor("the system file dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing())
					dialog[0] = (FileDialog) w;
			return dialog[0] != null;
		});
		// The system dialog is filled in and closed from here, as if the user had picked pick.txt;
		// selectFile then returns the full path, and that file becomes the applet's current file.
		dialog[0].setDirectory(tmp.getRoot().getPath() + "/");
		dialog[0].setFile("pick.txt");
		dialog[0].dispose();
		Gui.waitFor("the choice", () -> chosen[0] != null);
		assertEquals(file.getPath(), chosen[0]);
		assertEquals("pick.txt", applet.getFileName());
	}
}
