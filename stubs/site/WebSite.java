package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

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
			copy(new FileInputStream(file), exchange.getResponseBody());
		}
		finally
		{
			exchange.close();
		}
	}

	private String store(HttpExchange exchange) throws IOException
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = type.substring(type.indexOf("boundary=") + 9).getBytes("ISO-8859-1");
		MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary, 4096, null);
		parts.setHeaderEncoding("UTF-8");

		ParameterParser parser = new ParameterParser();
		parser.setLowerCaseNames(true);

		StringBuffer answer = new StringBuffer();
		boolean more = parts.skipPreamble();

		while (more)
		{
			Map headers = parser.parse(parts.readHeaders(), new char[] { ';', '\r', '\n' });
			String fileName = (String) headers.get("filename");

			if (fileName != null)
			{
				File file = place(fileName);
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int size = parts.readBodyData(out);
				out.close();
				answer.append("Stored ").append(file.getPath()).append(" (").append(size).append(" bytes)\n");
			}
			else
			{
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				parts.readBodyData(value);

				if ("X-VAULT-EMPTYFOLDERS".equals(headers.get("name")))
				{
					String[] folders = value.toString("UTF-8").split("\n");

					for (int i = 0; i < folders.length; i++)
					{
						if (folders[i].length() > 0 && place(folders[i]).mkdirs())
							answer.append("Created ").append(place(folders[i]).getPath()).append("\n");
					}
				}
			}

			more = parts.readBoundary();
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

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int length;

		while ((length = in.read(buffer)) != -1)
			out.write(buffer, 0, length);

		in.close();
	}
}
