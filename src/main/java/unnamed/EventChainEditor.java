/*
 * Builds and runs a modal dialog for editing one event chain. It covers the chain's id and name,
 * the cycle, random order, always new and random duration options with a duration spread, and a
 * table of entries with New, Edit, Delete, Clear all and Add all buttons. Controls in the main
 * dialog report to this object, whose handlers copy each value into the chain's fields, some
 * followed by notifyChanged(true). After each button or checkbox action, updateControls re-enables
 * the dependent options, and the table model is refreshed after any change to the entries list. A
 * double click on the table, scroll pane or dialog triggers Edit.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor for the chain returned by context.chains.getCurrentJumbler(). Handlers reread it through
 * getJumbler instead of caching it, so every edit goes to whichever chain is current at that
 * moment.
 */
public class EventChainEditor implements TextChangeListener, NumericFieldListener, ActionListener, MouseListener {

	ChainManagerPanel context;
	private JTextField nameField;
	JButton newButton;
	JButton editButton;
	JButton deleteButton;
	JTable table;
	EntryTableModel tableModel;
	JDialog dialog;
	InputField nameInput;
	JCheckBox randomOrderBox;
	JCheckBox randomDurationBox;
	NumericField spreadSpinner;
	JButton clearAllButton;
	JButton addAllButton;
	private JButton spareButtonA;
	private JButton spareButtonB;
	/**
	 * Time in ms of the previous click seen by mouseClicked; it starts at zero, so the first click
	 * never counts as a double click.
	 */
	private long lastClickTime;
	/**
	 * Double click window in ms, read once per editor from the desktop setting.
	 */
	private long	doubleClickWindow = multiClickInterval();
	JCheckBox cycleBox;
	JCheckBox alwaysNewBox;
	
	/**
	 * Shared by createNamePanel and createOptionsPanel; showDialog sets it before building those
	 * sub-panels, which read it.
	 */
	Insets insets;
	
	public
	EventChainEditor(ChainManagerPanel _context){
		context = _context;
	}
	
	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();		
		newButton = new JButton("New");
		buttonPanel.add(newButton);
		editButton = new JButton("Edit");
		buttonPanel.add(editButton);
		deleteButton = new JButton("Delete");
		buttonPanel.add(deleteButton);
		clearAllButton = new JButton("Clear all");
		buttonPanel.add(clearAllButton);
		addAllButton = new JButton("Add all");
		
