package com.ms.ui;

import java.awt.ScrollPane;

/**
 * Stand-in for the old vendor VM's com.ms.ui.UIScrollViewer: an AWT scroll pane holding a text view,
 * with scroll bars while the text is larger than the window.
 */
public class UIScrollViewer extends ScrollPane {
    public UIScrollViewer(UIDrawText text) {
	add(text);
    }
}
