/*
 * A read-only table over ChordScaleLibrary.getScaleChords(). It shows each chord's symbol and its
 * generic scale name in the owner's display key, and a Details column of degree functions when
 * showDetails is set. The column count is read from showDetails on every call.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/** Table model for particular scale */
public final class ChordTableModel extends AbstractTableModel 
{
	private ChordScaleManagerPanel owner;
	
    // Switch for extended information about chord tables
    boolean showDetails = false; 
	
	public ChordTableModel(ChordScaleManagerPanel parent)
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
				header = "Chord";
				break;
			case 1:
				header = "Scale";
				break;
			case 2:
				header = "Details";
				break;
			default:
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
		return ChordScaleLibrary.getScaleChords().size();
	}
	
	public int getColumnCount()
	{
		// Three columns only while showDetails is true.
		if (showDetails)
			return 3;
		return 2;
	}
	
	public Object getValueAt(int row, int column)
	{
		// The row indexes the library list directly, so its entries must be ScaleChord objects.
		ScaleChord chord = (ScaleChord) ChordScaleLibrary.getScaleChords().get(row);
		String value =  null;
		switch(column) {
			case 0:
				value = chord.chord.toSymbol(this.owner.getDisplayKey());
				break;
			
			case 1:
				value = chord.genericScale.noteName(this.owner.getDisplayKey());
				break;
			
			case 2:
				HfScale notes = chord.pitches;
				StringBuffer buf = new StringBuffer();
				int i = 0;
				CsNote[] degrees = notes.degrees;
				for (CsNote element : degrees) {
					buf.append(element.scaleFunction.toString());
					// A comma follows only the first 11 degrees. Twelve degrees give a list with
					// no trailing comma, and seven give a list ending in ", ".
					if (i++ < 11)
						buf.append(", ");
				}
				value = buf.toString();
				break;
    		
			default:
				assert false;
		}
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
