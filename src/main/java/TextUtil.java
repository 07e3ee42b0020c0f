import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text and table helper: reads the UTF-8 text files under /bin, cuts out the sections that run
 * from a "marker:" line to their end marker, looks up key=value lines, splits rows (TAB) and
 * lists ("1,2,3", "a,b|c,d") into arrays, grows and shrinks arrays, wraps text to a width, and
 * keeps the font metrics the screens lay out with.
 */
public final class TextUtil {

	// Font size chosen at start-up: 0 small, 1 medium (Main sets it), 2 large.
	public static byte fontSize = 1;
	public static Font font;
	public static short fontHeight;
	// Row step of wrapped text: the font height plus a 2-pixel gap.
	public static short lineHeight;
	// Width of one CJK glyph.
	public static short charWidth;

	private static final Random random = new Random();

	static {
		loadFont();
	}

	private TextUtil() {
	}

	public static void loadFont() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize == 0 ? Font.SIZE_SMALL
				: fontSize == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
		fontHeight = (short) font.getHeight();
		lineHeight = (short) (fontHeight + 2);
		charWidth = (short) font.charWidth('\u4e2d');
	}

	// ---- resources ----

	/** The whole resource as text (UTF-8), or null when it is absent. */
	public static String readText(String path) {
		byte[] data = ImageLoader.readBytes(path, 0);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- sections and key=value lines ----

	// Start of the first line at or after from whose trimmed text equals marker, or -1.
	private static int findLine(String text, String marker, int from) {
		int start = from;
		while (start < text.length()) {
			int next = text.indexOf('\n', start);
			int stop = next < 0 ? text.length() : next;
			if (text.substring(start, stop).trim().equals(marker)) {
				return start;
			}
			if (next < 0) {
				break;
			}
			start = next + 1;
		}
		return -1;
	}

	/** The lines between the line "begin" and the line "end" (the rest of the text when end is missing). */
	public static String getSection(String text, String begin, String end) {
		if (text == null) {
			return null;
		}
		int start = findLine(text, begin, 0);
		if (start < 0) {
			return null;
		}
		int from = text.indexOf('\n', start);
		if (from < 0) {
			return "";
		}
		from++;
		int stop = findLine(text, end, from);
		if (stop < 0) {
			return text.substring(from);
		}
		// Drops the line break that ends the last content line.
		int to = stop;
		if (to > from && text.charAt(to - 1) == '\n') {
			to--;
		}
		if (to > from && text.charAt(to - 1) == '\r') {
			to--;
		}
		return text.substring(from, to);
	}

	/** The text after "key=" on the first line that starts with that key, or null. */
	public static String getValue(String text, String key) {
		if (text == null) {
			return null;
		}
		int start = 0;
		while (start < text.length()) {
			int next = text.indexOf('\n', start);
			String line = text.substring(start, next < 0 ? text.length() : next).trim();
			if (line.startsWith(key)) {
				String rest = line.substring(key.length()).trim();
				if (rest.startsWith("=")) {
					return rest.substring(1).trim();
				}
			}
			if (next < 0) {
				break;
			}
			start = next + 1;
		}
		return null;
	}

	public static String[] getStrings(String text, String key) {
		return split(getValue(text, key), ",");
	}

	public static short[] getShorts(String text, String key) {
		return splitShorts(getValue(text, key), ",");
	}

	public static byte[] getBytes(String text, String key) {
		return splitBytes(getValue(text, key), ",");
	}

	public static int[] getInts(String text, String key) {
		return splitInts(getValue(text, key), ",");
	}

	public static byte getByte(String text, String key) {
		return parseByte(getValue(text, key));
	}

	public static short getShort(String text, String key) {
		return parseShort(getValue(text, key));
	}

	public static int getInt(String text, String key) {
		return parseInt(getValue(text, key));
	}

	public static boolean getFlag(String text, String key) {
		String v = getValue(text, key);
		return "1".equals(v) || "true".equals(v);
	}

	// ---- tables ----

	/**
	 * The non-empty lines of a section as rows. When labelSep is given, the label before its
	 * first occurrence is dropped; the rest is split on colSep (one column when colSep is null).
	 * Null when the section is missing or empty.
	 */
	public static String[][] parseTable(String text, String begin, String end, String labelSep,
			String colSep) {
		String section = getSection(text, begin, end);
		if (section == null) {
			return null;
		}
		Vector rows = new Vector();
		int start = 0;
		while (start <= section.length()) {
			int next = section.indexOf('\n', start);
			String line = section.substring(start, next < 0 ? section.length() : next);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.trim().length() > 0) {
				if (labelSep != null) {
					int p = line.indexOf(labelSep);
					if (p >= 0) {
						line = line.substring(p + labelSep.length());
					}
				}
				rows.addElement(colSep == null ? new String[] { line } : split(line, colSep));
			}
			if (next < 0) {
				break;
			}
			start = next + 1;
		}
		if (rows.size() == 0) {
			return null;
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/** sep "=": "label=v1,v2,..." lines give {v1, v2, ...}; any other sep: TAB-separated rows. */
	public static String[][] parseTable(String text, String begin, String end, String sep) {
		if ("=".equals(sep)) {
			return parseTable(text, begin, end, "=", ",");
		}
		return parseTable(text, begin, end, null, "\t");
	}

	/** One value per line of a section, the label before sep dropped. */
	public static String[] getValues(String text, String begin, String end, String sep) {
		String[][] rows = parseTable(text, begin, end, sep, null);
		if (rows == null) {
			return null;
		}
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			values[i] = rows[i][0].trim();
		}
		return values;
	}

	public static short[] getShortList(String text, String begin, String end, String sep) {
		String[] values = getValues(text, begin, end, sep);
		if (values == null) {
			return null;
		}
		short[] list = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			list[i] = parseShort(values[i]);
		}
		return list;
	}

	public static byte[] getByteList(String text, String begin, String end, String sep) {
		String[] values = getValues(text, begin, end, sep);
		if (values == null) {
			return null;
		}
		byte[] list = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			list[i] = parseByte(values[i]);
		}
		return list;
	}

	public static int[] getIntList(String text, String begin, String end, String sep) {
		String[] values = getValues(text, begin, end, sep);
		if (values == null) {
			return null;
		}
		int[] list = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			list[i] = parseInt(values[i]);
		}
		return list;
	}

	/** The rows of parseTable(text, begin, end, sep) as numbers. */
	public static short[][] getShortTable(String text, String begin, String end, String sep) {
		String[][] rows = parseTable(text, begin, end, sep);
		if (rows == null) {
			return null;
		}
		short[][] table = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			table[i] = new short[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				table[i][j] = parseShort(rows[i][j]);
			}
		}
		return table;
	}

	// ---- numbers and lists ----

	/** Decimal or "0x" hexadecimal; null or blank gives 0. */
	public static int parseInt(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		if (s.length() == 0) {
			return 0;
		}
		if (s.startsWith("0x") || s.startsWith("0X")) {
			return (int) Long.parseLong(s.substring(2), 16);
		}
		return Integer.parseInt(s);
	}

	public static short parseShort(String s) {
		return (short) parseInt(s);
	}

	public static byte parseByte(String s) {
		return (byte) parseInt(s);
	}

	/** The pieces of s between the separators (empty pieces kept); null for null. */
	public static String[] split(String s, String sep) {
		if (s == null) {
			return null;
		}
		Vector parts = new Vector();
		int from = 0;
		int p;
		while ((p = s.indexOf(sep, from)) >= 0) {
			parts.addElement(s.substring(from, p));
			from = p + sep.length();
		}
		parts.addElement(s.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static short[] splitShorts(String s, String sep) {
		String[] parts = split(s, sep);
		if (parts == null) {
			return null;
		}
		short[] values = new short[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseShort(parts[i]);
		}
		return values;
	}

	public static byte[] splitBytes(String s, String sep) {
		String[] parts = split(s, sep);
		if (parts == null) {
			return null;
		}
		byte[] values = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseByte(parts[i]);
		}
		return values;
	}

	public static int[] splitInts(String s, String sep) {
		String[] parts = split(s, sep);
		if (parts == null) {
			return null;
		}
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseInt(parts[i]);
		}
		return values;
	}

	/** "a,b|c,d" with rowSep "|" and colSep "," gives {{a,b},{c,d}}. */
	public static short[][] parseShortTable(String s, String rowSep, String colSep) {
		String[] rows = split(s, rowSep);
		if (rows == null) {
			return null;
		}
		short[][] table = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			table[i] = splitShorts(rows[i], colSep);
		}
		return table;
	}

	// ---- arrays: append returns a new array one longer (null counts as empty) ----

	public static int[] append(int[] a, int v) {
		int n = a == null ? 0 : a.length;
		int[] b = new int[n + 1];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	public static short[] append(short[] a, int v) {
		int n = a == null ? 0 : a.length;
		short[] b = new short[n + 1];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = (short) v;
		return b;
	}

	public static byte[] append(byte[] a, int v) {
		int n = a == null ? 0 : a.length;
		byte[] b = new byte[n + 1];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = (byte) v;
		return b;
	}

	public static String[] append(String[] a, String v) {
		int n = a == null ? 0 : a.length;
		String[] b = new String[n + 1];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	public static int[][] append(int[][] a, int[] v) {
		int n = a == null ? 0 : a.length;
		int[][] b = new int[n + 1][];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	public static short[][] append(short[][] a, short[] v) {
		int n = a == null ? 0 : a.length;
		short[][] b = new short[n + 1][];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	public static byte[][] append(byte[][] a, byte[] v) {
		int n = a == null ? 0 : a.length;
		byte[][] b = new byte[n + 1][];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	public static String[][] append(String[][] a, String[] v) {
		int n = a == null ? 0 : a.length;
		String[][] b = new String[n + 1][];
		if (n > 0) {
			System.arraycopy(a, 0, b, 0, n);
		}
		b[n] = v;
		return b;
	}

	// ---- arrays: contains (false on null) ----

	public static boolean contains(int[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean contains(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean contains(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	// ---- arrays: removal returns a new array, or null once it is empty ----

	public static int[] removeValue(int[] a, int v) {
		int n = 0;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != v) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		int[] b = new int[n];
		n = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != v) {
				b[n++] = a[i];
			}
		}
		return b;
	}

	public static short[] removeValue(short[] a, int v) {
		int n = 0;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != v) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		short[] b = new short[n];
		n = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != v) {
				b[n++] = a[i];
			}
		}
		return b;
	}

	public static byte[] removeValue(byte[] a, int v) {
		int n = 0;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != v) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		byte[] b = new byte[n];
		n = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != v) {
				b[n++] = a[i];
			}
		}
		return b;
	}

	public static String[] removeAt(String[] a, int index) {
		if (a == null || a.length <= 1) {
			return null;
		}
		String[] b = new String[a.length - 1];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, a.length - index - 1);
		return b;
	}

	public static short[] removeAt(short[] a, int index) {
		if (a == null || a.length <= 1) {
			return null;
		}
		short[] b = new short[a.length - 1];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, a.length - index - 1);
		return b;
	}

	public static byte[] removeAt(byte[] a, int index) {
		if (a == null || a.length <= 1) {
			return null;
		}
		byte[] b = new byte[a.length - 1];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, a.length - index - 1);
		return b;
	}

	public static short[][] removeAt(short[][] a, int index) {
		if (a == null || a.length <= 1) {
			return null;
		}
		short[][] b = new short[a.length - 1][];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, a.length - index - 1);
		return b;
	}

	// ---- wrapping ----

	/** s cut into lines no wider than width pixels (at least one character a line); '\n' breaks. */
	public static String[] wrapText(String s, int width) {
		if (s == null) {
			return null;
		}
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r') {
				continue;
			}
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** s split at sep ("|", "#", "\r\n" ...), each piece wrapped to width. */
	public static String[] wrapText(String s, String sep, int width) {
		String[] pieces = split(s, sep);
		if (pieces == null) {
			return null;
		}
		Vector lines = new Vector();
		for (int i = 0; i < pieces.length; i++) {
			String[] wrapped = wrapText(pieces[i], width);
			for (int j = 0; j < wrapped.length; j++) {
				lines.addElement(wrapped[j]);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// ---- small helpers ----

	/** A random number from lo to hi, both included. */
	public static int randomRange(int lo, int hi) {
		if (hi <= lo) {
			return lo;
		}
		return lo + Math.abs(random.nextInt() % (hi - lo + 1));
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** True when any {x,y,w,h} group of a meets any group of b; false when either is null. */
	public static boolean overlaps(short[] a, short[] b) {
		for (int i = 0; a != null && b != null && i + 3 < a.length; i += 4) {
			for (int j = 0; j + 3 < b.length; j += 4) {
				if (overlaps(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
					return true;
				}
			}
		}
		return false;
	}

	/** The point {r·cos, r·sin} at deg degrees on a circle of radius r. */
	public static short[] getWavePoint(int r, int deg) {
		int angle = FixedMath.toRadians(FixedMath.toFixed(deg));
		return new short[] { (short) FixedMath.toInt(r * FixedMath.cos(angle)),
				(short) FixedMath.toInt(r * FixedMath.sin(angle)) };
	}
}
