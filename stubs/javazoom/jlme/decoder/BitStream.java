/*
 * Stand-in for JLayerME's BitStream (the MIDP MP3 decoder), handing on to JLayer 1.0.1's
 * javazoom.jl.decoder.Bitstream.
 */
package javazoom.jlme.decoder;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.JavaLayerException;

public class BitStream {
	final Bitstream stream;
	/** the frame last read, null once the stream has ended */
	Header current = null;

	public BitStream(InputStream in) {
		stream = new Bitstream(in);
	}

	/** The next frame's header, null at the end of the stream. */
	public Header readFrame() throws JavaLayerException {
		javazoom.jl.decoder.Header h = stream.readFrame();
		current = (h == null) ? null : new Header(h);
		return current;
	}

	public void closeFrame() {
		stream.closeFrame();
	}

	public void close() throws JavaLayerException {
		stream.close();
	}
}
