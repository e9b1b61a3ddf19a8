package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Small helpers for Swing layouts, tables and formatting.
 */
public class SwingLayoutUtils {


	/** Developer utility making a more or less 1:1 debug string from
	 * an object to describe its layout constraints.
	 *
	 * @param  des  A GridBagConstraints object to be formatted as a string
	 *
	 * @return      A human-readable representation of the
	 * GridBagConstraints object given to this method
	 */
	public static String describeConstraints(GridBagConstraints des) {
		
		// Produces text such as "gridx=0, gridy=0, weightx=1.0, weighty=1.0, fill=NONE,
		// anchor=NORTHWEST".
		StringBuffer sb = new StringBuffer();
		
		sb.append("gridx=").append(des.gridx);
		sb.append(", gridy=").append(des.gridy);
		sb.append(", weightx=").append(des.weightx);
		sb.append(", weighty=").append(des.weighty);
		
		String fillString = null;
		sb.append(", fill=");
		switch(des.fill) {
		case java.awt.GridBagConstraints.BOTH:
			fillString = "BOTH"; break;
		case java.awt.GridBagConstraints.HORIZONTAL:
			fillString = "HORIZONTAL"; break;
		case java.awt.GridBagConstraints.VERTICAL:
			fillString = "VERTICAL"; break;
		case java.awt.GridBagConstraints.NONE:
			fillString = "NONE"; break;
		default:
			// With assertions disabled, an unknown fill value appends "null".
			assert false;
			break;
		}
		sb.append(fillString);
		
		//-------------------------------------
		// Anchor cases
		//-------------------------------------
		String anchorString = null;
		sb.append(", anchor=");
		// Only four anchors are named. Any other value, such as EAST or SOUTH, fails the assertion
		// or appends "null".
		switch(des.anchor) {
		case GridBagConstraints.NORTH:
			anchorString = "NORTH"; break;
		case GridBagConstraints.NORTHWEST:
			anchorString = "NORTHWEST"; break;
		case GridBagConstraints.WEST:
			anchorString = "WEST"; break;
		case GridBagConstraints.CENTER:
			anchorString = "CENTER"; break;
		default:
			assert false : "unknown anchor value: " + des.anchor;
			break;
		}
		sb.append(anchorString);
		
		return sb.toString();
		
	}
	
	
	
	/**
	 * This mapping matches the inline anchor switch in describeConstraints, so the two must be
	 * changed together.
	 */
	private static String anchorName(int anchor) {
		String anchorString = null;
		switch(anchor) {
		case GridBagConstraints.NORTH:
			anchorString = "NORTH"; break;
		case GridBagConstraints.NORTHWEST:
			anchorString = "NORTHWEST"; break;
		case GridBagConstraints.WEST:
			anchorString = "WEST"; break;
		case GridBagConstraints.CENTER:
			anchorString = "CENTER"; break;
		default:
			assert false : "unknown anchor value: " + anchor;
			break;
		}
		return anchorString;
	}
	
	
	/**
	 * This mapping matches the inline fill switch in describeConstraints, so the two must be
	 * changed together.
	 */
	private static String fillName(int fill) {
		String fillString = null;
		switch(fill) {
		case java.awt.GridBagConstraints.BOTH:
			fillString = "BOTH"; break;
		case java.awt.GridBagConstraints.HORIZONTAL:
			fillString = "HORIZONTAL"; break;
		case java.awt.GridBagConstraints.VERTICAL:
			fillString = "VERTICAL"; break;
		case java.awt.GridBagConstraints.NONE:
			fillString = "NONE"; break;
		default:
			assert false;
			break;
		}
		return fillString;
	}
	
	
	public static void setColumnWidths(TableColumnModel model, int columnIndex,
			int minWidth, int preferredWidth) {
		TableColumn column = model.getColumn(columnIndex);
		// The minimum is set first so that the preferred width is clamped against the new minimum
		// rather than the old one.
		column.setMinWidth(minWidth);
		column.setPreferredWidth(preferredWidth);
	}


	/** The default amount of padding (in pixels) when fitting the width
	 * of a table column to its content
	 */
	public static int getDefaultPadding() {
		return 20;
	}


	/**
	 * Each cell is measured by its toString() in a fresh JLabel with that label's default font, so
	 * every cell value and the header value must be non-null.
	 */
	public static void fitColumnToContent(JTable table, int columnIndex, int extraPadding) {
		int maxContentWidth = 0;
		
		// ----------------------
		// examine column content
		// ----------------------
		for (int rowIndex=0, rowCount=table.getRowCount(); rowIndex < rowCount; rowIndex++) {
			Object val = table.getValueAt(rowIndex, columnIndex);
			JLabel label = new JLabel(val.toString());
			// Fractional widths are truncated toward zero.
			int width = (int) label.getPreferredSize().getWidth();
			if (width > maxContentWidth) maxContentWidth = width;
		}
		
		// ------------------------------
		// examine column title (header)
		// ------------------------------
		Object headerValue = table.getTableHeader().getColumnModel().getColumn(columnIndex).
			getHeaderValue();
		JLabel headerLabel = new JLabel(headerValue.toString());
		int headerWidth = (int) headerLabel.getPreferredSize().getWidth();
		if (headerWidth > maxContentWidth) maxContentWidth = headerWidth;
		
		TableColumn column = table.getColumnModel().getColumn(columnIndex);
		// For example, a widest cell or header of 85 pixels plus padding 20 gives a preferred
		// width of 105.
		column.setPreferredWidth(maxContentWidth + extraPadding);
	}
	
	
	/** Fit the width of every column of the table to its content
	 */
	public static void fitAllColumns(JTable table, int padding) {
		for (int columnIndex=0, columnCount=table.getColumnCount();
				columnIndex < columnCount; columnIndex++) fitColumnToContent(table,
						columnIndex, padding);
	}
	
	
	/**
	 * Both weights are 1.0, so the cells share the extra space. The caller receives constraints
	 * for cell (0,0) and advances gridx and gridy itself.
	 */
	public static GridBagConstraints initGridBagLayout(JPanel destPanel) {
		
		destPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		return gridBagConstraints;
	}
	
	
	/** Find the default background color of the current Swing button's
	 * */
	public static Color getDefaultButtonBackground() {
		// A fresh button is used so the color reflects the L&F that is current at the time of the
		// call.
		JButton button = new JButton();
		return button.getBackground();
	}

	
	private static Color getDefaultButtonForeground() {
		JButton button = new JButton();
		return button.getForeground();
	}
	
	/** Format a Double value by cutting its string form to at most
	 * five characters; 'newDigits' is ignored.
	 */
	public static String formatDouble(double value, int newDigits) {
		// The string is truncated, not rounded: 2.71828 gives "2.718" and 0.5 stays "0.5".
		String displayedDouble = Double.toString(value);
		displayedDouble = displayedDouble.substring(0, Math.min(5,
					displayedDouble.length()));
		return displayedDouble;
	}
	

}
