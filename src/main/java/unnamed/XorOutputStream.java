/*
 * OutputStream wrapper that XORs each byte with a fixed one-byte key before writing it to the
 * wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class XorOutputStream extends OutputStream {
    private byte key;
    private OutputStream out;

    public XorOutputStream(OutputStream dest, byte seed) {
        out = dest;
        key = (byte) 0xAA;
    }

    public final void write(int b) throws IOException {
        out.write((b ^= key) & 0xFF);
    }
}
