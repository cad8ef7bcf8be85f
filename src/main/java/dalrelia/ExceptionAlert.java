/*
 * Error alert showing the exception's toString and message on two lines until dismissed.
 */
package dalrelia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class ExceptionAlert extends Alert {
	
	public ExceptionAlert(Exception e)
	{
		super("Exception");
		setString(e+"\r\n"+e.getMessage());
		setTimeout(Alert.FOREVER);
		setType(AlertType.ERROR);
	}
}
