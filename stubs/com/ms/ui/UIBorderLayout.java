package com.ms.ui;

import java.awt.BorderLayout;

/**
 * Stand-in for the old vendor VM's com.ms.ui.UIBorderLayout: a plain AWT border layout.
 */
public class UIBorderLayout extends BorderLayout {
}
