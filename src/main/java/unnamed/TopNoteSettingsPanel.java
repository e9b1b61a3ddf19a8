/*
 * Builds a Swing dialog that edits a MelodicPart's top-note settings and writes each change
 * straight back into that part, its cached TopNoteSettings or its player. showDialog assembles the
 * layout from helper panels: the algorithm choice, the leap filter, a swappable algorithm panel
 * and non-authentic repeats, plus resolver rules and the resolver algorithm row for a
 * ChordPlayerPart. It then opens the layout through a DialogHelper. The class listens to its own
 * controls, and actionPerformed and valueChanged tell sources apart by comparing the event source
 * with the fields that hold the most recently built controls. Switching the Melodic or Voicing
 * radio rebuilds the content of the shared algorithmPanel in place and refreshes the dialog. The
 * melodic number fields write through topNoteConfig, which updateFilterState fills, so that method
 * must run before those fields report a change.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * Holds the edited part and every control it creates, so the listener methods can match an event
 * source to its control and write the new value to the right place.
 */
public class TopNoteSettingsPanel implements NumericFieldListener, ActionListener
{
	/**
	 * The part whose values the controls read when they are built and update on each change; only
	 * a ChordPlayerPart also gets the resolver panels.
	 */
	private MelodicPart settings;

	/**
	 * Each build method creates new controls and overwrites these fields, so a field always holds
	 * the latest instance and only that instance is matched in actionPerformed and valueChanged.
	 */
	private JCheckBox chordConvergenceCheck;
	private NumericField chordSegmentsField;
	private JCheckBox treeDepthCheck;
	private NumericField treeDepthField;
	private NumericField maxLeapField;
	private NumericField nonAuthenticField;
	private JRadioButton melodicRadio;
	private JRadioButton voicingRadio;
	/**
	 * Container whose single child is swapped between the melodic and voicing panels;
	 * algorithmConstraints is kept with it so each swap adds the new child with the same layout.
	 */
	private JPanel algorithmPanel ;
	private GridBagConstraints algorithmConstraints;
	private JCheckBox addInEveryBranchCheck;
	/**
	 * Created only in the constructor and only for a ChordPlayerPart, otherwise null; showDialog
	 * fills in its table, buttons and fields on each call.
	 */
	private ResolverRulesPanel resolverPanel;
	private JCheckBox nonAuthenticCheck;
	private JComboBox oobPolicyCombo;
	private JComboBox pitchFilterCombo;
	private JButton notesButton;
	/**
	 * Assigned by showDialog; actionPerformed and refreshDialog call refresh on it, so they depend
	 * on showDialog having run first.
	 */
	public DialogHelper dialog;
	private Workbench owner;
	/**
	 * Settings that valueChanged writes to for the melodic scale-down fields; assigned only by
	 * updateFilterState while the melodic algorithm is chosen, and null before the first such
	 * call.
	 */
	private TopNoteSettings topNoteConfig;
	private NumericField relPitchField;
	private NumericField scaleDownField;
	private NumericField nonLeapField;
	private NumericField oobScalingField;
	private NumericField spareField;

	/**
	 * Stores the workbench and part but builds no controls, so showDialog builds them anew on
	 * every call; the resolver panel, by contrast, is made once here and reused by each dialog.
	 */
	public TopNoteSettingsPanel(Workbench workbench, MelodicPart m_part) {
		owner = workbench;
		settings = m_part;
		JButton x = new JButton();
		x.getBackground();

		x.getForeground();

		if (settings instanceof ChordPlayerPart)
			resolverPanel = new ResolverRulesPanel((ChordPlayerPart) settings, this, workbench);

		return;
	}

	/**
	 * Creates the button that opens the dialog; actionPerformed recognises it by reference and
	 * calls showDialog.
	 */
	private Component createNotesButton()
	{
		notesButton = new JButton("Notes");
		notesButton.addActionListener(this);
		return notesButton;
	}

	/**
	 * Compares the source by reference against each control in turn; every matched branch updates
	 * the part and returns, so at most one branch runs per event.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object eventSource = e.getSource();

		if(eventSource == notesButton)
		{
			showDialog();
			return;
		}

		// Besides storing the flag, this enables the segment count field only while the filter is
		// on, the same rule createLeapFilterPanel applies when it builds the field.
		if(eventSource == chordConvergenceCheck)
		{
			boolean on = chordConvergenceCheck.isSelected();
			settings.setOnChordConvergence(on);
			chordSegmentsField.setEnabled(on);
			return;
		}

		// Same pairing as chord convergence: the tree depth field is enabled exactly when its
		// check box is selected.
		if(eventSource == treeDepthCheck)
		{
			boolean on = treeDepthCheck.isSelected();
			settings.setOnTreeDepth(on);
			treeDepthField.setEnabled(on);
			return;
		}

		if(eventSource == nonAuthenticCheck)
		{
			settings.setAllowNonAuthenticRepeat(nonAuthenticCheck.isSelected());
			return;
		}

		// updateFilterState runs before the new panel is built, so topNoteConfig already points at
		// the part's settings by the time the new melodic fields can report a change.
		if(eventSource == melodicRadio)
		{
			settings.setTopNoteByMelodicAlgo(melodicRadio.isSelected());
			updateFilterState();
			// removeAll drops the previous algorithm panel before the new one is added, so only
			// one is shown; dialog.refresh then lays out the changed tree again.
			algorithmPanel.removeAll();
			algorithmPanel.add(createMelodicPanel(algorithmPanel), algorithmConstraints);
			dialog.refresh();
			return;
		}

		// Both radios share one ButtonGroup, so when Voicing fires, melodicRadio reads false and
		// the part switches to the voicing algorithm; updateFilterState then disables the
		// tree-depth controls.
		if(eventSource == voicingRadio)
		{
			settings.setTopNoteByMelodicAlgo(melodicRadio.isSelected());
			updateFilterState();
			algorithmPanel.removeAll();
			algorithmPanel.add(createVoicingPanel(algorithmPanel), algorithmConstraints);
			dialog.refresh();
			return;
		}

		if(eventSource == addInEveryBranchCheck)
		{
			settings.setViolateInAllBranches(addInEveryBranchCheck.isSelected());
			System.out.println("part.setAddInEveryBranchAtMolodyTopNote(addInEveryBranchCB.isSelected());");
			return;
		}
		// The cast holds because the combo's items come from OobPolicy.getChoices(); the policy is
		// written to the part's own TopNoteSettings, not to the cached topNoteConfig.
		if(eventSource == oobPolicyCombo)
		{
			OobPolicy pol = (OobPolicy) oobPolicyCombo.getSelectedItem();
			TopNoteSettings tns = settings.getTopNoteSettings();
			tns.setOobPolicy(pol);
			return;
		}
		if(eventSource == pitchFilterCombo)
		{
			System.out.println("do nothing as yet");
			return;
		}
		// Checked only when assertions are enabled; without them an unmatched source is ignored.
		assert false : "unknown source";
	}

	/**
	 * Static, so it touches no part data: it retitles the given container and returns a panel
	 * holding a single label.
	 */
	private static Component createVoicingPanel(JPanel jpanel)
	{
		JPanel panel = new JPanel(true);
		jpanel.setBorder(BorderFactory.createTitledBorder("Voicing top note settings"));
		panel.add(new JLabel("getVoicingAlgoSettingsPanel XXXXXXXXXXXXXXXXXX"));
		return panel;
	}

