package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A grid of rows under a header row. Each row has an id, one cell a column and an image drawn
 * before its first cell. A click on a header cell sorts the rows by that column, a second click
 * reverses the order. A vertical scrollbar shows when the rows overflow.
 */
public class JTreeGrid extends Panel implements MouseListener, MouseMotionListener, AdjustmentListener, ActionListener, KeyListener, FocusListener {
	static final int ROW_HEIGHT = 18;
	static final int HEADER_HEIGHT = 20;
	static final int SCROLLBAR_WIDTH = 16;
	// A header press this near a column's right border resizes the column.
	static final int BORDER_REACH = 3;

	/** When true, Ctrl-click adds or removes a row and Shift-click selects a range. */
	public boolean multiselect = false;
	/** When true, dragging a header border resizes that column. */
	public boolean is_colresizable = false;
	/** When true, double-clicking a cell of a column not marked "type=NOEDIT" edits it in place. */
	public boolean is_editable = false;
	public JGridProps props = new JGridProps();

	JGridCell[] header;
	String[] horAligns = new String[0];
	int[] widths = null; // null: the columns share the width
	Hashtable columnProperties = new Hashtable();
	Vector rows = new Vector(); // in the order shown
	Vector listeners = new Vector();

	int anchor = -1; // row index that a Shift-click selects from
	int sortColumn = -1;
	boolean sortAscending = true;
	int resizeColumn = -1;

	Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);
	TextField editor = new TextField();
	Row editRow = null;
	int editColumn;
	Image offscreen = null;

	static class Row {
		String id;
		JGridCell[] cells;
		Image image;
		boolean selected = false;
	}

	public JTreeGrid(String[] header) {
		setLayout(null);
		setBackground(Color.white);
		setHeader(header);

		scrollbar.setVisible(false);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);

		editor.addActionListener(this);
		editor.addKeyListener(this);
		editor.addFocusListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setHeader(String[] names) {
		header = new JGridCell[names.length];
		for (int i = 0; i < names.length; i++)
			header[i] = new JGridCell(this, names[i]);
		repaint();
	}

	/** "l", "r" or "c" a column. */
	public void setHorAligns(String[] aligns) {
		horAligns = aligns;
		repaint();
	}

	/** Pixel widths of the columns. */
	public void setInitWidths(String[] initWidths) {
		widths = new int[header.length];
		for (int i = 0; i < widths.length; i++)
			widths[i] = Integer.parseInt(initWidths[i]);
		repaint();
	}

	public void setColumnProperties(String properties, int col) {
		columnProperties.put(new Integer(col), properties);
	}

	public int getColumnCount() {
		return header.length;
	}

	public void addGridListener(JGridListener listener) {
		listeners.addElement(listener);
	}

	/** Adds a row; text holds its cells separated by "$", the last column taking the rest. */
	public void insertRoot(String id, String text, String data, Image image, Image openImage) {
		Row row = new Row();
		row.id = id;
		row.image = image;
		row.cells = new JGridCell[header.length];

		for (int i = 0; i < header.length; i++) {
			int pos = (i == header.length - 1) ? -1 : text.indexOf('$');
			row.cells[i] = new JGridCell(this, pos == -1 ? text : text.substring(0, pos));
			text = pos == -1 ? "" : text.substring(pos + 1);
		}

		rows.addElement(row);
		doLayout();
		repaint();
	}

	/** The cell of a row, or of the header when id is "header_row". */
	public JGridCell cells(String id, int col) {
		if ("header_row".equals(id))
			return header[col];
		return row(id).cells[col];
	}

	public int getRowsNum() {
		return rows.size();
	}

	public String getRowId(int index) {
		return ((Row) rows.elementAt(index)).id;
	}

	public boolean isItemExists(String id) {
		return row(id) != null;
	}

	public void deleteRow(String id) {
		Row row = row(id);
		if (row == null)
			return;
		if (row == editRow)
			stopEditing(false);
		rows.removeElement(row);
		anchor = -1;
		doLayout();
		repaint();
	}

	public void clear() {
		stopEditing(false);
		rows.removeAllElements();
		anchor = -1;
		sortColumn = -1;
		doLayout();
		repaint();
	}

	/** Ids in the order shown, joined by delim; "" when there are none. */
	public String getAllItemIds(String delim) {
		return ids(delim, false);
	}

	/** Ids of the selected rows in the order shown, joined by delim; "" when there are none. */
	public String getSelectedItemIds(String delim) {
		return ids(delim, true);
	}

	String ids(String delim, boolean selectedOnly) {
		StringBuffer result = new StringBuffer();
		int count = 0;
		for (int i = 0; i < rows.size(); i++) {
			Row row = (Row) rows.elementAt(i);
			if (selectedOnly && !row.selected)
				continue;
			if (count++ > 0)
				result.append(delim);
			result.append(row.id);
		}
		return result.toString();
	}

	Row row(String id) {
		for (int i = 0; i < rows.size(); i++) {
			Row row = (Row) rows.elementAt(i);
			if (row.id.equals(id))
				return row;
		}
		return null;
	}

	//--------------------- Geometry ---------------------

	int[] columnWidths() {
		int[] result = new int[header.length];
		int width = getSize().width - (scrollbar.isVisible() ? SCROLLBAR_WIDTH : 0);
		for (int i = 0; i < result.length; i++)
			result[i] = (widths != null) ? widths[i] : width / result.length;
		return result;
	}

	int columnLeft(int col) {
		int[] w = columnWidths();
		int left = 0;
		for (int i = 0; i < col; i++)
			left += w[i];
		return left;
	}

	int columnAt(int x) {
		int col = 0;
		while (col < header.length - 1 && x >= columnLeft(col + 1))
			col++;
		return col;
	}

	int visibleRows() {
		return Math.max(1, (getSize().height - HEADER_HEIGHT) / ROW_HEIGHT);
	}

	int topRow() {
		return scrollbar.isVisible() ? scrollbar.getValue() : 0;
	}

	/** A layout that only sets the bounds, as the applet's does, still places the scrollbar. */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		doLayout();
	}

	public void doLayout() {
		Dimension size = getSize();
		int visible = visibleRows();
		// Rows that fit show from the first one, so a grid filled again starts at the top.
		if (rows.size() <= visible && scrollbar.isVisible())
			scrollbar.setValue(0);
		scrollbar.setVisible(rows.size() > visible);
		// A hidden scrollbar that is given bounds or values still shows on X, so it is left alone.
		if (!scrollbar.isVisible())
			return;
		scrollbar.setBounds(size.width - SCROLLBAR_WIDTH, HEADER_HEIGHT, SCROLLBAR_WIDTH, Math.max(0, size.height - HEADER_HEIGHT));
		scrollbar.setValues(Math.min(scrollbar.getValue(), Math.max(0, rows.size() - visible)), visible, 0, rows.size());
	}

	//--------------------- Painting ---------------------

	public void update(Graphics g) {
		paint(g);
	}

	/** Draws into an offscreen image, so the rows do not flicker. */
	public void paint(Graphics g) {
		Dimension size = getSize();
		if (size.width <= 0 || size.height <= 0)
			return;
		if (offscreen == null || offscreen.getWidth(this) < size.width || offscreen.getHeight(this) < size.height)
			offscreen = createImage(size.width, size.height);

		Graphics og = offscreen.getGraphics();
		og.setFont(getFont());
		og.setColor(getBackground());
		og.fillRect(0, 0, size.width, size.height);

		int[] w = columnWidths();
		int x = 0;
		for (int col = 0; col < header.length; col++) {
			og.setColor(header[col].bgColor != null ? header[col].bgColor : SystemColor.control);
			og.fillRect(x, 0, w[col], HEADER_HEIGHT);
			og.draw3DRect(x, 0, w[col] - 1, HEADER_HEIGHT - 1, true);
			og.setColor(Color.black);
			drawText(og, header[col].value, "c", x, 0, w[col], HEADER_HEIGHT);
			Image icon = sortAscending ? props.icon_up : props.icon_down;
			if (col == sortColumn && icon != null)
				og.drawImage(icon, x + w[col] - 18, 2, 16, 16, this);
			x += w[col];
		}

		for (int i = topRow(); i < rows.size(); i++) {
			Row row = (Row) rows.elementAt(i);
			int y = HEADER_HEIGHT + (i - topRow()) * ROW_HEIGHT;
			if (y >= size.height)
				break;
			x = 0;
			for (int col = 0; col < header.length; col++) {
				JGridCell cell = row.cells[col];
				og.setColor(row.selected ? SystemColor.textHighlight : (cell.bgColor != null ? cell.bgColor : getBackground()));
				og.fillRect(x, y, w[col], ROW_HEIGHT);
				int textX = x;
				if (col == 0 && row.image != null) {
					og.drawImage(row.image, x + 2, y + 1, 16, 16, this);
					textX += 18;
				}
				og.setColor(row.selected ? SystemColor.textHighlightText : Color.black);
				drawText(og, cell.value, col < horAligns.length ? horAligns[col] : "l", textX, y, x + w[col] - textX, ROW_HEIGHT);
				og.setColor(Color.lightGray);
				og.drawLine(x + w[col] - 1, y, x + w[col] - 1, y + ROW_HEIGHT - 1);
				x += w[col];
			}
			og.drawLine(0, y + ROW_HEIGHT - 1, x, y + ROW_HEIGHT - 1);
		}

		g.drawImage(offscreen, 0, 0, this);
		og.dispose();
	}

	void drawText(Graphics g, String text, String align, int x, int y, int width, int height) {
		Graphics cell = g.create(x, y, width, height);
		FontMetrics fm = cell.getFontMetrics();
		int textX = 3;
		if ("r".equals(align))
			textX = width - 3 - fm.stringWidth(text);
		else if ("c".equals(align))
			textX = (width - fm.stringWidth(text)) / 2;
		cell.drawString(text, textX, (height + fm.getAscent() - fm.getDescent()) / 2);
		cell.dispose();
	}

	//--------------------- Sorting ---------------------

	/** Sorts by the column; the same column again reverses the order. */
	void sort(final int col) {
		sortAscending = (col != sortColumn) || !sortAscending;
		sortColumn = col;
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				int result = compareValues(((Row) a).cells[col].value, ((Row) b).cells[col].value);
				return sortAscending ? result : -result;
			}
		});
		anchor = -1;
		repaint();
	}

	/** Whole numbers come first, by value, then the other texts, ignoring case. */
	static int compareValues(String a, String b) {
		boolean numberA = isNumber(a);
		boolean numberB = isNumber(b);
		if (numberA != numberB)
			return numberA ? -1 : 1;
		if (numberA && a.length() != b.length())
			return a.length() - b.length();
		return a.compareToIgnoreCase(b);
	}

	static boolean isNumber(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return text.length() > 0;
	}

	//--------------------- Editing ---------------------

	void startEditing(Row row, int col) {
		editRow = row;
		editColumn = col;
		editor.setBounds(columnLeft(col), HEADER_HEIGHT + (rows.indexOf(row) - topRow()) * ROW_HEIGHT, columnWidths()[col], ROW_HEIGHT);
		editor.setText(row.cells[col].value);
		add(editor);
		editor.requestFocus();
	}

	/** Ends the edit; store keeps the text unless a listener refuses it. */
	void stopEditing(boolean store) {
		Row row = editRow;
		if (row == null)
			return;
		editRow = null;
		remove(editor);
		if (!store)
			return;
		String value = editor.getText();
		for (int i = 0; i < listeners.size(); i++) {
			if (Boolean.FALSE.equals(((JGridListener) listeners.elementAt(i)).cellEdited(rows.indexOf(row), value, editColumn)))
				return;
		}
		row.cells[editColumn].setValue(value);
	}

	public void actionPerformed(ActionEvent e) {
		stopEditing(true);
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			stopEditing(false);
	}

	public void focusLost(FocusEvent e) {
		stopEditing(true);
	}

	//--------------------- Mouse ---------------------

	public void mousePressed(MouseEvent e) {
		stopEditing(true);
		int col = columnAt(e.getX());

		if (e.getY() < HEADER_HEIGHT) {
			resizeColumn = -1;
			for (int i = 0; is_colresizable && i < header.length; i++) {
				if (Math.abs(e.getX() - columnLeft(i + 1)) <= BORDER_REACH)
					resizeColumn = i;
			}
			if (resizeColumn == -1)
				sort(col);
			return;
		}

		int index = topRow() + (e.getY() - HEADER_HEIGHT) / ROW_HEIGHT;
		if (index >= rows.size())
			return;
		Row row = (Row) rows.elementAt(index);

		if (e.getClickCount() == 2) {
			if (is_editable && !"type=NOEDIT".equals(columnProperties.get(new Integer(col))))
				startEditing(row, col);
			for (int i = 0; i < listeners.size(); i++)
				((JGridListener) listeners.elementAt(i)).rowDoubleClicked(row.id, col);
			return;
		}

		boolean range = multiselect && e.isShiftDown() && anchor != -1;
		boolean toggle = multiselect && e.isControlDown() && !range;
		for (int i = 0; i < rows.size(); i++) {
			boolean selected;
			if (range)
				selected = (i >= Math.min(anchor, index)) && (i <= Math.max(anchor, index));
			else if (toggle)
				selected = (i == index) != ((Row) rows.elementAt(i)).selected;
			else
				selected = (i == index);
			select((Row) rows.elementAt(i), selected);
		}
		if (!range)
			anchor = index;
		repaint();

		for (int i = 0; i < listeners.size(); i++)
			((JGridListener) listeners.elementAt(i)).rowClicked(row.id, col);
	}

	void select(Row row, boolean selected) {
		if (row.selected == selected)
			return;
		row.selected = selected;
		for (int i = 0; i < listeners.size(); i++)
			((JGridListener) listeners.elementAt(i)).rowSelected(row.id, selected);
	}

	public void mouseDragged(MouseEvent e) {
		if (resizeColumn == -1)
			return;
		if (widths == null)
			widths = columnWidths();
		widths[resizeColumn] = Math.max(10, e.getX() - columnLeft(resizeColumn));
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		resizeColumn = -1;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}
}
