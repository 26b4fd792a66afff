package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser page's LiveConnect window object. The page is standard output: each
 * call prints one line, the function name and its arguments separated by tabs (line breaks in an
 * argument shown as \n), and returns null, as a page function that returns nothing.
 */
public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String name, Object[] args)
	{
		StringBuffer line = new StringBuffer(name);

		for (int i = 0; args != null && i < args.length; i++)
			line.append('\t').append(String.valueOf(args[i]).replace("\n", "\\n"));

		System.out.println(line);

		return null;
	}
}
