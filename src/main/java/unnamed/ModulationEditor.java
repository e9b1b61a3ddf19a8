/*
 * Builds a Swing editor for the modulation intervals of a ChordSequencePart's modulation map. A
 * JTable, or in row mode a grid of per-interval controls, lists the intervals; New and Delete add
 * and remove them, numeric fields edit the ticks and chords required between modulations and a
 * position factor, and two buttons show the map text or open the chord and scale manager. Every
 * edit writes straight into the shared ModulationMapManager, which is rebuilt after adds and
 * removals and, when dirty, before it is shown or when the dialog closes. The current interval is
 * tracked both in selectedStep and in each interval's selected flag, and selectStep keeps the two
 * in step while passing the interval to the IntervalController. Table mouse, key and wheel events
 * all lead to onTableSelectionChange, which maps the view row back to the model list.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own numeric fields, buttons and table input events; each is registered with this
 * in the constructor or the setup methods.
 */
public class ModulationEditor implements NumericFieldListener, ActionListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Named bounds passed to the NumericField builders below.
	 */
	private static final int ZERO_VALUE = 0;
	private static final int ONE_VALUE = 1;
	private static final int TWO_VALUE = 2;

	/**
	 * Dialog answers; runDialogLoop compares the dialog's result with these using equals.
	 */
	private static final Object HELP_OPTION = "Help";
	private static final Object CLOSE_OPTION = "Close";

	/**
	 * Owner of modMap; valueChanged flags it through setContextFlag after every slider change.
	 */
	private ChordSequencePart project;

	private NumericField positionFactorSlider;

	public JPanel panel;
	private JButton newButton;
	private JButton deleteButton;

	private ScrollablePanel scrollablePanel;

	/**
	 * The same object as project.modMap, captured once in the constructor; getModulationMap reads
	 * the project field again instead.
	 */
	public ModulationMapManager modulationMap;
	private JButton mapButton;

	/**
	 * Set only when the editor runs in its own dialog; resizeDialog uses this to choose between
	 * refreshing the dialog and packing the main frame.
	 */
	private DialogHelper optionDialog;
	private Component owner;
	/**
	 * The interval the editor treats as current, kept alongside each interval's selected flag;
	 * null when nothing is selected.
	 */
	public ModulationInterval selectedStep = null;
	/**
	 * Fills in a newly created interval through populate before it is added to the map.
	 */
	private TransitionPolicy stepRegistry;
	private NumericField ticksSlider;
	private NumericField chordsSlider;

	private ProjectContext context;

	IntervalController controller;

	private JButton chordsButton;
	private boolean showChordsButtons;
	/**
	 * ModStepRow objects for the row layout, refilled by rebuildRows; in table mode it stays
	 * empty, so findRow returns null there.
	 */
	private List rowPanels = new ArrayList<>();
	
	/**
	 * Recreated by each rebuildRows so that only the current rows' radio buttons are mutually
	 * exclusive.
	 */
	ButtonGroup radioGroup;
	public boolean tableMode;

	private StepTableModel tableModel;
	public JTable table;

	/**
	 * Builds the modulation interval editor. With setShowChordsButtons the
	 * editor is also shown in its own dialog.
	 */
	public ModulationEditor(final ChordSequencePart project,
			final Component owner, final ProjectContext context,
			final boolean setShowChordsButtons, final IntervalController controller) {
		stepRegistry = new TransitionPolicy(context);
		this.project = project;
		this.owner = owner;
		this.context = context;
		this.controller = controller;
		showChordsButtons = setShowChordsButtons;

		modulationMap = this.project.modMap;

		GridBagConstraints gbcLocal;

		panel = new JPanel(true);

		panel.setBorder(BorderFactory.createTitledBorder("Modulation intervals"));
		panel.setLayout(new GridBagLayout());

		gbcLocal = new GridBagConstraints();
		gbcLocal.gridy = 0;
		gbcLocal.gridx = 0;
		gbcLocal.weightx = 1.0;
		gbcLocal.anchor = GridBagConstraints.NORTH;

		// tableMode is set true here, so setupTable is the path taken; setupScrollPane builds the
		// row-grid layout instead.
		tableMode = true;
		if (tableMode) {
			setupTable(gbcLocal);
		}
		else {
			setupScrollPane(gbcLocal);
		}

		// Rows below the list get zero vertical weight, so extra height goes to the scroll pane
		// holding the intervals.
		gbcLocal.gridy++;
		gbcLocal.weighty = 0;
		gbcLocal.fill = GridBagConstraints.HORIZONTAL;
		panel.add(createButtons(), gbcLocal);
		gbcLocal.gridy++;
		panel.add(createRequiredPanel(), gbcLocal);
		gbcLocal.gridy++;
		panel.add(createPositionPanel(), gbcLocal);
		gbcLocal.gridy++;
		mapButton = new JButton("Modulation map");
		mapButton.addActionListener(this);
		panel.add(mapButton, gbcLocal);
		gbcLocal.gridy++;
		chordsButton = new JButton("Chords and Scales");
		chordsButton.addActionListener(this);
		panel.add(chordsButton, gbcLocal);

		// deleteButton exists only once createButtons has run above; selectedStep is still null at
		// this point, so Delete starts disabled.
		deleteButton.setEnabled(selectedStep != null);
		// Must stay last: runDialogLoop leaves only when the answer equals Close, so the panel has
		// to be complete before it is shown.
		if(setShowChordsButtons) {
			Object[] options = { CLOSE_OPTION, HELP_OPTION };
			optionDialog = new DialogHelper(owner, panel,
					"Modulations", options);
			runDialogLoop();
		}

	}

	/**
	 * Builds the table view. Columns 1 and 2 are centred and column 2 is edited through a float
	 * NumericField. The table sits inside a ScrollablePanel rather than directly in the
	 * JScrollPane viewport, so the scroll pane does not install the header itself, and it is added
	 * to panel as its own row.
	 */
	private void setupTable(final GridBagConstraints gbcLocal) {
		tableModel = new StepTableModel(this);
		table = new JTable(tableModel);

		table.setRowHeight(SwingLayoutUtils.getDefaultPadding());
		// With the row sorter on, view and model row indexes can differ, which is why every
		// selection step converts with convertRowIndexToView or convertRowIndexToModel.
		table.setAutoCreateRowSorter(true);

		TableColumnModel model = table.getColumnModel();
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		model.getColumn(1).setCellRenderer(centerRenderer);
		model.getColumn(2).setCellRenderer(centerRenderer);
		// The cost range is 0.1 to 1. A plain or Ctrl step is 0.1, Shift is 0.05 and Alt is 0.01;
		// for example, 0.5 with Alt pressed steps to 0.51.
		NumericField costEditor = new NumericField()
				.setColumns(4)
				.setMinFraction(1, 10)
				.setMax(1)
				.setCtrlStepFraction(1, 10)
				.setShiftStepFraction(1, 20)
				.setPlainStepFraction(1, 10)
				.setAltStepFraction(1, 100)
				.setHorizontalAlignment(DefaultTableCellRenderer.CENTER)
		;
		// Every cost edit, and every focus loss, rebuilds the map.
		costEditor.addListener(new RefreshListener(this));
		costEditor.addFocusListener(new FocusRefreshListener(this));
		TableColumn costCol = model.getColumn(2);
		costCol.setCellEditor(new SliderCellEditor(costEditor, NumberMode.floatMode));

		// Width settings are applied by column index, so the index order must match the columns of
		// StepTableModel.
		configureColumns(model);

		gbcLocal.weightx = 1;
		gbcLocal.weighty = 0;
		gbcLocal.fill = GridBagConstraints.HORIZONTAL;
		JTableHeader tableHeader = table.getTableHeader();
		panel.add(tableHeader, gbcLocal);

		gbcLocal.weighty = 1;
		gbcLocal.weightx = 1;
		gbcLocal.fill = GridBagConstraints.BOTH;

		scrollablePanel = new ScrollablePanel(1, 1, true, false);
		scrollablePanel.setLayout(new GridBagLayout());
		scrollablePanel.add(table, gbcLocal);
		gbcLocal.gridy++;
		JScrollPane rowScrollPane = new JScrollPane(scrollablePanel);

		panel.add(rowScrollPane, gbcLocal);
		// All of the table's input events lead to onTableSelectionChange, so the selection is
		// re-read after clicks, drags, keys and wheel moves.
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		table.addMouseWheelListener(this);
		table.addKeyListener(this);
	}

	private static void configureColumns(TableColumnModel model) {
		SwingLayoutUtils.setColumnWidths(model, 0, 30, 45);
		SwingLayoutUtils.setColumnWidths(model, 1, 30, 55);
		SwingLayoutUtils.setColumnWidths(model, 2, 20, 37);
	}

	/**
	 * Row-mode layout: the row grid is built once here and rebuilt by actionPerformed after each
	 * button action.
	 */
	private void setupScrollPane(final GridBagConstraints gbcLocal) {
		gbcLocal.weighty = 1;
		gbcLocal.weightx = 1;
		gbcLocal.fill = GridBagConstraints.BOTH;
		scrollablePanel = new ScrollablePanel(1, 1, true, false);
		rebuildRows(scrollablePanel);

		JScrollPane rowScrollPane = new JScrollPane(scrollablePanel);

		panel.add(rowScrollPane, gbcLocal);
	}

	private Component createButtonPanel() {
		JPanel buttonPannel = new JPanel();
		mapButton = new JButton("Modulation map");
		mapButton.addActionListener(this);
		buttonPannel.add(mapButton);

		chordsButton = new JButton("Chords and Scales");
		chordsButton.addActionListener(this);
		buttonPannel.add(chordsButton);
		return buttonPannel;
	}
	
	/**
	 * Handles the "modulation map", "chords and scales", "new" and "delete"
	 * buttons.
	 * 
	 * @param actionEvent
	 *            the button event.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Each button is matched by identity against the stored fields.
		Object source = actionEvent.getSource();
		if (source == mapButton) {
			// The map is rebuilt only when dirty, before its text is shown in a close-only dialog.
			if (modulationMap.dirty) {
				System.out.println("map is dirty, remapping");
				modulationMap.rebuildMap();
			}
			else {
				System.out.println("map is fine!");
			}

			final JLabel labelLocal = new JLabel(modulationMap.toString());
			context.frame.showCloseDialog(mapButton, labelLocal, "ModulationTarget map");

		}
		else if (source == chordsButton) {
			refreshAll();
		}
		else if (source == newButton) {
			addStep();
		}
		else if (source == deleteButton) {
			removeSelectedStep();
		}

		// In row mode every button action rebuilds the grid so that added or removed intervals
		// appear; the table instead relies on fireTableDataChanged.
		if (! tableMode) {
			rebuildRows(scrollablePanel);
		}
		System.out.println("actionPerformed end, selectedStep: " + selectedStep);
	}

	/**
	 * Records the old index before removal so the selection can move to the row now at that
	 * position, clamped to the list. Example: removing index 3 of 4 leaves 3 entries, so the index
	 * is clamped to 2, the new last entry; a negative index is raised to 0.
	 */
	private void removeSelectedStep() {
		int selectedRow = modulationMap.indexOfInterval(selectedStep);
		boolean result = modulationMap.removeInterval(selectedStep);
		System.out.println("Removed: " + result);
		modulationMap.rebuildMap();

		int remaining = modulationMap.modulationIntervals.size();
		if (remaining > 0) {
			selectedRow = Math.max(selectedRow, 0);
			selectedRow = Math.min(selectedRow, modulationMap.modulationIntervals.size() - 1);
			selectedStep = (ModulationInterval) modulationMap.modulationIntervals.get(selectedRow);
			selectedStep.selected = true;
		}
		else {
			selectedStep = null;
		}

		// The table data must be refreshed before convertRowIndexToView so that the sorter knows
		// the new row count.
		tableModel.fireTableDataChanged();
		if (selectedStep != null) {
			selectStep(selectedStep, true);
			final int viewRow = table.convertRowIndexToView(selectedRow);
			table.setRowSelectionInterval(viewRow, viewRow);
		}

		resizeDialog();

		deleteButton.setEnabled(selectedStep != null);
		newButton.setEnabled(true);
	}

	/**
	 * After the prompt, New stays enabled only while the map still lists available intervals.
	 */
	private void addStep() {
		promptNewStep();
		newButton.setEnabled(getIntervals().size() > 0);
	}

	/**
	 * The chord and scale dialog is shown first; the controller then refreshes to reflect any
	 * changes made there.
	 */
	private void refreshAll() {
		new ChordScaleManagerPanel(context).showDialog();
		controller.refreshState();
	}

	private void showMap() {
		if (modulationMap.dirty) {
			System.out.println("map is dirty, remapping");
			modulationMap.rebuildMap();
		}
		else {
			System.out.println("map is fine!");
		}

		final JLabel labelLocal = new JLabel(modulationMap.toString());
		context.frame.showCloseDialog(mapButton, labelLocal, "ModulationTarget map");

	}

	/**
	 * Step sizes come from the meter's ticks per whole, W: plain W/4, Ctrl W/2, Shift W, Alt 2W.
	 * Example: W=1920 gives 480, 960, 1920 and 3840. The long division truncates, so an odd W
	 * loses remainders.
	 */
	private Component createRequiredPanel() {
		//Required between modulations
		ProjectContext context = getContext();
		Meter m = context.tune.getMeter();
		long niceWhole = m.ticksPerWhole;
		long nice3 = niceWhole / 2;
		long moreNiceQuarter = nice3 / 2;
		long niceSixth = 2 * niceWhole;

		final JPanel requiredPanel;

		requiredPanel = new JPanel();
		requiredPanel.setLayout(new GridBagLayout());

		GridBagConstraints requiredGbc = new GridBagConstraints();
		requiredGbc.gridy = 0;
		requiredGbc.gridx = 0;
		requiredGbc.weightx = 5;
		requiredGbc.weighty = 5;
		final int width = 2;
		requiredGbc.gridwidth = width;

		requiredGbc.anchor = GridBagConstraints.WEST;
		requiredPanel.add(new JLabel("Required between"), requiredGbc);
		requiredGbc.gridy += 1;
		requiredPanel
				.add(new JLabel("modulations:"), requiredGbc);
		requiredGbc.gridy += 1;
		requiredGbc.gridwidth = 1;
		requiredPanel.add(new JLabel("Ticks:"), requiredGbc);

		requiredGbc.gridx += 1;
		ticksSlider = new NumericField()
				.setColumns(5)
				.setMin(ZERO_VALUE)
				.setPlainStep(moreNiceQuarter)
				.setCtrlStep(nice3)
				.setShiftStep(niceWhole)
				.setAltStep(niceSixth);

		requiredPanel.add(ticksSlider.textField, requiredGbc);

		requiredGbc.gridx = 0;
		requiredGbc.gridy = requiredGbc.gridy + 1;
		requiredPanel.add(new JLabel("Chords: "), requiredGbc);

		requiredGbc.gridx = requiredGbc.gridx + 1;
		chordsSlider = new NumericField().setColumns(5).setMin(ZERO_VALUE);
		chordsSlider.setTooltip("The minimum number of non-modulating chord changes between modulations");

		requiredPanel.add(chordsSlider.textField, requiredGbc);
		
		// Both fields report to valueChanged; their initial values come from the map's current
		// requirements.
		chordsSlider.addListener(this);
		ticksSlider.addListener(this);
		chordsSlider.setValueDouble(modulationMap.requiredChordsBetweenMods);
		ticksSlider.setValueDouble(modulationMap.requiredTicksBetweenMods);
		return requiredPanel;
	}

	/**
	 * Shows the options dialog, showing help and asking again while the answer is Help; once the
	 * answer equals Close, the map is rebuilt if still dirty.
	 */
	private void runDialogLoop() {
		Object answer = optionDialog.show();

		while (!CLOSE_OPTION.equals(answer)) {
			if (HELP_OPTION.equals(answer)) {
				showHelp();
				answer = optionDialog.show();
			}
		}

		if (modulationMap.dirty) {
			modulationMap.rebuildMap();
		}
		System.out.println("ModulationEditor.Run end");

	}

	private ProjectContext getContext() {
		return context;
	}

	private void showHelp() {
		final JLabel helpLabel = new JLabel(
				"<html>this is the help message<br>Second row</html>");
		JOptionPane.showMessageDialog(owner, helpLabel);
		System.out.println("Show help end");
	}

	/**
	 * Float field from 0.1 to 2 with a Ctrl step of 0.1; addListener returns the field, so the
	 * settings chain onto it.
	 */
	private Component createPositionPanel() {
		JPanel positionPanel;

		positionPanel = new JPanel(true);

		final JLabel positionFactorLabel;
		positionFactorLabel = new JLabel("Position factor:");

		positionPanel.add(positionFactorLabel);
		positionFactorSlider = new NumericField();
		positionFactorSlider.addListener(this)
				.setMode(NumericField.floatMode)
				.setColumns(3).setMinFraction(ONE_VALUE, 10).setMax(TWO_VALUE)
				.setCtrlStepFraction(ONE_VALUE, 10);
		
		positionFactorSlider.setValueDouble(modulationMap.posFac);
		positionPanel.add(positionFactorSlider.textField);
		return positionPanel;
	}

	private ModulationMapManager getModulationMap() {
		return project.modMap;
	}

	public final Component getPanel() {
		return panel;
	}

	/**
	 * Offers the map's available intervals in a combo box. On OK with a choice, creates the
	 * interval, populates it, adds it, rebuilds the map and makes it the selection, both in the
	 * flags and in the table. Cancel or an empty choice returns null and changes nothing.
	 */
	private ModulationInterval promptNewStep() {
		final ModulationInterval result;
		final JPanel dialogLayout = new JPanel();
		dialogLayout.add(new JLabel("Select modulation interval: "));
		final Vector availableIntervals = getIntervals();
		final JComboBox intervalSelect = new JComboBox(availableIntervals);
		dialogLayout.add(intervalSelect);
		dialogLayout.add(new JLabel("semitones up. "));
		final int n = JOptionPane.showConfirmDialog(panel, dialogLayout,
				"New modulation interval", JOptionPane.OK_CANCEL_OPTION);
		if (n == JOptionPane.OK_OPTION && intervalSelect.getSelectedItem() != null) {
			System.out.println("adding new step, n=" + n);
			// The combo items come from getAvailableIntervals and are cast to Integer, so that
			// Vector must hold Integers.
			final int interval = (Integer) intervalSelect.getSelectedItem();
			result = new ModulationInterval(interval, 1);
			stepRegistry.populate(result);
			modulationMap.addInterval(result);
			modulationMap.rebuildMap();

			// Clears the row-mode radio buttons; in table mode rowPanels is empty and nothing
			// changes.
			clearRowSelections();
			System.out.println("Cleared selectedSteps and clearing Chcekboxes");

			if(selectedStep != null) {
				selectedStep.selected = false;	
			}

			result.selected = true;
			selectedStep = result;

			// The table must learn of the new row before its model index is converted to a view
			// index.
			tableModel.fireTableDataChanged();
			int stepIndex = modulationMap.indexOfInterval(result);
			System.out.println("new interval at " + stepIndex);
			final int viewIndex = table.convertRowIndexToView(stepIndex);
			table.setRowSelectionInterval(viewIndex, viewIndex);
			selectStep(result, true);

		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Deselects every row's radio button without touching the intervals' selected flags.
	 */
	private void clearRowSelections() {
		Iterator iterator = rowPanels.iterator();
		for (; iterator.hasNext();) {
			ModStepRow stepPanel;
			stepPanel = (ModStepRow) iterator.next();
			if(stepPanel.activeRadio.isSelected()) {
				stepPanel.activeRadio.setSelected(false);
			}
		}
	}

	/**
	 * Matches by identity, not equals; returns null when no row holds the interval.
	 */
	public final ModStepRow findRow(ModulationInterval step) {
		ModStepRow result = null;
		Iterator iterator = rowPanels.iterator();
		for (; iterator.hasNext();) {
			ModStepRow stepRow = (ModStepRow) iterator.next();
			if (stepRow.step == step) {
				result = stepRow;
				break;
			}
		}
		return result;
	}

	/**
	 * Packs the main frame when embedded, or refreshes the editor's own dialog.
	 */
	private void resizeDialog() {
		if(optionDialog == null) {
			final MainFrame controller = getController();
			controller.frame.pack();
		}
		else {
			optionDialog.refresh();
		}
	}

	private Vector getIntervals() {
		return modulationMap.getAvailableIntervals();
	}

	private MainFrame getController() {
		final ProjectContext context = getContext();
		return context.frame;
	}

	/**
	 * Handles position factor, requiredChordsBetweenMods and
	 * requiredTicksBetweenMods slider changes.
	 */
	@Override
	public final void valueChanged(final NumericField slider) {
		if (slider == positionFactorSlider) {
			modulationMap.setPosFac(slider.getDouble());
		} else if (slider == chordsSlider) {
			modulationMap.setRequiredChords(slider.getDouble());
		} else if (slider == ticksSlider) {
			modulationMap.setRequiredTicks(slider.getDouble());
		}
		project.setContextFlag(true);

	}

	@Override
	public final void valueCommitted() {
	}

	/**
	 * Clears the flag on whatever interval the map reports as selected, flags step (null is
	 * allowed) and hands it to the controller. Delete follows selectedStep rather than step, so
	 * every caller sets selectedStep first. setActive also refreshes the project context.
	 */
	public final void selectStep(final ModulationInterval step,
			final boolean setActive) {
		final ModulationInterval current = modulationMap.findSelected();
		if(current != null) {
			current.selected = false;
		}
		if (step != null) {
			step.selected = true;
		}
		deleteButton.setEnabled(selectedStep != null);
		controller.showInterval(step);
		if (setActive) {
			ProjectContext context = getContext();
			context.refresh();
		}
	}

	/**
	 * Row mode only. When an interval is deactivated while its radio is selected, the selection
	 * moves to the first remaining active interval by clicking that row's radio; if none remain,
	 * the selection is cleared and the controller shows null.
	 */
	public final void updateStepActive(final boolean active,
			final ModulationInterval modulationInterval) {
		assert !tableMode: "Not used with JTable";

		modulationMap.setActive(modulationInterval, active);
		modulationMap.rebuildMap();

		if (!active) {
			final ModStepRow stepRow = findRow(modulationInterval);
			final JRadioButton whatever = stepRow.activeRadio;
			if (whatever.isSelected()) {
				@SuppressWarnings("unchecked")
				final List activeIntervals = modulationMap.getActiveIntervals();
				if (activeIntervals.size() > 0) {
					final ModStepRow activeSteps = findRow((ModulationInterval) activeIntervals
							.get(0));
					activeSteps.activeRadio.doClick();
				} else {
					modulationInterval.selected = false;
					radioGroup.clearSelection();
					controller.showInterval(null);
				}
			}
		}
	}

	/**
	 * The New and Delete buttons; the constructor relies on deleteButton being created here before
	 * it sets its enabled state.
	 */
	private Component createButtons() {
		JPanel buttonPannel = new JPanel(true);
		newButton = new JButton("New");
		newButton.addActionListener(this);
		buttonPannel.add(newButton);

		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(this);
		buttonPannel.add(deleteButton);
		return buttonPannel;
	}

	/**
	 * Clears and refills the row grid: a header row, then one row per interval with a radio, an
	 * "interval/name" label (for example 7 followed by its name), active and short checkboxes, a
	 * cost field from 0 to 100 and, when enabled, a Chords button. Each ModStepRow receives its
	 * own widgets' events.
	 */
	private void rebuildRows(final JPanel rowsPanel) {
		rowsPanel.removeAll();
		
		radioGroup = new ButtonGroup();

		rowPanels.clear();
		GridBagConstraints gbcLocal;
		rowsPanel.setLayout(new GridBagLayout());

		gbcLocal = new GridBagConstraints();
		gbcLocal.gridy = 0;
		gbcLocal.gridx = 0;
		gbcLocal.anchor = GridBagConstraints.NORTHWEST;
		gbcLocal.insets = new Insets(0, 5, 5, 5);
		
		gbcLocal.weightx = 1;
		gbcLocal.weighty = 1;

		rowsPanel.add(new JLabel("Select"), gbcLocal);
		gbcLocal.gridx++;
		rowsPanel.add(new JLabel("Interval"), gbcLocal);
		gbcLocal.gridx++;
		rowsPanel.add(new JLabel("Active"), gbcLocal);
		gbcLocal.gridx++;
		rowsPanel.add(new JLabel("Short"), gbcLocal);
		gbcLocal.gridx++;
		rowsPanel.add(new JLabel("Cost"), gbcLocal);
		gbcLocal.gridy++;

		Iterator<ModulationInterval> iterator = modulationMap.modulationIntervals.iterator();
		for (; iterator.hasNext();) {
			gbcLocal.gridx = 0;
			final ModulationInterval step = iterator.next();
			final ModStepRow stepPNL = new ModStepRow(step, modulationMap, this, stepRegistry, radioGroup);
			rowPanels.add(stepPNL);
			rowsPanel.add(stepPNL.activeRadio, gbcLocal);
			gbcLocal.gridx++;
			String stepName = Integer.toString(step.interval) + "/"
					+ IntervalController.intervalName(step.interval);
			rowsPanel.add(new JLabel(stepName), gbcLocal);

			gbcLocal.gridx = gbcLocal.gridx + 1;
			stepPNL.activeCheckBox = new JCheckBox();
			stepPNL.activeCheckBox.setSelected(stepPNL.step.active);
			stepPNL.activeCheckBox.addActionListener(stepPNL);
			rowsPanel.add(stepPNL.activeCheckBox, gbcLocal);

			gbcLocal.gridx = gbcLocal.gridx + 1;
			stepPNL.orchestraCheckBox = new JCheckBox();
			stepPNL.orchestraCheckBox.addActionListener(stepPNL);
			stepPNL.orchestraCheckBox.setSelected(stepPNL.step.shortFlag);
			rowsPanel.add(stepPNL.orchestraCheckBox, gbcLocal);

			gbcLocal.gridx++;
			// Only the cost field stretches horizontally; fill is reset to NONE right after so
			// that the following controls keep their natural size.
			gbcLocal.fill = GridBagConstraints.HORIZONTAL;

			NumericField localNumberField = new NumericField();
			localNumberField.setColumns(3).setMin(ZERO_VALUE).setMax(100);
			localNumberField.addListener(stepPNL);
			localNumberField.setValueDouble(stepPNL.step.weight);
			rowsPanel.add(localNumberField.textField, gbcLocal);
			
			gbcLocal.fill = GridBagConstraints.NONE;

			if (showChordsButtons) {
				gbcLocal.gridx = gbcLocal.gridx + 1;
				stepPNL.chordsButton = new JButton("Chords");
				stepPNL.chordsButton.addActionListener(stepPNL);
				rowsPanel.add(stepPNL.chordsButton, gbcLocal);
			}

			gbcLocal.gridy++;
		}
	}

	public final ModulationInterval getSelectedStep() {
		return selectedStep;
	}

	/**
	 * Moves the visible selection to step, then applies it without a context refresh. In table
	 * mode the model index from indexOf is converted to a view index first.
	 */
	public final void setSelectedStep(final ModulationInterval step) {
		if(tableMode) {
			final int index = table.convertRowIndexToView(modulationMap.modulationIntervals.indexOf(step));
			table.setRowSelectionInterval(index, index);
		}
		else {
			ModStepRow stepRow = findRow(step);
			stepRow.activeRadio.setSelected(true);
		}
		selectedStep = step;
		selectStep(step, false);
	}
	
	/**
	 * When no interval is active, clears the controller, selectedStep and the table selection and
	 * returns false; otherwise returns true.
	 */
	private boolean checkStepsExist() {
		if(modulationMap.getActiveIntervals().size() == 0) {
			controller.showInterval(null);
			selectedStep = null;
			table.clearSelection();
			tableModel.fireTableDataChanged();
			return false;
		}
		return true;
	}

	@Override
	public void mouseClicked(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);
	}

	/**
	 * Re-reads the table selection on each input event. Only a change to a different interval
	 * calls selectStep, so repeated events such as mouse moves don't refresh the context each
	 * time. dump only adds a trace print.
	 */
	private void onTableSelectionChange(boolean dump) {
		if(dump) {
			System.out.println("onTableSelectionChange, top");
		}
		final int[] selected = table.getSelectedRows();
		// Delete is enabled, and a step is selected, only when exactly one row is
		// selected.
		deleteButton.setEnabled(selected.length == 1);
		if(selected.length == 1) {
			// The table's row index is converted to the model index into modulationIntervals.
			ModulationInterval step = (ModulationInterval) modulationMap.modulationIntervals.get(table.convertRowIndexToModel(selected[0]));
			if(step != selectedStep) {
				selectedStep = step;
				selectStep(step, true);
			}
		}
	}

	/**
	 * The only handler that passes dump as true.
	 */
	@Override
	public void mousePressed(final MouseEvent mouseEvent) {
		System.out.println("Mouse pressed, source: " + mouseEvent.getSource().getClass());
		onTableSelectionChange(true);
	}

	@Override
	public void mouseReleased(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);
	}

	@Override
	public void mouseEntered(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);
	}

	@Override
	public void mouseExited(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);
	}

	/**
	 * Keyboard events re-read the selection as well.
	 */
	@Override
	public void keyTyped(final KeyEvent keyEvent) {
		onTableSelectionChange(false);

	}

	@Override
	public void keyPressed(final KeyEvent keyEvent) {
		onTableSelectionChange(false);

	}

	@Override
	public void keyReleased(final KeyEvent keyEvent) {
		onTableSelectionChange(false);

	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent mouseWheelEvent) {
		onTableSelectionChange(false);
	}

	@Override
	public void mouseDragged(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);
	}

	/**
	 * Even plain mouse movement over the table triggers a check; it does nothing further while the
	 * selected row still maps to selectedStep.
	 */
	@Override
	public void mouseMoved(final MouseEvent mouseEvent) {
		onTableSelectionChange(false);

	}
}
