import java.util.Vector;

/**
 * String helpers missing from CLDC
 */
public final class StringUtil {
	/**
	 * @return the pieces of text between separators, empty pieces included
	 */
	public static String[] split(String separator, String text) {
		Vector pieces = new Vector();

		int start = 0;

		int end = text.indexOf(separator);

		while (end != -1) {
			pieces.addElement(text.substring(start, end));

			start = end + separator.length();

			end = text.indexOf(separator, start);
		}

		pieces.addElement(text.substring(start));

		String result[] = new String[pieces.size()];

		pieces.copyInto(result);

		return result;
	}
}
