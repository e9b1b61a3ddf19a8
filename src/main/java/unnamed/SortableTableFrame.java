/*
 * Builds a frame that shows a one-column sortable table under a hint label and exits when closed;
 * clicking a header sorts through HeaderSortListener.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public final class SortableTableFrame extends JFrame {

	private JTable table = new JTable();
	private SortableTableModel model;

	// hint label shown above the table
	private JLabel hintLabel =
		new JLabel("Click table header to sort the column.");

	public SortableTableFrame() {
		super();
		setSize(600, 300);
		model = new SortableTableModel();

		getContentPane().add(hintLabel, BorderLayout.NORTH);
		table.setModel(model);

		// modify table header for desired behaviours
		JTableHeader hdr = table.getTableHeader();
		// update the table as user slides a column header
		hdr.setUpdateTableInRealTime(true);
		// Header clicks toggle or change the sort column in the shared model and resort its
		// values.
		hdr.addMouseListener(new HeaderSortListener(model, table));
		hdr.setReorderingAllowed(true);

		JScrollPane sPane = new JScrollPane();
		sPane.getViewport().add(table);
		getContentPane().add(sPane, BorderLayout.CENTER);

		addWindowListener(new FrameCloseExitAdapter(this));
		// The constructor shows the frame itself, so creating one is enough to display it.
		setVisible(true);
	}

	private static void launch() {
		new SortableTableFrame();
	}

}
