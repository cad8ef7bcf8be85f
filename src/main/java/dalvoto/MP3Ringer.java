package dalvoto;

import com.siemens.examples.filesystem.FilesystemExplorer;
import com.siemens.examples.filesystem.FilesystemExplorerListener;
import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Main Class of this project 
 * Lets the user pick an MP3 file and opens the converter form for it.
 * 
 *
 */
public class MP3Ringer extends MIDlet implements CommandListener,
		FilesystemExplorerListener {

	private Command cancelCommand = new Command("Cancel", Command.SCREEN, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 2);
	private Command findCommand = new Command("Find", Command.ITEM, 2);

	private Form fileDescription;
	private TextField filterField;
	private Form filterForm = new Form("Enter file filter");
	private FilesystemExplorer explorer;
	private Form filesListForm;
	private MP3ConvertForm dalvoToForm;
	private static final String FILTER = "*.mp3";
	private MP3Ringer instance;

	/**
	 * default constructer
	 */
	public MP3Ringer() {
		super();

		// a textfield for the file filter
		filterField = new TextField("Enter the file filter", FILTER,
				10, TextField.ANY);
		filterForm.append(filterField);
		filterForm.addCommand(findCommand);
		filterForm.addCommand(exitCommand);
		filterForm.setCommandListener(this);

		// form to show files list
		filesListForm = new Form("Files");

		// Form to show file description
		fileDescription = new Form("File Description");
		fileDescription.addCommand(cancelCommand);
		fileDescription.setCommandListener(this);
		
		dalvoToForm = new MP3ConvertForm();

		explorer = new FilesystemExplorer(Display.getDisplay(this));
		explorer.setListener(this);
		// getInstance hands this reference to the converter form, which uses it for Exit and
		// refresh.
		instance = this;
	}

	public MP3Ringer getInstance() {
		return instance;
	}

	public void setInstance(MP3Ringer instance) {
		this.instance = instance;
	}

	/**
	 * Opens the file given on the command line, or the file browser otherwise
	 */
	public void startApp() {
		// A failure during startup is shown in the converter form's state.
		try {
			String[] appArgs = com.siemens.mp.MIDlet.getCommandLine();
			
			// The file path is taken from the second argument, so at least two are needed.
			if (appArgs != null && appArgs.length > 1) {

				Display display = Display.getDisplay(this);
				display.setCurrent(dalvoToForm);

				String fullName = appArgs[1];

				fullName = fullName.replace('\\', '/');
				
				fullName = "file:///" + fullName;
				dalvoToForm.info.setText(fullName);
				dalvoToForm.info.notifyStateChanged();

				FileConnection fileConnection = (FileConnection) Connector
						.open(fullName);

				dalvoToForm.state.setText(fileConnection.getURL());
				dalvoToForm.state.notifyStateChanged();

				// No previous screen is passed, so Exit on the converter form ends the
				// application.
				dalvoToForm.show(getInstance(), null, fileConnection);

			} else {
				Display.getDisplay(this).setCurrent(filesListForm);
				explorer.selectFile(FILTER);
			}

		} catch (Exception e) {
			dalvoToForm.state.setText(e.toString());
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * this metod return file info to the form
	 * @param fconn
	 */
	private void displayFileInfo(FileConnection fconn) {

		// Clears the fields of the previously shown file.
		fileDescription.deleteAll();

		try {
			fileDescription.append(new TextField("File Name", fconn.getName(),
					256, TextField.ANY));
			// Size is shown as a plain byte count here, unlike the converter form.
			fileDescription.append(new TextField("Size", Long.toString(fconn
					.fileSize())
					+ " bytes", 256, TextField.ANY));
			fileDescription.append(new TextField("Is hidden?", fconn
					.isHidden() ? "Yes" : "No", 256, TextField.ANY));
			fileDescription.append(new TextField("Is readable?", fconn
					.canRead() ? "Yes" : "No", 256, TextField.ANY));
			fileDescription.append(new TextField("Is writable?", fconn
					.canWrite() ? "Yes" : "No", 256, TextField.ANY));
			DateField dateField = new DateField("Last Modified", DateField.DATE_TIME);
			dateField.setDate(new Date(fconn.lastModified()));
			fileDescription.append(dateField);
			Display.getDisplay(this).setCurrent(fileDescription);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the converter form exits; it reopens the browser with the current filter.
	 */
	public void refresh() {
		explorer.selectFile(filterField.getString());
	}

	/**
	 * 
	 * @param c
	 * @param d
	 */
	public void commandAction(Command c, Displayable d) {
		// Cancel on the description screen returns to the file browser.
		if (d == fileDescription && c == cancelCommand) {
			explorer.selectFile(filterField.getString());
		}
		if (d == filterForm) {
			if (c == exitCommand) {
				destroyApp(true);
			}
			if (c == findCommand) {
				explorer.selectFile(filterField.getString());
			}
		}
	}

	/**
	 * 
	 * @param fconn
	 */
	public void fileSelected(FileConnection fconn) {
		if (fconn != null) {
			final String fileName = fconn.getName();
			// The check ignores case and the dot, so "SONG.MP3" opens the converter too.
			if (!fileName.toLowerCase().endsWith("mp3")) {
				displayFileInfo(fconn);
			} else {
				// The current screen is captured before switching, so Exit on the converter
				// returns to it.
				dalvoToForm.show(getInstance(), Display.getDisplay(this).getCurrent() , fconn);				
				Display.getDisplay(this).setCurrent(dalvoToForm);
			}

		} else {
			// A null selection returns to the filter form.
			Display.getDisplay(this).setCurrent(filterForm);
		}
	}

	public void folderSelected(FileConnection fconn) {
		// do not handle the folder action by this application
	}

}
