/*
 * Lets the user list, add, edit and remove the client applications registered with the workbench,
 * and write a mai.xml file that points to the current session directory. The table uses the
 * workbench's ApplicationManager directly as its model, so the rows change only through adds and
 * removals on that manager. Button clicks reach actionPerformed, which dispatches by source to the
 * dialog-driven add and edit methods, to removal, or to createMaiXml. Selection changes call
 * updateButtons, which enables the row actions only while a selection exists, and the mai.xml
 * buttons only while a session is also open.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public final class ClientAppPanel extends JPanel implements ActionListener,
		ListSelectionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * These are location codes passed to createMaiXml; any value other than CLIENT_HOME writes the
	 * file in the working directory.
	 */
	private static final int WB_HOME = 0;
	private static final int CLIENT_HOME = 1;

	/**
	 * The constructor reuses these shared constraints for every add, and each row advances through
	 * gridy, so the order of adds and increments fixes the layout.
	 */
	private GridBagConstraints c;
	private JButton addButton;

	private Workbench workbench;

	private JTable appTable;

	private JButton editButton;

	private JButton removeButton;

	private JButton createAtWbButton;

	private JButton createAtClientButton;

	public ClientAppPanel(Workbench wb) {
		workbench = wb;
		setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 5;
		c.weighty = 0;
		c.weightx = 2.0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 10;
		c.ipady = 10;
		final Insets space = new Insets(10, 10, 10, 10);
		final Insets tableIndent = new Insets(0, 10, 0, 10);
		c.insets = space;
		JLabel text1 = new JLabel(
				"Client applications available to the workbench");
		add(text1, c);
		c.gridy++;
		JLabel text2 = new JLabel(
				"<html>Choose client for the current session at <br>Session Edit > Session Settings");
		add(text2, c);
		c.gridy++;
		c.insets = tableIndent;
		final ApplicationManager tableModel = wb.getApplicationManager();
		appTable = new JTable(tableModel);
		// The table is not placed in a scroll pane, which would show the header itself, so the
		// header is added as its own grid row above the table.
		JTableHeader tableHeader = appTable.getTableHeader();
		TableColumnModel columns = appTable.getColumnModel();
		// These preferred widths for the first four columns total 882 pixels, and the model must
		// have at least four columns for these getColumn calls to succeed.
		columns.getColumn(0).setPreferredWidth(126);
		columns.getColumn(1).setPreferredWidth(270);
		columns.getColumn(2).setPreferredWidth(306);
		columns.getColumn(3).setPreferredWidth(180);
		add(tableHeader, c);
		c.gridy++;
		add(appTable, c);

		// In the button row each button takes one grid cell, in columns 0 to 4, with no fill and
		// no internal padding.
		c.ipadx = 0;
		c.ipady = 0;
		c.weighty = 5.0;
		c.weightx = 0.5;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = space;
		addButton = new JButton("Add");
		addButton.addActionListener(this);
		add(addButton, c);
		c.gridx = 1;
		editButton = new JButton("Edit");
		editButton.addActionListener(this);
		add(editButton, c);
		c.gridx = 2;
		String msg = "mai.xml allows you to define session outside your stand-alone client program";
		createAtWbButton = new JButton("Create mai.xml at WB home");
		createAtWbButton.addActionListener(this);
		createAtWbButton.setToolTipText(msg);
		add(createAtWbButton, c);
		createAtWbButton.setEnabled(workbench.session != null);
		c.gridx = 3;
		createAtClientButton = new JButton("Create mai.xml at client home");
		createAtClientButton.addActionListener(this);
		createAtClientButton.setToolTipText(msg);
		add(createAtClientButton, c);
		createAtClientButton.setEnabled(workbench.session != null);
		c.gridx = 4;
		removeButton = new JButton("Remove");
		removeButton.addActionListener(this);
		add(removeButton, c);
		final int size = workbench.getApplicationManager().getSize();
		editButton.setEnabled(size > 0);
		removeButton.setEnabled(size > 0);
		appTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		appTable.getSelectionModel().addListSelectionListener(this);
		appTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// This runs last, so its selection-based states replace the size-based ones set just
		// above.
		updateButtons();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		if (source == addButton) {
			addApplication();
		} else if (source == editButton) {
			editSelected();
		} else if (source == removeButton) {
			removeSelected();
		} else if (source == createAtWbButton) {
			createMaiXml(WB_HOME);
		} else if (source == createAtClientButton) {
			createMaiXml(CLIENT_HOME);

		}
	}

	/**
	 * Create mai.xml at workbench home (the working directory) or the
	 * selected client application home.
	 * 
	 * @param location
	 *            CLIENT_HOME to write the file at client home, otherwise it is
	 *            written at workbench home
	 */
	private void createMaiXml(final int location) {
		final String fileName = "mai.xml";
		// A selected row is required for either location; for CLIENT_HOME it also picks the home
		// directory.
		int row = appTable.getSelectedRow();
		if (row < 0) {
			showNoRowSelected();
		} else {
			Session session = workbench.session;
			File outputFile;
			File basePath;
			if (location == CLIENT_HOME) {
				ApplicationManager appTable = workbench.getApplicationManager();
				ApplicationEntry app = appTable.getApplication(row);
				basePath = app.homeDirectory;
			} else {
				// The parent of the absolute form of a relative name is the current working
				// directory; no file named foo is created.
				File probe = new File("foo");
				basePath = probe.getAbsoluteFile().getParentFile();
			}
			outputFile = new File(basePath, fileName);
			// the session itself serves as its implementation
			Session sessionImpl = session;
			// session is read without a null check; the two buttons that lead here are enabled
			// only while workbench.session was non-null at the last button update.
			final File sessionDir = session.directory.getAbsoluteFile();
			// The notice appears before the write, so the user sees the target path even if the
			// write then fails.
			workbench.gui.showInfo((Object) ("Will write " + fileName + " at\n"
							+ outputFile + ",\npointing to session directory\n"
							+ sessionDir), "Creating " + fileName); 
			// Any exception from the writer is kept here and reported in a single message dialog,
			// instead of reaching the caller.
			Exception exc = null;
			try {
				SessionWriter writer = new SessionWriter();
				writer.writeSessionDirectory(outputFile,
						sessionDir);
			} catch (Exception e) {
				exc = e;
			}
			if (exc != null){
				workbench.gui.showInfo("Could not create " + fileName + "\n" + exc, "Error");
			}
		}

	}

	private ApplicationManager getTableModel() {
		return workbench.getApplicationManager();
	}

	private void removeSelected() {
		final int row = appTable.getSelectedRow();
		if (row < 0) {
			showNoRowSelected();
		} else {
			// Removal happens only when the confirm dialog returns OK_OPTION; any other answer
			// leaves the manager unchanged.
			if (MainFrame.showConfirm(workbench.gui.frame,
					"Remove clinet application from workbench?\n"
							+ "No files will be deteted", "Remove ") == JOptionPane.OK_OPTION) {
				workbench.getApplicationManager().removeApplication(row);
			}
		}
		// This check runs after every attempt, so an emptied table leaves edit and remove disabled
		// until an add succeeds.
		if (workbench.getApplicationManager().getSize() == 0) {
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}

	/**
	 * Edit the application located at the selected row.
	 */

	private void editSelected() {
		final int row = appTable.getSelectedRow();
		if (row < 0) {
			showNoRowSelected();
			return;
		}
		String name;
		String args;
		boolean done = false;
		final ApplicationManager appManager = workbench
				.getApplicationManager();
		// app is reassigned only after a new ApplicationEntry has been built, so after invalid
		// input the form reopens with the previous entry's values.
		ApplicationEntry app = appManager.getApplication(row);
		final String [] options = {"Save", "Cancel"};
		// The loop repeats until the user saves valid input or chooses anything other than Save.
		while (!done) {
			ClientAppForm theForm = new ClientAppForm(app, workbench);
			int n = JOptionPane.showOptionDialog(workbench.gui.frame, theForm,
					"Edit application", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, options,
					options[0]);
			// showOptionDialog returns the index of the chosen option, and Save sits at index 0,
			// which equals OK_OPTION; closing the dialog returns -1 and counts as cancel.
			if (n == JOptionPane.OK_OPTION) {
				name = theForm.classNameField.getText();
				System.out.println("Name: " + name);
				try {
					File jarFileName = theForm.getJarFile();
					app = new ApplicationEntry(jarFileName, theForm.classNameField
							.getText(), theForm.getHomeDirectory());
					// An edit is a removal followed by an add, so the manager, not this code,
					// decides where the edited entry lands.
					appManager.removeApplication(row);
					appManager.addApplication(app);
					done = true;
				} catch (PitchSetException e) {
					args = "Invalid input:\n";
					// The dialog shows only the wrapped cause's text; with no cause, it reads just
					// "Invalid input:".
					Exception exc = e.cause;
					if (exc != null) {
						args += exc.getMessage();
					}
					workbench.gui.showInfo(args, "Bad data");
					done = false;
				}
				workbench.gui.frame.pack();
			} else {
				done = true;
				System.out.println("nothing added");
			}
		}
	}

	private void showNoRowSelected() {
		workbench.gui.showFormattedMessage(null, "No row selected", "No row...", false);
	}

	private void addApplication() {
		String className;

		ClientAppForm theForm = new ClientAppForm();
		String [] options = {"Save", "Cancel"};
		int n = JOptionPane.showOptionDialog(workbench.gui.frame, theForm, "Add application", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// As in editSelected, index 0 (Save) equals OK_OPTION, and closing the dialog counts as
		// cancel.
		if (n == JOptionPane.OK_OPTION) {
			className = theForm.getName();
			System.out.println("Name: " + className);
			try {
				ApplicationEntry app = new ApplicationEntry(theForm
						.getJarFile(), theForm.getName(), theForm
						.getHomeDirectory());
				ApplicationManager appManager = this.workbench
						.getApplicationManager();
				appManager.addApplication(app);
				// A successful add means the table is no longer empty, so edit and remove are
				// re-enabled.
				removeButton.setEnabled(true);
				editButton.setEnabled(true);
				workbench.gui.frame.pack();

			} catch (PitchSetException e) {
				// On failure nothing is added, and the dialog shows the exception's class name and
				// message.
				workbench.gui.showInfo(
						(e.getClass().getName() + "\n" + e.getMessage()),
						"Could not add client application");
			}
		} else {
			System.out.println("nothing added");
		}
	}

	private MainFrame getDialogHost() {
		return this.workbench.gui;
	}

	private static void doNothing() {
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		updateButtons();
	}

	private void updateButtons() {
		// getSelectedColumn returns -1 when no cell is selected, and that disables every button
		// handled here.
		int col = appTable.getSelectedColumn();
		final boolean hasSelection = col >= 0;
		createAtClientButton.setEnabled(hasSelection && workbench.session != null);
		createAtWbButton.setEnabled(hasSelection && workbench.session != null);
		editButton.setEnabled(hasSelection);
		removeButton.setEnabled(hasSelection);
	}

}
