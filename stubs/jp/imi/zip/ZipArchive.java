/*
 * Stand-in for the J2ME zip reader jp.imi.zip.ZipArchive, which can't be had here. It reads the
 * archive held in memory: the central directory, and each entry's bytes (stored or deflated).
 */
package jp.imi.zip;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipArchive {
	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	private byte[] data;
	private int cdStart = -1;
	private int endCd = -1;
	private int manifestPtr = -1;
	/** name -> central directory record offset */
	private Hashtable records = new Hashtable();

	public ZipArchive(byte[] wholeArchive) {
		data = wholeArchive;
	}

	/**
	 * Reads the central directory and returns the entry names in its order.
	 */
	public Enumeration entries() {
		Vector names = new Vector();
		records.clear();
		for (endCd = data.length - 22; endCd >= 0 && read32(endCd) != 0x06054b50L; endCd--) {
		}
		if (endCd < 0) {
			return names.elements();
		}
		cdStart = (int) read32(endCd + 16);
		int count = read16(endCd + 10);
		int p = cdStart;
		for (int i = 0; i < count && read32(p) == 0x02014b50L; i++) {
			String name = new String(data, p + 46, read16(p + 28));
			if (name.equals(MANIFEST)) {
				manifestPtr = p + 46;
			}
			records.put(name, new Integer(p));
			names.addElement(name);
			p += 46 + read16(p + 28) + read16(p + 30) + read16(p + 32);
		}
		return names.elements();
	}

	/**
	 * The whole uncompressed entry, or null when there is no such entry.
	 */
	public InputStream getInputStream(String name) {
		Integer rec = (Integer) records.get(name);
		if (rec == null) {
			return null;
		}
		int p = rec.intValue();
		int local = (int) read32(p + 42);
		int start = local + 30 + read16(local + 26) + read16(local + 28);
		int compressed = (int) read32(p + 20);
		byte[] out = new byte[getSize(name)];
		if (read16(p + 10) == 0) {
			System.arraycopy(data, start, out, 0, out.length);
		} else {
			Inflater inflater = new Inflater(true);
			inflater.setInput(data, start, compressed);
			try {
				inflater.inflate(out);
			} catch (DataFormatException e) {
				return null;
			} finally {
				inflater.end();
			}
		}
		return new ByteArrayInputStream(out);
	}

	/** Uncompressed size, -1 when there is no such entry. */
	public int getSize(String name) {
		Integer rec = (Integer) records.get(name);
		return rec == null ? -1 : (int) read32(rec.intValue() + 24);
	}

	/** Offset of the entry's local file header. */
	public int getOffsetData(String name) {
		return (int) read32(((Integer) records.get(name)).intValue() + 42);
	}

	/** Offset of the manifest's name in its central directory record. */
	public int getManifest_ptr() {
		return manifestPtr;
	}

	public int getCd_start() {
		return cdStart;
	}

	public int getEnd_cd() {
		return endCd;
	}

	private int read16(int p) {
		return (data[p] & 0xff) | (data[p + 1] & 0xff) << 8;
	}

	private long read32(int p) {
		return read16(p) | (long) read16(p + 2) << 16;
	}
}
