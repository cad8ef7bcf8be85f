/*
 * Stand-in for the Siemens SDK's com.siemens.mp.MIDlet: the arguments the phone started the
 * MIDlet with, read here from the system property siemens.commandline and split at spaces.
 */
package com.siemens.mp;

public class MIDlet {

	/** The command line's arguments, null when none was given. */
	public static String[] getCommandLine() {
		String line = System.getProperty("siemens.commandline");
		return line == null ? null : line.split(" ");
	}
}
