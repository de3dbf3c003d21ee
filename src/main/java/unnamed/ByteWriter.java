/*
 * Collects bytes in an array that starts at 256 bytes and grows by 256 as needed, and toByteArray
 * returns a copy trimmed to the bytes written.
 */
package unnamed;

public final class ByteWriter {
	private byte[] buffer = null;
	private int length = 0;
	public ByteWriter() {
		buffer = new byte[256];
		length = 0;
	}
	public final void write(byte b) {
		if (length >= buffer.length)
			grow();
		buffer[length] = b;
		length++;
	}
	public final void write(byte bytes[]) {
		// Arrays that are empty or 256 bytes or longer are silently dropped, so one 256-byte grow
		// below always makes enough room.
		if (bytes == null || bytes.length <= 0 || bytes.length >= 256)
			return;
		if (length + bytes.length >= buffer.length)
			grow();
		System.arraycopy(bytes, 0, buffer, length, bytes.length);
		length += bytes.length;
	}
	public final byte[] toByteArray() {
		byte result[] = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
	private void grow() {
		byte grown[] = new byte[buffer.length + 256];
		System.arraycopy(buffer, 0, grown, 0, length);
		buffer = grown;
	}
}
