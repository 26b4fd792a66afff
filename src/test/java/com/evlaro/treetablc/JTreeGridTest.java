/*
 * Exercises JTreeGrid directly, with no window, through synthesised mouse events and its public
 * calls. Each test starts from the four root rows that fill() inserts, plus a listener that logs
 * double-clicks and edits into heard, so the tests can check both the grid's state and its
 * callbacks in order. A click with y 5 hits the header, and clickRow turns a row index into a y
 * inside that row. At 300 pixels wide, column 1 starts at x 100, as columnLeft(1) confirms.
 */
package com.evlaro.treetablc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evlaro.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class JTreeGridTest {
	/**
	 * Three columns; each inserted row gives one "$"-separated part per column.
	 */
	JTreeGrid grid = new JTreeGrid(new String[] { "Name", "Size", "Note" });
	/**
	 * Callback log, in the order heard: "id:col" for a double-click and "row:text:col" for an
	 * edit.
	 */
	List<String> heard = new ArrayList<String>();
	/**
	 * The value cellEdited returns: null lets the edit stand and Boolean.FALSE refuses it.
	 */
	Boolean editAnswer = null;

	@Before
	public void fill() {
		// 200 pixels holds the header and all four rows, so no scrollbar shows at the start.
		grid.setBounds(0, 0, 300, 200);
		grid.insertRoot("a", "zeta$100$x", "a", null, null);
		grid.insertRoot("b", "Alpha$20$y", "b", null, null);
		// A size of "(Folder)" is not a number, so the numeric sort below puts it after every
		// number.
		grid.insertRoot("c", "beta$(Folder)$z", "c", null, null);
		grid.insertRoot("d", "gamma$3$w", "d", null, null);
		grid.addGridListener(new JGridListener() {
			public void rowSelected(String id, boolean selected) {}
			public void rowClicked(String id, int col) {}
			public void rowDoubleClicked(String id, int col) { heard.add(id + ":" + col); }
			public Boolean cellEdited(int row, String text, int col) { heard.add(row + ":" + text + ":" + col); return editAnswer; }
		});
	}

	void clickRow(int index, int modifiers) {
		// Converts a row index to a y 5 pixels into that row, below the header; x 10 lands in
		// column 0.
		Gui.click(grid, 10, JTreeGrid.HEADER_HEIGHT + index * JTreeGrid.ROW_HEIGHT + 5, modifiers, 1);
	}

	@Test
	public void headerClickSortsNumbersByValueThenReverses() {
		// x 150 is in the Size column. Sizes 3, 20 and 100 sort by value, not as text (where "100"
		// would come before "20"), and the non-number comes last.
		Gui.click(grid, 150, 5, 0, 1);
		assertEquals("d|b|a|c", grid.getAllItemIds("|"));
		assertEquals("d", grid.getRowId(0));
		// A second click on the same header reverses the order, so the non-number comes first.
		Gui.click(grid, 150, 5, 0, 1);
		assertEquals("c|a|b|d", grid.getAllItemIds("|"));
		// Switching to another column sorts ascending again: Alpha, beta, gamma, zeta.
		Gui.click(grid, 50, 5, 0, 1);
		assertEquals("b|c|d|a", grid.getAllItemIds(", ").replace(", ", "|"));
		grid.clear();
		assertEquals("", grid.getAllItemIds("|"));
	}

	@Test
	public void clickSelectsOneCtrlTogglesShiftSelectsRange() {
		clickRow(1, 0);
		assertEquals("b", grid.getSelectedItemIds("|"));
		// With multiselect still false, Ctrl does not add to the selection; the click replaces it
		// with d.
		clickRow(3, InputEvent.CTRL_MASK);
		assertEquals("d", grid.getSelectedItemIds("|"));
		grid.multiselect = true;
		// Ctrl now adds b to d, and ids are listed in row order, not click order.
		clickRow(1, InputEvent.CTRL_MASK);
		assertEquals("b|d", grid.getSelectedItemIds("|"));
		// Shift selects from row 1, the last Ctrl-clicked row, through row 3.
		clickRow(3, InputEvent.SHIFT_MASK);
		assertEquals("b|c|d", grid.getSelectedItemIds("|"));
		// Ctrl on an already selected row removes only that row.
		clickRow(2, InputEvent.CTRL_MASK);
		assertEquals("b|d", grid.getSelectedItemIds("|"));
		// Deleting a selected row also drops it from the selection.
		grid.deleteRow("b");
		assertEquals("d", grid.getSelectedItemIds("|"));
		clickRow(0, 0);
		assertEquals("a", grid.getSelectedItemIds("|"));
	}

	@Test
	public void headerRowAndLastColumnTakeTheRest() {
		// The header is addressed as the row "header_row", and its cells hold the column titles.
		assertEquals("Size", grid.cells("header_row", 1).getValue());
		grid.cells("header_row", 1).setBgColor("#c0c0c0");
		// The hex string becomes a Color; masking with 0xffffff drops the alpha byte before
		// comparing.
		assertEquals(0xc0c0c0, grid.cells("header_row", 1).bgColor.getRGB() & 0xffffff);
		// Four parts for three columns: the last column keeps the rest, "a$b", separator included.
		grid.insertRoot("e", "cost$5$a$b", "e", null, null);
		assertEquals("a$b", grid.cells("e", 2).getValue());
		assertEquals(5, grid.getRowsNum());
	}

	@Test
	public void scrollbarShowsOnlyWhileTheRowsOverflow() {
		// 60 pixels cannot show the header and four rows, so the scrollbar appears; growing back
		// to 200 hides it.
		grid.setBounds(0, 0, 300, 60);
		assertTrue(grid.scrollbar.isVisible());
		grid.setBounds(0, 0, 300, 200);
		assertFalse(grid.scrollbar.isVisible());

		grid.setBounds(0, 0, 300, 60);
		// The scrollbar value is the index of the first row drawn.
		grid.scrollbar.setValue(2);
		assertEquals(2, grid.topRow());
		grid.clear();
		// Three rows still overflow 60 pixels, yet after clear() the view starts again at row 0.
		grid.insertRoot("e", "e$1$e", "e", null, null);
		grid.insertRoot("f", "f$2$f", "f", null, null);
		grid.insertRoot("g", "g$3$g", "g", null, null);
		assertTrue(grid.scrollbar.isVisible());
		assertEquals(0, grid.topRow());
	}

	@Test
	public void doubleClickEditsOnlyColumnsNotMarkedNoEdit() {
		grid.is_editable = true;
		// Column 0 cannot be edited, even though the grid as a whole is editable.
		grid.setColumnProperties("type=NOEDIT", 0);
		// A double-click on column 0 of row 0 still reaches the listener, but no editor is placed
		// on the grid.
		Gui.click(grid, 10, JTreeGrid.HEADER_HEIGHT + 5, 0, 2);
		assertEquals("a:0", heard.get(0));
		assertNull(grid.editor.getParent());

		// x 250 falls in column 2, which is editable, so the editor becomes a child of the grid.
		Gui.click(grid, 250, JTreeGrid.HEADER_HEIGHT + 5, 0, 2);
		assertSame(grid, grid.editor.getParent());
		grid.editor.setText("y2");
		// Enter commits the text, and the listener's null answer lets it stand. The edit's log
		// entry is third because the double-click logged "a:2" second.
		grid.editor.dispatchEvent(new ActionEvent(grid.editor, ActionEvent.ACTION_PERFORMED, "y2"));
		assertEquals("y2", grid.cells("a", 2).getValue());
		assertEquals("0:y2:2", heard.get(2));

		// A FALSE answer from the listener rejects the next edit, and the old text stays.
		editAnswer = Boolean.FALSE;
		Gui.click(grid, 250, JTreeGrid.HEADER_HEIGHT + 5, 0, 2);
		grid.editor.setText("refused");
		grid.editor.dispatchEvent(new ActionEvent(grid.editor, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("y2", grid.cells("a", 2).getValue());
	}

	@Test
	public void draggingAHeaderBorderResizesOnlyWhenResizable() {
		// Columns are not resizable yet, so a click at x 100, the left edge of column 1, is an
		// ordinary header click that sorts by column 1.
		Gui.click(grid, 100, 5, 0, 1);
		assertEquals(1, grid.sortColumn);
		grid.is_colresizable = true;
		// Once columns are resizable, a press on the border at x 200 does not sort; dragging to
		// 230 moves column 2's left edge and leaves column 1 and the sort unchanged.
		Gui.click(grid, 200, 5, 0, 1);
		grid.dispatchEvent(new java.awt.event.MouseEvent(grid, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, 230, 5, 0, false));
		assertEquals(230, grid.columnLeft(2));
		assertEquals(100, grid.columnLeft(1));
		assertEquals(1, grid.sortColumn);
	}
}
