package unnamed;

import javax.swing.table.AbstractTableModel;

/** Table model listing the chord types */
public final class ScaleTableModel extends AbstractTableModel {
	/**
	 * Rows are read from ChordScaleLibrary.getChords() on each call. A row index is a position in
	 * that list.
	 */
	private ChordScaleManagerPanel owner;
	
	public ScaleTableModel(ChordScaleManagerPanel parent)
	{
		this.owner = parent;
	}

    /**
     * returns false as no cell is user-editable.
     */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

    /** Returns column headings based on valid column values */
	public String getColumnName(int column) {
		String header = null;
		switch (column) {
			case 0:
				header = "Name";
				break;
			case 1:
				header = "Members";
				break;
			default:
				assert false : "Unknown column: "+column;
		}
		return header;
	}
	
    /** Makes sure every cell is seen as a String for simplicity */
	public Class getColumnClass(int column) {
		return String.class;
	}
	
    /** returns the number of lines in the chord chooser list */
	public int getRowCount() {
		return ChordScaleLibrary.getChords().size();		
	}
	
    /** returns the number of columns in the chord chooser list */
	public int getColumnCount() {
		return 2;
	}
	
    /** returns the value at row,col in the cells matrix */
	public Object getValueAt(int row, int column) {
		// row must be below getChords().size(). Both columns render with the owner's display key.
		Chord scale = (Chord) ChordScaleLibrary.getChords().get(row);
		String value = null;
		switch (column) {
			case 0:
				value = scale.toSymbol(this.owner.getDisplayKey());
				break;
			case 1:
				value = scale.toNoteNames(this.owner.getDisplayKey());
				break;
			default:
				assert false;
		}	// end switch
		return value;
	}
	
    /**
     * Never expected to be called, since no cell is editable.
     */
	public void setValueAt(Object value, int row, int column) {
		// Does nothing when assertions are disabled.
		assert false;
	}
}
