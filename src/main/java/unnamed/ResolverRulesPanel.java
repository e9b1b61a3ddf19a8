/*
 * Shows the rules of the owner's top-note resolver rule set as a read-only Swing table, and lets
 * the user add, edit, delete, reorder and reset them. The panel is its own TableModel over
 * ruleSet.rules. Each structural change locks that list, then renumbers each rule's index to its
 * position, fires a table event to the registered listeners and refreshes the button states. The
 * table and the count field are created only by createRulesPanel and createAlgorithmPanel, so
 * those must run before events reach the handlers that use them. The playback callbacks onIndex,
 * onReset, playStateChanged and stopped update pendingRow, dirty, the count field and each rule's
 * hit count, then repaint the table.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts at once as table model, button and selection listener and playback listener, so one
 * instance holds both the table's view state and the reactions to playback.
 */
public class ResolverRulesPanel implements ValueListener,
										   ActionListener,
										   ListSelectionListener,
										   TableModel,
										   PlaybackListener
{
	/**
	 * True between an onIndex call and the next onReset.
	 */
	public boolean dirty;
	/**
	 * Row index last passed to onIndex; onReset sends a row update for it when it is zero or more,
	 * then sets it to -1.
	 */
	public int pendingRow;
    private Color accentColor;

	// Resolver column indices
	private static final int COLUMN_INDEX = 0;
    private static final int COLUMN_LAST_DIRECTION = 1;
    private static final int COLUMN_LAST_ON_CC = 2;
    private static final int COLUMN_LAST_OFF_CC = 3;
    private static final int COLUMN_REG_LO_BOUND = 4;
    private static final int COLUMN_REG_HI_BOUND = 5;
    private static final int COLUMN_RANDOMIZE_THRESHOLD = 6;
    private static final int COLUMN_NEW_DIRECTION = 7;
    private static final int COLUMN_NEW_CC = 8;
    private static final int COLUMN_TRY_NEXT_RULE = 9;
    /**
     * Serves both as the index of the last column, Count, and, plus one, as the column count:
     * getColumnCount returns 11, for columns 0 through 10.
     */
    private static final int COLUMN_COUNT = 10;
    private static int resolutionTypeIndex = 0;
    private static int stepTypeIndex = 1;
    private static int leapTypeIndex = 2;
    private static final int upIndex = 0;
    private static final int downIndex = 1;
    private static final int sameIndex = 2;    
	/**
	 * Background painted on countField when onIndex gets a negative index.
	 */
	static final Color highlightColor = Color.red;
	// Instance fields
	public ChordPlayerPart owner;
	public JTable ruleTable;
	/**
	 * Indexed by a rule's int newDirection: 0 Up, 1 Down, 2 Continue, 3 Resolve. Both getValueAt
	 * and the editor's new-direction combo rely on this order.
	 */
	public String[] directionNames;
	private String[] lastDirectionNames;
	public String[] resolverTypeNames;
	public JButton newButton;
	public JButton editButton;
	public JButton deleteButton;
	/**
	 * Created lazily by addTableModelListener and set back to null when the last listener is
	 * removed; the fire methods iterate it directly, so they expect a listener to be registered.
	 */
	private ArrayList/*<TableModelListener>*/ tableListeners;
	private JPanel buttonPanel;
	TopNoteSettingsPanel host;
	public JButton upButton;
	public JButton downButton;
	/**
	 * -1 while no row is selected; updated by getSelectedRule and valueChanged.
	 */
	private int selectedRow = -1;
	private Workbench registry;
	public JButton resetButton;
	public JRadioButton derivedButton;
	public JRadioButton simpleButton;
	ResolverRuleSet ruleSet;
	public JTextField countField;
	public Color defaultBackground;
	public Color defaultForeground;
	/**
	 * Incremented by onIndex for each negative index and shown in countField; resetCounts zeroes
	 * it.
	 */
	private int callCount;
	// Constructors
	public ResolverRulesPanel(ChordPlayerPart owner0, TopNoteSettingsPanel host, Workbench registry)
	{
	    this.host = host;
	    owner = owner0;
	    ruleSet = owner.topNoteResolver;
	    // Registration happens here, before any panel is built, so callbacks can arrive while
	    // ruleTable and countField are still null.
	    registry.addListener(this);
	    directionNames = new String[]{"Up", 
				     	    	              "Down", 
					    	    			  "Continue",  
						    	    		  "Resolve"};   
	    lastDirectionNames = new String[]{"Up", "Down", "Same"};
	    resolverTypeNames = new String[]{"Resolution", "Step", "Leap"};
	    // Makes each rule's index equal its list position from the start, so the Index column and
	    // nextFreeIndex agree with the rows.
	    renumberRules();
	}

	/**
	 * Overwrites each rule's index with its position in ruleSet.rules. For rules A, B, C, deleting
	 * B leaves A with index 0 and C with index 1. Every add, remove and move calls this before
	 * firing a table event, so the Index column shows no gaps.
	 */
	private void renumberRules()
	{
	    int iter0 = 0;  //Simple numbering from 0
	    for (Iterator iter = ruleSet.rules.iterator(); iter.hasNext(); )
		{
		    ((ResolverRule)iter.next()).index = iter0++;
		}
	}

	private static String[] defaultResolverTypes()
	{
	    return new String[]{"Resolution", "Step", "Leap"};
	}
	// Instance methods

	// Builds the rule table panel with its buttons
	public final JPanel createRulesPanel()
	{   
	    // Must run before any button, selection or table event handling, since it creates
	    // ruleTable and the buttons those handlers use.
	    JPanel rulesPanel0 = new JPanel();
	    rulesPanel0.setBorder(BorderFactory.createTitledBorder("2:nd line resolver rules"));
	    rulesPanel0.setLayout(new GridBagLayout());
	    GridBagConstraints c0 = new GridBagConstraints();
	    //Layout the outer frame
	    c0.gridy = 0;
	    c0.gridx = 0;
		c0.weighty = 10.0d;  //Stretchy
		c0.weightx = 10.0d;
		c0.anchor = c0.NORTHWEST;
		c0.fill = c0.HORIZONTAL;
		// The table is built over this panel, so getValueAt and the column methods supply all of
		// its cells.
		ruleTable = new HighlightTable(this, this);
		ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ruleTable.getSelectionModel().addListSelectionListener(this);
		ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableColumnModel colModel0 = ruleTable.getColumnModel();
		// Preferred widths for the eleven columns 0 through 10, in the order of the COLUMN_
		// constants; setColumnWidths holds the same values.
		colModel0.getColumn(0).setPreferredWidth(54);
		colModel0.getColumn(1).setPreferredWidth(108);
		colModel0.getColumn(2).setPreferredWidth(90);
		colModel0.getColumn(3).setPreferredWidth(90);
		colModel0.getColumn(4).setPreferredWidth(108);
		colModel0.getColumn(5).setPreferredWidth(108);
		colModel0.getColumn(6).setPreferredWidth(162);
		colModel0.getColumn(7).setPreferredWidth(108);		
		colModel0.getColumn(8).setPreferredWidth(72);
		colModel0.getColumn(9).setPreferredWidth(108);
		colModel0.getColumn(10).setPreferredWidth(54);
		// The table sits directly in a GridBagLayout rather than in a JScrollPane, so its header
		// has to be added as a separate component above it.
		rulesPanel0.add(ruleTable.getTableHeader(), c0);
		c0.gridy++;
		rulesPanel0.add(ruleTable, c0);
		c0.gridy++;
		//Add buttons
		JPanel buttonPanel0 = new JPanel();  //To FlowLayout
		newButton = new JButton("New");
		buttonPanel0.add(newButton);
		editButton = new JButton("Edit");
		buttonPanel0.add(editButton);
		deleteButton = new JButton("Delete");
		buttonPanel0.add(deleteButton);
		upButton = new JButton("Up");
		buttonPanel0.add(upButton);
		downButton = new JButton("Down");
		buttonPanel0.add(downButton);
		resetButton = new JButton("Reset count");
		buttonPanel0.add(resetButton);
		newButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		upButton.addActionListener(this);
		downButton.addActionListener(this);
		resetButton.addActionListener(this);
		// Edit, Delete, Up and Down start disabled until a row is selected, after which
		// updateButtonStates enables them.
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);			
		rulesPanel0.add(buttonPanel0, c0);
		ResolverRuleSet ruleSet1 = owner.topNoteResolver;
		// The rule set's listener list is created on demand and this panel is added to it; the
		// list is not checked for duplicates, so a second call adds the panel twice.
		if (ruleSet1.listeners == null)
		{
		    ruleSet1.listeners = new ArrayList(1);
		}
		ruleSet1.listeners.add(this);
		return rulesPanel0;
	}

	/**
	 * Reapplies the same preferred widths as createRulesPanel; a change to one set of numbers
	 * should be mirrored in the other.
	 */
	private void setColumnWidths()
	{
		TableColumnModel colModel0 = ruleTable.getColumnModel();
		colModel0.getColumn(0).setPreferredWidth(54);
		colModel0.getColumn(1).setPreferredWidth(108);
		colModel0.getColumn(2).setPreferredWidth(90);
		colModel0.getColumn(3).setPreferredWidth(90);
		colModel0.getColumn(4).setPreferredWidth(108);
		colModel0.getColumn(5).setPreferredWidth(108);
		colModel0.getColumn(6).setPreferredWidth(162);
		colModel0.getColumn(7).setPreferredWidth(108);		
		colModel0.getColumn(8).setPreferredWidth(72);
		colModel0.getColumn(9).setPreferredWidth(108);
		colModel0.getColumn(10).setPreferredWidth(54);		
	}	

	private Component createButtonPanel()
	{
		// Builds the same button row as createRulesPanel and assigns the button fields anew, so
		// actionPerformed then recognises only the buttons from the latest call.
		JPanel buttonPanel0 = new JPanel();  //To FlowLayout
		newButton = new JButton("New");
		buttonPanel0.add(newButton);
		editButton = new JButton("Edit");
		buttonPanel0.add(editButton);
		deleteButton = new JButton("Delete");
		buttonPanel0.add(deleteButton);
		upButton = new JButton("Up");
		buttonPanel0.add(upButton);
		downButton = new JButton("Down");
		buttonPanel0.add(downButton);
		resetButton = new JButton("Reset count");
		buttonPanel0.add(resetButton);
		newButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		upButton.addActionListener(this);
		downButton.addActionListener(this);
		resetButton.addActionListener(this);
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);		
		return buttonPanel0;
	}

	private static String[] getNewDirectionChoices()
	{   
		return new String[]{"Up", "Down", "Continue", "Resolve"};
	}

	private static String[] getDirectionChoices()
	{   
		return new String[]{"Up", "Down", "Same"};
	}
	// TableModel methods
	@Override
	public int getRowCount()
	{
		return ruleSet.rules.size();
	}

	@Override
	public int getColumnCount()
	{
		// The Count column sits at index COLUMN_COUNT, so the total is one more: 10 + 1 = 11.
		return COLUMN_COUNT + 1;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		String name0 = null;
		switch (columnIndex)
		{
			case COLUMN_INDEX:
				name0 = "Index";
				break;
				
			case COLUMN_LAST_DIRECTION:
				name0 = "Last direction";
				break;
				
			case COLUMN_LAST_ON_CC:
				name0 = "Last on CC";
				break;
			
			case COLUMN_LAST_OFF_CC:
				name0 = "Last off CC";
				break;
				
			case COLUMN_REG_LO_BOUND:
				name0 = "Reg lo bound";
				break;
				
			case COLUMN_REG_HI_BOUND:
				name0 = "Reg hi bound";
				break;
				
			case COLUMN_RANDOMIZE_THRESHOLD:
				name0 = "Randomize threshold";
				break;
				
			case COLUMN_NEW_DIRECTION:
				name0 = "New direction";
				break;

			case COLUMN_NEW_CC:
				name0 = "New CC";
				break;
				
			case COLUMN_TRY_NEXT_RULE:
				name0 = "Try next rule";
				break;
				
			case COLUMN_COUNT:
				name0 = "Count";
				break;
				
			default:
				// With assertions disabled, an unknown column falls through and the name is null.
				assert false : "unknown column: " + columnIndex;
				break;					
		}	
		return name0;
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		Class clas0 = null;
		switch (columnIndex)
		{
			case COLUMN_INDEX:
				clas0 = Integer.class;
				break;
				
			case COLUMN_LAST_DIRECTION:
			    // Last direction holds a Direction value, while New direction is shown as a String
			    // looked up by index, hence the differing classes.
			    clas0 = Direction.class;
				break;
				
			case COLUMN_LAST_ON_CC:
				clas0 = ConsonanceCategory.class;
				break;
							
			case COLUMN_LAST_OFF_CC:
				clas0 = ConsonanceCategory.class;
				break;
							
			case COLUMN_REG_LO_BOUND:
				clas0 = Double.class;
				break;
				
			case COLUMN_REG_HI_BOUND:
				clas0 = Double.class;
				break;
				
			case COLUMN_RANDOMIZE_THRESHOLD:
				clas0 = Double.class;
				break;
				
			case COLUMN_NEW_DIRECTION:
				clas0 = String.class;
				break;
				
			case COLUMN_NEW_CC:
				clas0 = ConsonanceCategory.class;
				break;
				
			case COLUMN_TRY_NEXT_RULE:
				clas0 = Boolean.class;
				break;
				
			case COLUMN_COUNT:
				clas0 = Integer.class;
				break;
				
			default:
				assert false : "Unknown column: " + columnIndex;
				break;
		}
		return clas0;		
	}	

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
	    // The table is read-only: every change goes through the buttons and the edit dialog, so
	    // setValueAt is not expected to be reached.
	    return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{   
		// rowIndex must lie within 0 to getRowCount()-1, otherwise the list's get throws.
		ResolverRule rule = (ResolverRule) ruleSet.rules.get(rowIndex);
	    Object value0 = null;
	    switch (columnIndex)
		{
			case COLUMN_INDEX:
				value0 = rule.index;
				break;
				
			case COLUMN_LAST_DIRECTION:
				value0 = rule.lastDirection;
				break;
				
			case COLUMN_LAST_ON_CC:
				value0 = rule.lastOnCc;
				break;
				
			case COLUMN_LAST_OFF_CC:
				value0 = rule.lastOffCc;
				break;	
				
			case COLUMN_REG_LO_BOUND:
				// Bound and threshold cells return null when their apply flag is off, so the cell
				// shows no number; for example, applyRegLoBound false with regLoBound 1.5 still
				// yields null.
				value0 = rule.applyRegLoBound ? Double.valueOf(rule.regLoBound) : null;
				break;
				
			case COLUMN_REG_HI_BOUND:
				value0 = rule.applyRegHiBound ? Double.valueOf(rule.regHiBound) : null;
				break;
				
			case COLUMN_RANDOMIZE_THRESHOLD:
				value0 = (rule.applyRandom) ? Double.valueOf(rule.randomThreshold) : null;
				break;
				
			case COLUMN_NEW_DIRECTION:
				// newDirection is an int used to index directionNames, so a newDirection of 2
				// gives "Continue"; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
				value0 = directionNames[rule.newDirection];  //Actually index
				break;
				
			case COLUMN_NEW_CC:
				value0 = rule.newCC;
				break;			
				
			case COLUMN_TRY_NEXT_RULE:
				value0 = rule.tryNextRule;
				break;			
				
			case COLUMN_COUNT:
				value0 = rule.hitCount;
				break;			

			default:
				assert false : "inknown column: " + columnIndex;
		}
		return value0;		
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{   
		assert false;
	}

	@Override
	public void addTableModelListener(TableModelListener l)
	{   
		if (tableListeners == null)
		  tableListeners = new ArrayList();
		tableListeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l)
	{   
		// Expects l to have been added; once the list empties it is dropped to null and recreated
		// by the next add.
		tableListeners.remove(l);
		if (tableListeners.size() == 0)
		  tableListeners = null;    
	}

	private ResolverRule getRule(int index)
	{
		return (ResolverRule) ruleSet.rules.get(index);
	}
	// ActionListener methods
	@Override
	public void actionPerformed(ActionEvent e)
	{   
		// Dispatches by comparing the event source, by identity, with the button fields. Each
		// branch returns, so at most one runs, and an unmatched source trips the final assertion.
		Object source = e.getSource();
		if (source == newButton)
		{
			// A null rule tells showRuleEditor to create a new rule.
			showRuleEditor(null);
			return;
		}
		if (source == editButton)
		{   
			ResolverRule rule;
			// Edit, Delete, Up and Down are enabled only with one row selected, so getSelectedRule
			// is expected to find a row here.
			rule = getSelectedRule();
			showRuleEditor(rule);
			return;
		}
		if (source == deleteButton)
		{   
			ResolverRule rule;
			rule = getSelectedRule();
			// The remove runs under the list's lock; renumbering and event firing follow outside
			// it, as in removeRule.
			synchronized(ruleSet.rules)
			{              
				ruleSet.rules.remove(rule);
			}
			// Renumbering before firing means the repainted Index column already shows the closed
			// gap.
			renumberRules();
			fireRulesChanged(false);
			updateButtonStates();
			return;
		}
		if (source == upButton)
		{   
			ResolverRule rule;
			rule = getSelectedRule();
			moveRuleUp(rule);
			return;
		}
		if (source == downButton)
		{   
			ResolverRule rule;
			rule = getSelectedRule();
			moveRuleDown(rule);
			return;
		}
		if (source == ruleTable)
		{
			updateButtonStates();
			return;
		}
		if (source == resetButton)
		{
			resetCounts();
			return;
		}
		if (source == derivedButton)
		{
			// Switching the algorithm sets the shared rule set's type and sets the tune's context
			// flag, the same flag that notifyOwner sets.
			owner.topNoteResolver.setType(ResolverMode.Derived);
			owner.getTune().setContextFlag(true);
			return;
		}
		if (source == simpleButton)
		{
			owner.topNoteResolver.setType(ResolverMode.Simple);
			owner.getTune().setContextFlag(true);
			return;
		}
		assert false : "unknown source";
	}

	/**
	 * Moves a rule one row later and keeps it selected. With four rules, the rule at 1 is removed,
	 * leaving three, then inserted at 2. Remove and insert share one lock, so code locking the
	 * list never sees the rule missing. For the last row the insert index exceeds the list size
	 * and the list throws, so callers rely on Down being enabled only above the last row.
	 */
	final void moveRuleDown(ResolverRule rule)
	{   
		int index;
		synchronized(ruleSet.rules)
		{   
			index = ruleSet.rules.indexOf(rule);
			ruleSet.rules.remove(index);
			ruleSet.rules.add(index+1, rule);
		}
		renumberRules();
		fireRulesChanged(false);
		// The selection follows the moved rule, so repeated Down presses keep moving the same
		// rule.
		ruleTable.setRowSelectionInterval(index+1, index+1);
		updateButtonStates();
	}

	/**
	 * Mirror of moveRuleDown: the rule at 2 is removed and reinserted at 1. Row 0 would give an
	 * insert at -1, which the list rejects, so callers rely on Up being enabled only below the
	 * first row.
	 */
	final void moveRuleUp(ResolverRule rule)
	{   
		int index;
		synchronized(ruleSet.rules)
		{   
			index = ruleSet.rules.indexOf(rule);
			ruleSet.rules.remove(index);
			ruleSet.rules.add(index-1, rule);
		}
		renumberRules();
		fireRulesChanged(false);
		ruleTable.setRowSelectionInterval(index-1, index-1);
		updateButtonStates();
	}

	private ResolverRule getSelectedRule()
	{   
	    // Records the selected row as a side effect; with no selection the row is -1 and get
	    // throws.
	    selectedRow = ruleTable.getSelectedRow();
		return (ResolverRule) ruleSet.rules.get(selectedRow);
	}

	private void updateButtonStates()
	{  
		int[] selectedRows = ruleTable.getSelectedRows();
		int selCount = selectedRows.length;
		// The single-selection mode set in createRulesPanel keeps the count at zero or one.
		assert selCount == 0 || selCount == 1;
			
		editButton.setEnabled (selCount == 1);
		deleteButton.setEnabled (selCount == 1);
		int topRow = ruleTable.getSelectedRow();
		System.out.println("Selected row=" + topRow);
		int rowCount  = ruleSet.rules.size();
		// With three rows, row 0 enables only Down, row 2 only Up and row 1 both, while no
		// selection (-1) enables neither.
		upButton.setEnabled(topRow > 0);
		downButton.setEnabled((topRow >= 0) && (topRow < rowCount - 1));
		// Reset count needs at least one rule.
		resetButton.setEnabled(rowCount > 0);
	}

	/**
	 * Same steps as the Delete branch of actionPerformed: remove under the lock, renumber, fire a
	 * full change, refresh the buttons.
	 */
	private void removeRule(ResolverRule rule)
	{   
		synchronized(ruleSet.rules)
		{              
			ruleSet.rules.remove(rule);
		}
		renumberRules();
		fireRulesChanged(false);
		updateButtonStates();
	}

	final void fireRulesChanged(boolean entireTableChanged)
	{   
	    TableModelEvent event;
	    
	    // true sends an UPDATE over all columns for rows 0 to getRowCount()-1, which suits
	    // value-only changes such as hit counts. false sends the source-only event, which tells
	    // listeners that any row data, the row count included, may have changed, so it follows
	    // insertions and removals.
	    if (entireTableChanged)
		{
		    // With an empty list this spans rows 0 to -1.
		    event = new TableModelEvent(this, 0, getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
		}
	    else
		{
		    event = new TableModelEvent(this);
		}
		for (Iterator iter = tableListeners.iterator(); iter.hasNext(); )
	    {
			TableModelListener listener0 = (TableModelListener)iter.next();
			listener0.tableChanged(event);
		}
	}
	/**
	 * Sends an update for one row to every table listener; onReset builds the same event inline
	 * for pendingRow.
	 */
	private void fireRowChanged(int row)
	{   
	    TableModelEvent event;
	    
	    event = new TableModelEvent(this, row);
		for (Iterator iter = tableListeners.iterator(); iter.hasNext(); )
	    {   
			TableModelListener listener0 = (TableModelListener)iter.next();
			listener0.tableChanged(event);
		}
	}

	// Shows rule edit dialog box
	private void showRuleEditor(ResolverRule rule)
	{
		// The editor is handed this panel and reaches the rule set, the name arrays and the host
		// through its controller field.
		TopNoteRuleEditor ruleEditor = new TopNoteRuleEditor(this);
		boolean isNewRule = (rule == null);
		String title = (isNewRule) ? "New top note resolver rule"
								   : "Edit top note resolver rule";
		// A new rule takes its index from the editor's freeIndex and is added through the
		// controller before the dialog opens, so the dialog always edits a rule that has already
		// been placed.
		if (isNewRule)
		{
		    ResolverRuleSet ruleSet1 = ruleEditor.controller.ruleSet;
		    // Create a new rule
		    rule = new ResolverRule(ruleSet1, ruleEditor.freeIndex());
	    	ruleEditor.controller.addRule(rule);
		}
		ruleEditor.rule = rule;
		JPanel editPanel = new JPanel();
		editPanel.setLayout(new GridBagLayout());
		GridBagConstraints  cOuter = new GridBagConstraints();
		//Layout the outer frame
		cOuter.gridy = 0;
		cOuter.gridx = 0;
		cOuter.weighty = 5.0d;
		cOuter.weightx = 5.0d;
		cOuter.insets = new Insets(5, 5, 5, 5);
		cOuter.anchor = cOuter.NORTHWEST;
		cOuter.fill = cOuter.VERTICAL;
	    // Last interval
		JPanel propPanel = new JPanel();
		// Condition columns take gridx 0 to 6, each with a label on row 1, a value control on row
		// 2 and an enabling check box on row 3; row 0 carries the heading across three columns.
		propPanel.setLayout(new GridBagLayout());
		GridBagConstraints c0 = new GridBagConstraints();
		c0.gridy = 0;
		c0.gridx = 0;    
		c0.weightx = 5.0d;
		c0.weighty = 5.0d;
		c0.insets = new Insets(5, 5, 5, 5);
		c0.gridwidth = 3;
		propPanel.add(new JLabel("When selected conditions apply..."), c0);

		c0.gridy++;
		c0.gridwidth = 1;
		propPanel.add(new JLabel("Last interval"), c0);
		c0.gridy++;
		ruleEditor.lastIntervalCombo = new JComboBox(ruleEditor.controller.resolverTypeNames);
		// lastInterval is an index into resolverTypeNames: 0 Resolution, 1 Step, 2 Leap.
		ruleEditor.lastIntervalCombo.setSelectedIndex(rule.lastInterval);
		propPanel.add(ruleEditor.lastIntervalCombo, c0);
		c0.gridy++;
		ruleEditor.lastIntervalCheck = new JCheckBox();
		ruleEditor.lastIntervalCheck.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.lastIntervalCheck, c0);
		
		//Last direction
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Last direction"), c0);
		c0.gridy++;
		ruleEditor.lastDirectionCombo = new JComboBox(new Direction[] { Direction.UP, Direction.DOWN, Direction.SAME });
		ruleEditor.lastDirectionCombo.setSelectedItem(rule.lastDirection);
		ruleEditor.lastDirectionCombo.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.lastDirectionCombo, c0);
		c0.gridy++;
		ruleEditor.lastDirectionCheck = new JCheckBox();
		// A null lastDirection means the condition is off, so the check box mirrors whether a
		// value is set; the on and off consonance checks follow the same rule.
		ruleEditor.lastDirectionCheck.setSelected(rule.lastDirection != null);
		ruleEditor.lastDirectionCheck.addActionListener(ruleEditor);		
		propPanel.add(ruleEditor.lastDirectionCheck, c0);
						
		//Last on CC
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Last On CC"), c0);
		c0.gridy++;
		ruleEditor.lastOnCombo = new JComboBox(ConsonanceCategory.values());
		ruleEditor.lastOnCombo.setToolTipText("Consonance of last pitch in next segment");
		ruleEditor.lastOnCombo.setSelectedItem(rule.lastOnCc);
		ruleEditor.lastOnCombo.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.lastOnCombo, c0);
		c0.gridy++;
		ruleEditor.lastOnCheck = new JCheckBox();
		ruleEditor.lastOnCheck.addActionListener(ruleEditor);
		ruleEditor.lastOnCheck.setSelected(rule.lastOnCc != null);
		propPanel.add(ruleEditor.lastOnCheck, c0);
		
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Last Off CC"), c0);
		c0.gridy++;
		ruleEditor.lastOffCombo = new JComboBox(ConsonanceCategory.values());
		ruleEditor.lastOffCombo.setToolTipText("Consonance of last pitch in next segment");
		ruleEditor.lastOffCombo.setSelectedItem(rule.lastOffCc);
		ruleEditor.lastOffCombo.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.lastOffCombo, c0);
		c0.gridy++;
		ruleEditor.lastOffCheck = new JCheckBox();
		ruleEditor.lastOffCheck.addActionListener(ruleEditor);
		ruleEditor.lastOffCheck.setSelected(rule.lastOffCc != null);
		propPanel.add(ruleEditor.lastOffCheck, c0);
						
		//Reg lo bound 		
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Reg lo bound"), c0);
		c0.gridy++;
		// The low and high register bounds share one setup: limits of -2 and 2, a plain step of 1
		// and finer step fractions of 1/10 and 1/100.
		ruleEditor.loSpinner = new NumericField()
		.setColumns(3)
		.setMax(2)
		.setMin(-2)
		.setMode(NumberMode.floatMode)
		.setValueDouble(rule.regLoBound)
		.setPlainStep(1L)
		.setCtrlStepFraction(1L, 10L)
		.setAltStepFraction(1L, 100L);
		ruleEditor.loSpinner.addListener(ruleEditor);
		propPanel.add(ruleEditor.loSpinner.textField, c0);
		c0.gridy++;
		ruleEditor.loBoundCheck = new JCheckBox();
		ruleEditor.loBoundCheck.addActionListener(ruleEditor);
		ruleEditor.loBoundCheck.setSelected(rule.applyRegLoBound);
		propPanel.add(ruleEditor.loBoundCheck, c0);
		
		//Reg hi bound
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Reg hi bound"), c0);
		c0.gridy++;
		ruleEditor.hiSpinner = new NumericField()
		.setColumns(3)
		.setMax(2)
		.setMin(-2)
		.setMode(NumberMode.floatMode)
		.setValueDouble(rule.regHiBound)
		.setPlainStep(1L)
		.setCtrlStepFraction(1L, 10L)
		.setAltStepFraction(1L, 100L);
		ruleEditor.hiSpinner.addListener(ruleEditor);
		propPanel.add(ruleEditor.hiSpinner.textField, c0);
		c0.gridy++;
		ruleEditor.hiBoundCheck = new JCheckBox();
		ruleEditor.hiBoundCheck.setSelected(rule.applyRegHiBound);
		ruleEditor.hiBoundCheck.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.hiBoundCheck, c0);
		//Randomize selection
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Randomize threshold"), c0);
		c0.gridy++;
		ruleEditor.randomSpinner = new NumericField()
		.setColumns(3)
		.setMode(NumberMode.floatMode)
		.setMinFraction(1L, 100L)
		.setMaxFraction(99L, 100L)
		.setPlainStepFraction(1L, 10L)
		.setCtrlStepFraction(1L, 100L);
		ruleEditor.randomSpinner.addListener(ruleEditor);
		// When randomizing is off, the field is emptied and disabled rather than showing the
		// stored threshold.
		if (rule.applyRandom)
		{   
			ruleEditor.randomSpinner.setValueDouble(rule.randomThreshold);
		}
		else
		{   
			ruleEditor.randomSpinner.clear();
			ruleEditor.randomSpinner.setEnabled(false);
		}
		propPanel.add(ruleEditor.randomSpinner.textField, c0);
		c0.gridy++;
		ruleEditor.randomizeCheck = new JCheckBox();
		ruleEditor.randomizeCheck.setSelected(rule.applyRandom);
		ruleEditor.randomizeCheck.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.randomizeCheck, c0);
		//Vertical separator
		c0.gridx++;
		// The separator sits at gridx 7 and spans rows 0 to 3, dividing the conditions from the
		// actions; gridheight goes back to 1 after it.
		c0.gridy = 0;
		c0.gridheight = 4;
		c0.fill = c0.VERTICAL;
		propPanel.add(SwingStyles.createSeparator(), c0);
		c0.gridx++;
		c0.gridy = 0;
		c0.gridheight = 1;
		propPanel.add(new JLabel("...do this:"), c0);
		c0.gridy++;
		propPanel.add(new JLabel("New direction"), c0);
		c0.gridy++;
		ruleEditor.newDirectionCombo = new JComboBox(ruleEditor.controller.directionNames);
		// Selection is by position, so newDirection must match the order of directionNames.
		ruleEditor.newDirectionCombo.setSelectedIndex(rule.newDirection);
		ruleEditor.newDirectionCombo.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.newDirectionCombo, c0);

		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("New minimum CC"), c0);
		c0.gridy++;
		ruleEditor.newMinCombo = new JComboBox(ConsonanceCategory.values());
		ruleEditor.newMinCombo.setSelectedItem(rule.newCC);
		ruleEditor.newMinCombo.addActionListener(ruleEditor);
		propPanel.add(ruleEditor.newMinCombo, c0);
		//Try next rule
		c0.gridx++;
		c0.gridy = 1;
		propPanel.add(new JLabel("Try next rule"), c0);
		c0.gridy++;
		ruleEditor.tryNextCheck = new JCheckBox();
		ruleEditor.tryNextCheck.addActionListener(ruleEditor);
		ruleEditor.tryNextCheck.setSelected(rule.tryNextRule);
		propPanel.add(ruleEditor.tryNextCheck, c0);
		// After the try-next check box gridy is 2, so the summary lands on row 3 and spans columns
		// 8 to 10, under the action controls.
		c0.gridx = 8;
		c0.gridy++;
		c0.gridwidth = 3;
		c0.fill = c0.HORIZONTAL;
		ruleEditor.summaryArea = new JTextArea();
		ruleEditor.summaryArea.setColumns(5);
		ruleEditor.summaryArea.setRows(3);
		ruleEditor.summaryArea.setWrapStyleWord(true);
		propPanel.add(ruleEditor.summaryArea, c0);
		ruleEditor.updateSummaryText(false);
		//Index label
		c0.gridx = 0;
		// Row 4 lies below every condition column; gridwidth is still 3 from the summary.
		c0.gridy = 4;
		ruleEditor.indexLabel = new JLabel("Index " + rule.index);
		propPanel.add(ruleEditor.indexLabel, c0);
		editPanel.add(propPanel, cOuter);			
		//Dialog buttons
		ruleEditor.closeButton = new JButton("Close");
		ruleEditor.upButton = new JButton("Up");
		ruleEditor.downButton = new JButton("Down");
		ruleEditor.prevButton = new JButton("Prev");
		ruleEditor.nextButton = new JButton("Next");
		ruleEditor.newButton = new JButton("New");
		ruleEditor.resetButton = new JButton("Reset count");
		ruleEditor.closeButton.addActionListener(ruleEditor);
		ruleEditor.upButton.addActionListener(ruleEditor);
		ruleEditor.downButton.addActionListener(ruleEditor);
		ruleEditor.prevButton.addActionListener(ruleEditor);
		ruleEditor.nextButton.addActionListener(ruleEditor);
		ruleEditor.newButton.addActionListener(ruleEditor);
		ruleEditor.resetButton.addActionListener(ruleEditor);
		ruleEditor.updateEnabled();
		Object[] buttons1 = new Object[]{
				ruleEditor.prevButton,
				ruleEditor.newButton,
				ruleEditor.closeButton,
				ruleEditor.upButton, 
				ruleEditor.downButton,
				ruleEditor.nextButton,
				ruleEditor.resetButton,	  
		}; 
		ruleEditor.dialog = new DialogHelper(ruleEditor.controller.host.getDialogComponent(),
												  editPanel, 
												  title,
												  buttons1);
		// Show dialog
		Object result = ruleEditor.dialog.show();
		if (result == ruleEditor.closeButton)
		{   
			// OK button
		    System.out.println("ShowRuleEditor after ok clicked");
			ruleEditor.applyFields();
		}
		// The table is refreshed however the dialog ends, and the rule is reselected so the
		// selection stays on it.
		fireRulesChanged(false);
		//Keep index position
		selectRule(rule);
		updateButtonStates();
	}

	public final void addRule(ResolverRule rule)
	{   
	    // Inserts just after the selected row, or appends when none is selected. With row 1 of
	    // three selected, the rule lands at 2 and the old row 2 moves to 3.
	    int row = ruleTable.getSelectedRow();
	    synchronized(ruleSet.rules)
		{   
			if (row >= 0)
		  	{   
			  ruleSet.rules.add(row+1, rule);
		  	}
		  	else
		  	{   
			    ruleSet.rules.add(rule);
		  	}
		}
		renumberRules();
		fireRulesChanged(false);
		updateButtonStates();
		// host.dialog must exist whenever a rule is added.
		host.dialog.refresh();
		selectRule(rule);
	}

	public final void refresh()
	{
		// Only calls getDialogComponent and discards the result.
		host.getDialogComponent();
	}

	private static JButton emptyButton() { return null; }
	
	public final void notifyOwner(boolean fireTableDataChanged)
	{
	    // The parameter is not read; only the tune's context flag is set.
	    owner.getTune().setContextFlag(true);
	}

	public final void selectRule(ResolverRule rule)
	{   
		// indexOf gives -1 for a rule that is not in the list, and setRowSelectionInterval then
		// throws, so the rule must be present.
		int rowIndex = ruleSet.rules.indexOf(rule);
		ruleTable.setRowSelectionInterval(rowIndex, rowIndex);
	}

	public final ResolverRule getPreviousRule(ResolverRule rule)
	{   
		// Steps back with wrap-around: with three rules, the rule before row 0 is row 2. A rule
		// not in the list gives -1, then -2, so the last rule is returned.
		int index = ruleSet.rules.indexOf(rule);
		index--;  
		if (index < 0)
		{   
			index = ruleSet.rules.size() - 1;
		}
		return (ResolverRule)ruleSet.rules.get(index);
	}

	public final ResolverRule getNextRule(ResolverRule rule)
	{   
		// Steps forward with wrap-around: after row 2 of three comes row 0, and a rule not in the
		// list gives the first rule.
		int index = ruleSet.rules.indexOf(rule);
		index++;
		if (index >=  ruleSet.rules.size())
		{   
			index = 0;
		}  
		return (ResolverRule)ruleSet.rules.get(index);
	}

	/**
	 * Finds the lowest index no rule uses by restarting the scan each time a match bumps the
	 * candidate. For indices {0, 1, 3} the candidate goes from 0 to 1 to 2, and 2 is returned.
	 * After renumberRules this is the rule count, and 0 for an empty list.
	 */
	public final int nextFreeIndex()
	{   
		int index = 0;
		boolean ok = false;
		while(!ok)
		{   
			boolean found = false;
			for (Iterator iter = ruleSet.rules.iterator(); iter.hasNext(); )
			{   
				ResolverRule rule = (ResolverRule)iter.next();
				if (rule.index == index)
				{   
					index++;
					found = true;
					break;
				}
			}
			ok = !found;
		}
		return index;
	}

	// Effectuates highlight of current rule on top part
	@Override
	public final void onIndex(int index)
	{
	    // A negative index paints countField red and bumps callCount, while any other index is
	    // held in pendingRow for onReset. countField, created by createAlgorithmPanel, must exist
	    // before a negative index arrives.
	    pendingRow = index;
	    dirty = true;
	    if (pendingRow < 0)
	    {   
	        countField.setBackground(highlightColor);
	        countField.setText(Integer.toString(++callCount));
	    }
	    // Fire event in order to reflect new count state
		fireRulesChanged(true);
	}

	@Override
	public final void onReset()
	{   
		dirty = false;
		// The row named by the last onIndex gets its own update event before the full-table one.
		if (pendingRow >= 0)
		{   
			TableModelEvent event;
			int row;
			row = pendingRow;
			event = new TableModelEvent(this, row);
			for (Iterator iter = tableListeners.iterator(); iter.hasNext(); )
			{   
				TableModelListener listener0 = (TableModelListener)iter.next();
				listener0.tableChanged(event);
			}
		}
		pendingRow = -1;
		fireRulesChanged(true);
		// countField is still null if createAlgorithmPanel has not run. The foreground is restored
		// as well, although onIndex changes only the background.
		if (countField != null)
		{   
			countField.setBackground(defaultBackground);
		    countField.setForeground(defaultForeground);
		}
	}

	@Override
	public final void playStateChanged(boolean playing)
	{   
		// Any play-state change, start or stop, clears every hit count and the call count.
		resetCounts();  //Reset resolver counts
	}

	@Override
	public final void stopped()
	{   
		onReset();
	}	
	// List selection methods
	@Override
	public void valueChanged(ListSelectionEvent e)
	{   
		// Keeps selectedRow in step with the table on every selection event.
		selectedRow = ruleTable.getSelectedRow();
		updateButtonStates();
	}
	
	public final void resetCounts()
	{
		// Zeroes each rule's hitCount, then callCount, and shows 0 in countField; countField must
		// exist, so createAlgorithmPanel has to run before this or before any play-state change.
		for (Iterator iter = ruleSet.rules.iterator(); iter.hasNext();)
		{
		    ResolverRule rule = (ResolverRule)iter.next();
			rule.hitCount = 0;
		}
		callCount = 0;
		countField.setText(Integer.toString(callCount));
		fireRulesChanged(false);
	}	

	public final ResolverRuleSet getRuleSet()
	{
		return ruleSet;
	}
	// Panel building
	public final Component createAlgorithmPanel()
	{   
		// Holds the derived/simple radio pair and countField; it must be built before onIndex,
		// resetCounts or playStateChanged touch countField.
		JPanel algorithmPanel = new JPanel(true);  //Flow
		algorithmPanel.setBorder(BorderFactory.createTitledBorder("3:rd line resolver algorithm"));
		algorithmPanel.setLayout(new GridBagLayout());
		GridBagConstraints c0 = new GridBagConstraints();
		c0.gridy = 0;
		c0.gridx = 0;
		c0.weighty = 3.0d;
		c0.weightx = 3.0d;
		c0.anchor = c0.NORTHWEST;
		derivedButton = new JRadioButton("Derived rules");
		simpleButton = new JRadioButton("Simple generic");
		simpleButton.addActionListener(this);
		derivedButton.addActionListener(this);
		// Make sure only one is selected
		ButtonGroup bg = new ButtonGroup();
		// The group keeps the two choices exclusive. The initial selection comes from the rule
		// set's type, so a type other than Derived or Simple leaves both unselected.
		bg.add(derivedButton);
		bg.add(simpleButton);
		algorithmPanel.add(derivedButton, c0);
		c0.gridx++;
		algorithmPanel.add(simpleButton, c0);
		//Set type
		ResolverRuleSet rules = owner.topNoteResolver;
		ResolverMode type = rules.type;
		derivedButton.setSelected(type == ResolverMode.Derived);
		simpleButton.setSelected(type == ResolverMode.Simple);
		c0.gridx++;
		countField = new JTextField();
		countField.setColumns(4);
		// The field's original colours are saved here so that onReset can undo the red highlight
		// from onIndex.
		defaultBackground = countField.getBackground();
		defaultForeground = countField.getForeground();
		algorithmPanel.add(countField, c0);
		return algorithmPanel;
	}	
}
