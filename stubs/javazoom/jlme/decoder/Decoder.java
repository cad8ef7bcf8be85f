/*
 * Stand-in for JLayerME's Decoder, handing on to JLayer 1.0.1's javazoom.jl.decoder.Decoder.
 */
package javazoom.jlme.decoder;

import javazoom.jl.decoder.JavaLayerException;

public class Decoder {
	private final javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();
	private final BitStream bitstream;

	public Decoder(Header header, BitStream bitstream) {
		this.bitstream = bitstream;
	}

	/**
	 * Decodes the frame last read from the stream; once the stream has ended, an empty buffer.
	 */
	public SampleBuffer decodeFrame() throws JavaLayerException {
		if (bitstream.current == null) {
			return new SampleBuffer(new short[0], 0);
		}
		javazoom.jl.decoder.SampleBuffer out = (javazoom.jl.decoder.SampleBuffer) decoder
				.decodeFrame(bitstream.current.header, bitstream.stream);
		return new SampleBuffer(out.getBuffer(), out.getBufferLength());
	}

	public int getOutputFrequency() {
		return decoder.getOutputFrequency();
	}

	public int getOutputChannels() {
		return decoder.getOutputChannels();
	}
}
