package unnamed;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Test dialog to see how a list display behaves.
 */
public final class ListDialog {
	private static final int MAX_ROWS = 12;
	JDialog dialog = new JDialog();
	private DefaultListModel listModel = new DefaultListModel();
	JList list = new JList(listModel);
	private JScrollPane scrollPane = new JScrollPane(list);
	
	int count;

	public ListDialog() {
		JPanel buttonPanel;
		buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AddItemAction(this, "Add")));
		
		// populate the UI list
		for (int i = 0; i < 10; i++) {
			addItem();
		}
				
		// Shows all ten items added above without scrolling.
		list.setVisibleRowCount(10);
		
		dialog.add(scrollPane, BorderLayout.CENTER);
		dialog.add(buttonPanel, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

	/**
	 * Adds an item to listModel and scrolls it into view.
	 */
	void addItem() {

		// The pre-increment makes labels start at "String 1". count then equals the model size, so
		// count - 1 is the index of the new last item.
		listModel.addElement("String " + ++count);

		list.ensureIndexIsVisible(count - 1);
	}
	
	/**
	 * Used for testing the dialog.
	 */
	private static void launch() {

		// Swing components must be created on the event dispatch thread, so construction is queued
		// there.
		EventQueue.invokeLater(new ListDialogLauncher());
	}
}
