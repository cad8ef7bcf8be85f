/*
 * Stand-in for a Siemens phone's file system, given to MicroEmulator with --impl. It registers
 * the emulator's JSR-75 file system, then serves "file" again so that each connection is also a
 * Siemens FileConnection, whose openOutputStream(offset) at or past the end of the file writes
 * from the end (the emulator's own pads the file with zeros up to the offset).
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class SiemensFileSystem extends FileSystem {

	public void registerImplementation(Map parameters) {
		super.registerImplementation(parameters);
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				return siemens((javax.microedition.io.file.FileConnection) files.open(name, mode, timeouts));
			}
		});
	}

	static FileConnection siemens(final javax.microedition.io.file.FileConnection connection) {
		return (FileConnection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
				new Class[] { FileConnection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("openOutputStream") && args != null) {
							long end = connection.fileSize();
							if (((Long) args[0]).longValue() >= end) {
								return connection.openOutputStream(end);
							}
						}
						try {
							return method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