	/**
	 * Builds a two-column label and control grid for the melodic algorithm and puts the title
	 * border on the container passed in, not on the returned panel. Each call creates new controls
	 * and overwrites their fields, so after a rebuild only the newest controls match in the
	 * listener methods.
	 */
	private Component createMelodicPanel(JPanel super_)
	{
		super_.setBorder(BorderFactory.createTitledBorder("Melodic top note settings"));

		JPanel panel = new JPanel(true);
		TopNoteSettings tns = settings.getTopNoteSettings();



		// Column 0 holds the labels and column 1 the controls; gridy moves down one row per
		// setting.
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 1.0D;
		constraints.weightx = 1.0D;
		panel.add(new JLabel("OOB policy"), constraints);

		constraints.gridx++;
		tns = settings.getTopNoteSettings();
		OobPolicy pol = tns.getOobPolicy();
		oobPolicyCombo = new JComboBox(OobPolicy.getChoices());
		// The stored policy is selected before the listener is attached, so this selection does
		// not reach actionPerformed and write the same value back.
		oobPolicyCombo.setSelectedItem(pol);
		oobPolicyCombo.addActionListener(this);
		panel.add(oobPolicyCombo, constraints);

		// gridwidth 2 lets the check box span both columns; the next row sets it back to 1 for the
		// label and field pair.
		constraints.gridwidth = 2;
		constraints.gridx = 0;
		constraints.gridy++;
		addInEveryBranchCheck = new JCheckBox("Add in every branch");
		addInEveryBranchCheck.addActionListener(this);
		// JCheckBox.setSelected fires no ActionEvent, so showing the stored value here does not
		// call actionPerformed.
		addInEveryBranchCheck.setSelected(settings.isViolateInAllBranches());
		panel.add(addInEveryBranchCheck, constraints);

		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		// Only a part whose player is a PolyPlayer has this row; a bass part's player has no scaling.
		if (settings.getPlayer() instanceof PolyPlayer) {
			oobScalingField = createNumberRow(panel, constraints, "Player out-of-bounds scaling, per semi tone", 1L, 100L);
			oobScalingField.setValueDouble(((PolyPlayer) settings.getPlayer()).getOobScaling());
		}

		constraints.gridx = 0;
		constraints.gridy++;
		scaleDownField = createNumberRow(panel, constraints, "Scale down, when step, per value lesser than original CC", 1L, 100L);
		scaleDownField.setValueDouble(settings.getCcDiff());

		constraints.gridx = 0;
		constraints.gridy++;
		relPitchField = createNumberRow(panel, constraints, "5: Scale down, rel pitch diff", 1L, 100L);
		relPitchField.setValueDouble(settings.getRelPitchDiff());

		constraints.gridx = 0;
		constraints.gridy++;
		nonLeapField = createNumberRow(panel, constraints, "3: Scale down at non leap per array  step", 1L, 100L);
		nonLeapField.setValueDouble(settings.getStepCount());

		constraints.gridx = 0;
		constraints.gridy++;
		// A minimum of 0/100 lets this row go down to 0, while the other scale-down rows stop at
		// 0.01.
		nonAuthenticField = createNumberRow(panel, constraints, "Scale Down non authentic repeat", 0L, 100L);
		nonAuthenticField.setValueDouble(settings.getNonAuthRepeat());

		constraints.gridx = 0;
		constraints.gridy++;
		panel.add(new JLabel("Pitch out-of-bounds filter"), constraints);
		constraints.gridx++;
		// Filled with the same OobPolicy choices as the policy combo but created disabled, so the
		// user cannot change it.
		pitchFilterCombo = new JComboBox(OobPolicy.getChoices());
		pitchFilterCombo.setEnabled(false);
		pitchFilterCombo.addActionListener(this);
		panel.add(pitchFilterCombo, constraints);
		return panel;
	}

	/**
	 * Adds a label and its field in two adjacent cells and leaves gridx on the field cell. Callers
	 * therefore reset gridx to 0 and advance gridy before the next row. The value runs from p/q up
	 * to 1. With p = 1 and q = 100 the minimum is 0.01, the plain step is 0.1 and the Ctrl step is
	 * 0.01.
	 */
	private NumericField createNumberRow(JPanel panel, GridBagConstraints constraints, String string, long p, long q)
	{
		panel.add(new JLabel(string), constraints);
		constraints.gridx++;
		NumericField numberField = new NumericField();
		// Each setter returns the same NumericField, which lets the calls chain; the panel
		// receives the field's textField rather than the NumericField itself.
		numberField.setMode(NumericField.floatMode).setMinFraction(p, q).setMax(1).setColumns(4).setHorizontalAlignment(JTextField.RIGHT).setPlainStepFraction(1L, 10L).setCtrlStepFraction(1L, 100L);
		panel.add(numberField.textField, constraints);
		// This panel listens to every row, and valueChanged tells the rows apart by reference.
		numberField.addListener(this);
		return numberField;
	}

