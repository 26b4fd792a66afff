/*
 * Starts the applet as a page would, inside a window, against a local HTTP server that serves
 * files from one temporary folder and stores uploads in another. Both are torn down after each
 * test. Subclasses call start() with the applet's NAME=VALUE parameters, then use the helpers to
 * prepare and check files.
 */
package com.evlaro.vault;

import com.evlaro.Gui;
import com.sun.net.httpserver.HttpServer;

import host.AppletHost;
import site.WebSite;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** The applet as the host stand-in starts it, on a page of the web-site stand-in. */
abstract class AppletFixture {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer site;
	File served;
	File uploads;
	VaultApplet applet;

	VaultApplet start(String... params) throws Exception {
		served = tmp.newFolder("site");
		uploads = tmp.newFolder("uploads");
		site = WebSite.start(0, served, uploads);
		String[] args = new String[params.length + 1];
		args[0] = Gui.url(site, "/page.html");
		System.arraycopy(params, 0, args, 1, params.length);
		applet = AppletHost.start(args);
		// start() can return before the applet is ready; the applet counts as ready once it is
		// enabled and the wait label has been removed.
		Gui.waitFor("the drives", () -> applet.isEnabled() && applet.lblWait.getParent() == null);
		return applet;
	}

	@After
	public void stop() {
		// The null checks cover tests that fail before start() has run.
		if (applet != null)
			applet.getFrame().dispose();
		if (site != null)
			site.stop(0);
	}

	File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
