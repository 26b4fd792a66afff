/*
 * Sends files to a local recorder server that keeps each request as text and answers with a fixed
 * status, then checks the multipart bodies, the chunking and the headers. The applet is built
 * bare; its chunk size, stop flag and basic authorization are set on it directly, and
 * VaultURLConnection is given the applet to read the chunk size and stop flag from.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	List<String> requests = new ArrayList<String>();
	HttpServer site;
	VaultApplet applet = new VaultApplet();

	@After
	public void stop() {
		site.stop(0);
	}

	/**
	 * Each key and value is the same absolute path of a new file holding "content i".
	 */
	Hashtable<String, String> files(int count) throws Exception {
		Hashtable<String, String> files = new Hashtable<String, String>();
		for (int i = 0; i < count; i++) {
			File file = tmp.newFile("f" + i + ".txt");
			FileWriter out = new FileWriter(file);
			out.write("content " + i);
			out.close();
			files.put(file.getPath(), file.getPath());
		}
		return files;
	}

	/**
	 * Counts occurrences: split with limit -1 keeps trailing empty pieces, so n matches give n+1
	 * pieces. part is a regular expression, and the patterns passed here contain no special
	 * characters.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void filesGoAtMostChunkSizeARequestEachWithTheClientData() throws Exception {
		site = Gui.recorder(requests, 200);
		// Three files at two per request give one request with 2 files and one with 1.
		applet.chunkSize = 2;
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("X-VAULT-EMPTYFOLDERS", "/a\n/b");
		String answer = new VaultURLConnection(new URL(Gui.url(site, "/uploader.jsp")), applet).sendFilesInChunks(files(3), data);
		assertEquals(2, requests.size());
		assertEquals(2, count(requests.get(0), "name=\"vault_file\"; filename="));
		assertEquals(1, count(requests.get(1), "name=\"vault_file\"; filename="));
		// The client data travels in the second request as an ordinary form field.
		assertTrue(requests.get(1).contains("name=\"X-VAULT-EMPTYFOLDERS\"\r\n\r\n/a\n/b\r\n"));
		// The answer is the two response bodies joined.
		assertEquals("ok\nok\n", answer);
	}

	@Test
	public void cancelStopsBeforeTheNextFile() throws Exception {
		site = Gui.recorder(requests, 200);
		// With the stop flag already set, one request still goes out, but it carries no file.
		applet.fStopDownload = true;
		new VaultURLConnection(new URL(Gui.url(site, "/")), applet).sendFilesInChunks(files(3), new Hashtable());
		assertEquals(1, requests.size());
		assertEquals(0, count(requests.get(0), "filename="));
	}

	@Test
	public void sendFileCarriesTheBasicAuthorization() throws Exception {
		site = Gui.recorder(requests, 200);
		String path = files(1).keys().nextElement();
		applet.setBasicAuthorization("bob", "secret");
		assertTrue(applet.sendFile(path, Gui.url(site, "/in")));
		// The recorded request lists each header as name=[values].
		assertTrue(requests.get(0).contains("Authorization=[Basic Ym9iOnNlY3JldA==]"));
		// The part names the file by its full path and carries its raw content.
		assertTrue(requests.get(0).contains("name=\"vault_file\"; filename=\"" + path + "\"\r\nContent-Type: application/octet-stream\r\n\r\ncontent 0\r\n"));
		assertEquals("ok\n", applet.getResponse());
	}

	@Test
	public void anErrorStatusBecomesTheLastError() throws Exception {
		site = Gui.recorder(requests, 500);
		assertFalse(applet.sendFile(files(1).keys().nextElement(), Gui.url(site, "/in")));
		// A 500 status makes sendFile return false, with the status in the last error; an empty
		// path fails before any request is sent.
		assertTrue(applet.getLastError().contains("500"));
		assertFalse(applet.sendFile("", Gui.url(site, "/in")));
		assertEquals("File name isn't specified", applet.getLastError());
	}
}