	/**
	 * Enables the tree-depth check box and field only for the melodic algorithm, which overrides
	 * the field state createLeapFilterPanel set from onTreeDepth. For the melodic algorithm it
	 * also caches the part's top-note settings in topNoteConfig for valueChanged; for voicing the
	 * earlier value is kept.
	 */
	private void updateFilterState()
	{
		MelodicPart p_segment = settings;
		boolean melodicAlgo = p_segment.topNoteByMelodicAlgo;
		treeDepthCheck.setEnabled(melodicAlgo);
		treeDepthField.setEnabled(melodicAlgo);
		if(melodicAlgo)
			topNoteConfig = settings.getTopNoteSettings();
	}

	/**
	 * Builds a new component tree on every call, replacing all control fields, and shows it
	 * through DialogHelper. Rows from the top: the algorithm choice spanning two columns, then the
	 * leap filter beside the algorithm panel, then non-authentic repeats, and for a
	 * ChordPlayerPart the rules table and the resolver algorithm row.
	 */
	final void showDialog()
	{
		JPanel mainPanel = new JPanel(true);

		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints mainConstraints = new GridBagConstraints();
		mainConstraints.gridy = 0;
		mainConstraints.gridx = 0;
		mainConstraints.weighty = 10D;
		mainConstraints.weightx = 10D;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		// With gridwidth 2, the top-note panel spans both columns of the row below.
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.gridwidth = 2;

		// The Melodic and Voicing choice, built inline the same way as createTopNotePanel does it.
		JPanel topNotePanel = new JPanel(true);
		{
			topNotePanel.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.gridx = 0;
			constraints.weighty = 10D;
			constraints.weightx = 10D;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			topNotePanel.setBorder(BorderFactory.createTitledBorder("Top note algorithm"));

			MelodicPart p_segment = this.settings;
			boolean melodicAlgo = p_segment.topNoteByMelodicAlgo;
			// One ButtonGroup keeps exactly one radio selected, which actionPerformed relies on
			// when it reads melodicRadio for either button.
			ButtonGroup algoGroup = new ButtonGroup();
			this.melodicRadio = new JRadioButton("Melodic");
			this.melodicRadio.setSelected(melodicAlgo);
			this.melodicRadio.addActionListener(this);
			topNotePanel.add(this.melodicRadio, constraints);
			algoGroup.add(this.melodicRadio);
			constraints.gridx++;
			this.voicingRadio = new JRadioButton("Voicing");
			this.voicingRadio.setSelected(!melodicAlgo);
			this.voicingRadio.addActionListener(this);
			topNotePanel.add(this.voicingRadio, constraints);
			algoGroup.add(this.voicingRadio);
		}
		mainPanel.add(topNotePanel, mainConstraints);



		// gridwidth drops to 1 so the leap filter and the algorithm panel sit side by side in
		// columns 0 and 1.
		mainConstraints.gridy++;
		mainConstraints.gridwidth = 1;

		mainPanel.add(this.createLeapFilterPanel(), mainConstraints);



		mainConstraints.gridx++;
		// Starts empty; its content is added near the end of this method, once the leap filter
		// controls exist, and is later swapped by actionPerformed.
		this.algorithmPanel = new JPanel(true);
		this.algorithmPanel.setLayout(new GridBagLayout());
		this.algorithmConstraints = new GridBagConstraints();
		this.algorithmConstraints.anchor = GridBagConstraints.WEST;
		this.algorithmConstraints.weighty = 10D;
		this.algorithmConstraints.weightx = 10D;
		this.algorithmConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(this.algorithmPanel, mainConstraints);


		// Back to column 0 at full width for the non-authentic repeats row.
		mainConstraints.gridx = 0;
		mainConstraints.gridy++;
		mainConstraints.gridwidth = 2;

		mainPanel.add(this.createNonAuthenticPanel(), mainConstraints);
		if(this.settings instanceof ChordPlayerPart)
		{
			mainConstraints.gridy++;
			ResolverRulesPanel rules = this.resolverPanel;
			JPanel rulesPanel = new JPanel();
			rulesPanel.setBorder(BorderFactory.createTitledBorder("2:nd line resolver rules"));
			rulesPanel.setLayout(new GridBagLayout());
			GridBagConstraints rulesConstraints = new GridBagConstraints();
			rulesConstraints.gridy = 0;
			rulesConstraints.gridx = 0;
			rulesConstraints.weighty = 10D;
			rulesConstraints.weightx = 10D;
			rulesConstraints.anchor = GridBagConstraints.NORTHWEST;
			rulesConstraints.fill = GridBagConstraints.HORIZONTAL;
			// The rules panel is passed as both constructor arguments and is also the selection
			// listener, so table events go back to it.
			rules.ruleTable = new HighlightTable(rules, rules);
			// At most one rule is selected at a time.
			rules.ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			rules.ruleTable.getSelectionModel().addListSelectionListener(rules);
			// The preferred widths below act as proportions. They add up to 1062 pixels; column 6 at 162
			// gets about 15% of the table width.
			rules.ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			TableColumnModel columnModel = rules.ruleTable.getColumnModel();
			columnModel.getColumn(0).setPreferredWidth(54);
			columnModel.getColumn(1).setPreferredWidth(108);
			columnModel.getColumn(2).setPreferredWidth(90);
			columnModel.getColumn(3).setPreferredWidth(90);
			columnModel.getColumn(4).setPreferredWidth(108);
			columnModel.getColumn(5).setPreferredWidth(108);
			columnModel.getColumn(6).setPreferredWidth(162);
			columnModel.getColumn(7).setPreferredWidth(108);
			columnModel.getColumn(8).setPreferredWidth(72);
			columnModel.getColumn(9).setPreferredWidth(108);
			columnModel.getColumn(10).setPreferredWidth(54);
			// The header gets its own grid cell above the table because the table is not placed in
			// a JScrollPane, which would otherwise show the header.
			rulesPanel.add(rules.ruleTable.getTableHeader(), rulesConstraints);
			rulesConstraints.gridy++;
			rulesPanel.add(rules.ruleTable, rulesConstraints);
			rulesConstraints.gridy++;
			JPanel buttonPanel = new JPanel();
			rules.newButton = new JButton("New");
			buttonPanel.add(rules.newButton);
			rules.editButton = new JButton("Edit");
			buttonPanel.add(rules.editButton);
			rules.deleteButton = new JButton("Delete");
			buttonPanel.add(rules.deleteButton);
			rules.upButton = new JButton("Up");
			buttonPanel.add(rules.upButton);
			rules.downButton = new JButton("Down");
			buttonPanel.add(rules.downButton);
			rules.resetButton = new JButton("Reset count");
			buttonPanel.add(rules.resetButton);
			rules.newButton.addActionListener(rules);
			rules.editButton.addActionListener(rules);
			rules.deleteButton.addActionListener(rules);
			rules.upButton.addActionListener(rules);
			rules.downButton.addActionListener(rules);
			rules.resetButton.addActionListener(rules);
			// Edit, Delete, Up and Down start disabled while the table has no selection; New and
			// Reset count stay usable.
			rules.editButton.setEnabled(false);
			rules.deleteButton.setEnabled(false);
			rules.upButton.setEnabled(false);
			rules.downButton.setEnabled(false);
			rulesPanel.add(buttonPanel, rulesConstraints);
			// register the rules panel as listener of the part's resolver rule set
			ResolverRuleSet ruleSet = rules.owner.getTopNoteResolver();
			// The rule set's listener list is created on first use with capacity 1 before the
			// rules panel is added to it.
			if(ruleSet.listeners == null)
				ruleSet.listeners = new ArrayList<>(1);
			ruleSet.listeners.add(rules);
			mainPanel.add(rulesPanel, mainConstraints);
		}
		// gridy advances even when no rules row was added, so for a part that is not a
		// ChordPlayerPart that grid row stays empty.
		mainConstraints.gridy++;
		if(this.resolverPanel != null)
		{
			// This block runs only when resolverPanel exists, which the constructor creates
			// only for a ChordPlayerPart.
			ResolverRulesPanel resolver = this.resolverPanel;
			JPanel resolverAlgoPanel = new JPanel(true);
			resolverAlgoPanel.setBorder(BorderFactory.createTitledBorder("3:rd line resolver algorithm"));
			resolverAlgoPanel.setLayout(new GridBagLayout());
			GridBagConstraints resolverAlgoConstraints = new GridBagConstraints();
			resolverAlgoConstraints.gridy = 0;
			resolverAlgoConstraints.gridx = 0;
			resolverAlgoConstraints.weighty = 3D;
			resolverAlgoConstraints.weightx = 3D;
			resolverAlgoConstraints.anchor = GridBagConstraints.NORTHWEST;
			resolver.derivedButton = new JRadioButton("Derived rules");
			resolver.simpleButton = new JRadioButton("Simple generic");
			resolver.simpleButton.addActionListener(resolver);
			resolver.derivedButton.addActionListener(resolver);
			ButtonGroup bg = new ButtonGroup();
			bg.add(resolver.derivedButton);
			bg.add(resolver.simpleButton);
			resolverAlgoPanel.add(resolver.derivedButton, resolverAlgoConstraints);
			resolverAlgoConstraints.gridx++;
			resolverAlgoPanel.add(resolver.simpleButton, resolverAlgoConstraints);
			ChordPlayerPart pd = resolver.owner;
			ResolverRuleSet r = pd.getTopNoteResolver();
			ResolverMode mode = r.getType();
			// Each radio is set from the rule set's mode; if the mode is neither Derived nor
			// Simple, neither radio starts selected.
			resolver.derivedButton.setSelected(mode == ResolverMode.Derived);
			resolver.simpleButton.setSelected(mode == ResolverMode.Simple);
			resolverAlgoConstraints.gridx++;
			resolver.countField = new JTextField();
			resolver.countField.setColumns(4);
			// The count field's colours are read before anything changes them and are kept on the
			// rules panel.
			resolver.defaultBackground = resolver.countField.getBackground();
			resolver.defaultForeground = resolver.countField.getForeground();
			resolverAlgoPanel.add(resolver.countField, resolverAlgoConstraints);
			mainPanel.add(resolverAlgoPanel, mainConstraints);
		}


		// The algorithm panel is filled only now because updateFilterState uses treeDepthCheck and
		// treeDepthField, which createLeapFilterPanel created above.
		MelodicPart p_segment = this.settings;
		if(p_segment.topNoteByMelodicAlgo)
			this.algorithmPanel.add(this.createMelodicPanel(this.algorithmPanel), this.algorithmConstraints);
		else
			this.algorithmPanel.add(createVoicingPanel(this.algorithmPanel), this.algorithmConstraints);
		this.updateFilterState();

		// The dialog is placed over the workbench GUI's main panel, is titled with the part's
		// label and offers a single Close option.
		this.dialog = new DialogHelper(this.getDialogComponent(), mainPanel, this.settings.getLabel() + " top note settings", new Object[] { "Close" });
		System.out.println("Before show");
		this.dialog.show();
		// Runs once show returns and removes the resolver panel from the workbench's listeners;
		// for a part that is not a ChordPlayerPart this passes null.
		this.owner.removeListener(this.resolverPanel);
		System.out.println("After show");
	}

