/*
 * Exposes each chain in a JumblerManager as a read-only table row showing its id, name, cyclic
 * flag, random-order flag and size. Row count and cell values are read from the manager on every
 * call, so the owning view must fire a data change after the manager's list changes.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

public class ChainTableModel extends AbstractTableModel
	{
	private static final long serialVersionUID = 1L;
	private static final int COL_ID = 0;
	private static final int COL_NAME = 1;
	private static final int COL_CYCLIC = 2;
	private static final int COL_RANDOM_ORDER = 3;
	private static final int COL_SIZE = 4;
	private JumblerManager chains;
	private String[] columnNames;
	
	public ChainTableModel(JumblerManager chains)
		{
		// COL_SIZE is the last column index, so adding one gives five columns.
		columnNames = new String[COL_SIZE + 1];
		columnNames[COL_ID] = "Id";
		columnNames[COL_NAME] = "Name";
		columnNames[COL_CYCLIC] = "Cyclic";
		columnNames[COL_RANDOM_ORDER] = "Random order";
		columnNames[COL_SIZE] = "Size";
		this.chains = chains;
		}

	@Override
	public int getRowCount()
		{
		int s = chains.getJumblerCount();
		return s;
		}

	@Override
	public int getColumnCount()
		{
		return COL_SIZE + 1;
		}

	@Override
	public String getColumnName(int col)
		{
		return columnNames[col];
		}

	@Override
	public Class getColumnClass(int col)
		{
		Class result = String.class;
		return result;
		}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
		{
		return false;
		}

	@Override
	public Object getValueAt(int rowIndex, int colIndex)
		{
		Object result = null;
		// The row index is passed straight to the manager as a chain index.
		EventChain chain = chains.getJumbler(rowIndex);
		switch (colIndex)
			{
			case COL_ID:
					{
					result = chain.id;
			break;
					}
			case COL_NAME:
					{
					result = chain.name;
			break;
					}
			case COL_CYCLIC:
					{
					// A set flag shows as "x" and an unset one as an empty cell.
					result = chain.cycle ? "x" : "";
			break;
					}
			case COL_RANDOM_ORDER:
					{
					result = chain.randomOrder ? "x" : "";
			break;
					}
			case COL_SIZE:
					{
					result = chain.size();
			break;
					}
			default:
					{
					// With assertions disabled, an unknown column yields null.
					assert false : "unknown column: " + colIndex;
					}
			}
		return result;
		}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int colIndex)
		{
		assert false;
		}
	}
