/*
 * Decodes an MP3 file frame by frame into one byte buffer, keeping one byte of every few decoded
 * bytes as 8-bit samples. It then saves the buffer as a WAV file next to the source file and can
 * play it. All state is static and shared. init must run before start, because it allocates the
 * buffer, binds the form whose state, info and gauge items report progress, and sets the playable
 * flag again. play opens the URL that start records after a save, and stop clears the flag so the
 * decode loop ends at its next pass.
 */
package dalvoto;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import javazoom.jlme.decoder.BitStream;
import javazoom.jlme.decoder.Decoder;
import javazoom.jlme.decoder.Header;
import javazoom.jlme.decoder.SampleBuffer;

import dalmeRen.MakeHeader;

/**
 * Simple conversion routines
 *
 */
public class DalvoTo {
	
	/**
	 * Allocate the sound buffer and bind the form
	 * 
	 * @param formObject
	 */
	public static void init(MP3ConvertForm formObject) {
		// 0x80000 is 524288 bytes, and this capacity holds the WAV header as well as the samples.
		buffer_sz = 0x80000;
		soundBuffer = new byte[buffer_sz];
		form = formObject;
		time = 0;
		playable = true;
	}
	/**
	 * Number of input bytes stepped over per output byte; start recomputes it from the first
	 * decoded frame.
	 */
	static double every = 8;
	static long time = 0;

	private static boolean playable = true;

	private static byte[] soundBuffer = null;
	private static int buffer_sz;
	private static String WAV_URL = null;
	private static Player player = null;
	private static MP3ConvertForm form = null;

	/**
	 * Play soundfile
	 */
	public static void play() {
		try {
			form.state.setText("Play ...");
			form.state.notifyStateChanged();
			// Each play closes the player before it and opens a new Player on the last saved WAV;
			// a failure is shown in place of the state.
			if (player != null) player.close();
			player = Manager.createPlayer(WAV_URL);
			player.prefetch();
			player.start();
		} catch (Exception e) {
			form.state.setText(e.toString());
		}
	}

	/**
	 * stop playing sound
	 */
	public static void stopPlay() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	private static BitStream bitstream;
	/** The MPEG audio decoder. */
	static Decoder decoder;

	/**
	 * This method decode file to WAV bytes
	 * 
	 * @param fileConnection
	 */
	public static void start(FileConnection fileConnection) {

		String filename = fileConnection.getURL();
		boolean first = true;
		int gauge_pos = 0;
		InputStream inputStream = null;

		try {

			inputStream = fileConnection.openInputStream();

			form.state.setText("Create decoder");
			form.state.notifyStateChanged();
			form.info.setText("");
			form.info.notifyStateChanged();
			form.frame.setValue(gauge_pos);
			form.frame.notifyStateChanged();

			bitstream = new BitStream(inputStream);

			Header header = bitstream.readFrame();

			decoder = new Decoder(header, bitstream);
			int frame_no = 0;
			int buff_pos = 0;

			// The returned position becomes the first write offset for samples, just past the
			// header.
			buff_pos = MakeHeader.makeHeader(soundBuffer);
			form.state.setText("Decoding");
			form.state.notifyStateChanged();

			time = System.currentTimeMillis();

			while (playable) {
				try {
					// frame_no runs from 0 to 1000, so at most 1001 frames are decoded.
					if (frame_no > 1000) {
						break;
					}
					// Frames 0, 16, … 992 each advance the gauge once, so it moves at most 63
					// steps.
					if (0 == frame_no % 16) {
						gauge_pos++;
						form.frame.setValue(gauge_pos);

						form.frame.notifyStateChanged();
					}

					SampleBuffer output = decoder.decodeFrame();
					int len = output.size();
					if (len == 0) {
						break;
					}

					if (first) {
						first = false;
						System.out.println("frequency: "
								+ decoder.getOutputFrequency() + ", channels: "
								+ decoder.getOutputChannels());
						form.info.setText("Freq : "
								+ decoder.getOutputFrequency() + "\rchannels: "
								+ decoder.getOutputChannels() + "\r"
								+ header.bitrate_string());
						form.info.notifyStateChanged();

						// At 44100 Hz stereo, 44100 / 8000 = 5.5125, and times 2 gives 11.025
						// input bytes per output byte.
						every = decoder.getOutputFrequency() / 8000.0;
						every = every * decoder.getOutputChannels();

						System.out.println("every = " + every);

					}

					byte[] samples = convert(output.getBuffer(), len);

					len = samples.length;

					// A converted frame that does not fit whole ends decoding, and none of that
					// frame is written.
					if (buff_pos + len <= buffer_sz) {
						System.arraycopy(samples, 0, soundBuffer, buff_pos, len);
						buff_pos += len;
					} else {
						break;
					}

					// The current frame must be closed before the next header is read.
					bitstream.closeFrame();
					header = bitstream.readFrame();
					frame_no++;

				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					break;
				}
			} // while

			// The flag stays false after the loop ends, so a later conversion needs init again.
			playable = false;

			bitstream.close();

			form.info.setText(form.info.getText() + "\rDecode time " + getDt()
					+ " secs");
			form.info.notifyStateChanged();

			// Counts only the sample bytes after the header, and the second makeHeader call writes
			// this size into the header.
			int filesize = buff_pos - MakeHeader.riffHeader.length;
			MakeHeader.makeHeader(soundBuffer, filesize);
			form.state.setText("Save ...");
			form.state.notifyStateChanged();
			
			System.out.println("filename = " + filename);
			
			String wavName = filename + ".wav";
			System.out.println("wavName = " + wavName);
			
			try {
				// An existing file is deleted and created again, so the new file holds only the
				// bytes written here.
				FileConnection fconn = (FileConnection) Connector.open(wavName);
				if (!fconn.exists()) {
					fconn.create(); // create the file if it doesn't exist
				} else {
					fconn.delete();
					fconn.create();
				}

				OutputStream fout = fconn.openOutputStream(buff_pos);
				fout.write(soundBuffer, 0, buff_pos);
				fout.flush();
				fout.close();
				fconn.close();
				
				// Set only after the write finishes; an IOException keeps the previous URL.
				WAV_URL = wavName;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			form.state.setText(e.toString());
		}
	}

	public static byte[] convert(byte[] in, int lng) {
		// With 16 bytes and a step of 4 the array has 4 slots, and the loop fills all 4 (x = 0,
		// 4, 8, 12).
		byte[] buff = new byte[(int) (lng / every)];
		double x = 0;
		int counter = 0;
		while (counter < buff.length) {
			// The int sum is cast back to a byte, so 0 becomes 127 and 1 becomes 128, stored as
			// -128.
			buff[counter] = (byte) (in[(int) x] + 127);
			counter++;
			x = x + every;
		}

		return buff;
	}

	public static int getDt() {
		long dt = System.currentTimeMillis() - time;
		// Integer division truncates, so 1999 ms gives 1 second.
		return (int) (dt / 1000);
	}

	public static void stop() {
		playable = false;
	}

}