		buttonPanel.add(addAllButton);
		
		
		newButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		clearAllButton.addActionListener(this);
		addAllButton.addActionListener(this);
		return buttonPanel;
	}
	
	public final void showDialog()
	{
		EventChain jumbler = context.chains.getCurrentJumbler();
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 10.0;
		c.weighty = 10.0;
		c.anchor = GridBagConstraints.WEST;
		insets = new Insets(3, 2, 0, 5);
		c.insets = insets;
		Component namePanel = createNamePanel();
		dialogPanel.add(namePanel, c);
		c.gridy++;
		//	Create the options panel
		Component optionsPanel = createOptionsPanel();
		dialogPanel.add(optionsPanel, c);
		
		// The model keeps this chain reference, so the table shows the chain that was current when
		// the dialog opened.
		tableModel = new EntryTableModel(jumbler);
		table = new JTable(tableModel);
		
		Dimension viewportSize = new Dimension(530, 200);
		table.setPreferredScrollableViewportSize(viewportSize);
		table.getColumnModel().getColumn(0).setMinWidth(70);
		table.getColumnModel().getColumn(1).setMinWidth(200);
		table.getColumnModel().getColumn(2).setMinWidth(140);
		table.getColumnModel().getColumn(3).setMinWidth(120);
		
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 4; 
		c.fill = GridBagConstraints.BOTH;
		// The header gets its own grid row above the scroll pane that holds the table.
		dialogPanel.add(table.getTableHeader(), c);
		

		JScrollPane scrollPane = new JScrollPane(table);
		
		Dimension preferredSize = new Dimension(518 + 50, Math.min(200, 300));

		c.gridy++;
		
		c.fill = GridBagConstraints.HORIZONTAL;
		dialogPanel.add(scrollPane, c);
		
		c.gridy++;
		dialogPanel.add(new JSeparator());
		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		JPanel buttonPanel = createButtonPanel();
		dialogPanel.add(buttonPanel, c);

		String[] options = new String[]{"Close"};
		JOptionPane optionPane = new JOptionPane(dialogPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);
 		dialog = optionPane.createDialog(context.editButton, "Event Chain Editor");
		dialog.pack();
		// The same listener on table, scroll pane and dialog lets a double click on any of them
		// open the entry editor through mouseClicked.
		table.addMouseListener(this);
		scrollPane.addMouseListener(this);
		dialog.addMouseListener(this);
				
		// updateControls needs the option checkboxes and the spread field, so it can run only
		// after createOptionsPanel has built them.
		updateControls();
		// The option pane's dialog is modal, so this call returns only once the dialog is closed.
		dialog.setVisible(true);
		Object answer = optionPane.getValue();
		EventChain.defaultValue();
	}
	
	
	/**
	 * Each checkbox starts from the chain's current flag and reports to actionPerformed; the
	 * spread field starts at durationSpread and reports to valueChanged.
	 */
	private Component createOptionsPanel()
	{
		EventChain jumbler = this.getJumbler();
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0; 
		c.weightx = 10.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = insets;
		cycleBox = new JCheckBox("Cycle");
		optionsPanel.add(cycleBox, c);
		cycleBox.addActionListener(this);
		cycleBox.setSelected(getJumbler().cycle);
		c.gridx++;
		randomOrderBox = new JCheckBox("Random order");
		optionsPanel.add(randomOrderBox, c);
		randomOrderBox.addActionListener(this);
		randomOrderBox.setSelected(this.getJumbler().randomOrder);
		c.gridx++ ;
		this.alwaysNewBox = new JCheckBox("Always new");
		optionsPanel.add(alwaysNewBox);
		alwaysNewBox.addActionListener(this);
		alwaysNewBox.setSelected(jumbler.alwaysNew);
		
		c.gridx++;
		randomDurationBox = new JCheckBox("Random duration");
		optionsPanel.add(randomDurationBox, c);
		randomDurationBox.addActionListener(this);
		randomDurationBox.setSelected(getJumbler().randomDuration);
		c.gridx++;
		optionsPanel.add(new JLabel("Spread:"), c);
		c.gridx++;
		// Spread steps are 100 plain and 1000 with Ctrl, Alt or Shift, with a minimum of 0.
		spreadSpinner = new NumericField().setColumns(5)
			.setPlainStep(100)
			.setCtrlStep(1000)
			.setAltStep(1000)
			.setShiftStep(1000)
			.setMin(0)
			.addListener(this).setValue(getJumbler().durationSpread);
		optionsPanel.add(spreadSpinner.textField, c);
		c.gridx++;
		optionsPanel.add(new JLabel(" ms"));
		return optionsPanel;
		

	}
	
	/**
	 * Shows the chain id as a plain label and a name field that reports every edit to textChanged.
	 */
	private Component createNamePanel()
	{
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0; 
		c.weightx = 10.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = insets;
		namePanel.add(new JLabel("Id: " + getJumbler().id), c);
		c.gridx++;
		namePanel.add(Box.createRigidArea(new Dimension(10, 0)));
		c.gridx++;
		namePanel.add(new JLabel("Name:"), c);
		c.gridx++;
		nameInput = new InputField().setColumns(20);
		nameInput.setText(this.getJumbler().name);
		nameInput.addTextListener(this);
		namePanel.add(nameInput.field, c);
		return namePanel;
		
	}
	
	/**
	 * Replaces the dialog field with the new dialog, so later pack and setVisible calls in
	 * actionPerformed act on this one.
	 */
	private Object showOptionDialog(Object[] options, Object content)
	{
		JOptionPane optionPane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);
		dialog = optionPane.createDialog(context.editButton, "Event Chain Editor");
		dialog.pack();
		dialog.setVisible(true);
		return optionPane.getValue();
	}
	
	// ########################################
	// ########################################
	// Access and general utility
	// ########################################
	// ########################################
	
	// access MainFrame
	private MainFrame getDialogs(){
		return context.app.gui;
	}
	
	/**
	 * Dispatches on the source component; every branch reads the current chain through getJumbler,
	 * and all branches end with updateControls so that dependent options follow the new flags.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		EventChain jumbler = getJumbler();
		if(source == newButton){
			// The new entry starts with the event selected in the main window, which may be null,
			// and the default duration; it is appended only if it holds an event once the editor
			// returns.
			ChainEntry entry = new ChainEntry(jumbler, context.app.getSelectedEvent());
			showEntryEditor(table, entry, "New event chain entry");
			if(entry.hasEvent()){
				jumbler.entries.add(entry);
				tableModel.fireTableDataChanged();
				dialog.pack();
			}			
		}
		else if(source == editButton){
			if(checkRowSelected(editButton)){
				showEntryEditor(editButton, getJumbler().getEntry(table.getSelectedRow()), "Edit event chain entry");
				// The entry editor changes the entry in place, so only a refresh is needed here.
				tableModel.fireTableDataChanged();
			}
			
		}
		else if(source == deleteButton){
			if(checkRowSelected(deleteButton)){
				int entryIndex = table.getSelectedRow();
				// Table rows map one to one onto entries in order, so the selected row index is
				// the entry index.
				jumbler.entries.remove(entryIndex);
				tableModel.fireTableDataChanged();
				dialog.pack();
			}
		}
		else if(source == clearAllButton){
			// The chain is stopped before its entries are removed, and lastPicked is cleared along
			// with them.
			jumbler.stop();
			jumbler.entries.clear();
			jumbler.lastPicked = null;
			tableModel.fireTableDataChanged();
			dialog.pack();
		}
		else if(source == addAllButton){
			List list = new ArrayList();
			// Collects only the host's events that the chain does not already hold, so pressing
			// Add all a second time adds nothing.
			for(StateRampEvent rampEvent : (Iterable<StateRampEvent>) jumbler.host.getHost()){
				if(!jumbler.containsEvent(rampEvent))
					list.add(rampEvent);
			}
			// The chain is stopped during the additions only if it is running and there is
			// something to add; it is restarted afterwards.
			boolean wasRunning = list.size() > 0 && jumbler.running;
			if(wasRunning)
				jumbler.stop();
			for(Iterator i = list.iterator(); i.hasNext();){
				StateRampEvent rampEvent = (StateRampEvent) i.next();
				ChainEntry entry = new ChainEntry(jumbler, rampEvent);
				long duration = rampEvent.getLatestTime();
				// Durations are floored at 2000: an event whose latest time is 1500 gets 2000,
				// while one at 3500 keeps 3500.
				if(duration < 2000) 
					duration = 2000;
				entry.setDuration(duration);
				jumbler.entries.add(entry);
			}
			if(wasRunning)
				jumbler.start();
			tableModel.fireTableDataChanged();
			dialog.pack();
		}
		else if(source == randomOrderBox){
			jumbler.setRandomOrder(randomOrderBox.isSelected());
		}
		else if(source == randomDurationBox){
			jumbler.randomDuration  = randomDurationBox.isSelected();
			jumbler.notifyChanged(true);
		}
		else if(source == cycleBox){
			// Turning cycle off also turns random order off; updateControls then disables the
			// random order box and, with random order off, the always new box as well.
			jumbler.cycle = cycleBox.isSelected();
			if(!jumbler.cycle){
				jumbler.setRandomOrder(false);
			}
		}
		else if(source == alwaysNewBox){
			jumbler.alwaysNew = alwaysNewBox.isSelected();
		}
		else{
			assert false : "unknown source!";
		}
		updateControls();
		dialog.setVisible(true);
	}
	
	private StateRampEvent getCurrentEvent()
	{
		return context.app.getSelectedEvent();
	}
	
	
	/**
	 * Enables an option only when the option it depends on is set: spread needs random duration,
	 * random order needs cycle, and always new needs random order. It changes only the enabled
	 * state, not the selection.
	 */
	void updateControls()
	{
		EventChain jumbler = this.getJumbler();
		spreadSpinner.setEnabled(jumbler.randomDuration);
		randomOrderBox.setEnabled(jumbler.cycle);
		alwaysNewBox.setEnabled(jumbler.randomOrder);
		spreadSpinner.setEnabled(jumbler.randomDuration);
	}
	
	/**
	 * Builds the same combo box and duration field as EntryEditor.createPanel and stores the field
	 * on the editor, so the combo model and the field write into the entry as the user changes
	 * them.
	 */
	private void showEntryEditor(Component owner, ChainEntry entry, String title)
	{
		MainFrame gui = getDialogs();
		EntryEditor entryEditor = new EntryEditor(entry, context.app);
		JPanel testPanel = new JPanel();
		JComboBox comboBox = new JComboBox(new EventComboModel(entryEditor, entryEditor.chain.getStateEvents()));
		
		testPanel.add(comboBox);
		entryEditor.durationSpinner = new NumericField()
		.setColumns(5)
		.setMin(0)
		.setCtrlStep(10)
		.setShiftStep(100)
		.setAltStep(1000);
		entryEditor.durationSpinner.setValue(entryEditor.entry.duration);
		entryEditor.durationSpinner.addListener(entryEditor);
		testPanel.add(entryEditor.durationSpinner.textField);
				
		MainFrame.showPlainMessage(owner, testPanel, title);
		
	}
	
	// access session holder
	private Workbench getSessionHolder(){
		return context.app;
	}
	
	// access the event chain being edited
	EventChain getJumbler(){
		return context.chains.getCurrentJumbler();
	}
	
	/**
	 * getSelectedRow returns -1 when nothing is selected; in that case a message is shown over
	 * owner and false is returned, so callers skip their action.
	 */
	private boolean checkRowSelected(Component owner){
		boolean ok;
		if(ok = (table.getSelectedRow() >= 0)){
		}
		else{
			String msg = "No row selected";
			getDialogs().showFormattedMessage(owner, msg, msg, false);
		}
		return ok;
	}

	
	
	// ######################################################
	// ######################################################
	//	General data input dialog listener:
	// ######################################################
	// ######################################################
	
	@Override
	public final void textChanged(InputField sender){
		// Copies the whole field text into the chain name on each reported change and notifies the
		// chain.
		EventChain jumbler = this.getJumbler();
		
		jumbler.name = sender.field.getText();
		jumbler.notifyChanged(true);

		
		
	}
	
	
	// ######################################################
	// ######################################################
	//	Commit / Cancel stuff
	// ######################################################
	// ######################################################
	@Override
	public final void valueCommitted(){}
	
	@Override
	public final void valueChanged(NumericField sender){
		// Stores the spread field's value as the chain's durationSpread and notifies the chain.
		EventChain jumbler = this.getJumbler();
		jumbler.durationSpread = sender.getLongValue();
		jumbler.notifyChanged(true);
	}

	
	@Override
	public void mouseClicked(MouseEvent e) {
		System.out.println("mouseClicked top -- at last!! these events did not use to get catched");
		long currentTime = System.currentTimeMillis();
		// two clicks within the window count as a double click and open the entry editor
		boolean wasLast = (currentTime - getLastClickTime()) < (doubleClickWindow);
		// lastClickTime is updated on every click, so with a 100 ms window, clicks at 5000, 5080
		// and 5160 ms fire Edit twice; with no row selected, Edit shows the no-row message
		// instead.
		lastClickTime = currentTime;
		if(wasLast)	editButton.doClick();
		updateControls();

	}
	
	
	private long getLastClickTime() {
		return lastClickTime;
	}
	
	/**
	 * Uses the platform's awt.multiClickInterval setting when the toolkit reports it as an
	 * Integer, otherwise 100 ms.
	 */
	private static long multiClickInterval() {
		Object value = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
		return (value instanceof Integer) ? ((Integer) value).longValue() : 100;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		System.out.println("mouse pressed");
		
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}
}
