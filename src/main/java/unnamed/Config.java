package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Config extends GameText
{

	public static short screenWidth = 240;

	public static short screenHeight = 320;

	private static Object lock = new Object();
	/**
	 * Resolves path through this class, so only absolute paths such as "/res/ui/" find a
	 * resource. (Object's class would search java.base only on a desktop JVM.)
	 */
	public static InputStream openResource(String path) {
		return Config.class.getResourceAsStream(path);
	}

	/**
	 * A missing or unreadable image gives null instead of an exception.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static String buildSocketUrl(String host, int port) {
		return "socket://" + host + ":" + port;
	}

	public static String buildHostUrl(String host) {
		return "socket://" + host;
	}

	public static final String[] resourcePaths = new String[] {
			"/res/", "/res/ui/", "/res/images/png", "/res/role/", "/res/map/" };
	public static final short[] keyCodes = new short[] {
			-7, -6, -3,
			-4, -1, 
			-2, -5, 
			Canvas.KEY_STAR, Canvas.KEY_POUND,
			Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, 
			Canvas.KEY_NUM3, Canvas.KEY_NUM4, 
			Canvas.KEY_NUM5, Canvas.KEY_NUM6, 
			Canvas.KEY_NUM7, Canvas.KEY_NUM8, 
			Canvas.KEY_NUM9, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z', -8, 8,
			10 };

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font underlinedFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

	/**
	 * Never less than 16 pixels: a font with its baseline at 20 gives 22.
	 */
	public static final int lineHeight = Math.max(smallFont
			.getBaselinePosition() + 2, 16);

}
