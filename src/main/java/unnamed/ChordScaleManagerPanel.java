/*
 * Builds a dialog that lists the chords, scales and scale chords of ChordScaleLibrary side by side
 * in three JTables, each with its own buttons, plus a display-key selector underneath. Table rows
 * map one-to-one by index onto the library lists, so a selection is turned into library objects by
 * row index. Every mouse, key and wheel event on a table goes through onTableSelectionChanged,
 * which recomputes the enabled state of that table's buttons from the current selection and the
 * unused lists held by ProjectContext. Button presses go through actionPerformed to handlers that
 * change the library or project, then refresh the affected table model, refit its columns and
 * refresh the dialog. The constructor must finish before refresh or showDialog is called, since
 * both use the dialog it creates last.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

/**
 * Acts as its own listener for the buttons, the details checkbox, the key selector and all three
 * tables, so each handler below picks its work by comparing the event source against the stored
 * component fields.
 */
public class ChordScaleManagerPanel implements Refreshable, ActionListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {
	private static final int CHORD_KIND = 0;
	private static final int SCALE_KIND = 1;
	
	private static final int KIND_ZERO = 0;
	private static final int KIND_ONE = 1;
	
	private static final int STATE_ZERO = 0;
	private static final int STATE_ONE = 1;
	private static final int STATE_TWO = 2;
	
	/* The main panel handle */
	private JPanel mainPanel;
	
	/**
	 * Holds the display key; getDisplayKey and the onNewChord pitch resolution read its model
	 * directly each time, so a key change applies to the next action without any stored copy here.
	 */
	private NoteSelectorPanel keySelector;
	
	private ScrollablePanel chordsView;

	/**
	 * Created as the last step of the constructor; refresh, showDialog, revalidateDialog and every
	 * button handler use it, so none of them may run before construction ends.
	 */
	private DialogHelper dialog;

	private ScrollablePanel scalesView;

	private JButton newChordButton;

	private JButton deleteChordButton;

	private JButton newScaleButton;

	private JButton editScaleButton;

	private JButton deleteScaleButton;

	/**
	 * Shared project context: tune, workbench, frame and the unused chord, scale and scale chord
	 * lists that drive the delete buttons.
	 */
	public ProjectContext state;

	private Insets cellInsets;

	private ScrollablePanel scaleChordsView;

	private JButton newScaleChordButton;

	private JButton deleteScaleChordButton;

	private JButton deleteUnusedChordButton;

	private JButton deleteUnusedScaleButton;

	private JButton deleteUnusedScaleChordButton;

	/**
	 * Set to true in the constructor and not changed in this class, so the table branches of
	 * construction and of the three refresh methods are the ones taken.
	 */
	private boolean tableMode;

	/**
	 * Row i of chordTable shows ChordScaleLibrary.getChords().get(i); getSelectedChords and
	 * setChordSelected rely on that index mapping, so the model must list chords in library order,
	 * unsorted.
	 */
	private ScaleTableModel chordModel;

	private JTable chordTable;

	/**
	 * Row i of scaleTable stands for ChordScaleLibrary.getScales().get(i), as read back by
	 * getSelectedScales.
	 */
	private ChordGroupTableModel scaleModel;

	private JTable scaleTable;

	/**
	 * Row i of scaleChordTable stands for ChordScaleLibrary.getScaleChords().get(i); its
	 * showDetails flag is toggled by showDetailsBox and changes the column set.
	 */
	private ChordTableModel scaleChordModel;

	private JTable scaleChordTable;

	private JCheckBox showDetailsBox;

