package com.ms.ui;

import java.awt.Frame;

/**
 * Stand-in for the old vendor VM's com.ms.ui.AwtUIFrame: a plain AWT top-level frame.
 */
public class AwtUIFrame extends Frame {
    public AwtUIFrame(String title) {
	super(title);
    }
}
