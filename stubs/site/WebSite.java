package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

/**
 * Stand-in for the web site that embeds the applet, with its uploader.jsp, on 127.0.0.1.
 * Arguments: the port (0 takes a free one), the served folder and the upload folder.
 *
 * GET sends a file of the served folder (404 when there is none). POST, to any path, reads the
 * multipart/form-data body that the applet sends: each file part is stored under the upload
 * folder at the path that its filename names (drive letter and leading separators dropped,
 * backslashes taken as folders), and each folder of the X-VAULT-EMPTYFOLDERS field (one a line) is
 * created the same way. The answer tells in plain text what was stored.
 */
public class WebSite implements HttpHandler
{
	private final File served;
	private final File uploads;

	WebSite(File served, File uploads)
	{
		this.served = served;
		this.uploads = uploads;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port, File served, File uploads) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new WebSite(served, uploads));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if ("POST".equals(exchange.getRequestMethod()))
			{
				byte[] answer = store(exchange).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				return;
			}

			File file = new File(served, exchange.getRequestURI().getPath());

			if (!file.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}

			exchange.sendResponseHeaders(200, file.length());
			Streams.copy(new FileInputStream(file), exchange.getResponseBody(), false);
		}
		finally
		{
			exchange.close();
		}
	}

	private String store(final HttpExchange exchange) throws IOException
	{
		StringBuffer answer = new StringBuffer();

		try
		{
			FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
				public String getCharacterEncoding() { return "UTF-8"; }
				public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
				public int getContentLength() { return -1; }
				public InputStream getInputStream() { return exchange.getRequestBody(); }
			});

			while (items.hasNext())
			{
				FileItemStream item = items.next();

				if (!item.isFormField())
				{
					File file = place(item.getName());
					file.getParentFile().mkdirs();
					long size = Streams.copy(item.openStream(), new FileOutputStream(file), true);
					answer.append("Stored ").append(file.getPath()).append(" (").append(size).append(" bytes)\n");
				}
				else if ("X-VAULT-EMPTYFOLDERS".equals(item.getFieldName()))
				{
					String[] folders = Streams.asString(item.openStream(), "UTF-8").split("\n");

					for (int i = 0; i < folders.length; i++)
					{
						File folder = place(folders[i]);

						if (folders[i].length() > 0 && folder.mkdirs())
							answer.append("Created ").append(folder.getPath()).append("\n");
					}
				}
			}
		}
		catch (FileUploadException e)
		{
			throw new IOException(e.getMessage());
		}

		return answer.toString();
	}

	/** Where a local path of the user's is kept under the upload folder. */
	private File place(String path)
	{
		path = path.replace('\\', '/');

		if (path.length() > 1 && path.charAt(1) == ':')
			path = path.substring(2);

		while (path.startsWith("/"))
			path = path.substring(1);

		return new File(uploads, path);
	}
}
