package dalrelia;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads text a line at a time, as CLDC has no java.io.BufferedReader. A line ends at CR, LF or
 * CRLF, and the ending is not returned.
 */
public class BufferedReader {
	private Reader in = null;
	private int next = -2;

	public BufferedReader(Reader in)
	{
		this.in = in;
	}

	/**
	 * Returns null at the end of the text.
	 */
	public String readLine() throws IOException
	{
		int c = (next == -2) ? in.read() : next;
		next = -2;
		if (c == -1)
		{
			return null;
		}
		StringBuffer line = new StringBuffer();
		while (c != -1 && c != '\r' && c != '\n')
		{
			line.append((char) c);
			c = in.read();
		}
		if (c == '\r')
		{
			// a CR may be followed by the LF of a CRLF ending
			next = in.read();
			if (next == '\n')
			{
				next = -2;
			}
		}
		return line.toString();
	}
}
