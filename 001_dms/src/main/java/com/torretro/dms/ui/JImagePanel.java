package com.torretro.dms.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that paints an image at its top left corner beneath its children.
 */
public class JImagePanel extends JPanel {

	private final Image image;

	public JImagePanel(Image image) {
		this.image = image;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
