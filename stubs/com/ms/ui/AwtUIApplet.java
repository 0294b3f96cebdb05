package com.ms.ui;

import java.applet.Applet;

/**
 * Stand-in for the old vendor VM's com.ms.ui.AwtUIApplet: a plain AWT applet.
 */
@SuppressWarnings("removal")
public class AwtUIApplet extends Applet {
}
