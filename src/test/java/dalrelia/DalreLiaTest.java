/*
 * Each test drives the DalreLia suite through the Emulator helpers: the @Before method gives it a
 * new empty root and starts it, the test writes files under that root, then selects list items and
 * fires commands, waiting each time for the screen that should follow. The jar helper builds
 * archives with chosen manifest attributes, and icon finds the image a List shows beside an item.
 * FileList's filter is static, so the @After method puts it back for the next test's launch.
 * Browsing, the filter option, opening media and other files, the manifest view, the Fix command
 * and failing jars are each covered.
 */
package dalrelia;

import static emulator.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DalreLiaTest {
	/**
	 * The MIDlet-1 line built from this name is longer than the 72 bytes at which Manifest wraps,
	 * so it is stored over two lines that the fixed manifest must join.
	 */
	static final String CLASS = "com.example.averyveryverylongpackagename.subpackage.another.VeryLongMIDletClassName";

	@Before
	public void startOnANewRoot() throws Exception {
		newRoot();
		start("dalrelia.DalreLia");
	}

	@After
	public void defaultFilter() {
		// as the next launch of the suite starts with it
		FileList.FILTER = ".jar";
		// Kept equal to the length of ".jar", as the two fields are set together.
		FileList.FILTER_LEN = 4;
	}

	/** A jar with one class and a manifest of these attributes, wrapped at 72 bytes as the jar tool does. */
	static byte[] jar(String... attributes) throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The arguments are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < attributes.length; i += 2) {
			m.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// JarOutputStream writes the manifest as the first entry, and closing it writes the
		// central directory before the bytes are taken.
		try (JarOutputStream j = new JarOutputStream(bytes, m)) {
			j.putNextEntry(new ZipEntry("A.class"));
			j.write("class A".getBytes());
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the image of the first item with exactly this text, or null when none is listed.
	 */
	static Image icon(List list, String item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				return list.getImage(i);
			}
		}
		return null;
	}

	@Test
	public void startListsTheRootsWithTheDriveIcon() throws Exception {
		List roots = awaitList("0:/");
		assertEquals("Media", roots.getTitle());
		// The first root is shown with the drive image.
		assertSame(FileList.driveImage, roots.getImage(0));

		// an icon that fails to load leaves its blank placeholder, and the suite starts still
		File icon = new File(FileList.class.getResource("/icons/zip.png").toURI());
		File hidden = new File(icon.getPath() + ".hidden");
		assertTrue(icon.renameTo(hidden));
		try {
			DalreLia.currentDisplay = null; // as at the suite's first launch
			start("dalrelia.DalreLia");
			assertEquals("Media", awaitList("0:/").getTitle());
		} finally {
			hidden.renameTo(icon);
		}
	}

	@Test
	public void browseOpensFoldersAndClimbsBackToTheFolderItCameFrom() throws Exception {
		file("Apps/demo.jar", jar());
		file("Apps/GAME.JAR", jar());
		file("Apps/notes.txt", "notes".getBytes());
		new File(root, "Apps/Sub").mkdirs();
		select("0:/");
		awaitList("...", "Apps/");
		select("Apps/");
		// The second listing shows a folder's own items; awaitList checks "..." first and the rest
		// in any order, and both jar names get the jar image whatever their case.
		List apps = awaitList("...", "GAME.JAR", "Sub/", "demo.jar", "notes.txt");
		assertEquals("Media - Apps/", apps.getTitle());
		assertSame(FileList.backImage, icon(apps, "..."));
		assertSame(FileList.jarImage, icon(apps, "demo.jar"));
		assertSame(FileList.jarImage, icon(apps, "GAME.JAR"));
		assertSame(FileList.fileImage, icon(apps, "notes.txt"));
		assertSame(FileList.folderImage, icon(apps, "Sub/"));

		select("Sub/");
		assertEquals("Media - Sub/", awaitList("...").getTitle());
		select("...");
		apps = awaitList("...", "GAME.JAR", "Sub/", "demo.jar", "notes.txt");
		// Climbing with "..." leaves the folder just left selected, and Back below does the same
		// one level up.
		assertEquals("Sub/", apps.getString(apps.getSelectedIndex()));
		fire("Back");
		List top = awaitList("...", "Apps/");
		assertEquals("Apps/", top.getString(top.getSelectedIndex()));
		fire("Back");
		assertEquals("Media", awaitList("0:/").getTitle());
		fire("Back");
		// Back from the roots list shows the options form.
		assertTrue(current() instanceof OptionsForm);
	}

	@Test
	public void optionsStoreTheFilterAndExitEnds() throws Exception {
		file("Apps/pack.zip", "zip".getBytes());
		fire("Options");
		TextField filter = (TextField) ((Form) current()).get(0);
		// The form shows the stored ".jar" filter with a leading "*".
		assertEquals("*.jar", filter.getString());
		filter.setString("*.zip");
		fire("Back");
		select("0:/");
		select("Apps/");
		// With the filter set to "*.zip" the zip file now gets the jar image.
		assertSame(FileList.jarImage, icon(awaitList("...", "pack.zip"), "pack.zip"));
		fire("Options");
		fire("Exit");
		assertTrue(ended());
	}

	@Test
	public void openingAFilePlaysMediaAndHandsOtherFilesToThePlatform() throws Exception {
		file("Media/ring.wav", new byte[1234]);
		file("Media/notes.txt", "notes".getBytes());
		select("0:/");
		select("Media/");
		awaitList("...", "notes.txt", "ring.wav");
		select("ring.wav");
		// out holds what the suite prints, and the Manager stub prints the locator and byte count
		// on start.
		assertTrue(out.toString(), out.indexOf("Playing file:///0:/Media/ring.wav (1234 bytes)") >= 0);
		// the next file played closes the player before it
		select("ring.wav");
		assertTrue(out.toString(), out.indexOf("Closed file:///0:/Media/ring.wav") >= 0);
		select("notes.txt");
		// A file that is not media reaches out as a URL line.
		assertTrue(out.toString(), out.indexOf("URL: file:///0:/Media/notes.txt") >= 0);
	}

	/** The attributes of the jar the manifest tests open; two values are wrapped over two lines. */
	static final String[] DEMO = { "MIDlet-Name", "Demo", "MicroEdition-Configuration", "CLDC-1.0",
			"MIDlet-Permissions", "javax.microedition.io.Connector.file.read,javax.microedition.io.Connector.file.write",
			"MicroEdition-Profile", "MIDP-1.0", "MIDlet-1", "Demo,," + CLASS };

	/**
	 * Browses to Apps/demo.jar, which the caller must have written, and waits for the manifest
	 * form.
	 */
	static Form openDemoJar() throws Exception {
		select("0:/");
		select("Apps/");
		select("demo.jar");
		return (Form) await("Jar Manifest");
	}

	@Test
	public void openingAJarShowsItsManifestBesideTheFixedOne() throws Exception {
		byte[] demo = jar(DEMO);
		file("Apps/demo.jar", demo);
		Form form = openDemoJar();
		// The form holds the manifest as stored, a heading, and the fixed manifest.
		assertEquals(3, form.size());
		try (JarFile jar = new JarFile(new File(root, "Apps/demo.jar"))) {
			// The first item must equal the manifest entry's raw bytes, wrapped lines included.
			String manifest = new String(jar.getInputStream(jar.getEntry("META-INF/MANIFEST.MF")).readAllBytes());
			assertEquals(manifest, ((StringItem) form.get(0)).getText());
		}
		assertEquals("Fixed Manifest", ((StringItem) form.get(1)).getText());
		// replaced, dropped without an empty line, the attribute after it kept, wrapped lines joined
		assertEquals("Manifest-Version: 1.0\r\nMIDlet-Name: Demo\r\nMicroEdition-Configuration: CLDC-1.1\r\n"
				+ "MicroEdition-Profile: MIDP-2.0\r\nMIDlet-1: Demo,," + CLASS + "\r\n", ((StringItem) form.get(2)).getText());
		fire("Back");
		awaitList("...", "demo.jar");
	}

	@Test
	public void fixBacksUpAndRewritesTheJarWithTheFixedManifest() throws Exception {
		byte[] demo = jar(DEMO);
		File jar = file("Apps/demo.jar", demo);
		openDemoJar();
		fire("Fix");
		awaitList("...", "demo.jar");
		// The backup beside the jar holds the original bytes unchanged.
		assertArrayEquals(demo, Files.readAllBytes(new File(root, "Apps/demo.jar.bck").toPath()));
		try (JarFile fixed = new JarFile(jar)) {
			Attributes main = fixed.getManifest().getMainAttributes();
			assertEquals("CLDC-1.1", main.getValue("MicroEdition-Configuration"));
			assertEquals("MIDP-2.0", main.getValue("MicroEdition-Profile"));
			assertNull(main.getValue("MIDlet-Permissions"));
			assertEquals("Demo,," + CLASS, main.getValue("MIDlet-1"));
			// Besides the new manifest, the jar holds an entry named DETA-INF/MANIFEST.MF.
			assertNotNull(fixed.getEntry("DETA-INF/MANIFEST.MF"));
		}
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jar))) {
			// reading an entry to its end checks its CRC
			while (zip.getNextEntry() != null) {
				zip.readAllBytes();
			}
		}
	}

	@Test
	public void aJarWithoutManifestOrNoZipEndsOnTheAlertThatReturnsToTheList() throws Exception {
		// A zip with one entry and no manifest, then a file that is not a zip at all.
		ByteArrayOutputStream bare = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bare)) {
			zip.putNextEntry(new ZipEntry("A.class"));
		}
		file("Apps/bare.jar", bare.toByteArray());
		file("Apps/text.jar", "no zip".getBytes());
		select("0:/");
		select("Apps/");
		for (String name : new String[] { "bare.jar", "text.jar" }) {
			select(name);
			// Both end on an alert naming the manifest entry, and OK returns to the same listing.
			assertTrue(((Alert) await("Exception")).getString().contains("META-INF/MANIFEST.MF"));
			fire("OK");
			awaitList("...", "bare.jar", "text.jar");
		}
	}
}
