/*
 * Alert whose title and text both read "Loading ...".
 */
package dalrelia;

import javax.microedition.lcdui.Alert;

public class LoadingAlert extends Alert {
	
	public LoadingAlert()
	{
		super("Loading ...");
		setString("Loading ...");
	}
}
