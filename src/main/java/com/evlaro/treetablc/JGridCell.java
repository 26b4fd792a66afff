package com.evlaro.treetablc;

import java.awt.Color;

/**
 * One cell of a JTreeGrid, or of its header row.
 */
public class JGridCell {
	JTreeGrid grid;
	String value;
	Color bgColor = null;

	JGridCell(JTreeGrid grid, String value) {
		this.grid = grid;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		grid.repaint();
	}

	/** Takes a colour as "#rrggbb". */
	public void setBgColor(String color) {
		bgColor = Color.decode(color);
		grid.repaint();
	}
}
