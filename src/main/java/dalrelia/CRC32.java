package dalrelia;

/**
 * The CRC-32 that ZIP stores for each entry (reflected polynomial 0xEDB88320), as CLDC has no
 * java.util.zip.
 */
public class CRC32 implements CheckSum {
	private long crc = 0;

	public void update(int b)
	{
		long c = (crc ^ 0xffffffffL ^ (b & 0xff));
		for (int k = 0; k < 8; k++)
		{
			c = ((c & 1) != 0) ? (0xedb88320L ^ (c >>> 1)) : (c >>> 1);
		}
		crc = c ^ 0xffffffffL;
	}

	public void update(byte[] b, int off, int len)
	{
		for (int i = off; i < off + len; i++)
		{
			update(b[i]);
		}
	}

	public void update(byte[] b)
	{
		update(b, 0, b.length);
	}

	public long getValue()
	{
		return crc;
	}

	public void reset()
	{
		crc = 0;
	}
}
