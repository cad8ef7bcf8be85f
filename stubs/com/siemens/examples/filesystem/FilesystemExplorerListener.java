/*
 * Stand-in for the Siemens SDK example's FilesystemExplorerListener: what the explorer hands the
 * chosen file (null when cancelled) or folder to.
 */
package com.siemens.examples.filesystem;

import com.siemens.mp.io.file.FileConnection;

public interface FilesystemExplorerListener {
	void fileSelected(FileConnection connection);

	void folderSelected(FileConnection connection);
}
