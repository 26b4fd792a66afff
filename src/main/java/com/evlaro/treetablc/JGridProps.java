package com.evlaro.treetablc;

import java.awt.Image;

/**
 * Images of a JTreeGrid: the sorted column's header shows icon_up when ascending, icon_down when
 * descending.
 */
public class JGridProps {
	public Image icon_up = null;
	public Image icon_down = null;
}
