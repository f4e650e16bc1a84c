package unnamed;

/**
 * Colour helpers shared by the text components.
 */
public final class ColorUtil
{
	/**
	 * A colour counts as set, and is painted, only when its alpha byte is non-zero.
	 */
	public static boolean hasColor(int color)
	{
		return (color & 0xFF000000) != 0;
	}
}
