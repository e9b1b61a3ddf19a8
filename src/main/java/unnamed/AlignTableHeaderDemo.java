package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/*
 * Places a JTable's header directly in the root panel, outside
 * of the scroll pane that holds the table.
 */
public final class AlignTableHeaderDemo {
	
	// root panel container
	private JPanel panel = new JPanel(true);

	public AlignTableHeaderDemo() {

		// simple model with 50 rows and 15 columns
		PositionTableModel model = new PositionTableModel(this);

		// table with custom model
		JTable table = new JTable(model);

		ScrollablePanel view = new ScrollablePanel(.5, .5, true, false);

		// table header direct child of root panel
		// scroll pane direct child of root panel
		// view child of scroll pane
		// table child of view
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(50, 50, 20, 100);
		System.out.println("Adding headers  : " + SwingLayoutUtils.describeConstraints(gbc));
		// The table sits inside a panel rather than directly in the scroll pane's viewport, so
		// JTable does not install its header there. The header is placed here instead, with zero
		// weight.
		panel.add(table.getTableHeader(), gbc);

		// These weights apply only to the scroll pane added below; view.add ignores gbc.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		System.out.println("Adding t to view: " + SwingLayoutUtils.describeConstraints(gbc));
		view.add(table);
		
		// The scroll pane takes row 1 and gets all extra space. The insets set for the header
		// still apply to it.
		gbc.gridy++;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane sPane = new JScrollPane(view);
		System.out.println("Adding scroll   : " + SwingLayoutUtils.describeConstraints(gbc));
		panel.add(sPane, gbc);
	}

	private static void showDemo() {

		JFrame frame = new JFrame("AlignTableHeader");
		AlignTableHeaderDemo demo = new AlignTableHeaderDemo();
		frame.setContentPane(demo.getPanel());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The later pack() replaces this size with the preferred size; only the 0,0 location
		// remains.
		frame.setBounds(0, 0, 300, 200);
		frame.pack();
		frame.setVisible(true);
	}

	private Container getPanel() {
		return panel;
	}

}
