package com.evlaro;

import com.sun.net.httpserver.HttpServer;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the AWT windows of the tests the way a user does, and records what the page is told. */
public class Gui {
	private static final ByteArrayOutputStream page = new ByteArrayOutputStream();

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(int b) {
				out.write(b);
				page.write(b);
			}
		}, true));
	}

	/** What the page's functions have been called with so far (the JSObject stand-in prints it). */
	public static synchronized String page() {
		System.out.flush();
		return page.toString();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; showing: " + showing());
			Thread.sleep(50);
		}
	}

	static String showing() {
		String titles = "";
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				titles += "[" + ((Dialog) w).getTitle() + "]";
		return titles;
	}

	/** The showing dialog with this title. */
	public static Dialog dialog(final String title) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found[0] = (Dialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses the button with this label, on the event thread, without waiting for what it opens. */
	public static void press(Container container, final String label) {
		final Button button = find(container, Button.class, label);
		EventQueue.invokeLater(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label)));
	}

	public static <T extends Component> T find(Container container, Class<T> type, String label) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (label == null || (c instanceof Button && label.equals(((Button) c).getLabel()))))
				return type.cast(c);
			if (c instanceof Container) {
				T inner = find((Container) c, type, label);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/** A mouse press with the modifiers (InputEvent masks) and click count. */
	public static void click(Component c, int x, int y, int modifiers, int clicks) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, x, y, clicks, false));
	}

	/** A site on 127.0.0.1 that keeps each request's headers and body, and answers with status. */
	public static HttpServer recorder(final List<String> requests, final int status) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; )
				body.write(buffer, 0, n);
			requests.add(exchange.getRequestHeaders().entrySet() + "\n" + body.toString("UTF-8"));
			exchange.sendResponseHeaders(status, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
