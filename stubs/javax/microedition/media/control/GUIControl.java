/*
 * Stand-in for the MMAPI GUIControl, which MicroEmulator 2.0.4 lacks: the control through which a
 * phone's player offers its own screen item.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
