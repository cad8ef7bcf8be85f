/*
 * Stand-in for the phone's MMAPI Manager and its speaker. MicroEmulator's createPlayer(String)
 * returns null and these machines have no sound device, so this player reads the media through
 * Connector and, on start, prints the locator and the number of bytes it plays; on close, the
 * locator again. It shadows the emulator's class, so the project's classes come first on the
 * class path.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		return new MediaPlayer(locator);
	}

	private static class MediaPlayer extends BasicPlayer {
		private final String locator;
		private byte[] media = null;

		MediaPlayer(String locator) {
			this.locator = locator;
		}

		public void realize() throws MediaException {
			if (media != null) {
				return;
			}
			try {
				InputStream in = Connector.openInputStream(locator);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) != -1;) {
					out.write(chunk, 0, n);
				}
				in.close();
				media = out.toByteArray();
			} catch (Exception e) {
				throw new MediaException("Cannot read " + locator + ": " + e);
			}
			setState(REALIZED);
		}

		public void prefetch() throws MediaException {
			realize();
			setState(PREFETCHED);
		}

		public void start() throws MediaException {
			prefetch();
			System.out.println("Playing " + locator + " (" + media.length + " bytes)");
			super.start();
		}

		public void close() {
			System.out.println("Closed " + locator);
			setState(CLOSED);
		}

		public String getContentType() {
			return null;
		}

		public Control getControl(String type) {
			return null;
		}

		public Control[] getControls() {
			return new Control[0];
		}
	}
}
