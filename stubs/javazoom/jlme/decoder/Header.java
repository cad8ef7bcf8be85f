/*
 * Stand-in for JLayerME's frame Header, handing on to JLayer 1.0.1's javazoom.jl.decoder.Header.
 */
package javazoom.jlme.decoder;

public class Header {
	final javazoom.jl.decoder.Header header;

	Header(javazoom.jl.decoder.Header header) {
		this.header = header;
	}

	public String bitrate_string() {
		return header.bitrate_string();
	}
}
