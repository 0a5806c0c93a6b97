package jalronia.tw.com.deeplet;

import java.nio.charset.Charset;

/**
 * Little-endian (low byte first) converters for the wire format, plus C-string helpers that stop
 * at the first NUL.
 */
class Converter {
	static byte[] Int2ByteLH(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}

	static byte[] Short2ByteLH(short v) {
		return new byte[] {(byte) v, (byte) (v >> 8)};
	}

	/** High byte first, as the name says. */
	static byte[] Short2ByteHL(short v) {
		return new byte[] {(byte) (v >> 8), (byte) v};
	}

	static byte[] Long2ByteLH(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (v >> (8 * i));
		return b;
	}

	static byte[] Bool2ByteLH(boolean v) {
		return new byte[] {(byte) (v ? 1 : 0)};
	}

	static int byteArray2Int(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | b[off + 3] << 24;
	}

	static short byteArray2Short(byte[] b, int off) {
		return (short) ((b[off] & 0xff) | b[off + 1] << 8);
	}

	static boolean byteArray2Boolean(byte[] b, int off) {
		return b[off] != 0;
	}

	/** The FIRST argument is the HIGH word, whatever the name suggests. */
	static long IntLoHi2Long(int hi, int lo) {
		return ((long) hi << 32) | (lo & 0xFFFFFFFFL);
	}

	/** Decodes b[0..len) up to the first NUL with the default charset. */
	static String convertByteArrayToString(byte[] b, int len) {
		return convertByteArrayToString(b, len, null);
	}

	/** As above with charset; an empty, null or unsupported name falls back to the default. */
	static String convertByteArrayToString(byte[] b, int len, String charset) {
		int n = 0;
		len = Math.min(len, b.length);
		while (n < len && b[n] != 0)
			n++;
		Charset cs = Charset.defaultCharset();
		try {
			if (charset != null && charset.length() > 0 && Charset.isSupported(charset))
				cs = Charset.forName(charset);
		} catch (IllegalArgumentException e) {
			// illegal name: keep the default
		}
		return new String(b, 0, n, cs);
	}

	/** Copies b[off..off+len) as chars (b & 0xff), stopping at the first NUL. */
	static char[] convertByteArrayToCharArray(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0)
			n++;
		char[] c = new char[n];
		for (int i = 0; i < n; i++)
			c[i] = (char) (b[off + i] & 0xff);
		return c;
	}
}
