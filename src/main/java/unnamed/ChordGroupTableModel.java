/*
 * A read-only two-column table over ChordScaleLibrary.getScales(): each row shows a scale's name
 * and its member note names, both spelled in the owner's current display key. Values are read from
 * the library on every call, so library changes appear when the table repaints.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/** Table model listing the scales */
public final class ChordGroupTableModel extends AbstractTableModel {
	private ChordScaleManagerPanel owner;
	
	public ChordGroupTableModel(ChordScaleManagerPanel parent)
	{
		this.owner = parent;
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return false;	
	}
	
	public String getColumnName(int column)
	{
		String header = null;
		switch(column) {
			case 0:
				header = "Name";
				break;
			case 1:
				header = "Members";
				break;
			default:
				// With assertions disabled, an unknown column gets a null header.
				assert false : "Unknown column: "+column;
		}	// end switch
		return header;
	}
	
	public Class getColumnClass(int column)
	{
		return String.class;
	}
	
	public int getRowCount()
	{
		return ChordScaleLibrary.getScales().size();
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public Object getValueAt(int row, int column)
	{
		// The row indexes the library list directly, so its entries must be IdentifiedScale
		// objects.
		IdentifiedScale scale = (IdentifiedScale) ChordScaleLibrary.getScales().get(row);
		String value =  null;
		switch(column) {
			case 0:
				value = scale.noteName(this.owner.getDisplayKey());
				break;
			
			case 1:
				value = scale.getNoteNames(this.owner.getDisplayKey());
				break;
			default:
				assert false;
		}	// end switch
		return value;
	}
	
	/* 
	 * Never used, since no cell is editable.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		assert false;
	}
}
