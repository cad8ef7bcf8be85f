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
		
		// The FileList is built before currentDisplay is set, so getDisplay() returns null during
		// its first construction. Every startApp call builds a new list.
		mainForm = new FileList(this);		
		
		currentDisplay = Display.getDisplay(this);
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
