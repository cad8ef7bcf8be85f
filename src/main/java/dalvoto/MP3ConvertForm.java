package dalvoto;

import com.siemens.mp.io.file.FileConnection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 
 * This is the form that shows file info and progress and runs the conversion.  
 * This is "aggregator" 
 * 
 */
public class MP3ConvertForm extends Form {

	/**
	 * initialize all properties and components
	 *
	 */
	public MP3ConvertForm() {
		super("MP3 Convert");
		// The listener forwards every command on this form to this_commandPerformed.
		this .setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				this_commandPerformed(c, d);
			}
		});

		playCommand = new Command("Play", Command.ITEM, 2);
		convertCommand = new Command("Convert", Command.ITEM, 2);
		exitCommand = new Command("Exit", Command.EXIT, 1);

		this .addCommand(convertCommand);
		this .addCommand(exitCommand);


		state = new StringItem("", "");

		state.setLayout(Item.LAYOUT_NEWLINE_AFTER);

		info = new StringItem("File Info", "");

		info.setLayout(Item.LAYOUT_NEWLINE_AFTER);

		// The gauge gets one step per 16 decoded frames, and decoding stops after frame 1000, so
		// 62 steps cover a full run.
		frame = new Gauge("Progress", false, 62, 0);

		this .append(state);
		this .append(info);
		this .append(frame);

	}

	public Gauge frame = null;
	public StringItem info = null;
	public StringItem state = null;

	private Displayable previousDisplayable = null;
	private MP3Ringer midlet = null;
	private FileConnection fileConnection = null;

	private Command playCommand = null;
	private Command convertCommand = null;
	private Command exitCommand = null;

	/**
	 * This method cuts the string to its first two characters
	 * @param value
	 * @return at most the first two characters of value
	 */
	private String cutSize(String value) {
		// The part after the comma is the remainder in hundredths of the unit, as two digits.
		if (value.length() > 2) {
			return value.substring(0, 2);
		} else {
			return value;
		}
	}
	/**
	 * This method return human understandable string with filesize
	 * @param value
	 * @return size text in bytes, Kb or Mb
	 */
	private String toCoolSize(long value) {
		if (value < 1024) {
			return Long.toString(value, 10) + " bytes";
		} else if (value < 1024 * 1024) {
			return Long.toString(value / 1024, 10) + ','
					+ cutSize(Long.toString(100 + value % 1024 * 100 / 1024, 10).substring(1)) + " Kb";
		} else {
			return Long.toString(value / (1024 * 1024), 10) + ','
					+ cutSize(Long.toString(100 + (value % (1024 * 1024)) * 100 / (1024 * 1024), 10).substring(1)) + " Mb";
		}

	}

	/**
	 * prepare the form for the given file
	 * @param midlet
	 * @param prev
	 * @param connection
	 */
	public void show(MP3Ringer midlet, Displayable prev,
			FileConnection connection) {
		this .previousDisplayable = prev;
		this .midlet = midlet;
		this .fileConnection = connection;

		// The form is reused for each file, so old status text and progress are cleared first.
		this .state.setLabel("");
		this .state.setText("");
		this .frame.setValue(0);

		// If fileSize fails, the info text shows the exception in place of the file's name and size.
		try {
			StringBuffer message = new StringBuffer(fileConnection.getName());
			message.append("\rFile size : ");
			message.append(toCoolSize(fileConnection.fileSize()));

			this .info.setText(message.toString());
		} catch (Exception e) {
			e.printStackTrace();
			this .info.setText(e.toString());
		}

	}

	/**
	 * execute command
	 * @param c
	 * @param d
	 */
	public void this_commandPerformed(Command c, Displayable d) {
		if (c == exitCommand) {
			DalvoTo.stop();
			DalvoTo.stopPlay();
			// The previous screen is null when the file came from the command line, so Exit then
			// closes the application.
			if (previousDisplayable != null) {
				// Restores the Convert command so the form is ready for the next file.
				this .removeCommand(playCommand);
				this .addCommand(convertCommand);
				Display display = Display.getDisplay(midlet);
				display.setCurrent(previousDisplayable);
				this .midlet.refresh();
			} else {
				midlet.destroyApp(true);
			}
		} else if (c == convertCommand) {
			// init must run before start because it allocates the buffer and resets the playable
			// flag.
			DalvoTo.init(this );
			DalvoTo.start(fileConnection);
			// Play is offered only after start returns, by which point the WAV file has been
			// written.
			this .removeCommand(convertCommand);
			this .addCommand(playCommand);
		} else if (c == playCommand) {
			DalvoTo.play();
		}
	}

}
