/*
 * Stand-in for the Siemens SDK's FileConnection: every member the suite calls is a JSR-75 one.
 * SiemensFileSystem makes each file connection the emulator opens one of these.
 */
package com.siemens.mp.io.file;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
}
