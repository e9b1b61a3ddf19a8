/*
 * Adapts the owner panel's bridge steps to a five-column JTable model, reading the vamp list
 * afresh from owner.bridgeSteps on every call, so rows follow adds and deletes once the panel
 * fires a data change. Only Active and Weight are editable, and edits write straight into the
 * ScaleStep of that row.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/**Wrapper for the bridge steps in a table-like view<br>
 */
public final class BridgeStepsTableModel extends AbstractTableModel {
	
	private BridgeStepsPanel owner;

	public BridgeStepsTableModel(BridgeStepsPanel p) {
		super();
		this.owner = p;
	}
	
	@Override
	public final int getRowCount() {
		return owner.bridgeSteps.getAllVamps().size();
	}

	@Override
	public final int getColumnCount() {
		//0: active, 1: from, 2: to, 3: scale, 4: scaling
		return 5;
	}

	@Override
	public final Class getColumnClass(int c) {
		Class out = String.class;
		switch (c) {
		case 0: out = Boolean.class;break;
		case 4: out = Double.class;break;
		//other: String
		}
		
		return out;
	}

	@Override
	public final String getColumnName(int column) {
		String n = null;
		switch (column) {
		case 0: n ="Active";break;
		case 1: n ="From";break;
		case 2: n ="To";break;
		case 3: n ="Scale";break;
		case 4: n ="Weight";break;
		}
		return n;
	}

	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex==0 || columnIndex==4;
	}

	@Override
	public final void setValueAt(Object aValue, int row, int column) {
		ScaleStep st = (ScaleStep) this.owner.bridgeSteps.getAllVamps().get(row);
		switch (column) {
		case 0: st.setActive( ((Boolean)aValue).booleanValue());break;
		case 4: 
			Integer val = (Integer)aValue;
			System.out.println("Got int val: "+val);
			// The editor delivers whole percents, so 40 becomes a scaling of 0.4.
			double dVal = val.doubleValue() / 100.0;
			System.out.println("new scaling value: "+dVal);
			st.setScaling(dVal);
			break;
		}
	}

	@Override
	public final Object getValueAt(int row, int column) {
		ScaleStep st = (ScaleStep) this.owner.bridgeSteps.getAllVamps().get(row);
		Object out = null;
		switch (column) {
		case 0: out=st.isActive();break;
		// Columns 1 to 3 are symbol or note-name strings built against the owner's tonality.
		case 1: out= st.weightString().toSymbol(owner.getScaleModel());break;
		case 2: out= st.getDescription().chord.toSymbol(owner.getScaleModel());break;
		case 3: out= st.getDescription().genericScale.noteName(owner.getScaleModel());break;
		// Weight is shown as a truncated percent: scaling 0.75 gives 75.
		case 4: int scaling = (int) (st.scaling * 100); out= scaling;break;
		}
		return out;
	}

}
