/*
 * Stand-in for WindowBuilder's SWTResourceManager, which no registry serves:
 * only the members that AioJar calls. Images and colours are cached and live
 * as long as the program.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
	{
	private static Map<String, Image> images = new HashMap<>();
	private static Map<RGB, Color> colors = new HashMap<>();

	/**
	 * The image of a class path resource, null where there is none.
	 */
	public static Image getImage(Class<?> clazz, String path)
		{
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null)
			{
			try (InputStream in = clazz.getResourceAsStream(path))
				{
				if (in == null)
					return null;
				image = new Image(Display.getCurrent(), in);
				images.put(key, image);
				}
			catch (Exception e)
				{
				return null;
				}
			}
		return image;
		}

	/**
	 * The display's system colour, SWT.COLOR_*.
	 */
	public static Color getColor(int systemColorID)
		{
		return Display.getCurrent().getSystemColor(systemColorID);
		}

	public static Color getColor(int r, int g, int b)
		{
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null)
			{
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
			}
		return color;
		}
	}
