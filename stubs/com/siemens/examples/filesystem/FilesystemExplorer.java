/*
 * Stand-in for the Siemens SDK example's FilesystemExplorer, a file browser: a List of the roots;
 * inside a folder "..", its folders, then its files that match the filter. Selecting a root or
 * folder opens it, ".." goes up, a file goes to the listener, and Cancel hands it null.
 */
package com.siemens.examples.filesystem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.siemens.mp.io.file.FileConnection;

public class FilesystemExplorer implements CommandListener {
	private static final String UP = "..";

	private final Display display;
	private final List list = new List("", List.IMPLICIT);
	private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	private FilesystemExplorerListener listener;
	/** the filter as a regular expression over lower-case names */
	private String pattern;
	/** URL of the folder shown, null at the roots */
	private String folder;

	public FilesystemExplorer(Display display) {
		this.display = display;
		list.addCommand(cancelCommand);
		list.setCommandListener(this);
	}

	public void setListener(FilesystemExplorerListener listener) {
		this.listener = listener;
	}

	/** Shows the roots; files are listed when their names match filter, e.g. "*.mp3". */
	public void selectFile(String filter) {
		pattern = "\\Q" + filter.toLowerCase().replace("*", "\\E.*\\Q") + "\\E";
		show(null);
	}

	private void show(String url) {
		folder = url;
		list.deleteAll();
		try {
			if (url == null) {
				list.setTitle("Roots");
				append(FileSystemRegistry.listRoots());
			} else {
				FileConnection dir = (FileConnection) Connector.open(url);
				list.setTitle(dir.getPath() + dir.getName());
				list.append(UP, null);
				append(dir.list("*", true));
				dir.close();
			}
		} catch (Exception e) {
			list.setTitle(e.toString());
		}
		display.setCurrent(list);
	}

	/** Appends the folders, then the files that match the filter. */
	private void append(Enumeration names) {
		Vector files = new Vector();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.endsWith("/")) {
				list.append(name, null);
			} else if (name.toLowerCase().matches(pattern)) {
				files.addElement(name);
			}
		}
		for (int i = 0; i < files.size(); i++) {
			list.append((String) files.elementAt(i), null);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			listener.fileSelected(null);
			return;
		}
		String name = list.getString(list.getSelectedIndex());
		if (folder == null) {
			show("file:///" + name);
		} else if (name.equals(UP)) {
			String parent = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
			show(parent.equals("file:///") ? null : parent);
		} else if (name.endsWith("/")) {
			show(folder + name);
		} else {
			try {
				listener.fileSelected((FileConnection) Connector.open(folder + name));
			} catch (Exception e) {
				list.setTitle(e.toString());
			}
		}
	}
}
