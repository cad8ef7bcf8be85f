/*
 * Reads ZIP local file headers in sequence from a file opened on first use. For each one it prints
 * the entry's name, flags, sizes and extra-field length to the console. The connection and stream
 * stay open across seekNextFile calls until closeData. Failures show an ExceptionAlert.
 */
package dalrelia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class JarFile
{
	private String filePath = null;
	private FileConnection fc = null;
	private InputStream is = null;
	
		
	public JarFile(String filePath) throws IOException
	{		
		this.filePath = filePath;
		fc = null;
		is = null;
	}
	
	public void closeData()
	{
		try {
			is.close();
			fc.close();
			
		} catch (IOException e) {
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
		
	}
	
	public void seekNextFile()
	{
		try {
			if(fc == null)
				fc = (FileConnection) Connector.open(filePath);
			if(is == null)
				is = fc.openInputStream();
			long sig =  read32();
			// 0x04034b50 is the ZIP local file header signature, read from the bytes 50 4b 03 04
			// in little-endian order.
			if(sig != 0x04034b50)
			{
				throw new Exception("Bad Jar File !");
			}
					
			read16(); // version
			int  gpbf = read16();		
			read16(); // compression method
			read16(); // last modification time
			read16(); // last modification date
			read32(); // crc32
			long  compressedSize = read32();
			long  uncompressedSize = read32();
			int  fileNameLength = read16();
			int  extraFieldLength = read16();
			
			byte[] fileName = new byte[fileNameLength];
			
			new DataInputStream(is).readFully(fileName);
			
			System.out.println("fileName = "+new String(fileName));
			System.out.println("gpbf = "+gpbf);
			
			System.out.println("compressedSize = "+compressedSize);
			System.out.println("uncompressedSize = "+uncompressedSize);
			
			System.out.println("extraFieldLength = "+extraFieldLength);
			
			
		} catch (Exception e) {
			
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
		
		
	}
	
	/**
	 * Little-endian: bytes 0x50, 0x4b give 0x50 + 0x4b*256 = 19280. readFully throws EOFException
	 * if the stream ends first.
	 */
	public int read16() throws IOException
	{
		byte[] data = new byte[2];
		
		new DataInputStream(is).readFully(data);
		
		return (data[0]&0xff)+(data[1]&0xff)*256;
	}
	
	public long read32() throws IOException
	{
		byte[] data = new byte[4];
		
		new DataInputStream(is).readFully(data);
		
		// The top byte is widened to long so values of 2^31 and above stay positive.
		return (data[0]&0xff)+(data[1]&0xff)*256+(data[2]&0xff)*256*256+(long)(data[3]&0xff)*256*256*256;		
	}
}