	/**
	 * Parent component for the dialog: the main panel of the workbench's GUI.
	 */
	public Component getDialogComponent() {
		return owner.gui.mainPanel;
	}

	/**
	 * One check box that shows allowNonAuthenticRepeat; actionPerformed writes the flag back when
	 * it is toggled, and each call replaces nonAuthenticCheck.
	 */
	private JPanel createNonAuthenticPanel()
	{
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 10D;
		constraints.weightx = 10D;
		constraints.anchor = GridBagConstraints.NORTHWEST;

		panel.setBorder(BorderFactory.createTitledBorder("Non authentic repeats"));
		nonAuthenticCheck = new JCheckBox("Allow non-authentic repeats at down beat");
		nonAuthenticCheck.addActionListener(this);
		MelodicPart p_segment2 = settings;
		boolean allowNonAuthRepeat = p_segment2.allowNonAuthenticRepeat;
		nonAuthenticCheck.setSelected(allowNonAuthRepeat);
		panel.add(nonAuthenticCheck, constraints);
		return panel;
	}

	/**
	 * Builds the leap filter column: two filter check boxes, each followed by its threshold field,
	 * and then the max leap field. The ranges are 1 to 50 chord segments, 1 to 5 tree levels and 1
	 * to 24 for the maximum leap. The stored flags decide at the end whether each threshold field
	 * starts enabled.
	 */
	private JPanel createLeapFilterPanel()
	{

		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 10D;
		constraints.weightx = 10D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		panel.setBorder(BorderFactory.createTitledBorder("Leap filter"));
		chordConvergenceCheck = new JCheckBox("Filter on chord convergence");
		chordConvergenceCheck.addActionListener(this);
		MelodicPart p_segment2 = settings;
		boolean onChordConvergence = p_segment2.onChordConvergence;
		chordConvergenceCheck.setSelected(onChordConvergence);
		panel.add(chordConvergenceCheck, constraints);
		constraints.gridy++;
		{
			{
				JPanel segmentsPanel = new JPanel(true);
				segmentsPanel.add(new JLabel("Required chord segments:"));
				this.chordSegmentsField = new NumericField().setColumns(3).setMin(1).setMax(50);
				MelodicPart part = this.settings;
				long chordConvergenceCount = part.chordConvergenceCount;
				this.chordSegmentsField.setValue(chordConvergenceCount);
				this.chordSegmentsField.addListener(this);
				segmentsPanel.add(this.chordSegmentsField.textField);
				panel.add(segmentsPanel, constraints);
			}
		}
		constraints.gridy++;
		treeDepthCheck = new JCheckBox("Filter on tree depth");
		treeDepthCheck.addActionListener(this);
		MelodicPart p_segment = settings;
		// The variable onChordConvergence is reused here to hold the part's onTreeDepth flag.
		onChordConvergence = p_segment.onTreeDepth;
		treeDepthCheck.setSelected(onChordConvergence);
		panel.add(treeDepthCheck, constraints);
		constraints.gridy++;
		{
			{
				JPanel depthPanel = new JPanel(true);
				depthPanel.add(new JLabel("Required tree depth:"));
				this.treeDepthField = new NumericField().setColumns(3).setMin(1).setMax(5);
				p_segment = this.settings;
				int treeDepthThreshold = p_segment.treeDepthThreshold;
				this.treeDepthField.setValue(treeDepthThreshold);
				this.treeDepthField.addListener(this);
				depthPanel.add(this.treeDepthField.textField);
				panel.add(depthPanel, constraints);
			}
		}
		constraints.gridy++;
		{
			{
				JPanel maxLeapPanel = new JPanel(true);
				maxLeapPanel.add(new JLabel("Max leap on filter:"));
				this.maxLeapField = new NumericField().setColumns(3).setMin(1).setMax(24);
				p_segment = this.settings;
				int maxOffset = p_segment.maxOffset;
				this.maxLeapField.setValue(maxOffset);
				this.maxLeapField.addListener(this);
				maxLeapPanel.add(this.maxLeapField.textField);
				panel.add(maxLeapPanel, constraints);
			}
		}
		// The enable state is applied only after every field exists; updateFilterState can still
		// change the tree depth field afterwards.
		p_segment = settings;
		onChordConvergence = p_segment.onChordConvergence;
		chordSegmentsField.setEnabled(onChordConvergence);
		p_segment = settings;
		onChordConvergence = p_segment.onTreeDepth;
		treeDepthField.setEnabled(onChordConvergence);
		return panel;
	}

