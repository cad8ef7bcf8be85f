/*
 * Stand-in for JLayerME's SampleBuffer: one signed byte per sample, the high byte of each 16-bit
 * sample, channels interleaved.
 */
package javazoom.jlme.decoder;

public class SampleBuffer {
	private final byte[] buffer;

	SampleBuffer(short[] samples, int count) {
		buffer = new byte[count];
		for (int i = 0; i < count; i++) {
			buffer[i] = (byte) (samples[i] >> 8);
		}
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/** The number of samples in the buffer. */
	public int size() {
		return buffer.length;
	}
}
