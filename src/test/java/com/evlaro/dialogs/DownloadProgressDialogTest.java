/*
 * Checks that the progress dialog works without an applet. Its title reports the percent done and
 * files not found, and its Cancel button closes it.
 */
package com.evlaro.dialogs;

import static org.junit.Assert.assertEquals;

import com.evlaro.Gui;

import org.junit.Test;

public class DownloadProgressDialogTest {
	@Test
	public void showsWithoutAnAppletAndCancelCloses() throws Exception {
		final DownloadProgressDialog dialog = new DownloadProgressDialog(null);
		// The dialog is shown from another thread, so the test can drive it while it is showing.
		new Thread(dialog::show).start();
		Gui.waitFor("the progress dialog", dialog::isShowing);
		dialog.setTotalFileCount(2);
		dialog.setFileInfo("http://127.0.0.1/a.txt", "/tmp/a.txt", 200);
		// 100 of 200 bytes gives the 50% title.
		dialog.setValue(100);
		assertEquals("50% Transferred", dialog.getTitle());
		// A size of -1 is expected to show as a file not found.
		dialog.setFileInfo("http://127.0.0.1/b.txt", null, -1);
		assertEquals("File not found", dialog.getTitle());
		Gui.press(dialog, "Cancel");
		Gui.waitFor("the dialog to close", () -> !dialog.isShowing());
	}
}