	/**
	 * Builds the same layout as showDialog and returns it instead of opening a dialog, overwriting
	 * the same control fields. The resolver algorithm row at the end is built from resolverPanel
	 * for any part type, so it needs resolverPanel to be set, which the constructor does only for
	 * a ChordPlayerPart.
	 */
	private JPanel createMainPanel()
	{
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 10D;
		constraints.weightx = 10D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 2;
		{
			{
				JPanel algoChoicePanel = new JPanel(true);
				algoChoicePanel.setLayout(new GridBagLayout());
				GridBagConstraints algoChoiceConstraints = new GridBagConstraints();
				algoChoiceConstraints.gridy = 0;
				algoChoiceConstraints.gridx = 0;
				algoChoiceConstraints.weighty = 10D;
				algoChoiceConstraints.weightx = 10D;
				algoChoiceConstraints.anchor = GridBagConstraints.NORTHWEST;
				algoChoicePanel.setBorder(BorderFactory.createTitledBorder("Top note algorithm"));
				MelodicPart p_segment = this.settings;
				boolean melodicAlgo = p_segment.topNoteByMelodicAlgo;
				ButtonGroup algoGroup = new ButtonGroup();
				this.melodicRadio = new JRadioButton("Melodic");
				this.melodicRadio.setSelected(melodicAlgo);
				this.melodicRadio.addActionListener(this);
				algoChoicePanel.add(this.melodicRadio, algoChoiceConstraints);
				algoGroup.add(this.melodicRadio);
				algoChoiceConstraints.gridx++;
				this.voicingRadio = new JRadioButton("Voicing");
				this.voicingRadio.setSelected(!melodicAlgo);
				this.voicingRadio.addActionListener(this);
				algoChoicePanel.add(this.voicingRadio, algoChoiceConstraints);
				algoGroup.add(this.voicingRadio);
				panel.add(algoChoicePanel, constraints);
			}
		}
		constraints.gridy++;
		constraints.gridwidth = 1;
		{
			{
				// An inline copy of createLeapFilterPanel, with the same ranges and the same
				// enable rule applied at the end.
				JPanel leapPanel = new JPanel(true);
				leapPanel.setLayout(new GridBagLayout());
				GridBagConstraints leapConstraints = new GridBagConstraints();
				leapConstraints.gridy = 0;
				leapConstraints.gridx = 0;
				leapConstraints.weighty = 10D;
				leapConstraints.weightx = 10D;
				leapConstraints.anchor = GridBagConstraints.NORTHWEST;
				leapPanel.setBorder(BorderFactory.createTitledBorder("Leap filter"));
				this.chordConvergenceCheck = new JCheckBox("Filter on chord convergence");
				this.chordConvergenceCheck.addActionListener(this);
				MelodicPart p_segment = this.settings;
				boolean onChordConvergence = p_segment.onChordConvergence;
				this.chordConvergenceCheck.setSelected(onChordConvergence);
				leapPanel.add(this.chordConvergenceCheck, leapConstraints);
				leapConstraints.gridy++;
				{
					JPanel segmentsPanel = new JPanel(true);
					segmentsPanel.add(new JLabel("Required chord segments:"));
					this.chordSegmentsField = new NumericField().setColumns(3).setMin(1).setMax(50);
					p_segment = this.settings;
					long chordConvergenceCount = p_segment.chordConvergenceCount;
					this.chordSegmentsField.setValue(chordConvergenceCount);
					this.chordSegmentsField.addListener(this);
					segmentsPanel.add(this.chordSegmentsField.textField);
					leapPanel.add(segmentsPanel, leapConstraints);
				}
				leapConstraints.gridy++;
				this.treeDepthCheck = new JCheckBox("Filter on tree depth");
				this.treeDepthCheck.addActionListener(this);
				p_segment = this.settings;
				onChordConvergence = p_segment.onTreeDepth;
				this.treeDepthCheck.setSelected(onChordConvergence);
				leapPanel.add(this.treeDepthCheck, leapConstraints);
				leapConstraints.gridy++;
				{
					JPanel depthPanel = new JPanel(true);
					depthPanel.add(new JLabel("Required tree depth:"));
					this.treeDepthField = new NumericField().setColumns(3).setMin(1).setMax(5);
					p_segment = this.settings;
					int treeDepthThreshold = p_segment.treeDepthThreshold;
					this.treeDepthField.setValue(treeDepthThreshold);
					this.treeDepthField.addListener(this);
					depthPanel.add(this.treeDepthField.textField);
					leapPanel.add(depthPanel, leapConstraints);
				}
				leapConstraints.gridy++;
				{
					JPanel maxLeapPanel = new JPanel(true);
					maxLeapPanel.add(new JLabel("Max leap on filter:"));
					this.maxLeapField = new NumericField().setColumns(3).setMin(1).setMax(24);
					p_segment = this.settings;
					int maxOffset = p_segment.maxOffset;
					this.maxLeapField.setValue(maxOffset);
					this.maxLeapField.addListener(this);
					maxLeapPanel.add(this.maxLeapField.textField);
					leapPanel.add(maxLeapPanel, leapConstraints);
				}
				p_segment = this.settings;
				onChordConvergence = p_segment.onChordConvergence;
				this.chordSegmentsField.setEnabled(onChordConvergence);
				p_segment = this.settings;
				onChordConvergence = p_segment.onTreeDepth;
				this.treeDepthField.setEnabled(onChordConvergence);
				panel.add(leapPanel, constraints);
			}
		}
		constraints.gridx++;
		{
			{
				this.algorithmPanel = new JPanel(true);
				this.algorithmPanel.setLayout(new GridBagLayout());
				this.algorithmConstraints = new GridBagConstraints();
				this.algorithmConstraints.anchor = GridBagConstraints.WEST;
				this.algorithmConstraints.weighty = 10D;
				this.algorithmConstraints.weightx = 10D;
				this.algorithmConstraints.fill = GridBagConstraints.HORIZONTAL;
				panel.add(this.algorithmPanel, constraints);
			}
		}
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 2;
		{
			{
				// An inline copy of createNonAuthenticPanel; it replaces nonAuthenticCheck in the
				// same way.
				JPanel repeatsPanel = new JPanel(true);
				repeatsPanel.setLayout(new GridBagLayout());
				GridBagConstraints repeatsConstraints = new GridBagConstraints();
				repeatsConstraints.gridy = 0;
				repeatsConstraints.gridx = 0;
				repeatsConstraints.weighty = 10D;
				repeatsConstraints.weightx = 10D;
				repeatsConstraints.anchor = GridBagConstraints.NORTHWEST;
				repeatsPanel.setBorder(BorderFactory.createTitledBorder("Non authentic repeats"));
				this.nonAuthenticCheck = new JCheckBox("Allow non-authentic repeats at down beat");
				this.nonAuthenticCheck.addActionListener(this);
				MelodicPart p_segment = this.settings;
				boolean allowNonAuthRepeat = p_segment.allowNonAuthenticRepeat;
				this.nonAuthenticCheck.setSelected(allowNonAuthRepeat);
				repeatsPanel.add(this.nonAuthenticCheck, repeatsConstraints);
				panel.add(repeatsPanel, constraints);
			}
		}
		if(settings instanceof ChordPlayerPart)
		{
			constraints.gridy++;
			ResolverRulesPanel rules = resolverPanel;
			JPanel rulesPanel = new JPanel();
			rulesPanel.setBorder(BorderFactory.createTitledBorder("2:nd line resolver rules"));
			rulesPanel.setLayout(new GridBagLayout());
			GridBagConstraints rulesConstraints = new GridBagConstraints();
			rulesConstraints.gridy = 0;
			rulesConstraints.gridx = 0;
			rulesConstraints.weighty = 10D;
			rulesConstraints.weightx = 10D;
			rulesConstraints.anchor = GridBagConstraints.NORTHWEST;
			rulesConstraints.fill = GridBagConstraints.HORIZONTAL;
			rules.ruleTable = new HighlightTable(rules, rules);
			rules.ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			rules.ruleTable.getSelectionModel().addListSelectionListener(rules);
			rules.ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			TableColumnModel columnModel = rules.ruleTable.getColumnModel();
			columnModel.getColumn(0).setPreferredWidth(54);
			columnModel.getColumn(1).setPreferredWidth(108);
			columnModel.getColumn(2).setPreferredWidth(90);
			columnModel.getColumn(3).setPreferredWidth(90);
			columnModel.getColumn(4).setPreferredWidth(108);
			columnModel.getColumn(5).setPreferredWidth(108);
			columnModel.getColumn(6).setPreferredWidth(162);
			columnModel.getColumn(7).setPreferredWidth(108);
			columnModel.getColumn(8).setPreferredWidth(72);
			columnModel.getColumn(9).setPreferredWidth(108);
			columnModel.getColumn(10).setPreferredWidth(54);
			rulesPanel.add(rules.ruleTable.getTableHeader(), rulesConstraints);
			rulesConstraints.gridy++;
			rulesPanel.add(rules.ruleTable, rulesConstraints);
			rulesConstraints.gridy++;
			JPanel buttonPanel = new JPanel();
			rules.newButton = new JButton("New");
			buttonPanel.add(rules.newButton);
			rules.editButton = new JButton("Edit");
			buttonPanel.add(rules.editButton);
			rules.deleteButton = new JButton("Delete");
			buttonPanel.add(rules.deleteButton);
			rules.upButton = new JButton("Up");
			buttonPanel.add(rules.upButton);
			rules.downButton = new JButton("Down");
			buttonPanel.add(rules.downButton);
			rules.resetButton = new JButton("Reset count");
			buttonPanel.add(rules.resetButton);
			rules.newButton.addActionListener(rules);
			rules.editButton.addActionListener(rules);
			rules.deleteButton.addActionListener(rules);
			rules.upButton.addActionListener(rules);
			rules.downButton.addActionListener(rules);
			rules.resetButton.addActionListener(rules);
			rules.editButton.setEnabled(false);
			rules.deleteButton.setEnabled(false);
			rules.upButton.setEnabled(false);
			rules.downButton.setEnabled(false);
			rulesPanel.add(buttonPanel, rulesConstraints);
			// register the rules panel as listener of the part's resolver rule set
			ResolverRuleSet ruleSet = rules.owner.getTopNoteResolver();
			if(ruleSet.listeners == null)
				ruleSet.listeners = new ArrayList<>(1);
			ruleSet.listeners.add(rules);
			panel.add(rulesPanel, constraints);
		}
		{
			final ResolverRulesPanel p = resolverPanel;
			constraints.gridy++;
			{
				JPanel resolverAlgoPanel = new JPanel(true);
				resolverAlgoPanel.setBorder(BorderFactory.createTitledBorder("3:rd line resolver algorithm"));
				resolverAlgoPanel.setLayout(new GridBagLayout());
				GridBagConstraints resolverAlgoConstraints = new GridBagConstraints();
				resolverAlgoConstraints.gridy = 0;
				resolverAlgoConstraints.gridx = 0;
				resolverAlgoConstraints.weighty = 3D;
				resolverAlgoConstraints.weightx = 3D;
				resolverAlgoConstraints.anchor = GridBagConstraints.NORTHWEST;
				p.derivedButton = new JRadioButton("Derived rules");
				p.simpleButton = new JRadioButton("Simple generic");
				p.simpleButton.addActionListener(p);
				p.derivedButton.addActionListener(p);
				ButtonGroup bg = new ButtonGroup();
				bg.add(p.derivedButton);
				bg.add(p.simpleButton);
				resolverAlgoPanel.add(p.derivedButton, resolverAlgoConstraints);
				resolverAlgoConstraints.gridx++;
				resolverAlgoPanel.add(p.simpleButton, resolverAlgoConstraints);
				ChordPlayerPart pd = p.owner;
				ResolverRuleSet r = pd.getTopNoteResolver();
				ResolverMode mode = r.getType();
				p.derivedButton.setSelected(mode == ResolverMode.Derived);
				p.simpleButton.setSelected(mode == ResolverMode.Simple);
				resolverAlgoConstraints.gridx++;
				p.countField = new JTextField();
				p.countField.setColumns(4);
				p.defaultBackground = p.countField.getBackground();
				p.defaultForeground = p.countField.getForeground();
				resolverAlgoPanel.add(p.countField, resolverAlgoConstraints);
				panel.add(resolverAlgoPanel, constraints);
			}
		}

		// As in showDialog, this runs last so that updateFilterState finds the leap filter
		// controls already built.
		MelodicPart p_segment2 = settings;
		if(p_segment2.topNoteByMelodicAlgo)
			algorithmPanel.add(createMelodicPanel(algorithmPanel), algorithmConstraints);
		else
			algorithmPanel.add(createVoicingPanel(algorithmPanel), algorithmConstraints);
		updateFilterState();

		return panel;

	}

