/*
 * Builds the MIDI output settings panel, stacked top to bottom: a connections table with buttons
 * to create, edit, delete and inspect connections, then a MidiConnectionPanel, then a
 * remotes-and-connectors table with its own buttons. Every button reports to actionPerformed,
 * which picks the action by comparing the event source with the stored button fields. Actions that
 * need a selected row throw LaunchException when nothing is selected, and one handler turns that
 * into a "No row selected" message. Changes go straight into the shared MidiOutManager. Afterwards
 * the table models are told their data changed, and refresh also repacks the frame to the new
 * table sizes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * The Midi Out panel.
 * 
 * Shows a table of midi connections and a table of remotes and connectors,
 * each with buttons to create, edit and delete entries.
 */
public class ConnectionsPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -8608267879561933954L;

	private static String helpTextPrefix = "Remote";
	private static String helpTextSuffix = "Direct";
	private static String helpTextCable = "Cable";
	private static String unknownLabel = "?";
	private static String dashLabel = "--";

	private JPanel connectionPanel;

	private JTable connectionTable;
	/**
	 * The manager shared with both table models; its connections and remoteDestinations lists are
	 * what the tables show and what the actions change.
	 */
	private MidiOutManager setup;

	private JFrame frame;
	private TabbedSettingsPanel helper;

	/**
	 * Read by the delete-remote code, which indexes it with the selected row of the remotes table.
	 */
	public List<RemoteDestination> remotes;
	JTable remoteTable;

	List<DirectConnection> directConnections;
	List<MidiCable> midiCables;
	List<MidiDeviceWrapper> deviceWrappers;
	private JButton spareButton;
	private boolean busy;
	private MainFrame owner;
	private ConnectionTableModel connectionModel;

	private DeviceTableModel remoteModel;
	private JButton viewChannelsButton;
	private JButton newConnectionButton;
	private JButton editConnectionButton;
	private JButton deleteConnectionButton;
	private JButton newRemoteButton;
	private JButton editRemoteButton;
	private JButton deleteRemoteButton;
	private JButton helpButton;

	/**
	 * Creates the panel with the connections table, the remotes table and
	 * their buttons.
	 * 
	 * @param setup
	 *            The midi manager
	 * @param topFrame
	 *            The frame that is repacked after changes
	 */
	ConnectionsPanel(MidiOutManager setup, JFrame topFrame,
			TabbedSettingsPanel helper, MainFrame owner) {
		// Components are added in a vertical BoxLayout in display order, each left-aligned so
		// BoxLayout lines them up along the left edge.
		super(true);
		this.setup = setup;
		this.frame = topFrame;
		this.owner = owner;
		this.setBorder(TrackEditorPanel.paddingBorder);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.connectionPanel = new JPanel(true);
		this.connectionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.connectionPanel.setLayout(new BoxLayout(connectionPanel, BoxLayout.Y_AXIS));
		JLabel label1 = new JLabel("<HTML><p align=left><br>Connections:<br>");
		label1.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectionPanel.add(label1);
		// createConnectionPanel assigns connectionModel and connectionTable, which refreshTables
		// and the connection buttons depend on.
		connectionPanel.add(createConnectionPanel());

		newConnectionButton = new JButton("New connection");
		newConnectionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Every button shares this panel as its listener; actionPerformed tells the buttons apart
		// by object identity.
		newConnectionButton.addActionListener(this);
		editConnectionButton = new JButton("Edit");
		editConnectionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		editConnectionButton.addActionListener(this);
		deleteConnectionButton = new JButton("Delete");
		deleteConnectionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		deleteConnectionButton.addActionListener(this);
		viewChannelsButton = new JButton("View channels");
		viewChannelsButton.addActionListener(this);
		JPanel comm2 = new JPanel(true);
		comm2.setAlignmentX(Component.LEFT_ALIGNMENT);
		comm2.add(newConnectionButton);
		comm2.add(editConnectionButton);
		comm2.add(deleteConnectionButton);
		comm2.add(viewChannelsButton);
		connectionPanel.add(comm2);
		add(connectionPanel);
		MidiConnectionPanel midiPanel = new MidiConnectionPanel(setup,
				owner.workbench);
		midiPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.add(midiPanel);
		// createRemotePanel assigns remoteModel and remoteTable, which refreshTables and the
		// remote buttons depend on.
		add(createRemotePanel());
		newRemoteButton = new JButton("New remote");
		newRemoteButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		newRemoteButton.addActionListener(this);
		editRemoteButton = new JButton("Edit");
		editRemoteButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		editRemoteButton.addActionListener(this);
		deleteRemoteButton = new JButton("Delete remote");
		deleteRemoteButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		deleteRemoteButton.addActionListener(this);
		helpButton = new JButton("Help");
		helpButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		helpButton.addActionListener(this);
		JPanel comm = new JPanel(true);
		comm.setAlignmentX(Component.LEFT_ALIGNMENT);
		comm.add(newRemoteButton);
		comm.add(editRemoteButton);
		comm.add(deleteRemoteButton);
		comm.add(helpButton);
		add(comm);

	}

	/**
	 * Refreshes both tables and repacks the frame.
	 */
	final void refresh() {
		refreshTables();
		// pack resizes the frame to the new preferred sizes, which change with the row count
		// because both tables sit in the panel without a scroll pane.
		frame.pack();
	}

	public final void refreshTables() {
		// Both models are told that all their content may have changed, so each table re-reads its
		// rows and columns.
		remoteModel.fireTableDataChanged();
		connectionModel.fireTableDataChanged();
	}

	private JPanel createRemotePanel() {
		JPanel panel = new JPanel(true);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel label = new JLabel("<HTML><br>Remotes and connectors:<br>");
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(label);
		remoteModel = new DeviceTableModel(this, setup);
		remoteTable = new JTable(remoteModel);
		// Only the first four columns are configured, so the model must have at least four. Column
		// 0 is wider, column 1 edits through a combo of "Direct", "Cable" or the unknown label,
		// and column 3 through a combo of ConnectorType.getChoices().
		for (int i = 0; i < 4; i++) {
			TableColumn column = remoteTable.getColumnModel().getColumn(i);
			if (i == 0)
				column.setPreferredWidth(130);
			else
				column.setPreferredWidth(50);
			if (i == 1) {
				String[] choice = null;
				choice = new String[] { "Direct", "Cable", unknownLabel };
				JComboBox cbox = new JComboBox(choice);
				column.setCellEditor(new DefaultCellEditor(cbox));
			} else if (i == 3) {
				ConnectorType[] choice = ConnectorType.getChoices();
				JComboBox cbox = new JComboBox(choice);
				column.setCellEditor(new DefaultCellEditor(cbox));
			}
		}
		remoteTable.setAlignmentX(Component.LEFT_ALIGNMENT);
		remoteTable.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);
		// The header is added by hand because the table is not inside a JScrollPane, which would
		// otherwise show it.
		panel.add(remoteTable.getTableHeader());
		panel.add(remoteTable);
		remoteTable.setBackground(this.getBackground());
		return panel;
	}

	/**
	 * Walks the user through three modal dialogs (remote, bus name, free cable) and adds the
	 * resulting connection to the manager. A cancel or an unmet precondition throws
	 * SessionException, which is caught below so the method simply ends. Any RuntimeException is
	 * shown to the user instead.
	 */
	private void createConnection(MainFrame owner) {
		try {
			MidiOutManager setup = this.setup;
			JFrame frame = owner.frame;
			{
				RemoteDestination[] destinations = (RemoteDestination[]) setup.remoteDestinations
						.toArray(new RemoteDestination[setup.remoteDestinations.size()]);
				String message = "Choose a remote receiver for the new midi connection";
				String sectionTitle = "New Midi Connection";
				// With no remotes there is nothing to choose, so the user is warned and the wizard
				// stops.
				if (destinations.length == 0) {
					String noRemotes = "Found no remote receivers.\nCreate new remote receivers by pressing the \"New Remote\" sectionIncludeBox";
					JOptionPane.showMessageDialog(frame, noRemotes, sectionTitle,
							JOptionPane.WARNING_MESSAGE);
					throw new SessionException(noRemotes);
				}
				RemoteDestination dest = (RemoteDestination) JOptionPane
						.showInputDialog(frame, message, sectionTitle,
								JOptionPane.QUESTION_MESSAGE, null,
								destinations, null);
				// A null choice means the dialog was cancelled, which aborts the whole creation.
				if (dest == null) {
					DebugUtil.log("dest is null");
					throw new SessionException();
				}

				String check = null;
				message = "Enter a name for the destination bus on " + dest;
				boolean correctName = false;
				// Loops until the trimmed name is non-empty and not already used for a connection
				// on this remote, and the prompt changes to say why the last entry was refused.
				// Example: typing " A " when bus A already exists on dest re-prompts with the
				// duplicate message.
				while (!correctName) {
					System.out.println("Choosing bus");
					check = (String) JOptionPane.showInputDialog(frame,
							message, sectionTitle,
							JOptionPane.QUESTION_MESSAGE, null, null, null);
					if (check == null) {
						System.out.println("no bus!");
						throw new SessionException();
					}
					check = check.trim();
					if (setup.hasConnection(dest, check)) {
						message = "A connection for bus " + check + " on "
								+ dest.toString() + " already exists.\n"
								+ "Choose another name.";
					} else if (check.length() == 0) {
						message = "Enter a name for the destination bus on "
								+ dest;
					} else {
						check = check.trim();
						correctName = true;
					}
				}
				String cmsg = "Choose cable for connection to " + check + " at "
						+ dest + "\nYou can change this setting any time in the Connections Table";
				// Only cables the manager reports as free are offered; if there are none, creation
				// stops with a warning.
				List freeCablesList = setup.getFreeCables();
				MidiCable[] cables = (MidiCable[]) freeCablesList
						.toArray(new MidiCable[freeCablesList.size()]);
				if (cables.length == 0) {
					JOptionPane
							.showMessageDialog(
									frame,
									"There are no cables available!\nCheck for cables in the Receivers table.\n"
											+ "See menu.Help.User manual.Midi Setup for details.",
									"No cables!", JOptionPane.WARNING_MESSAGE);
					throw new SessionException("No cables!");
				}
				MidiCable cable = (MidiCable) JOptionPane.showInputDialog(
						frame, cmsg, sectionTitle, JOptionPane.QUESTION_MESSAGE,
						null, cables, null);
				if (cable == null)
					throw new SessionException();
				MidiDeviceConnection conn = new MidiDeviceConnection(dest, cable, check, dest,
						setup);
				// The new connection joins setup's list, so it shows as a new row in the
				// connections table once refresh runs below.
				setup.addConnection(conn);
				System.out.println("After call to addToAllConnections: "
						+ conn);
			}
		} catch (SessionException aborted) {
			System.out.println("Creation aborted");			
		} catch (RuntimeException ex) {
			this.owner.showInfo("Could not create Midi Connection.\n" +
					"Unexpected error:\n"	+ ex.toString(), "Unexpected error");
		}
		// Runs after success, a cancel or a reported error alike, so the tables and frame size
		// catch up with the manager in each case.
		refresh();
	}

	private MainFrame getOwner() {
		return this.owner;
	}

	private JPanel createConnectionPanel() {
		JPanel panel = new JPanel(true);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectionModel = new ConnectionTableModel(this, setup);
		connectionTable = new JTable(connectionModel);
		// Widths are set for the first four of the five columns; the delay column keeps the
		// default width.
		connectionTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		connectionTable.getColumnModel().getColumn(1).setPreferredWidth(150);
		connectionTable.getColumnModel().getColumn(2).setPreferredWidth(30);
		connectionTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		TableColumn column = connectionTable.getColumnModel().getColumn(1);
		// The cable combo's choices are taken once, here, from setup.sortCables(). The editor does
		// not pick up cables added later.
		MidiCable[] cables = (MidiCable[]) setup.sortCables().toArray(
				new MidiCable[setup.sortCables().size()]);
		JComboBox cbox = new JComboBox(cables);
		column.setCellEditor(new DefaultCellEditor(cbox));
		connectionTable.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectionTable.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(connectionTable.getTableHeader());
		panel.add(connectionTable);
		return panel;
	}

	/**
	 * Dispatches on the button that fired. The shared LaunchException catch at the end covers
	 * every branch that needs a selected row.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		try {
			if (source == viewChannelsButton) {
				// The selected view row is used directly as an index into setup.connections. This
				// matches the model rows because the table has no sorter or filter.
				int row = connectionTable.getSelectedRow();
				if (row < 0) {
					throw new LaunchException();
				}
				MidiDeviceConnection c = (MidiDeviceConnection) setup.connections.get(row);
				owner.showMessage((Component) connectionTable, c.distributor
						.describe(), "Channel users of " + c);
			} else if (source == newConnectionButton) {
				// createConnection catches its own aborts and runtime errors, so the saved cursor
				// is put back after the wait cursor in those cases too.
				java.awt.Cursor cursor = Environment.mainWindow.frame.getCursor();
				Environment.mainWindow.frame.setCursor(Cursor.WAIT_CURSOR);
				createConnection(owner);
				Environment.mainWindow.frame.setCursor(cursor);
			} else if (source == editConnectionButton) {
				int row = this.connectionTable.getSelectedRow();
				if (row < 0) {
					throw new LaunchException();
				}
				MidiDeviceConnection conn = this.connectionModel
						.getConnection(row);
				ConnectionEditorPanel pane = new ConnectionEditorPanel(conn,
						this.midiCables, owner);
				String[] options = { "Close" };
				// The dialog is modal, so refresh runs only after the user closes the connection
				// editor.
				JOptionPane.showOptionDialog(this.owner.frame, pane,
						"Edit midi connection " + conn, JOptionPane.YES_OPTION,
						JOptionPane.CLOSED_OPTION, null, options, "Close");
				refresh();
			} else if (source == deleteConnectionButton) {
				int row = this.connectionTable.getSelectedRow();
				if (row < 0) {
					throw new LaunchException();
				}
				MidiDeviceConnection thisOne = this.connectionModel
						.getConnection(row);
				// Connections to the default destination are refused here; the message sends the
				// user to the receivers table instead.
				if (thisOne.destination
						.equals(RemoteDestination.DEFAULT_DESTINATION)) {
					this.owner
							.showFormattedMessage(
									this.frame,
									this.connectionModel.getConnection(row)
											.describe()
											+ " is a direct connection\nand "
											+ "cannot be deleted here.\nChange the typeCol of the receiver "
											+ this.connectionModel
													.getConnection(row)
													.describe()
													+ "\nto cable or unknown in the Receivers table below.",
									null, false);
					return;
				}
				// The manager's default connection is also protected, matched by identity rather
				// than equals.
				if (thisOne == this.setup.defaultConnection) {
					this.owner.showFormattedMessage(null, thisOne.describe()
							+ " is default DGM connection\nCannot be deleted.",
							"Cannot delete " + thisOne.describe(), false);
					return;
				}
				int answer = JOptionPane
						.showConfirmDialog(
								this.frame,
								"Delete connection \""
										+ this.connectionModel
												.getConnection(row).describe()
										+ "\"?\nAny parts using the connection"
										+ " will need new connections.",
								"Delete Connection?", JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes removes the connection; No or closing the dialog leaves it
				// in place.
				if (answer == JOptionPane.YES_OPTION) {
					this.setup.removeConnection(this.connectionModel.getConnection(row));
					refresh();
				}
			} else if (source == newRemoteButton) {
				RemoteReceiverCreator creator = new RemoteReceiverCreator();
				creator.addRemote(setup, owner);
				refreshTables();
			} else if (source == editRemoteButton) {
				int row = remoteTable.getSelectedRow();
				if (row < 0) {
					throw new LaunchException();
				}
				// group and index are read right after locateRow(row), which maps the flat table
				// row onto one of four lists in remoteModel.model: 0 remotes, 1 direct
				// connections, 2 cables, 3 device wrappers.
				remoteModel.locateRow(row);
				PlaybackTarget vendor = null;
				switch (remoteModel.group) {
				case 0:
					vendor = (PlaybackTarget) remoteModel.model.remotes
							.get(remoteModel.index);
					break;
				case 1:
					vendor = (PlaybackTarget) remoteModel.model.directConnections
							.get(remoteModel.index);
					break;
				case 2:
					vendor = (PlaybackTarget) remoteModel.model.midiCables
							.get(remoteModel.index);
					break;
				case 3:
					vendor = (PlaybackTarget) remoteModel.model.deviceWrappers
							.get(remoteModel.index);
					break;
				}
				// Whatever the group, the entry is edited through the same PlaybackTarget-based
				// properties panel, which gets this panel and the manager as well.
				ConnectionPropertiesPanel pane = new ConnectionPropertiesPanel(
						vendor, setup, this, owner);
				String[] options = { "Close" };
				JOptionPane.showOptionDialog(owner.frame, pane,
						"Edit Reciever " + vendor.getName(),
						JOptionPane.YES_OPTION, JOptionPane.CLOSED_OPTION,
						null, options, "Close");
				refresh();
			} else if (source == deleteRemoteButton) {
				int row = this.remoteTable.getSelectedRow();
				if (row < 0) {
					throw new LaunchException();
				} else if (row >= this.remotes.size()) {
					this.owner.showFormattedMessage(
							this.deleteRemoteButton,
							"Only remote receivers can be deleted.",
							"Not a remote receiver", false);
					return;
				}
				RemoteDestination dest = remotes.get(row);
				int answer = JOptionPane.showConfirmDialog(this.frame,
						"Delete midi destination \""
								+ dest.name
								+ "\"?\nAny parts using "
								+ dest.name
								+ " will need another destination.",
						"Really delete " + dest.name + "?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					// A remote still used by connections is kept, and the user sees their
					// descriptions joined by ", ". Example: links A and B give "A, B", with no
					// separator after the last one.
					MidiDeviceConnection[] links = dest.getDestinations();
					if (links.length > 0) {
						String s = "";
						for (int i = 0; i < links.length; i++) {
							MidiDeviceConnection check = links[i];
							s += check.describe();
							if (i < links.length - 1)
								s += ", ";
						}
						System.out.println("Showing s: " + s);
						this.owner.showInfo(dest.name
								+ " is used by the following connections:\n"
								+ s + "\n" + "and cannot be deleted."
								+ " Delete the connections first",
								"Cannot delete Remote");
					} else {
						// Removal edits the manager's list directly, then refresh shows the
						// shorter table and repacks.
						setup.remoteDestinations.remove(dest);
						refresh();
					}
				}
			} else if (source == helpButton) {
				this.owner.showInfo(getHelpText(), "Midi out help");
			} else {
				this.owner.showInfo("Unknown button", "Error");
			}
		} catch (LaunchException ex) {
			// Every branch that finds no selection (row -1) throws LaunchException and ends up
			// here.
			this.owner.showFormattedMessage(null, "No Row selected",
					"No row selected", false);
		}
	}

	private static String getHelpText() {
		String s = "The bottom table lists 'Remotes' and 'Connectors'."
				+ "\nA remote can receive midi messages via a 'cable'."
				+ "\nA connector can receive midi messages directly.\nConnectors "
				+ "are either 'Direct', 'Cable' or 'Unknown'."
				+ "\n\nThe top table lists 'Connections'.\nConnections are used as "
				+ "musical instruments\nby the players in the orchestra.";
		return s;
	}

	/**
	 * Follows the same steps as the delete-remote branch of actionPerformed, but a missing
	 * selection is passed to the caller as LaunchException rather than handled here.
	 */
	private void deleteRemote() throws LaunchException {
		int row = this.remoteTable.getSelectedRow();
		if (row < 0) {
			throw new LaunchException();
		} else if (row >= this.remotes.size()) {
			this.owner
					.showFormattedMessage(
							this.deleteRemoteButton,
							"Only remote receivers can be deleted.",
							"Not a remote receiver", false);
			return;
		}
		RemoteDestination dest = remotes.get(row);
		int answer = JOptionPane.showConfirmDialog(this.frame,
				"Delete midi destination \""
						+ dest.name
						+ "\"?\nAny parts using "
						+ dest.name
						+ " will need another destination.",
				"Really delete " + dest.name + "?",
				JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			MidiDeviceConnection[] links = dest.getDestinations();
			if (links.length > 0) {
				String s = "";
				for (int i = 0; i < links.length; i++) {
					MidiDeviceConnection check = links[i];
					s += check.describe();
					if (i < links.length - 1)
						s += ", ";
				}
				System.out.println("Showing s: " + s);
				this.owner.showInfo(dest.name
						+ " is used by the following connections:\n"
						+ s + "\n" + "and cannot be deleted."
						+ " Delete the connections first",
						"Cannot delete Remote");
			} else {
				setup.remoteDestinations.remove(dest);
				refresh();
			}
		}
	}

	/**
	 * Follows the same steps as the edit-remote branch of actionPerformed, with a missing
	 * selection passed to the caller as LaunchException.
	 */
	private void editRemote() throws LaunchException {
		int row = remoteTable.getSelectedRow();
		if (row < 0) {
			throw new LaunchException();
		}
		remoteModel.locateRow(row);
		PlaybackTarget vendor = null;
		switch (remoteModel.group) {
		case 0:
			vendor = (PlaybackTarget) remoteModel.model.remotes
					.get(remoteModel.index);
			break;
		case 1:
			vendor = (PlaybackTarget) remoteModel.model.directConnections
					.get(remoteModel.index);
			break;
		case 2:
			vendor = (PlaybackTarget) remoteModel.model.midiCables
					.get(remoteModel.index);
			break;
		case 3:
			vendor = (PlaybackTarget) remoteModel.model.deviceWrappers
					.get(remoteModel.index);
			break;
		}
		ConnectionPropertiesPanel pane = new ConnectionPropertiesPanel(vendor,
				setup, this, owner);
		String[] options = { "Close" };
		JOptionPane.showOptionDialog(owner.frame, pane, "Edit Reciever "
				+ vendor.getName(), JOptionPane.YES_OPTION,
				JOptionPane.CLOSED_OPTION, null, options, "Close");
		refresh();
	}

	/**
	 * Asks for a unique name and adds a new remote receiver to
	 * setup.remoteDestinations.
	 */
	private void newRemote() {
		RemoteReceiverCreator creator = new RemoteReceiverCreator();
		MidiOutManager setup = this.setup;
		MainFrame owner = this.owner;
		try {
			String sectionTitle;
			String interjection;
			Set set1 = new TreeSet();
			{
				ConnectorType typeCol = ConnectorType.CHANNEL;
				sectionTitle = "New remote receiver";
				interjection = "Enter a name for the remote receiver. \n"
					+ "This device is a syntheziser or sample player on your system";
				String imaginaryName = "A new name...";
				creator.name = null;
				boolean correctName = false;
	
				// A null result is a cancel. A duplicate name resets the suggested text to
				// "Another name...", and an empty entry puts the hint into the text field itself.
				// Names are not trimmed, so "A" and " A" count as different.
				while (!correctName) {
					creator.name = (String) JOptionPane.showInputDialog(
							owner.frame, interjection, sectionTitle,
							JOptionPane.QUESTION_MESSAGE, null, null,
							imaginaryName);
					if (creator.name == null)
						throw new SessionException();
					else if (setup.findRemoteDestination(creator.name) != null) {
						interjection = "A remote receiver named " + creator.name
								+ " already exists!";
						creator.name = null;
						imaginaryName = "Another name...";
	
					} else if (creator.name.length() == 0) {
						interjection = "Enter at least one character";
						imaginaryName = interjection;
					} else {
						correctName = true;
					}
				}
				RemoteDestination dest = new RemoteDestination(creator.name);
				setup.remoteDestinations.add(dest);
				System.out.println("Added new remote: " + dest);
			}
		} catch (SessionException aborted) {
		}
		// Only the tables are refreshed, without repacking, and this also happens after a cancel.
		refreshTables();

	}

	/**
	 * Follows the same steps as the delete-connection branch of actionPerformed:
	 * default-destination and default connections are refused before the Yes/No confirmation, and
	 * a missing selection goes up as LaunchException.
	 */
	private void deleteConnection() throws LaunchException {
		int row = connectionTable.getSelectedRow();
		if (row < 0) {
			throw new LaunchException();
		}
		MidiDeviceConnection conn = this.connectionModel.getConnection(row);
		if (conn.destination
				.equals(RemoteDestination.DEFAULT_DESTINATION)) {
			this.owner.showFormattedMessage(this.frame, this.connectionModel
					.getConnection(row).describe()
					+ " is a direct "
					+ "connection\nand cannot be deleted here.\nChange "
					+ "the typeCol of the receiver "
					+ this.connectionModel.getConnection(row).describe()
					+ "\nto cable or unknown in the Receivers table below.",
					null, false);
			return;
		}
		if (conn == setup.defaultConnection) {
			this.owner.showFormattedMessage(null, conn.describe()
					+ " is default DGM connection\nCannot be deleted.",
					"Cannot delete " + conn.describe(), false);
			return;
		}
		int answer = JOptionPane
				.showConfirmDialog(
						this.frame,
						"Delete connection \""
								+ this.connectionModel.getConnection(row)
										.describe()
								+ "\"?\nAny parts using the connection"
								+ " will need new connections.",
						"Delete Connection?", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			this.setup.removeConnection(this.connectionModel.getConnection(row));
			refresh();
		}
	}

	/**
	 * Opens the connection editor for the selected row with this panel's midiCables list, then
	 * refreshes once the modal dialog closes.
	 */
	private void editConnection() throws LaunchException {
		int row = this.connectionTable.getSelectedRow();
		if (row < 0) {
			throw new LaunchException();
		}
		MidiDeviceConnection conn = this.connectionModel.getConnection(row);
		ConnectionEditorPanel pane = new ConnectionEditorPanel(conn,
				this.midiCables, this.owner);
		String[] options = { "Close" };
		JOptionPane.showOptionDialog(this.owner.frame, pane,
				"Edit midi connection " + conn, JOptionPane.YES_OPTION,
				JOptionPane.CLOSED_OPTION, null, options, "Close");
		refresh();
	}

	/**
	 * The caller supplies the row, which indexes setup.connections directly; the connection
	 * distributor's description is shown next to the connections table.
	 */
	private void showChannelUsers(int row) throws LaunchException {
		if (row < 0) {
			throw new LaunchException();
		}
		MidiDeviceConnection c = (MidiDeviceConnection) setup.connections.get(row);
		owner.showMessage((Component) connectionTable, c.distributor
				.describe(), "Channel users of " + c);
	}
}
