package com.evlaro.treetablc;

/**
 * What the user did in a JTreeGrid. A row is named by its id, a column by its index.
 */
public interface JGridListener {
	/** A row was selected or deselected. */
	public void rowSelected(String strKey, boolean fSel);

	/** A row was clicked. */
	public void rowClicked(String strKey, int col);

	/** A row was double-clicked. */
	public void rowDoubleClicked(String strKey, int col);

	/** A cell edit ends with new text: the row's index as shown, the text, the column. FALSE keeps the old text. */
	public Boolean cellEdited(int row, String text, int col);
}
