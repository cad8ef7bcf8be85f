/*
 * Loads a whole JAR into memory, extracts META-INF/MANIFEST.MF through ZipArchive, and shows the
 * original manifest above a rewritten one. Fix runs on a new thread. There, createFile opens
 * "<path>.bck" and writeBackupAndJar copies the untouched bytes into it. It then rewrites the JAR
 * in place with the old manifest renamed, a new stored manifest entry after the existing entries,
 * a matching central directory record and an adjusted end record. buff, newManifest and za from
 * readZip are shared with the write path. Fix is offered only once readZip has succeeded, since
 * its commands are added at the end.
 */
package dalrelia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import jp.imi.zip.ZipArchive;

public class ZipFile extends Form implements CommandListener
{
	ZipArchive za = null; 
	private String filePath = null;
	private FileConnection fc = null;
	private InputStream is = null;
	/**
	 * Whole archive from readZip; patched in place before being written back.
	 */
	private byte[] buff = null;
	private String newManifest = null;
	private String oldManifest = null;
	/**
	 * Set by createFile just before writeBackupAndJar uses it.
	 */
	private FileConnection backup = null;
	
	public ZipFile(String filePath)
	{		
		super("Jar Manifest");
		this.filePath = filePath;
		fc = null;
		is = null;
		// The constructor does all the loading and shows the form itself, so callers need not keep
		// the reference.
		readZip();
	}
	
