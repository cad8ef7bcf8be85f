package dalrelia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;

public class FileForm extends Form implements CommandListener{
	Command commandConvert = new Command("Convert", Command.SCREEN, 2);	
	Command commandBack = new Command("Back", Command.BACK, 1);
	
	
	public FileForm()
	{
		super("File");
		setCommandListener(this);
	}
	
	private String fileURL = null;
	private Player player = null;
	public String getFileURL() {
		return fileURL;
	}

	/**
	 * Names ending in wav, mp3, mid or amr are played in place. The match ignores case and
	 * needs no dot. Any other URL is handed to platformRequest. Failures show an ExceptionAlert.
	 * Each file played closes the player of the one before.
	 */
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
		try 
		{

			String name = fileURL.toLowerCase();
			if(name.endsWith("wav") || name.endsWith("mp3") || name.endsWith("mid") || name.endsWith("amr"))
			{
				if (player != null) player.close();
				player = Manager.createPlayer(fileURL);
				player.realize();
				
				GUIControl gc;
				// The player's own form, with Back to the list, is shown only when it offers a
				// GUIControl. Otherwise playback starts with the current screen left as it is.
				if ( ( gc = (GUIControl)player.getControl( "GUIControl" ) ) != null )
				{
					Form form = new Form( "My GUI" );
					form.append( (Item)gc.initDisplayMode( GUIControl.USE_GUI_PRIMITIVE, null ) );
					form.addCommand(commandBack);
					form.setCommandListener(this);
					DalreLia.getDisplay().setCurrent( form );
				}
				player.start();
			}
			else
			{
				DalreLia.getMainForm().midlet.platformRequest(fileURL);
			}
		}
		catch(Exception pe)
		{
			DalreLia.getDisplay().setCurrent(new ExceptionAlert(pe));
		}
	}

	public void commandAction(Command command, Displayable displayable) {
        if (command == commandBack) {
        	
        	DalreLia.getDisplay().setCurrent(DalreLia.getMainForm());		
        }
		
	}
	
}
