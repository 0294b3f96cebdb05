package com.ms.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Stand-in for the old vendor VM's com.ms.ui.UIDrawText: an AWT canvas that draws multi-line text,
 * sized to fit it.
 */
public class UIDrawText extends Canvas {
    private static final int MARGIN = 4;
    private String m_text = "";

    public UIDrawText() {
	setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
    }

    public String getText() {
	return m_text;
    }

    public void setText(String text) {
	m_text = text;
	revalidate();
	repaint();
    }

    public Dimension getPreferredSize() {
	FontMetrics fm = getFontMetrics(getFont());
	String[] lines = m_text.split("\n", -1);
	int width = 0;
	for (String line : lines) {
	    width = Math.max(width, fm.stringWidth(line));
	}
	return new Dimension(width + 2 * MARGIN, lines.length * fm.getHeight() + 2 * MARGIN);
    }

    public void paint(Graphics g) {
	FontMetrics fm = g.getFontMetrics();
	int y = MARGIN + fm.getAscent();
	for (String line : m_text.split("\n")) {
	    g.drawString(line, MARGIN, y);
	    y += fm.getHeight();
	}
    }
}
