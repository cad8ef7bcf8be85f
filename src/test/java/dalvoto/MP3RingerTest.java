/*
 * Each test works the MP3Ringer MIDlet on a new root holding an MP3 tone and a text file under
 * Music, read from the test resources by the @Before method. The tests cover the file explorer and
 * its filter prompt, the description form shown for a file that is not an MP3, converting the tone
 * to a WAV and playing it, and a start from a command line. The @After method clears the
 * command-line property, which the Siemens MIDlet stub reads, so later starts open the explorer.
 * The last test checks the WAV header and the sample conversion directly, without the emulator.
 */
package dalvoto;

import static emulator.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dalmeRen.MakeHeader;

public class MP3RingerTest {
	/** one second of 440 Hz, 44100 Hz mono at 32 kbit/s */
	static byte[] tone;

	@Before
	public void newRootWithATone() throws Exception {
		tone = Files.readAllBytes(Paths.get(MP3RingerTest.class.getResource("/tone.mp3").toURI()));
		newRoot();
		file("Music/tone.mp3", tone);
		file("Music/notes.txt", "notes".getBytes());
	}

	@After
	public void noCommandLine() {
		System.clearProperty("siemens.commandline");
	}

	/**
	 * Cancel on the explorer opens the filter prompt, and Find lists the roots again with the new
	 * filter.
	 */
	static void filter(String filter) throws Exception {
		fire("Cancel");
		((TextField) ((Form) await("Enter file filter")).get(0)).setString(filter);
		fire("Find");
	}

	@Test
	public void startShowsTheExplorerOfMp3sAndCancelAsksForAFilter() throws Exception {
		start("dalvoto.MP3Ringer");
		assertEquals("Roots", awaitList("0:/").getTitle());
		select("0:/");
		select("Music/");
		// At start only the MP3 is listed beside "..", not notes.txt.
		awaitList("..", "tone.mp3");
		filter("*.txt");
		select("0:/");
		select("Music/");
		awaitList("..", "notes.txt");
		fire("Cancel");
		fire("Exit");
		assertTrue(ended());
	}

	@Test
	public void anotherFileShowsItsDescription() throws Exception {
		start("dalvoto.MP3Ringer");
		filter("*");
		select("0:/");
		select("Music/");
		select("notes.txt");
		Form form = (Form) await("File Description");
		File notes = new File(root, "Music/notes.txt");
		// The first five fields in form order: name, size in bytes, then three Yes/No fields.
		String[] shown = { "notes.txt", "5 bytes", "No", "Yes", "Yes" };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], ((TextField) form.get(i)).getString());
		}
		// The date field holds the file's last-modified time.
		assertEquals(new Date(notes.lastModified()), ((DateField) form.get(5)).getDate());
		fire("Cancel");
		awaitList("0:/");
	}

	@Test
	public void convertWritesAnEightKilohertzWavAsLongAsTheMp3AndPlaysIt() throws Exception {
		start("dalvoto.MP3Ringer");
		select("0:/");
		select("Music/");
		select("tone.mp3");
		Form form = (Form) await("MP3 Convert");
		// The size is shown in Kb with a comma as the decimal mark.
		assertEquals("tone.mp3\rFile size : 4,08 Kb", ((StringItem) form.get(1)).getText());
		fire("Convert");
		File wav = new File(root, "Music/tone.mp3.wav");
		AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
		// AudioFormat's arguments give 8000 Hz, 8 bits, one channel, unsigned, little-endian.
		assertEquals(new AudioFormat(8000, 8, 1, false, false).toString(), format.getFormat().toString());
		Bitstream mp3 = new Bitstream(new ByteArrayInputStream(tone));
		int frames = 0;
		for (; mp3.readFrame() != null; frames++) {
			mp3.closeFrame();
		}
		// Each MP3 frame holds 1152 samples at 44100 Hz; e.g. 38 frames last 0.9927 s, so the WAV
		// must hold about 7941 frames at 8000 Hz, within 0.01 s.
		assertEquals(frames * 1152 / 44100.0, format.getFrameLength() / 8000.0, 0.01);
		fire("Play");
		// The Manager stub prints the WAV's locator and byte count when playing starts.
		assertTrue(out.indexOf("Playing file:///0:/Music/tone.mp3.wav (" + wav.length() + " bytes)") >= 0);
		fire("Exit");
		awaitList("0:/");
	}

	@Test
	public void aCommandLineOpensTheConverterOnItsFileAndExitEnds() throws Exception {
		// The stub splits this line at spaces, so the file is the second argument, given with
		// backslashes.
		System.setProperty("siemens.commandline", "MP3Ringer 0:\\Music\\tone.mp3");
		start("dalvoto.MP3Ringer");
		await("MP3 Convert");
		fire("Convert");
		// A length over 44 means samples were written after the header.
		assertTrue(new File(root, "Music/tone.mp3.wav").length() > 44);
		fire("Exit");
		assertTrue(ended());
	}

	@Test
	public void theWavHeaderAndTheSamplesFollowTheRules() {
		byte[] wav = new byte[44 + 100];
		assertEquals(44, MakeHeader.makeHeader(wav, 100));
		// 144 bytes less 8 is 136, which fits in the low byte checked here.
		assertEquals("RIFF length", wav.length - 8, wav[4] & 0xff);
		assertEquals("data length", 100, wav[40] & 0xff);
		// 8000 is 0x1F40: low byte 0x40 plus 0x1F times 256.
		assertEquals("rate", 8000, (wav[24] & 0xff) + (wav[25] & 0xff) * 256);
		assertEquals("channels", 1, wav[22]);
		assertEquals("bits", 8, wav[34]);

		// 16000 Hz stereo: one byte kept every 4, 127 added, every slot filled
		DalvoTo.every = 4;
		byte[] frame = new byte[2304];
		Arrays.fill(frame, (byte) 1);
		// 2304 bytes kept one in 4 give 576; each 1 plus 127 is 128, which as a byte is -128.
		byte[] samples = DalvoTo.convert(frame, frame.length);
		assertEquals(576, samples.length);
		for (byte b : samples) {
			assertEquals((byte) 128, b);
		}
	}
}
