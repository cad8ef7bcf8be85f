/*
 * Options screen with a file-filter field, Back and Exit. Back trims the field, drops one leading
 * '*', and writes the result into FileList.FILTER and FILTER_LEN before returning to the list.
 * Exit ends the MIDlet through destroyApp.
 */
package dalrelia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

public class OptionsForm extends Form implements CommandListener {
	Command commandExit = new Command("Exit", Command.SCREEN, 2);						
	Command commandBack = new Command("Back", Command.BACK, 1);
	
	/**
	 * Starts from FILTER as it stood when this form was built, with a '*' in front.
	 */
	TextField filter = new TextField("File filter", ("*"+FileList.FILTER), 50, TextField.ANY);
	
	
	public OptionsForm() {
		super("File");
				
		append(filter);										
				
		addCommand(commandExit);
		addCommand(commandBack);
		setCommandListener(this);
	}


	
	
	public void commandAction(Command command, Displayable displayable) {
        if (command == commandBack) 
        {
        	String trm= filter.getString().trim();
        	// Example: " *.mp3 " becomes ".mp3", length 4; an empty field gives "" and 0.
        	if(trm.length() > 0 && trm.charAt(0)=='*')
        	{
        		trm = trm.substring(1);
        	}
        	FileList.FILTER = trm;
        	FileList.FILTER_LEN = trm.length();
        	DalreLia.getDisplay().setCurrent(DalreLia.getMainForm());
        } 
        else if (command == commandExit) 
        {
        	try {
        		
        		DalreLia.getMainForm().midlet.destroyApp(true);
        		        		
			} catch (MIDletStateChangeException e) {
				
				e.printStackTrace();
			}        	
        }				
		
	}

	
			
	
}