	/**
	 * Casts the edited part and is valid only when that part is a ChordPlayerPart.
	 */
	private ChordPlayerPart getPart()
	{
		return (ChordPlayerPart)settings;
	}

	private static JPanel createEmptyPanel()
	{
		JPanel panel = new JPanel();
		return panel;
	}

	/**
	 * Returns a grid panel with the resolver algorithm border; it reads the resolver mode through
	 * getPart, so it needs a ChordPlayerPart.
	 */
	private Component createResolverPanel()
	{
		JPanel panel = new JPanel(true);
		panel.setBorder(BorderFactory.createTitledBorder("3:rd line resolver algorithm"));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 3D;
		constraints.weightx = 3D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		ButtonGroup bg = new ButtonGroup();
		constraints.gridx++;

		ChordPlayerPart pd = getPart();
		ResolverRuleSet r = pd.getTopNoteResolver();
		ResolverMode mode = r.getType();
		return panel;
	}

	/**
	 * Creates the algorithm container and its constraints with the same setup as showDialog; fill
	 * HORIZONTAL stretches the swapped-in panel to the container's width.
	 */
	private Component initAlgorithmPanel()
	{
		algorithmPanel = new JPanel(true);
		algorithmPanel.setLayout(new GridBagLayout());
		algorithmConstraints = new GridBagConstraints();
		algorithmConstraints.anchor = GridBagConstraints.WEST;
		algorithmConstraints.weighty = 10D;
		algorithmConstraints.weightx = 10D;
		algorithmConstraints.fill = GridBagConstraints.HORIZONTAL;
		return algorithmPanel;
	}

