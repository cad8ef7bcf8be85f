/*
 * Browses the device file system in an implicit list and routes each chosen entry by its icon.
 * mountList clears the list and rebuilds it from either the file-system roots or the directory
 * held open in actual, then starts a LoadingThread with the enumeration. Choosing a folder, a
 * drive or the back entry calls mountList again. A file goes to FileForm and a jar-icon entry to a
 * new ZipFile. actual is null while the roots are listed, and Back and the '...' entry test that.
 */
package dalrelia;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import threads.LoadingThread;

public class FileList  extends List implements CommandListener{
	

	public static String FILTER = ".jar";
	public static int FILTER_LEN =4;
	public static final String myTitle = "Media";
	
	
	DalreLia midlet = null;
	
	OptionsForm optionsForm = null;
	FileForm fileForm = null;	
	
	Command commandOptions = new Command("Options", Command.SCREEN, 1);
	Command commandBack = new Command("Back", Command.BACK, 1);
	Command commandSelect = new Command("Select", Command.SCREEN, 2);
	/**
	 * Directory connection now listed; null on the roots view, closed and replaced on each move.
	 */
	public FileConnection actual = null;
	
	/**
	 * Blank 8x8 images remain if icon loading fails. Selection compares icons by reference, so
	 * every list entry must carry one of these very objects.
	 */
	public static Image backImage =Image.createImage(8,8);
	public static Image folderImage = Image.createImage(8,8);
	public static Image fileImage = Image.createImage(8,8);
	public static Image driveImage = Image.createImage(8,8);
	public static Image jarImage = Image.createImage(8,8);
	
	public String dir_name = null;

	
	
	
	public FileList(DalreLia midlet)
	{
		
		super(myTitle, List.IMPLICIT);
		this.midlet = midlet;

		addCommand(commandOptions);
		addCommand(commandBack);
		setCommandListener(this);
		 
		try 
		{
			backImage = Image.createImage("/icons/back.PNG");
			folderImage = Image.createImage("/icons/folder_close.PNG");
			fileImage = Image.createImage("/icons/file.PNG");
			driveImage = Image.createImage("/icons/drive.PNG");
			jarImage  = Image.createImage("/icons/zip.png");
			
		} 
		catch(Exception e) 
		{
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
		
		
		
		optionsForm = new OptionsForm();
		fileForm = new FileForm();
		LoadingThread.init(this);
		
		mountList(null);
	}
	
	public void mountList(String path)
	{
		try 
		{
			deleteAll();
			Enumeration items=null;
			
			if (path == null) 
			{
				items = FileSystemRegistry.listRoots();
				actual = null;
				setTitle(myTitle);
			}
			else {
				if ( actual==null) 
				{
					actual = (FileConnection) Connector.open("file://"+path);
				}
				else {					
					String s=null;
					if (path.equalsIgnoreCase("...")){
						String s2 =  actual.getName();
						// next dir to open
						s =actual.getPath();
						actual.close();
						if (s2.length()!=0)
						{
							actual = (FileConnection) Connector.open("file://"+ s);
							this.dir_name = s2;
							setTitle(myTitle+" - "+ actual.getName());
						}
						else
						{
							items = FileSystemRegistry.listRoots();
							// Drops the leading '/', e.g. "/E:/" gives "E:/".
							this.dir_name = s.substring(1,s.length());
							actual=null;
							setTitle(myTitle);
						}
					}
					else 
					{

						setTitle(myTitle + " - "+path);
						s = actual.getURL() + path;
						actual.close();
						actual = (FileConnection) Connector.open(s);
					}

				}
			}
			if(actual != null)
			{
				items =  actual.list("*", true);
				append("...", backImage);
			}
			
			LoadingThread load_thr = new LoadingThread(items);
			load_thr.start();
			
		} catch (Exception e) 
		{
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		}
	}
	
	
	
	public void doJad(String fileName)
	{
		
	}

	public void doJar(String fileName)
	{
		try {

			String filePath =actual.getURL()+fileName;
			new ZipFile(filePath);
			

		} catch (Exception e) {

			e.printStackTrace();
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(e));
		} 		
			
	}
	
	
	
	public void doFile(String fileName)
	{
		String filePath =actual.getURL()+fileName;
		fileForm.setFileURL(filePath);
		
	}
	
	
	
	public void commandAction(Command command, Displayable displayable) {
		if ((command == List.SELECT_COMMAND) || (command == commandSelect)) 
		{
			String s= this.getString(this.getSelectedIndex());
			Image icon = this.getImage(this.getSelectedIndex());
			if( (icon == folderImage) || (icon == backImage)) 
			{ 
								
				mountList(s);
			
			} 
			else if(icon == fileImage)
			{
				doFile(s);
			}
			else if(icon == jarImage)
			{
				doJar(s);				
			}
			else if(icon==driveImage)
			{
				// Root names from listRoots get a leading '/' to form the path mountList expects
				// when nothing is open.
				mountList("/"+s);
			}
		}
		else if (command == commandBack) 
		{						
			// Back climbs a level inside a directory; on the roots view it opens the options form.
			if (actual!=null)
			{
				mountList("...");
			} 
			else DalreLia.getDisplay().setCurrent(optionsForm);		
		} 
		else if (command==commandOptions) 
		{
			DalreLia.getDisplay().setCurrent(optionsForm);
		}	
	}

}
