/*
 * Reads the whole file at the given URL into a byte array sized by fileSize, closes the
 * connection, and hands the bytes to ZipArchive before calling entries. An IOException is printed
 * and shown as an ExceptionAlert.
 */
package dalrelia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

import jp.imi.zip.ZipArchive;

public class ZipForm  extends List 
{
	public ZipForm(String filePath)
	{		
		super("ZipArchive", List.IMPLICIT);
		
		try {
		FileConnection fc = (FileConnection) Connector.open(filePath);
		InputStream is = fc.openInputStream();
		byte[] data = new byte[(int)fc.fileSize()];
		new DataInputStream(is).readFully(data);
		is.close();
		fc.close();
		
		ZipArchive za = new ZipArchive(data);		
		za.entries();
		
		} catch (IOException e) {
			e.printStackTrace();
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
	}

}