	/**
	 * Builds the Melodic and Voicing radio pair from topNoteByMelodicAlgo and overwrites both
	 * radio fields, which actionPerformed then matches.
	 */
	private Component createTopNotePanel()
	{
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weighty = 10D;
		constraints.weightx = 10D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		panel.setBorder(BorderFactory.createTitledBorder("Top note algorithm"));
		MelodicPart p_segment2 = settings;
		boolean melodicAlgo = p_segment2.topNoteByMelodicAlgo;
		ButtonGroup algoGroup = new ButtonGroup();
		melodicRadio = new JRadioButton("Melodic");
		melodicRadio.setSelected(melodicAlgo);
		melodicRadio.addActionListener(this);
		panel.add(melodicRadio, constraints);
		algoGroup.add(melodicRadio);
		constraints.gridx++;
		voicingRadio = new JRadioButton("Voicing");
		voicingRadio.setSelected(!melodicAlgo);
		voicingRadio.addActionListener(this);
		panel.add(voicingRadio, constraints);
		algoGroup.add(voicingRadio);
		return panel;
	}

	/**
	 * Same field, range and listener as the max-leap row in createLeapFilterPanel. It replaces
	 * maxLeapField, so only the newest field is recognised in valueChanged.
	 */
	private Component createMaxLeapPanel()
	{
		JPanel panel = new JPanel(true);
		panel.add(new JLabel("Max leap on filter:"));
		maxLeapField = new NumericField().setColumns(3).setMin(1).setMax(24);
		MelodicPart p_segment1 = settings;
		int maxOffset = p_segment1.maxOffset;
		maxLeapField.setValue(maxOffset);
		maxLeapField.addListener(this);
		panel.add(maxLeapField.textField);
		return panel;
	}

