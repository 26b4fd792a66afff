/*
 * Runs the applet in download mode (MODE=1). Its list holds URLs on the local server, and each
 * row's second column is the name to save under. The page's callback is onClick, so Gui.page()
 * shows each reported event as callback name, event and data, separated by tabs. downloadFiles
 * waits on its dialogs, so calls made as the page would make them run on another thread while the
 * test answers.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;
import com.evlaro.jfolderdialog.TreeCtrl;
import com.sun.net.httpserver.HttpServer;

import java.awt.Button;
import java.awt.Dialog;
import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;

public class DownloadTest extends AppletFixture {
	File saved;
	String a;
	String b;

	void startDownloading() throws Exception {
		saved = tmp.newFolder("saved");
		// Downloads land in WORKINGDIR, which is also where the folder chooser accepts by default.
		start("MODE=1", "ONBUTTONCLICK=onClick", "WORKINGDIR=" + saved.getPath());
		write(new File(served, "a.txt"), "alpha");
		write(new File(served, "sub dir/b.txt"), "beta");
		a = Gui.url(site, "/a.txt");
		b = Gui.url(site, "/sub dir/b.txt");
	}

	@Test
	public void startShowsTheDownloadColumnsAndButtons() throws Exception {
		startDownloading();
		assertEquals("File to Download", applet.tgdFileBox.cells("header_row", 0).getValue());
		assertEquals("Save as", applet.tgdFileBox.cells("header_row", 1).getValue());
		assertNull(Gui.find(applet, Button.class, "Add"));
		assertTrue(Gui.find(applet, Button.class, "Remove").isShowing());
		assertTrue(Gui.find(applet, Button.class, "Download").isShowing());
		assertEquals(saved.getPath(), applet.getWorkingDir());
	}

	@Test
	public void theListKeepsUrlsAndSaveAsNames() throws Exception {
		startDownloading();
		// Empty entries between separators are skipped. The single save-as name goes to the first
		// URL, and b falls back to its URL's file name.
		applet.addFilesToDownloadList(a + ";" + b + ";;", "one.txt", ";");
		// A URL that is already listed is not added again, and it keeps its earlier save-as name.
		applet.addFileToDownloadList(a, "again.txt");
		assertEquals(a + "|" + b, applet.getAllItems());
		// Rows are keyed by URL; column 0 shows just the file name.
		assertEquals("a.txt", applet.tgdFileBox.cells(a, 0).getValue());
		assertEquals("one.txt|b.txt", applet.getSaveAsItems());
		applet.setSaveAsItem(b, "two.txt");
		assertEquals("two.txt", applet.getSaveAsItem(b));

		applet.removeFromSelection(a);
		assertEquals(1, applet.downloadFileList.size());
		// y 25 is inside the first row, which is now b.
		Gui.click(applet.tgdFileBox, 10, 25, 0, 1);
		Gui.press(applet, "Remove");
		// Removal finishes asynchronously, so the test polls for it.
		Gui.waitFor("the removal", () -> applet.downloadFileList.isEmpty());
		applet.addFilesToDownloadList(a, null, ";");
		applet.clearDownloadList();
		assertEquals("", applet.getAllItems());
	}

	@Test
	public void downloadAsksForTheFolderSavesEachUrlAndAsksBeforeOverwriting() throws Exception {
		startDownloading();
		applet.addFilesToDownloadList(a + "|" + b + "|" + Gui.url(site, "/missing.txt"), "one.txt", "|");
		applet.setDownloadBaseURL(Gui.url(site, "/"));
		// Relative to the base URL, the URL's folders become local folders. The non-ASCII name
		// survives makeURL and comes back ending in the platform separator.
		assertEquals("s\u00fcb" + File.separator, applet.buildRelativeDirs(applet.makeURL(Gui.url(site, "/s\u00fcb/b.txt"))));

		Gui.press(applet, "Download");
		Dialog chooser = Gui.dialog("Choose folder");
		TreeCtrl tree = Gui.find(chooser, TreeCtrl.class, null);
		Gui.waitFor("the folder tree", () -> tree.getPreferredSize().height > 0);
		// Ok accepts saved, the working directory; a Warning then has to be dismissed before the
		// report arrives.
		Gui.press(chooser, "Ok");
		Gui.press(Gui.dialog("Warning"), "Ok");
		// The page hears Download Complete at the end, and Download OK for the files that arrived.
		Gui.waitFor("the report", () -> Gui.page().contains("onClick\tDownload Complete\t"));
		assertTrue(Gui.page().contains("onClick\tDownload OK"));
		assertEquals("alpha", read(new File(saved, "one.txt")));
		// b keeps its folder below the base URL, so it lands in "sub dir". The missing URL is
		// reported with status Missing and is not counted as downloaded.
		assertEquals("beta", read(new File(saved, "sub dir/b.txt")));
		assertTrue(applet.getDownloadReport().contains("Status: Missing"));
		assertTrue(applet.getDownloadReport().endsWith("2 of 3 files successfully downloaded."));

		write(new File(saved, "one.txt"), "mine");
		// false skips the folder chooser and downloads straight into the working directory.
		new Thread(() -> applet.downloadFiles(false)).start();
		// No to All keeps both existing files, one.txt and sub dir/b.txt, and the missing URL
		// fails again, giving 0 of 3.
		Gui.press(Gui.dialog("Confirm"), "No to All");
		Gui.press(Gui.dialog("Warning"), "Ok");
		Gui.waitFor("the second download", () -> applet.getDownloadReport().endsWith("0 of 3 files successfully downloaded."));
		assertEquals("mine", read(new File(saved, "one.txt")));
	}

	@Test
	public void anEmptyListAlerts() throws Exception {
		startDownloading();
		new Thread(() -> applet.downloadFiles(true)).start();
		Dialog alert = Gui.dialog("Warning");
		Gui.press(alert, "Ok");
		Gui.waitFor("the alert to close", () -> !alert.isShowing());
		// With nothing listed, only the alert appears and no file is reported.
		assertFalse(Gui.page().contains("Download OK"));
	}

	@Test
	public void pageCallsDownloadIntoTheWorkingDirectory() throws Exception {
		startDownloading();
		File other = new File(tmp.getRoot(), "other/deeper");
		// mkDir creates both missing levels, other and deeper, in one call.
		assertTrue(applet.mkDir(other.getPath()));
		assertTrue(other.isDirectory());
		// A folder that does not exist is refused, and the reason is left in getLastError.
		assertFalse(applet.setWorkingDir(new File(other, "none").getPath()));
		assertEquals("File does not exist", applet.getLastError());
		// A trailing slash is accepted and dropped from what getWorkingDir returns.
		assertTrue(applet.setWorkingDir(other.getPath() + "/"));
		assertEquals(other.getPath(), applet.getWorkingDir());

		HttpServer unsized = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		unsized.createContext("/", exchange -> {
			// A length of 0 makes the server stream the body without a Content-Length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("gamma".getBytes());
			exchange.close();
		});
		unsized.start();
		applet.addFileToDownloadList(a, "x.txt");
		// An empty save-as name falls back to the URL's file name, c.txt.
		applet.addFileToDownloadList(Gui.url(unsized, "/c.txt"), "");
		new Thread(() -> applet.downloadFiles(false)).start();
		Gui.press(Gui.dialog("Warning"), "Ok");
		Gui.waitFor("the report", () -> applet.getDownloadReport().endsWith("files successfully downloaded."));
		unsized.stop(0);
		assertEquals("alpha", read(new File(other, "x.txt")));
		assertTrue("a stream without a length is read to its end", applet.getDownloadReport().endsWith("2 of 2 files successfully downloaded."));
		assertEquals("gamma", read(new File(other, "c.txt")));
		// stopDownload sets fStopDownload, the flag that TransferTest shows halting a send before
		// the next file.
		applet.stopDownload();
		assertTrue(applet.fStopDownload);
	}
}
