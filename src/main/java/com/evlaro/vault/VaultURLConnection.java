/*
 * Builds multipart/form-data POST requests over HttpURLConnection. connect opens a request, begin
 * writes the client data as form fields, writeFile streams each file as a part, and finish closes
 * the body, checks the status and reads the answer. sendFile needs connect to have been called
 * first, while sendFilesInChunks opens a new request for each chunk. Progress goes to the applet's
 * progress dialog when it has one.
 */
package com.evlaro.vault;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Posts local files to the site as multipart/form-data, with the client data as form fields
 */
class VaultURLConnection
{
	private final URL url;
	private final VaultApplet vault;
	/**
	 * One boundary serves for the object's whole life and is reused by every request it makes.
	 */
	private final String boundary = "----VaultBoundary" + System.currentTimeMillis();
	private HttpURLConnection connection = null;

	VaultURLConnection(URL url, VaultApplet vault)
	{
		this.url = url;
		this.vault = vault;
	}

/** Opens the request that the next files are posted in */
	void connect() throws IOException
	{
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		// Chunked streaming sends the body as it is written, instead of buffering whole files to
		// learn their length.
		connection.setChunkedStreamingMode(8192);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// Basic authentication: the user and password are joined by a colon, encoded as UTF-8,
		// then as Base64.
		if (vault.uname != null)
		{
			String credentials = vault.uname + ":" + vault.upass;
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		}
	}

/** Sends one file in the opened request and returns the site's answer */
	String sendFile(String path, String fieldName, Hashtable clientData) throws IOException
	{
		OutputStream out = begin(clientData);
		writeFile(out, path, fieldName);
		return finish(out);
	}

/** Sends the files, at most the applet's chunk size a request, until Cancel; returns the site's answers */
	String sendFilesInChunks(Hashtable fileList, Hashtable clientData) throws IOException
	{
		String answers = "";
		Enumeration files = fileList.elements();

		// A do-while posts at least once, so an empty file list still sends the client data
		// fields.
		do
		{
			connect();
			OutputStream out = begin(clientData);

			// Each request holds at most chunkSize files: with a chunkSize of 3 and 7 files, the
			// requests carry 3, 3 and 1. The stop flag is checked before each file and before each
			// further request.
			for (int i = 0; i < vault.chunkSize && files.hasMoreElements() && !vault.fStopDownload; i++)
				writeFile(out, (String) files.nextElement(), vault.getFileFieldName());

			// The answers of all requests are joined in the order they were sent.
			answers += finish(out);
		}
		while (files.hasMoreElements() && !vault.fStopDownload);

		return answers;
	}

	private OutputStream begin(Hashtable clientData) throws IOException
	{
		OutputStream out = connection.getOutputStream();
		// Every request repeats all client data fields ahead of its files, in the Hashtable's
		// unspecified order.
		Enumeration names = clientData.keys();

		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + clientData.get(name) + "\r\n");
		}

		return out;
	}

	private void writeFile(OutputStream out, String path, String fieldName) throws IOException
	{
		File file = new File(path);
		// The part's filename is the full path as it was given.
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + path + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");

		if (vault.dpd != null)
			vault.dpd.setFileInfo(path, null, file.length());

		InputStream in = new BufferedInputStream(new FileInputStream(file));
		byte[] buf = new byte[4096];
		long startTime = System.currentTimeMillis();
		long completedSize = 0;
		int len;

		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
			completedSize += len;

			if (vault.dpd != null)
			{
				vault.dpd.setValue(completedSize);

				// The rate is in KB per second: 4096 bytes after 500 ms give 4096/1024/0.5 = 8.
				long t = System.currentTimeMillis() - startTime;

				// The rate is skipped while no millisecond has passed, which avoids dividing by
				// zero.
				if (t > 0)
					vault.dpd.setTransferRate(Math.round(completedSize / 1024.0 / (t / 1000.0)));
			}
		}

		in.close();
		// A CRLF ends the part's data before the next boundary line.
		write(out, "\r\n");
	}

	private String finish(OutputStream out) throws IOException
	{
		// The closing boundary carries two trailing dashes.
		write(out, "--" + boundary + "--\r\n");
		out.close();

		int status = connection.getResponseCode();

		// Any status outside 200-299 fails the whole call, reporting the code and message.
		if (status / 100 != 2)
			throw new IOException("Server returned HTTP " + status + " " + connection.getResponseMessage());

		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuffer answer = new StringBuffer();
		String line;

		// Each line of the answer gets "\n" back, including the last line.
		while ((line = in.readLine()) != null)
			answer.append(line).append("\n");

		in.close();
		connection.disconnect();

		return answer.toString();
	}

	private void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes("UTF-8"));
	}
}