	/**
	 * Builds the tree depth row alone, with a range of 1 to 5; the new treeDepthField is the one
	 * that updateFilterState and actionPerformed enable or disable.
	 */
	private Component createTreeDepthPanel()
	{
		JPanel panel = new JPanel(true);
		panel.add(new JLabel("Required tree depth:"));
		treeDepthField = new NumericField().setColumns(3).setMin(1).setMax(5);
		MelodicPart p_segment = settings;
		int treeDepthThreshold = p_segment.treeDepthThreshold;
		treeDepthField.setValue(treeDepthThreshold);
		treeDepthField.addListener(this);
		panel.add(treeDepthField.textField);
		return panel;
	}

	/**
	 * Builds the chord segments row alone, with a range of 1 to 50; the new chordSegmentsField is
	 * the one actionPerformed enables when chord convergence is toggled.
	 */
	private Component createChordSegmentsPanel()
	{
		JPanel panel = new JPanel(true);
		panel.add(new JLabel("Required chord segments:"));
		chordSegmentsField = new NumericField().setColumns(3).setMin(1).setMax(50);
		MelodicPart p_segment = settings;
		long chordConvergenceCount = p_segment.chordConvergenceCount;
		chordSegmentsField.setValue(chordConvergenceCount);
		chordSegmentsField.addListener(this);
		panel.add(chordSegmentsField.textField);
		return panel;
	}

	/**
	 * Matches the reporting field by reference. The three leap filter fields are read as int and
	 * written to the part; the scale-down fields are read as double and written through
	 * topNoteConfig, or to the player for the scaling field. The topNoteConfig writes need
	 * updateFilterState to have run with the melodic algorithm chosen, which holds because those
	 * fields exist only in the melodic panel.
	 */
	@Override
	public final void valueChanged(NumericField source)
	{
		if(source == chordSegmentsField)
		{
			// An int read fits these fields because they are built with whole-number ranges, for
			// example 1 to 50 here.
			int nbr_chord_count = chordSegmentsField.getIntValue();
			settings.setChordConvergenceCount(nbr_chord_count);
			return;
		}
		if(source == treeDepthField)
		{
			int tree_depth_threshold = treeDepthField.getIntValue();
			settings.setTreeDepthThreshold(tree_depth_threshold);
			return;
		}
		if(source == maxLeapField)
		{
			int max_offset = maxLeapField.getIntValue();
			settings.setMaxOffset(max_offset);
			return;
		}
		if(source == scaleDownField)
		{
			double ccDiff = source.getDouble();
			topNoteConfig.setCcDiff(ccDiff);
			return;
		}
		if(source == relPitchField)
		{
			double relPitchDiff = source.getDouble();
			TopNoteSettings tns = topNoteConfig;
			tns.setRelPitchDiff(relPitchDiff);
			return;
		}
		if(source == nonLeapField)
		{
			double stepCount = source.getDouble();
			TopNoteSettings tns = topNoteConfig;
			tns.setStepCount(stepCount);
			return;
		}
		if(source == nonAuthenticField)
		{
			double v = source.getDouble();
			topNoteConfig.setNonAuthRepeat(v);
			return;
		}
		if(source == nonAuthenticField)
		{
			double v = source.getDouble();
			topNoteConfig.setNonAuthRepeat(v);
			return;
		}
		// oobScalingField is built only when the part's player is a PolyPlayer, so the PolyPlayer
		// cast matches the check in createMelodicPanel.
		if(source == oobScalingField)
		{
			double v = source.getDouble();
			ChordPlayerPart css = (ChordPlayerPart)settings;
			PolyPlayer pp = (PolyPlayer)css.getPlayer();
			pp.setOobScaling(v);
			return;
		}
		// When assertions are off, an unmatched field makes the calling thread sleep four seconds
		// and then ends the JVM with status -1; an interrupt during the sleep returns instead.
		assert false : "unknown number field?" + source;
		try
		{
			Thread.sleep(4000);
			System.exit(-1);
		}
		catch (InterruptedException interrupted)
		{
			return;
		}
	}

	/**
	 * Empty: valueChanged has already written every change, so a commit needs no further step.
	 */
	@Override
	public final void valueCommitted()
	{
	}

	/**
	 * Lays out the open dialog again; it depends on showDialog having set dialog first.
	 */
	public final void refreshDialog()
	{
		dialog.refresh();
	}

}
