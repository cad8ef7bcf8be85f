package dalrelia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public  class DalreLia extends MIDlet
{
	static FileList mainForm = null;
	static Display currentDisplay = null;	
	static DalreLia instance = null;
	
	public static FileList getMainForm()
	{
		return mainForm;
	}
	
	public static Display getDisplay()
	{
		return currentDisplay;
	}
	
	public DalreLia() 
	{
				
	}
	protected void startApp() throws MIDletStateChangeException 
	{
		instance = this;
		
		// currentDisplay is set before the FileList is built, as its constructor reports errors
		// through getDisplay(). Every startApp call builds a new list.
		currentDisplay = Display.getDisplay(this);
		mainForm = new FileList(this);		
		
		currentDisplay.setCurrent(mainForm);
	}

	protected void pauseApp() 
	{
		
	}

	protected void destroyApp(boolean b) throws MIDletStateChangeException 
	{
		notifyDestroyed();
	}
	
	
	}