	public ChordScaleManagerPanel(ProjectContext s) {
		this.cellInsets = new Insets(3, 3, 3, 3);
		this.tableMode = true;
		
		state = s;
 
		// The selector starts at a ModalTonality built from the tune's chord/scale part tonality;
		// registering this panel lets the selector notify it.
		this.keySelector = new NoteSelectorPanel(new ModalTonality(s.tune.csPart.tonality), "Display key: ", false, true);
		/* Listen to key selections */
		keySelector.addListener(this);

 		// The tables must exist before the grid layout below, because their headers are added to
 		// the grid directly.
 		if (tableMode) {
			initChordTable();
			initScaleTable();
			initScaleChordTable();
		}
		
		// The grid has five columns (chords, separator, scales, separator, scale chords) and rows
		// for titles, table headers, bodies, buttons, Delete unused, details checkbox and key
		// selector.
		this.mainPanel = new JPanel(true);
		this.mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		/* Layout header first */
		constraints.gridx = 0;
		constraints.gridy = 0;
		// weightx is never reset, so every later cell keeps 50 and spare width is split evenly
		// across the five columns.
		constraints.weightx = 50;
		constraints.insets = new Insets(2, 2, 4, 2);
		this.mainPanel.add(new JLabel("Chords"), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(new JLabel("Scales"), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(new JLabel("ScaleChords"), constraints);

		/* Set up table headers */
		constraints.gridx = 0;
		// A JTable adds its header by itself only when it is the view of a JScrollPane; here each
		// table sits inside a ScrollablePanel, so its header goes in its own grid row and stays
		// fixed while the body scrolls.
		constraints.gridy++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0,0, 0);
		this.mainPanel.add(chordTable.getTableHeader(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(scaleTable.getTableHeader(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(scaleChordTable.getTableHeader(), constraints);
		
		/* Setup body */
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.fill = GridBagConstraints.BOTH;
		
		this.chordsView = new ScrollablePanel(.5,.5, false, false);
		this.scalesView = new ScrollablePanel(.5,.5, false, false);
		
		this.scaleChordsView = new ScrollablePanel(.5,.5, false, false);
		this.mainPanel.add(new JScrollPane(chordsView), constraints);
		constraints.gridx++;
		// Separators in the body row span two rows, so the divider runs down through the button
		// row as well.
		constraints.gridheight = 2;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		constraints.gridheight = 1;
		this.mainPanel.add(new JScrollPane(scalesView), constraints);
		constraints.gridx++;
		constraints.gridheight = 2;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		constraints.gridheight = 1;
		this.mainPanel.add(new JScrollPane(scaleChordsView), constraints);
		
		/* Place buttons */
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.CENTER;
		this.mainPanel.add(createChordButtons(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;		
		this.mainPanel.add(createScaleButtons(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(createScaleChordButtons(), constraints);
		
		/* "Delete unused" buttons */
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.CENTER;
		this.mainPanel.add(createDeleteUnusedChordPanel(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;		
		this.mainPanel.add(createDeleteUnusedScalePanel(), constraints);
		constraints.gridx++;
		this.mainPanel.add(SwingStyles.createSeparator(), constraints);
		constraints.gridx++;
		this.mainPanel.add(createDeleteUnusedScaleChordPanel(), constraints);

		// gridx is still 4 here, so the details checkbox lands under the scale chord column, one
		// row below its Delete unused button.
		constraints.gridy++;
		this.mainPanel.add(createShowDetailsPanel(), constraints);
		
		constraints.gridx = 0;
		constraints.gridy++;
		// The key selector spans all five columns; with fill NONE it keeps its preferred size and
		// sits centered, since anchor is still CENTER.
		constraints.gridwidth = 5;
		constraints.fill = GridBagConstraints.NONE;
		this.mainPanel.add(this.keySelector.panel, constraints);

		if (tableMode) {
			configureTablePanel(chordsView, chordTable);
			configureTablePanel(scalesView, scaleTable);
			configureTablePanel(scaleChordsView, scaleChordTable);
		} else {
			refreshChordPanel(chordsView);
			refreshScalePanel(scalesView);
			refreshScaleChordPanel(scaleChordsView);
		}
		/* Configure buttons */
		deleteChordButton.setEnabled(false);
		deleteScaleButton.setEnabled(false);
		deleteScaleChordButton.setEnabled(false);
		editScaleButton.setEnabled(false);
		updateChordButtons();
		updateScaleButtons();
		updateScaleChordButtons();
		// The dialog offers a single Close option; all changes are applied at once by the buttons,
		// not on close.
		Object[] options = { "Close" };
		this.dialog = new DialogHelper(this.state.frame.frame, this.mainPanel,
				"Chords and Scales", options);
	}

	private Component createShowDetailsPanel() {
		JPanel control = new JPanel();

		// Must be assigned before actionPerformed can see it, since the handler matches the event
		// source against this field.
		showDetailsBox = new JCheckBox("Show details");
		
		showDetailsBox.addActionListener(this);
		control.add(showDetailsBox);
		return control;
	}

	private Component createDeleteUnusedScaleChordPanel() {
		JPanel control = new JPanel();

		deleteUnusedScaleChordButton = new JButton("Delete unused");
		
		control.add(deleteUnusedScaleChordButton);
		deleteUnusedScaleChordButton.addActionListener(this);
		return control;
	}

	private Component createDeleteUnusedScalePanel() {
		JPanel control = new JPanel();

		deleteUnusedScaleButton = new JButton("Delete unused");
		
		control.add(deleteUnusedScaleButton);
		deleteUnusedScaleButton.addActionListener(this);
		return control;
	}

	private Component createDeleteUnusedChordPanel() {
		JPanel control = new JPanel();

		deleteUnusedChordButton = new JButton("Delete unused");
		
		control.add(deleteUnusedChordButton);
		deleteUnusedChordButton.addActionListener(this);
		return control;
	}

	/**
	 * Puts the table in the top cell with fill HORIZONTAL and anchor NORTH, then a glue cell with
	 * weighty 1.0 below it; the glue takes almost all spare height, so a short table stays at the
	 * top instead of floating in the middle.
	 */
	private static void configureTablePanel(JPanel panel, JTable table) {
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		panel.setLayout(new GridBagLayout());
		panel.add(table, constraints);
		constraints.gridy++;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(Box.createVerticalGlue(), constraints);
	}

	private void initScaleChordTable() {
		this.scaleChordModel = new ChordTableModel(this);
		this.scaleChordTable = new JTable(scaleChordModel);
		// The same fit value, 40, is used again in onShowDetailsChanged after the columns are
		// rebuilt.
		SwingLayoutUtils.fitAllColumns(scaleChordTable, 40);
		scaleChordTable.setRowHeight(SwingLayoutUtils.getDefaultPadding());
		scaleChordTable.addMouseListener(this);
		scaleChordTable.addMouseMotionListener(this);
		scaleChordTable.addMouseWheelListener(this);
		scaleChordTable.addKeyListener(this);
	}

	private void initScaleTable() {
		// Scale table rows use fit value 20, which refreshScalePanel reuses after data changes.
		this.scaleModel = new ChordGroupTableModel(this);
		this.scaleTable = new JTable(scaleModel);
		SwingLayoutUtils.fitAllColumns(scaleTable, 20);
		scaleTable.setRowHeight(SwingLayoutUtils.getDefaultPadding());
		scaleTable.addMouseListener(this);
		scaleTable.addMouseMotionListener(this);
		scaleTable.addMouseWheelListener(this);
		scaleTable.addKeyListener(this);
	}

	private void initChordTable() {
		// Chord table rows use fit value 30, matched by refreshChordPanel.
		this.chordModel = new ScaleTableModel(this);
		this.chordTable =  new JTable(chordModel);
		chordTable.setRowHeight(SwingLayoutUtils.getDefaultPadding());
		SwingLayoutUtils.fitAllColumns(chordTable, 30);
		chordTable.addMouseListener(this);
		chordTable.addMouseMotionListener(this);
		chordTable.addMouseWheelListener(this);
		chordTable.addKeyListener(this);
	}

	private static void setChordColumnWidths(TableColumnModel model) { 
		SwingLayoutUtils.setColumnWidths(model, 0, 30, 40);
		SwingLayoutUtils.setColumnWidths(model, 1, 40, 80);
	}

	private static void setScaleColumnWidths(TableColumnModel model) {
		SwingLayoutUtils.setColumnWidths(model, 0, 40, 60);
		SwingLayoutUtils.setColumnWidths(model, 1, 60, 160);
	}

	private static void setScaleChordColumnWidths(TableColumnModel model) {
		SwingLayoutUtils.setColumnWidths(model, 0, 40, 50);
		SwingLayoutUtils.setColumnWidths(model, 1, 40, 50);
	}

	/**
	 * Public hook for outside code when a scale chord check changes; it only recomputes the scale
	 * chord buttons and does not touch the library.
	 */
	public final void onScaleChordChecked() {
		System.out.println("Checked ScaleChord");
		updateScaleChordButtons();
	}

	/**
	 * Update the ScaleChord buttons according to selected
	 * Enable delete if all selected scale chords are unused.
	 */
	void updateScaleChordButtons() {
		// Turns selected rows into library scale chords by index; for example, selected rows {0,
		// 2} give getScaleChords().get(0) and get(2).
		List chosen = new ArrayList();
		for (int i : this.scaleChordTable.getSelectedRows()) {
			chosen.add(ChordScaleLibrary.getScaleChords().get(i));
		}
		
		List reserved = state.getUnusedScaleChords();
		// containsAll returns true for an empty selection, so the size check on the next line is
		// what keeps Delete off when nothing is selected.
		boolean delEnabled = reserved.containsAll(chosen);
		
		deleteScaleChordButton.setEnabled(chosen.size() > 0 && delEnabled);
		// Delete unused depends only on the project, not on the selection.
		deleteUnusedScaleChordButton.setEnabled(reserved.size() > 0);
	}

	private ProjectContext getState() {
		return state;
	}


	
	/**
	 * Check that none of the given ScaleChords is referenced by the workbench
	 * @param scales List of ScaleChords to test
	 * @return true if no ScaleChord is referenced
	 */
	private boolean allScaleChordsAddable(List scales) {
		Workbench wb = getState().workbench;
		for (Iterator iterator = scales.iterator(); iterator.hasNext();) {
			ScaleChord ch = (ScaleChord) iterator.next();
			if (wb.isScaleChordUsed(ch))
				return false;
		}
		return true;
	}


	

	/**
	 * Returns the selector's model object itself, so callers always see the key currently chosen.
	 */
	public final ModalTonality getDisplayKey() {
		return keySelector.model;
	}

	/**
	 *  Update the scale buttons except of "new"
	 */
	public final void refreshScaleButtons()
	{
		updateScaleButtons();
	}

	void updateScaleButtons() {
		List scales = this.getSelectedScales();
		List reserved = state.getUnusedScales();
		// Delete is allowed only when every selected scale is in the unused list; with 3 selected
		// and 1 of them still used, delEnabled is false.
		boolean delEnabled = reserved.containsAll(scales);
		deleteScaleButton.setEnabled(scales.size() > 0 && delEnabled);
		// Edit needs exactly one selected scale that is not canonical; with no selection the size
		// test fails first, so get(0) is never reached on an empty list.
		editScaleButton.setEnabled(this.getSelectedScales().size() == 1 && !((IdentifiedScale) scales.get(0)).isCanonical());
		deleteUnusedScaleButton.setEnabled(reserved.size() > 0);
	}

	/**
	 * Check that none of the given scales is matched by the workbench
	 * @param scales List of scales to test
	 * @return true if no scale is matched
	 */
	private boolean allScalesAddable(List scales) {
		Workbench wb = getState().workbench;
		for (Iterator iterator = scales.iterator(); iterator.hasNext();) {
			IdentifiedScale scale = (IdentifiedScale) iterator.next();
			if (wb.isScaleUsed(scale) )
				return false;
		}
		return true;
	}

	public final Workbench getSelectionFilter() {
		return state.workbench;
	}

	/**
	 * indexOf finds the row by equals; a chord not in the library gives -1 and changes no
	 * selection, but the buttons are still recomputed.
	 */
	public final void setChordSelected(Chord currentChord, boolean isSelected) {
		int row = ChordScaleLibrary.getChords().indexOf(currentChord);
		if (row >= 0) {
			if (isSelected) 
				chordTable.addRowSelectionInterval(row, row);
			else 
				chordTable.removeRowSelectionInterval(row, row);
		}
		updateChordButtons();
	}

	/**
	 * The Chord buttons except of "new"
	 *  Enable delete if all selected chords are unused
	 */
	void updateChordButtons() {
		List chords = this.getSelectedChords();
		List forbiddenChords = state.getUnusedChords();
		// The name reads as forbidden, but the list holds the unused chords, and Delete turns on
		// only when every selected chord is among them.
		boolean delEnabled = forbiddenChords.containsAll(chords);
		deleteChordButton.setEnabled(chords.size() > 0 && delEnabled);
		deleteUnusedChordButton.setEnabled(forbiddenChords.size() > 0);
	}

	/**
	 * Assigns the New and Delete fields that the constructor enables and disables, so it must run
	 * before those calls.
	 */
	private Component createScaleChordButtons() {
		JPanel control = new JPanel();

		newScaleChordButton = new JButton("New");
		deleteScaleChordButton = new JButton("Delete");
		
		control.add(newScaleChordButton);
		control.add(deleteScaleChordButton);
		newScaleChordButton.addActionListener(this);
		deleteScaleChordButton.addActionListener(this);

		return (control);
	}

	/**
	 * Creates the New, Edit and Delete scale buttons; Edit and Delete are later gated by
	 * updateScaleButtons.
	 */
	private Component createScaleButtons() {
		JPanel control = new JPanel();

		newScaleButton = new JButton("New");
		editScaleButton = new JButton("Edit");
		deleteScaleButton = new JButton("Delete");

		control.add(newScaleButton);
		control.add(editScaleButton);
		control.add(deleteScaleButton);
		newScaleButton.addActionListener(this);
		editScaleButton.addActionListener(this);
		deleteScaleButton.addActionListener(this);

		return (control);
	}

	/**
	 * Creates the New and Delete chord buttons that actionPerformed matches by identity.
	 */
	private Component createChordButtons() {
		JPanel control = new JPanel();

		newChordButton = new JButton("New");
		deleteChordButton = new JButton("Delete");
		
		control.add(newChordButton);
		control.add(deleteChordButton);
		newChordButton.addActionListener(this);
		deleteChordButton.addActionListener(this);

		return (control);
	}

	/**
	 * Update the panel so that it displays current data
	 */
	private void refreshChordPanel(JPanel chordPanel) {
		if (tableMode) {
			// fireTableDataChanged makes the JTable reread every row and clears its selection, so
			// the following updateChordButtons sees an empty selection and disables Delete.
			chordModel.fireTableDataChanged();
			SwingLayoutUtils.fitAllColumns(chordTable, 30);
			updateChordButtons();
		} else {
			System.out.println("updating HF mgr display");
			chordPanel.removeAll();
			chordPanel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 5;
			constraints.weighty = 5;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = this.cellInsets;

			/* Layout headers */
			chordPanel.add(new JLabel("Select"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Id"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Authentic"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("ModStep"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("VampStep"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Name"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Template"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Members"), constraints);
			constraints.gridx++;
			constraints.gridy++;

			List chordlist = ChordScaleLibrary.getChords();
			ModalTonality key = keySelector.model;

			for (Iterator c = chordlist.iterator(); c.hasNext();) {
				Chord chord = (Chord) c.next();
				constraints.gridx = 0;

				/* Hook cell in the panel */
				ChordScaleEditor list = new ChordScaleEditor(this, chord, this);

				list.toggleBox = new JCheckBox();
				list.toggleBox.addActionListener(list);
				list.toggleBox.setEnabled(list.unassigned);
				chordPanel.add(list.toggleBox, constraints);
				constraints.gridx++;
				chordPanel.add(new JLabel(Integer.toString(chord.id)),
						constraints);
				constraints.gridx++;
				list.primaryBox = new JCheckBox();
				list.primaryBox.addActionListener(list);
				list.primaryBox.setSelected(list.primaryFlag);
				list.primaryBox.setEnabled(false);
				chordPanel.add(list.primaryBox, constraints);
				constraints.gridx++;
				list.secondaryBox = new JCheckBox();
				list.secondaryBox.addActionListener(list);
				list.secondaryBox.setSelected(list.secondaryFlag);
				list.secondaryBox.setEnabled(false);
				chordPanel.add(list.secondaryBox, constraints);
				constraints.gridx++;
				list.tertiaryBox = new JCheckBox();
				list.tertiaryBox.addActionListener(list);
				list.tertiaryBox.setSelected(list.tertiaryFlag);
				list.tertiaryBox.setEnabled(false);
				chordPanel.add(list.tertiaryBox, constraints);
				constraints.gridx++;
				chordPanel.add(
						new ChordEntry(list.scaleType, key, list.parent.state)
								.createLabel(), constraints);
				constraints.gridx++;
				JCheckBox useTemplate = new JCheckBox();
				useTemplate.setSelected(list.scaleType.getTemplate() != null);
				useTemplate.setEnabled(false);
				chordPanel.add(useTemplate, constraints);
				constraints.gridx++;
				chordPanel.add(new JLabel(list.scaleType.toNoteNames(key)),
						constraints);
				constraints.gridy++;

				System.out.println(chord.toSymbol(key));
			}
			deleteChordButton.setEnabled(false);
			deleteUnusedChordButton.setEnabled(state.getUnusedChords().size() > 0);
		}
	}

	private void refreshScalePanel(JPanel scalePanel) {
		if (tableMode) {
			// Same steps as the chord table: reread all rows, which clears the selection, refit
			// with 20, then recompute the scale buttons.
			scaleModel.fireTableDataChanged();
			SwingLayoutUtils.fitAllColumns(scaleTable, 20);
			updateScaleButtons();
		} else {
			scalePanel.removeAll();
			scalePanel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = this.cellInsets;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 50;
			constraints.weighty = 50;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.NONE;

			/* Layout headers */
			scalePanel.add(new JLabel("Select"), constraints);
			constraints.gridx++;
			scalePanel.add(new JLabel("Id"), constraints);
			constraints.gridx++;
			scalePanel.add(new JLabel("Display"), constraints);
			constraints.gridx++;
			scalePanel.add(new JLabel("Members"), constraints);
			constraints.gridx++;
			constraints.gridy++;

			List scalelist = ChordScaleLibrary.getScales();
			ModalTonality key = keySelector.model;
			for (Iterator c = scalelist.iterator(); c.hasNext();) {
				IdentifiedScale scale = (IdentifiedScale) c.next();
				/* Hook cell in the panel */
				ScaleEntry list = new ScaleEntry(this, scale);

				constraints.gridx = 0;

				list.selectBox = new JCheckBox();
				list.selectBox.addActionListener(list);
				list.selectBox.setEnabled(list.selectEnabled);
				scalePanel.add(list.selectBox, constraints);
				constraints.gridx++;

				scalePanel.add(
						new JLabel(Integer.toString(scale.scaleId)),
						constraints);
				constraints.gridx++;
				ChordChoice label = new ChordChoice(list.scale, list.owner.state);
				JLabel jLabel = new JLabel(label.item.noteName(key));

				boolean inTune = label.core.isTargetPlaced(label.item);
				if (inTune) {
					Border innerBorder = SwingStyles.createBorder(Color.green);
					jLabel.setBorder(innerBorder);
				} else {
					boolean unassigned = label.core.workbench
							.isScaleUsed(label.item);
					if (unassigned) {
						Border innerBorder = SwingStyles
								.createBorder(Color.yellow);
						jLabel.setBorder(innerBorder);
					}
				}

				scalePanel.add(jLabel, constraints);
				constraints.gridx++;
				scalePanel.add(new JLabel(list.scale.getNoteNames(key)), constraints);
				constraints.gridy++;
			}
			editScaleButton.setEnabled(false);
			deleteScaleButton.setEnabled(false);
			deleteUnusedScaleButton.setEnabled(this.state.getUnusedScales().size() > 0);
		}
	}

	private void refreshScaleChordPanel(JPanel chordPanel) {
		if (tableMode) {
			// Rereads the scale chord rows and refits with 30, while the table's setup and the
			// details toggle use 40.
			scaleChordModel.fireTableDataChanged();
			SwingLayoutUtils.fitAllColumns(scaleChordTable, 30);
			updateScaleChordButtons();
		} else {
			chordPanel.removeAll();
			chordPanel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 5;
			constraints.weighty = 5;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = this.cellInsets;

			/* Layout headers */
			constraints.gridx = 1;
			chordPanel.add(new JLabel("Id"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Chord"), constraints);
			constraints.gridx++;
			chordPanel.add(new JLabel("Scale"), constraints);
			constraints.gridx++;
			constraints.gridy++;

			List chordlist = ChordScaleLibrary.getScaleChords();
			ModalTonality key = keySelector.model;

			for (Iterator c = chordlist.iterator(); c.hasNext();) {
				ScaleChord chord = (ScaleChord) c.next();
				constraints.gridx = 0;

				/* Hook cell in the panel */
				ChordSelector list = new ChordSelector(this, chord);

				if (!chord.valid)
					chordPanel.add(list.checkBox,
							constraints);
				constraints.gridx++;
				chordPanel.add(new JLabel(Integer.toString(chord.index)),
						constraints);
				constraints.gridx++;

				/* Create chord label */
				chordPanel.add(new JLabel(list.chord.chord
						.toSymbol(key)), constraints);

				/* Create scale label */
				constraints.gridx++;
				IdentifiedScale sc = list.chord.genericScale;
				sc = ChordScaleLibrary.findScale(sc.scaleId);
				chordPanel.add(new JLabel(sc.noteName(list.owner.getDisplayKey())),
						constraints);

				constraints.gridy++;
			}
			deleteScaleChordButton.setEnabled(false);
			deleteUnusedScaleChordButton.setEnabled(state.getUnusedScaleChords().size() > 0);
		}
	}

	private Component getPanel() {
		return mainPanel;
	}

	@Override
	public final void refresh() {
		refreshChordPanel(this.chordsView);
		refreshScalePanel(this.scalesView);
		refreshScaleChordPanel(this.scaleChordsView);
		dialog.refresh();
	}

	public final void showDialog() {
		dialog.show();
	}

	/**
	 * @param evt
	 *            Handle button press.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Sources are matched by reference, in order; an unknown source trips the assert only when
		// assertions are enabled and is otherwise ignored.
		Object source = evt.getSource();

		
		if (source == newChordButton) {
			onNewChord();
		} else if (source == this.deleteChordButton) {
			onDeleteChord();
		} else if (source == this.deleteUnusedChordButton) {
			onDeleteUnusedChord();
		} else if (source == this.newScaleButton) {
			onNewScale();
		} else if (source == this.editScaleButton) {
			onEditScale();
		} else if (source == this.deleteScaleButton) {
			onDeleteScale();
		} else if (source == this.newScaleChordButton) {
			onNewScaleChord();
		} else if (source == this.deleteScaleChordButton) {
			notImplementedA();
		} else if (source == this.deleteUnusedScaleChordButton) {
			onDeleteUnusedScaleChord();
		} else if (source == this.deleteUnusedScaleButton) {
			onDeleteUnusedScale();
		} else if (source == this.showDetailsBox) {
			onShowDetailsChanged();
		} else {
			assert false: "Unknown source";
		}	
	}
	
		/**
		 * The local named state shadows the ProjectContext field only inside this method and holds
		 * the new checkbox value.
		 */
		private void onShowDetailsChanged() {
		boolean state = scaleChordModel.showDetails = showDetailsBox.isSelected();
		// A structure change is needed because showDetails alters the column set; JTable rebuilds
		// its columns from the model, which drops earlier widths, so they are refit and the dialog
		// relaid out.
		scaleChordModel.fireTableStructureChanged();
		SwingLayoutUtils.fitAllColumns(this.scaleChordTable, 40);
		revalidateDialog();
		System.out.println("onShowDetailsCBClick end, showDetails=" + state);
	}

	private void onDeleteUnusedScaleChord() {
		// The remove call reports whether anything was removed; the views are refreshed only in
		// that case.
		if (getState().removeUnreferencedScaleChords()) {
			refreshScaleChordPanel(this.scaleChordsView);
			// Removing scale chords can change which chords and scales count as unused, so all
			// three button groups are recomputed.
			updateScaleButtons();
			updateChordButtons();
			updateScaleChordButtons();
			dialog.refresh();
		}
	}

	private void onDeleteUnusedScale() {
		// Only the scale view is refreshed, because only the scale list changed here.
		if (getState().removeUnreferencedScales()) {
			refreshScalePanel(this.scalesView);
			dialog.refresh();
		}
	}

	private void onDeleteUnusedChord() {
		// refreshChords also refreshes the dialog itself.
		if (getState().removeUnreferencedChords()) {
			refreshChords();
			dialog.refresh();
		}
	}

	private void openChordsDialog() {
		new ChordTemplateListGui(this.dialog.parent, state, this);
		refreshChords();
		refreshScaleChords();
		this.dialog.refresh();
	}

	private void onNewChord() {
		ChordEditor editor = new ChordEditor(newChordButton, state, this);
		// The chosen option is compared by identity with ChordEditor.CREATE_OPTION; any other
		// result, such as closing the editor, adds no chord.
		Object option = editor.dialog.show();
		if (option == ChordEditor.CREATE_OPTION) {

			/* Resolve new chord and store */
			ModalTonality model = keySelector.model;
			PitchClass pitchClass = (PitchClass) editor.rootBox.getSelectedItem();
			int rootValue = pitchClass.getValue();
			// The root and every member are mapped through the display key's genericPitchOf, so
			// the same template gives chords relative to the key shown.
			int root = model.genericPitchOf(rootValue);
			ChordTemplate selectedTemplate = (ChordTemplate) editor.templateBox.getSelectedItem();
			List members = selectedTemplate.members;
			int[] rawChordMembers = new int[members.size()];
			int i = 0;
			for (Iterator iter = members.iterator(); iter.hasNext();) {
				Integer step = (Integer) iter.next();
				int pitch = model.genericPitchOf(
						(rootValue + step.intValue()) % 12);
				rawChordMembers[i++] = pitch;
			}
			Chord newChord = new Chord(root, rawChordMembers);
			ChordScaleLibrary.addChord(newChord);
			// The tune's context flag is raised after each library change, as onDeleteChord and
			// onDeleteScale also do.
			state.tune.setContextFlag(true);
		}
		// The view is refreshed whether or not a chord was created.
		refreshChordPanel(this.chordsView);
		updateChordButtons();
		dialog.refresh();
		System.out.println("Add chord.end");
	}

	private void onDeleteChord() {
		// Removes whatever is selected with no check here; the rule that only unused chords can be
		// deleted is kept by updateChordButtons, which enables this button only in that case.
		ChordScaleLibrary.removeChords(getSelectedChords());
		refreshChordPanel(this.chordsView);
		dialog.refresh();
		state.tune.setContextFlag(true);
	}

	private void onNewScale() {
		System.out.println("onNewScaleButtonClick.top");
		// A null scale tells ScaleEditor to create a new one; scale chords are refreshed too,
		// since a new scale can change what that table shows.
		ScaleEditor se = new ScaleEditor(this, null, this.newScaleButton, state);
		se.showDialog();
		refreshScales();
		refreshScaleChords();
		revalidateDialog();
		System.out.println("onNewScaleButtonClick.end");
	}

	private void onEditScale() {
		/* Edit scale selection */
		List list = this.getSelectedScales();
		// The Edit button is enabled only for exactly one non-canonical scale, so these asserts
		// restate updateScaleButtons' rule.
		assert(list.size() == 1): "Wrong!!";
		IdentifiedScale scale = (IdentifiedScale) list.get(0);
		assert(scale != null): "Nooo scale????!!!!";
		ScaleEditor editor = new ScaleEditor(this, scale, this.mainPanel, this.state);
		editor.showDialog();

		// Buttons are recomputed before the refresh, which clears the selection and runs
		// updateScaleButtons again.
		updateScaleButtons();
		refreshScalePanel(this.scalesView);
		dialog.refresh();
	}

	private static void notImplementedC() {
		System.out.println("NI");
	}

	private void onDeleteScale() {
		// As with chords, the unused-only rule comes from updateScaleButtons enabling Delete;
		// column 1 is refit once more after the full refit in refreshScalePanel.
		ChordScaleLibrary.removeScales(getSelectedScales());
		refreshScalePanel(this.scalesView);
		SwingLayoutUtils.fitColumnToContent(this.scaleTable, 1, 20);
		dialog.refresh();
		state.tune.setContextFlag(true);
	}

	private static void notImplementedB() {
		System.out.println("NI");
	}

	List getSelectedChords() {
		// Selected row indices map straight onto library indices; for example, rows {1, 3} give
		// getChords().get(1) and get(3).
		int[] indices = this.chordTable.getSelectedRows();
		List<Chord> list = new ArrayList<Chord>();
		for (int i : indices) {
			list.add((Chord) ChordScaleLibrary.getChords().get(i));
		}
		return list;
	}

	private void onNewScaleChord() {
		ChordScaleSelector selector = new ChordScaleSelector(this);
		// The selector builds the new scale chord from this panel; afterwards all three button
		// groups are recomputed because a new scale chord can change which chords and scales are
		// in use.
		selector.applySelection(this.newScaleChordButton, "New ScaleChord", state.frame);
		refreshScaleChords();
		updateChordButtons();
		updateScaleButtons();
		updateScaleChordButtons();
		revalidateDialog();
	}

	private static void notImplementedA() {
		System.out.println("NI");

	}

	private List getSelectedScales() {
		// Same row-to-library mapping as getSelectedChords, over ChordScaleLibrary.getScales().
		int[] indices = this.scaleTable.getSelectedRows();
		List list = new ArrayList();
		for (int i : indices) {
			list.add(ChordScaleLibrary.getScales().get(i));
		}
		return list;
	}

	private MainFrame getSettings() {
		return state.frame;
	}

	/**
	 * Public entry for dialogs opened from here; unlike refreshScales and refreshScaleChords it
	 * also refreshes the dialog.
	 */
	public final void refreshChords() {
		refreshChordPanel(this.chordsView);
		dialog.refresh();
	}

	public final void refreshScaleChords() {
		refreshScaleChordPanel(this.scaleChordsView);
	}

	public final void refreshScales() {
		refreshScalePanel(this.scalesView);
	}

	public final void revalidateDialog() {
		// invalidate marks the content pane for a new layout before the refresh, so column width
		// changes take effect.
		dialog.pane.invalidate();
		dialog.refresh();
	}

	public final Tune getHarmonyModel() {
		return state.tune;
	}

	private List getSelectedScaleChords() {
		// Same row-to-library mapping over ChordScaleLibrary.getScaleChords().
		int[] indices = this.scaleChordTable.getSelectedRows();
		List list = new ArrayList();
		for (int i : indices) {
			list.add(ChordScaleLibrary.getScaleChords().get(i));
		}
		return list;
	}

	public void mouseClicked(MouseEvent e) {
		// Every mouse, key and wheel handler forwards here; the button state depends only on the
		// current selection, so running it on extra events only recomputes the same result.
		onTableSelectionChanged(false, e);
	}

	private void onTableSelectionChanged(boolean started, InputEvent evt) {		
		// started only turns on a trace line; the update work is the same for every event.
		if (started) {
			System.out.println("onTableSelectionChange, top");
		}
		Object source = evt.getSource();
		// The source table decides which single button group is recomputed; events from other
		// components are only logged.
		if (source == this.chordTable) {
			updateChordButtons();
	 	} else if (source == this.scaleTable) {
					updateScaleButtons();
			} else if (source == this.scaleChordTable) {
				updateScaleChordButtons();
	 	} else {
	 		System.out.println("onSelectionChenged: unknown source");
	 	}	
	}

	public void mousePressed(MouseEvent e) {
		System.out.println("Mouse pressed, source: " + e.getSource().getClass());
		// Only mousePressed passes true, and only for logging.
		onTableSelectionChanged(true, e);
	}

	public void mouseReleased(MouseEvent e) {
		// By release the table's own mouse handling has already moved the selection, so the
		// buttons match the clicked row.
		onTableSelectionChanged(false, e);
	}

	public void mouseEntered(MouseEvent e) {
		onTableSelectionChanged(false, e);
	}

	public void mouseExited(MouseEvent e) {
		onTableSelectionChanged(false, e);
	}


	public void keyTyped(KeyEvent e) {
		onTableSelectionChanged(false, e);
		
	}


	public void keyPressed(KeyEvent e) {
		// Key listeners run before the table's key bindings move the selection, so keyReleased is
		// what sees a row chosen with the arrow keys.
		onTableSelectionChanged(false, e);
	}


	public void keyReleased(KeyEvent e) {
		onTableSelectionChanged(false, e);
	}


	public void mouseWheelMoved(MouseWheelEvent e) {
		onTableSelectionChanged(false, e);
		// A component with a wheel listener receives wheel events itself, so the enclosing
		// JScrollPane would not scroll; the event is converted to the pane's coordinates and
		// dispatched to it by hand.
		Component source = (Component) e.getSource();
		Component pane = SwingUtilities.getAncestorOfClass(JScrollPane.class, source);
		// Without an enclosing scroll pane the event is simply not forwarded.
		if (pane != null) {
			pane.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, pane));
		}
	}


	public void mouseDragged(MouseEvent e) {
		// Drag selection changes the rows while the mouse moves, so the buttons follow it.
		onTableSelectionChanged(false, e);
	}


	public void mouseMoved(MouseEvent e) {
		onTableSelectionChanged(false, e);
	}
}
