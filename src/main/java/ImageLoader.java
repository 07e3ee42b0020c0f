/*
 * Reads pictures, raw bytes and .av animations from the plain files on the classpath. Pictures are
 * kept in a cache by path until clearCache() empties it.
 * The int mode argument of the loaders is the source/cache selector of the callers; every file here
 * is a plain classpath file kept in the one cache, so it selects nothing. No resource pack is read.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	private static Hashtable cache = new Hashtable();

	private ImageLoader() {
	}

	/** The picture at path, or null when there is no such file. */
	public static Image load(String path, int mode) {
		if (path == null) {
			return null;
		}
		Image img = (Image) cache.get(path);
		if (img != null) {
			return img;
		}
		byte[] data = readBytes(path, mode);
		if (data != null) {
			img = Image.createImage(data, 0, data.length);
			cache.put(path, img);
		}
		return img;
	}

	public static Image load(String path) {
		return load(path, 0);
	}

	/** The bytes of the file at path, or null when there is none. */
	public static byte[] readBytes(String path, int mode) {
		if (path == null) {
			return null;
		}
		InputStream in = ImageLoader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads the .av animation at av with its pictures from picsDir (see SpriteSheet.load for the
	 * other arguments); null when the .av file is missing.
	 */
	public static SpriteSheet load(String av, String picsDir, String[] names, String[] replacements,
			int[] fromColors, int[] toColors, int unused, boolean mirrored, boolean unused2, int mode) {
		SpriteSheet sheet = new SpriteSheet();
		if (!sheet.load(av)) {
			return null;
		}
		sheet.load(picsDir, names, replacements, fromColors, toColors, unused, mirrored, unused2, mode);
		return sheet;
	}

	/** Empties the picture cache. */
	public static void clearCache() {
		cache.clear();
	}

	/** Lets the collector run, with a short pause. */
	public static void collectGarbage() {
		System.gc();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An entry of the resource pack. No pack is shipped (Config.useResourcePack stays false) and
	 * none is read: this returns null.
	 */
	public static byte[] loadPacked(String path, int key) {
		return null;
	}
}