	public void readZip()
	{
		try {
			if(fc == null)
				fc = (FileConnection) Connector.open(filePath, Connector.READ_WRITE );
			if(is == null)
				is = fc.openInputStream();
			long zipSize = fc.fileSize();
			
			buff = new byte[(int)zipSize];
			new DataInputStream(is).readFully(buff);
			is.close();
			fc.close();
			
			za = new ZipArchive(buff);
			za.entries();
			InputStream manifestStream = za.getInputStream("META-INF/MANIFEST.MF");
			int manifestSize = za.getSize("META-INF/MANIFEST.MF");
			// A null stream or a size of -1 from ZipArchive means no usable manifest; the
			// exception reaches the catch, which shows an alert instead of the form.
			if(manifestStream == null || manifestSize == -1)
			{
				throw new Exception("Bad Jar! There are do not present file 'META-INF/MANIFEST.MF', or bad archive.");
			}
			
			
			byte[] buff_manifest = new byte[manifestSize];
			
			
			new DataInputStream(manifestStream).readFully(buff_manifest);
			
			oldManifest = new String(buff_manifest);
			
			append(oldManifest);
						
			append("Fixed Manifest");
			
			
			
			newManifest = fixManifest(oldManifest);

			append(newManifest);
			addCommand(new Command("Back", Command.BACK, 1));
			addCommand(new Command("Fix", Command.SCREEN, 1));
			setCommandListener(this);
			// Shown only once built; on an error the ExceptionAlert stays over the list.
			DalreLia.getDisplay().setCurrent(this);
						
			
		} catch (Exception e) {
			
			e.printStackTrace();
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
	


	}

	public void commandAction(Command command, Displayable displayable) 
	{
		// Only Back and Fix are added, so every non-BACK command means Fix.
		if(command.getCommandType() == Command.BACK)
		{
			DalreLia.getDisplay().setCurrent(DalreLia.mainForm);
		}
		else
		{
			patchJar();
		}
	}
	
	private void patchJar()
	{
		// The backup and the rewrite run off the command callback thread.
		new Thread(new Runnable() {
			public void run() 
			{
				createFile(filePath+".bck");
			}
		}).start();
	}
	
	/**
	 * Order matters: the backup is written from buff before any edits, so it keeps the original
	 * bytes. The edits below then change buff before its parts are written out.
	 */
	private void writeBackupAndJar()
	{
		try {
			OutputStream os = backup.openOutputStream();		
			os.write(buff);
			os.flush();
			os.close();
			backup.close();
			
			byte[] replacedManifest = newManifest.getBytes();
			
			// Two-byte little-endian size: a 300-byte manifest gives s2 = 44 and s1 = 1; the upper
			// two size bytes are written as 0.
			byte s1 = (byte) (replacedManifest.length/256);
			byte s2 = (byte) (replacedManifest.length&0xff);
			
			byte[] headerManifest = new byte[30];
						
			
			// The checksum covers the same bytes that are written as the entry body.
			CRC32 crc32 = new CRC32();
			crc32.reset();
			crc32.update(newManifest.getBytes());			
			long crc_value = crc32.getValue(); 
			
			byte[] crc = new byte[4];
			crc[0] = (byte) (crc_value&0xff);
			crc[1] = (byte) ((crc_value>>8)&0xff);
			crc[2] = (byte) ((crc_value>>16)&0xff);
			crc[3] = (byte) ((crc_value>>24)&0xff);					
						
			// 30-byte ZIP local file header: signature at 0-3, flags at 6-7, method at 8-9 set to
			// 0 (stored, so both sizes equal the body length), CRC at 14-17, compressed and
			// uncompressed sizes at 18-25, name length at 26-27, extra length at 28-29.
			headerManifest[0] =0x50;
			headerManifest[1] = 0x4b;
			headerManifest[2] = 0x03;
			headerManifest[3] = 0x04;
			headerManifest[4] = 0x14;
			headerManifest[5] = 0;
			headerManifest[6] = 0;
			headerManifest[7] = 0;
			headerManifest[8] = 0;
			headerManifest[9] = 0;
			headerManifest[10] = (byte) 0xb2;
			headerManifest[11] = (byte) 0x90;
			headerManifest[12] = 0x33;
			headerManifest[13] = 0x7c;
			headerManifest[14] = crc[0];
			headerManifest[15] = crc[1];
			headerManifest[16] = crc[2];
			headerManifest[17] = crc[3];
			headerManifest[18] = s2;
			headerManifest[19] = s1;
			headerManifest[20] = 0;
			headerManifest[21] = 0;
			headerManifest[22] = s2;
			headerManifest[23] = s1;
			headerManifest[24] = 0;			
			headerManifest[25] = 0;
			// 0x14 is 20, the byte length of "META-INF/MANIFEST.MF".
			headerManifest[26] = 0x14;
			headerManifest[27] = 0;			
			headerManifest[28] = 0;	
			headerManifest[29] = 0;
			
			
						
			// The new content is written over the file from its first byte.
			fc = (FileConnection) Connector.open(filePath, Connector.READ_WRITE );
			OutputStream ous = fc.openOutputStream();
						
			// ptr and manifest_ptr are positions in buff from the ZipArchive parse. Both renames
			// land in bytes copied out below, so only the appended entry keeps the manifest name.
			int ptr = za.getOffsetData("META-INF/MANIFEST.MF");
			// rename the old manifest entry in its local header ('M' -> 'D')
			
			buff[ptr+30] = (byte)0x44;
			
			int manifest_ptr=za.getManifest_ptr();
			
			// cd_start is where the copied entries end and the new local header begins; cd_end is
			// where the end record starts.
			int cd_start = za.getCd_start();
			int cd_end = za.getEnd_cd();
			
			// Only three bytes of cd_start are taken; byte 45 of the record is written as 0.
			byte r1 = (byte) (cd_start&0xff);
			byte r2 = (byte) ( (cd_start >> 8) &0xff);
			byte r3 = (byte) ( (cd_start >> 16) &0xff);
			
			
			// same rename at the manifest name pointer
			buff[manifest_ptr] = (byte)0x44;
			
			
			///////////////////////
			//last Central Directory Header for manifest
			///////////////////////
			byte[] dir_record = new byte[46];
			// 46-byte central directory record: signature at 0-3, versions at 4-7, method at 10-11
			// = 0, CRC at 16-19, sizes at 20-27, name length at 28-29 = 20. Extra, comment, disk
			// and attribute fields at 30-41 are zero, and the local header offset at 42-45 =
			// cd_start.
			dir_record[0] = (byte)0x50;
			dir_record[1] = (byte)0x4b;
			dir_record[2] = (byte)0x01;
			dir_record[3] = (byte)0x02;
			dir_record[4] = (byte)0x14;
			dir_record[5] = (byte)0;
			dir_record[6] = (byte)0x14;
			dir_record[7] = (byte)0;
			dir_record[8] = (byte)0;
			dir_record[9] = (byte)0;
			dir_record[10] = (byte)0;
			dir_record[11] = (byte)0;
			dir_record[12] = (byte) 0xb2;
			dir_record[13] = (byte) 0x90;
			dir_record[14] = (byte)0x33;
			dir_record[15] = (byte)0x7c;
			dir_record[16] = crc[0];dir_record[17] = crc[1];dir_record[18] = crc[2];dir_record[19] = crc[3];
			dir_record[20] = s2; dir_record[21] = s1; dir_record[22] = (byte)0; dir_record[23] = (byte)0;
			dir_record[24] = s2; dir_record[25] = s1; dir_record[26] = (byte)0; dir_record[27] = (byte)0;			
			dir_record[28] = (byte)0x14; dir_record[29] = (byte)0x00; dir_record[30] = (byte)0; dir_record[31] = (byte)0;			
			dir_record[32] = (byte)0; dir_record[33] = (byte)0; dir_record[34] = (byte)0; dir_record[35] = (byte)0;
			dir_record[36] = (byte)0; dir_record[37] = (byte)0; dir_record[38] = (byte)0; dir_record[39] = (byte)0;			
			dir_record[40] = (byte)0; dir_record[41] = (byte)0; dir_record[42] = r1;dir_record[43] = r2;dir_record[44] = r3; dir_record[45] = (byte)0;
						
			// Output order: existing entries, new header, name and body, old central directory,
			// new record and name, then the end record.
			ous.write(buff, 0, cd_start);
			//write new Local File Header
			ous.write(headerManifest);
			//write new file name
			ous.write("META-INF/MANIFEST.MF".getBytes());			
			//write new manifest body
			ous.write(replacedManifest); 
			// write old Central Directory
			ous.write(buff, cd_start, (cd_end-cd_start));
			// write last central directory header
			ous.write(dir_record);
			// write file name of the new entry
			ous.write("META-INF/MANIFEST.MF".getBytes());
					
			// End record entry counts at 8-9 and 10-11 both become ne + 1, e.g. 12 becomes 13.
			int ne = (buff[cd_end+8]&0xff)+256*(buff[cd_end+9]&0xff);
			++ne;
			buff[cd_end+8]= (byte) (ne & 0xff);
			buff[cd_end+9]= (byte) ((ne>>8) & 0xff);
			buff[cd_end+10]= (byte) (ne & 0xff);
			buff[cd_end+11]= (byte) ((ne>>8) & 0xff);
			
			
			int sz = (buff[cd_end+12]&0xff) + 256*(buff[cd_end+13]&0xff) + 256*256*(buff[cd_end+14]&0xff) + 256*256*256*(buff[cd_end+15]&0xff);			
			// The central directory grows by 46 + 20 = 66 bytes, e.g. 500 becomes 566.
			sz += dir_record.length+"META-INF/MANIFEST.MF".getBytes().length;
			r1 = (byte) (sz & 0xff);
			r2 = (byte) ( (sz >> 8) & 0xff);
			r3 = (byte) ( (sz >> 16) & 0xff);			
			
			
			buff[cd_end+12] =r1;
			buff[cd_end+13] =r2; 
			buff[cd_end+14] =r3;
			buff[cd_end+15] =0;
			
			// New directory offset: cd_start + 30 + 20 + body, e.g. 1000 + 50 + 300 = 1350.
			sz = cd_start+headerManifest.length+"META-INF/MANIFEST.MF".getBytes().length+replacedManifest.length;
			r1 = (byte) (sz & 0xff);
			r2 = (byte) ( (sz >> 8) & 0xff);
			r3 = (byte) ( (sz >> 16) & 0xff);									

			buff[cd_end+16] =r1;
			buff[cd_end+17] =r2;
			buff[cd_end+18] =r3;
			buff[cd_end+19] =0;	
					
			
			
			// write Central Directory End 
			ous.write(buff, cd_end, ((buff.length)-cd_end));

			ous.flush();						
			ous.close();
			fc.close();
						
			
			// A synthetic BACK command reuses commandAction to return to the list.
			commandAction(new Command("", Command.BACK, 1), null);									

		} catch (Exception e) {

			e.printStackTrace();
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		} 		
		
	}
	
	
	
	
	void createFile(final String newName){  
		{       	
			try {
				backup = (FileConnection)Connector.open(newName);						
				if (!backup.exists())
				backup.create();
					
				writeBackupAndJar();

			} catch (Exception e) {							
				DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
			}
		}
	} 
	
	/**
	 * Rebuilds the manifest one attribute per CRLF-ended line. A line containing ':' that is no
	 * continuation starts a new attribute. A continuation line, which begins with one space, is
	 * joined to the previous one without that space; other lines, blank ones included, with no
	 * separator. Text before the first ':' line is dropped.
	 */
	private String fixManifest(String manifest) throws IOException
	{
		// The manifest is re-encoded with the platform default encoding for line reading.
		InputStream as = new ByteArrayInputStream(manifest.getBytes());		
		BufferedReader br = new BufferedReader(new InputStreamReader(as));
		String line="";
		
		String fixedManifest = "";
		
		String tag = "";
		boolean in_tag = false;
		
		while( (line = br.readLine()) != null) 
		{ 
			// A ':' line starts a new attribute only when it is not indented; the attribute
			// collected so far is emitted first.
			if((line.indexOf(':')) != -1 && !line.startsWith(" "))
			{
				if(in_tag)
				{
					fixedManifest += fixTag(tag);
				}
				in_tag = true;
				tag = line;
			}
			else
			{
				tag += line.startsWith(" ") ? line.substring(1) : line;
			}
			
		}
		if(in_tag)
		{
			fixedManifest += fixTag(tag);
		}
		
		return fixedManifest;
		
	}
	
	/**
	 * Matches by substring anywhere in the joined attribute. Each kept attribute ends in CRLF; the
	 * permissions case returns "", so it leaves no line.
	 */
	private String fixTag(String tag)
	{
		if((tag.indexOf("MicroEdition-Configuration")) != -1)
		{
			return ("MicroEdition-Configuration: CLDC-1.1\r\n");
		}
		else if((tag.indexOf("MicroEdition-Profile:")) != -1)
		{
			return ("MicroEdition-Profile: MIDP-2.0\r\n");
		}
		else if((tag.indexOf("MIDlet-Permissions:")) != -1)
		{
			return "";
		}
		else return tag + "\r\n";
		
	}

}
