/*
 * Recolours a palette PNG held as bytes, for Image.createImage: decode(png, percent) dims every
 * palette colour to percent of its brightness (the icons of skills that can't be learned),
 * decode(png, null) turns it grey (the pictures of treasures not owned yet). Only the PLTE chunk
 * is rewritten, with its CRC; a PNG without a palette comes back unchanged.
 */
public final class ImageCodec {
	private static int[] crcTable;

	private ImageCodec() {
	}

	public static byte[] decode(byte[] png, int percent) {
		return recolour(png, percent);
	}

	/** The grey copy; the second argument carries nothing (callers pass null). */
	public static byte[] decode(byte[] png, Object unused) {
		return recolour(png, -1);
	}

	/** Dims the palette to percent, or greys it when percent is -1. */
	private static byte[] recolour(byte[] png, int percent) {
		if (png == null) {
			return null;
		}
		byte[] out = new byte[png.length];
		System.arraycopy(png, 0, out, 0, png.length);
		int pos = 8;
		while (pos + 12 <= out.length) {
			int length = readInt(out, pos);
			if (out[pos + 4] == 'P' && out[pos + 5] == 'L' && out[pos + 6] == 'T' && out[pos + 7] == 'E') {
				for (int i = pos + 8; i + 2 < pos + 8 + length; i += 3) {
					int r = out[i] & 0xff;
					int g = out[i + 1] & 0xff;
					int b = out[i + 2] & 0xff;
					if (percent == -1) {
						r = g = b = (r * 30 + g * 59 + b * 11) / 100;
					} else {
						r = r * percent / 100;
						g = g * percent / 100;
						b = b * percent / 100;
					}
					out[i] = (byte) r;
					out[i + 1] = (byte) g;
					out[i + 2] = (byte) b;
				}
				int crc = crc(out, pos + 4, length + 4);
				int at = pos + 8 + length;
				out[at] = (byte) (crc >>> 24);
				out[at + 1] = (byte) (crc >>> 16);
				out[at + 2] = (byte) (crc >>> 8);
				out[at + 3] = (byte) crc;
				break;
			}
			pos += 12 + length;
		}
		return out;
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
	}

	/** The CRC-32 of PNG chunks over len bytes from off. */
	private static int crc(byte[] b, int off, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ b[i]) & 0xff] ^ (c >>> 8);
		}
		return c ^ 0xffffffff;
	}
}
