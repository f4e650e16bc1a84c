/*
 * Wraps a stream, returning each byte XORed with mask as 0..255 and passing end of stream through
 * as -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class XorInputStream extends InputStream {

	private InputStream in;
	private byte mask;

	public XorInputStream (InputStream in, byte key) {
		this.mask = (byte)0xAA;
		this.in = in;
	}

	public final int read () throws IOException {
		int c = in.read();

		return c == -1 ? -1 : 0xFF & (c ^ mask);
	}
}
