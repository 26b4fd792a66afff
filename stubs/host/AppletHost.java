package host;

import com.evlaro.vault.VaultApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the browser's applet host. Arguments: the page's URL (the document and code base),
 * then the applet's parameters as NAME=VALUE. It puts VaultApplet in a window, calls init() and
 * start(), and closing the window calls stop() and exits.
 *
 * The page's calls come on standard input, one a line: a public method name of the applet and its
 * arguments, separated by tabs ("null" for null, "true" or "false" for a boolean). What a method
 * returns is printed on standard output.
 */
public class AppletHost implements AppletStub, AppletContext
{
	private URL documentBase;
	private Hashtable parameters = new Hashtable();

	AppletHost(String[] args) throws MalformedURLException
	{
		documentBase = new URL(args[0]);

		for (int i = 1; i < args.length; i++)
		{
			int pos = args[i].indexOf('=');
			parameters.put(args[i].substring(0, pos).toUpperCase(), args[i].substring(pos + 1));
		}
	}

	public static void main(String[] args) throws Exception
	{
		VaultApplet applet = start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;

		while ((line = in.readLine()) != null)
		{
			if (line.trim().length() > 0)
				call(applet, line);
		}
	}

	/** Creates the applet in its window, as the browser does for the page's applet tag. */
	public static VaultApplet start(String[] args) throws MalformedURLException
	{
		final VaultApplet applet = new VaultApplet();
		applet.setStub(new AppletHost(args));

		Frame frame = new Frame("VaultApplet");
		frame.add(applet);
		frame.setSize(520, 360);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}
		});

		applet.init();
		applet.start();
		frame.show();

		return applet;
	}

	/** One call of the page: the method name and its arguments, separated by tabs. */
	static void call(Object applet, String line)
	{
		String[] words = line.split("\t", -1);
		Method[] methods = applet.getClass().getMethods();

		for (int i = 0; i < methods.length; i++)
		{
			Class[] types = methods[i].getParameterTypes();

			if (!methods[i].getName().equals(words[0]) || types.length != words.length - 1)
				continue;

			Object[] values = new Object[types.length];

			for (int j = 0; j < types.length; j++)
			{
				String word = words[j + 1];
				values[j] = "null".equals(word) ? null : (types[j] == boolean.class ? (Object) Boolean.valueOf(word) : word);
			}

			try
			{
				Object result = methods[i].invoke(applet, values);

				if (methods[i].getReturnType() != void.class)
					System.out.println(result);
			}
			catch (InvocationTargetException e)
			{
				e.getTargetException().printStackTrace();
			}
			catch (Exception e)
			{
				System.out.println("Cannot call " + line + ": " + e);
			}
			return;
		}

		System.out.println("No such method: " + line);
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return documentBase;
	}

	public URL getCodeBase()
	{
		return documentBase;
	}

	public String getParameter(String name)
	{
		return (String) parameters.get(name.toUpperCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration getApplets()
	{
		return new Vector().elements();
	}

	public void showDocument(URL url)
	{
	}

	public void showDocument(URL url, String target)
	{
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return new Vector().iterator();
	}
}
