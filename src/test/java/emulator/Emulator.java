package emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts a MIDlet in MicroEmulator (Headless) on a new file system root "0:", and works its
 * screens as a user would. What the suite prints and what the emulator reports are kept in out.
 */
public class Emulator {
	public static File root;
	public static final StringBuffer out = new StringBuffer();
	static MIDlet midlet;

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.append((char) b);
				console.write(b);
			}
		}, true));
		Message.addListener((level, title, text, e) -> out.append(text).append('\n'));
	}

	/** Makes a new, empty root "0:" for the next start. */
	public static void newRoot() throws Exception {
		File home = Files.createTempDirectory("emulator").toFile();
		System.setProperty("user.home", home.getPath());
		root = new File(home, ".microemulator/filesystem/0:");
		root.mkdirs();
	}

	public static void start(String midletClass) throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"com.siemens.mp.io.file.SiemensFileSystem", midletClass });
		midlet = MIDletBridge.getCurrentMIDlet();
		settle();
	}

	/** Writes a file under the root, making its folders. */
	public static File file(String path, byte[] data) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for a screen with this title to be shown. */
	public static Displayable await(String title) throws Exception {
		for (int i = 0; i < 100 && !title.equals(current().getTitle()); i++) {
			Thread.sleep(100);
		}
		assertEquals(title, current().getTitle());
		return current();
	}

	/** Waits for the shown List to hold these items, first the first one, then the rest in any order. */
	public static List awaitList(String first, String... rest) throws Exception {
		String want = first + new TreeSet<>(Arrays.asList(rest));
		String shown = null;
		for (int i = 0; i < 100; i++) {
			if (current() instanceof List) {
				List l = (List) current();
				TreeSet<String> items = new TreeSet<>();
				for (int k = 1; k < l.size(); k++) {
					items.add(l.getString(k));
				}
				shown = (l.size() == 0 ? "" : l.getString(0)) + items;
				if (shown.equals(want)) {
					return l;
				}
			}
			Thread.sleep(100);
		}
		fail("shown: " + shown + ", expected: " + want);
		return null;
	}

	/** Selects an item of the shown List, once it is listed. */
	public static void select(String item) throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			if (current() instanceof List) {
				List l = (List) current();
				for (int i = 0; i < l.size(); i++) {
					if (l.getString(i).equals(item)) {
						l.setSelectedIndex(i, true);
						act(List.SELECT_COMMAND, l);
						return;
					}
				}
			}
			Thread.sleep(100);
		}
		fail("no item " + item);
	}

	/** Fires the shown screen's command of this label. */
	public static void fire(String label) throws Exception {
		Displayable d = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				act((Command) c, d);
				return;
			}
		}
		fail("no command " + label + " on " + d.getTitle());
	}

	/** Runs the command as the emulator does, then waits for the threads it started, unless it ended the MIDlet. */
	private static void act(Command c, Displayable d) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && !ended()) {
				t.join(5000);
			}
		}
		settle();
	}

	/** Waits for the screens set so far to be shown: they change on the emulator's event queue. */
	private static void settle() throws InterruptedException {
		if (!ended()) {
			CountDownLatch shown = new CountDownLatch(1);
			Display.getDisplay(midlet).callSerially(shown::countDown);
			shown.await(5, TimeUnit.SECONDS);
		}
	}

	/** Whether the MIDlet has ended. */
	public static boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}
}
