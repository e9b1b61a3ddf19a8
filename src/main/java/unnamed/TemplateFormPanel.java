package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class builds decicrete parts of the gui used by the ScaleEditor.
 *
 */
public class TemplateFormPanel {

	private static final int MODE_CREATE = 0;
	private static final int MODE_EDIT = 1;

	/**
	 * The suffix of the current template displayed.
	 * 
	 */
	JTextField suffixField;

	/**
	 * The parent component of the dialog.
	 */
	Component parent;

	/**
	 * The label showing the currently edited name.
	 */
	JLabel nameLabel;

	/**
	 * A RadioButton used for selecting wheter to create a new template by a
	 * previously created template or entering a template manually.
	 * 
	 */
	JRadioButton byTemplateButton;

	/**
	 * A RadioButton used for selecting wheter to create a new template by a
	 * previously created template or entering a template manually.
	 * 
	 */
	JRadioButton manualButton;

	/**
	 * One check box per note, marking the members.
	 */
	ArrayList checkBoxes;

	/**
	 * One radio button per note, marking the root.
	 */
	ArrayList radioButtons;

	/**
	 * Used to select the root note in a scale template.
	 * 
	 */
	private ButtonGroup rootGroup;

	/**
	 * The okbutton used in the dialogue.
	 */
	JButton okButton;

	/**
	 * the cancelbutton used in the dialogue.
	 */
	JButton cancelButton;

	private JTextField extraField;

	private boolean unusedFlag;

	/**
	 * Combo box using the root model; only built in create mode.
	 * 
	 */
	JComboBox templateCombo;

	/**
	 * Used to select previous templates to create a new template on their base. Is
	 * not built when editing and then stays null.
	 */
	JComboBox optionCombo;

	/**
	 * Whether a template is being created or edited.
	 * 
	 */
	private int mode = MODE_EDIT;

	private ChordScaleManagerPanel session;

	/**
	 * Keeps track of a specific button which is used to delete the current scale
	 * template.
	 */
	JButton deleteTemplateButton;

	/**
	 * Used as main panel.
	 * 
	 */
	JPanel formPanel;

	private ScaleEditor listener;

	public TemplateFormPanel(final IdentifiedScale scale, final Component parent, final ChordScaleManagerPanel session,
	    final ScaleEditor listener, final ScaleTemplateComboModel optionModel, final RootComboModel rootModel) {
		super();
		this.session = session;
		this.parent = parent;
		this.listener = listener;
		// is the user editing or creating a template?
		if (scale == null) {
			// no previous template made,
			// set this template to be a new one.
			this.mode = MODE_CREATE;

				// Grouping lets at most one creation mode be selected; neither is selected
				// initially.
				ButtonGroup group = new ButtonGroup();
				this.byTemplateButton = new JRadioButton("by template");
				this.byTemplateButton.addActionListener(this.listener);
				this.manualButton = new JRadioButton("manually");
				this.manualButton.addActionListener(this.listener);
				group.add(this.manualButton);
				group.add(this.byTemplateButton);

		}
		this.checkBoxes = new ArrayList();
		this.radioButtons = new ArrayList();

		// The display key both orders and spells the note columns.
		final ModalTonality displayKey = this.getChord();

		this.formPanel = this.buildPanel(this.checkBoxes, this.radioButtons, displayKey, optionModel, rootModel);

		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this.listener);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(this.listener);
	}

	private ModalTonality getChord() {
	  return this.session.getDisplayKey();
  }

	/**
	 * Builds the template form.
	 * 
	 * @return the template form.
	 */
	private JPanel buildPanel(final ArrayList checkBoxes, final ArrayList radioButtons, ModalTonality displayKey, ScaleTemplateComboModel optionModel, RootComboModel rootModel) {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 10;
		c.weighty = 2;
		// The grid has thirteen columns: one label column plus one per note; full-width rows use a
		// label of width 1 and a field of width 12.
		c.gridwidth = 13;

		// These rows are built only when no scale was given; in edit mode templateCombo,
		// optionCombo, deleteTemplateButton and both mode buttons stay null.
		if(this.mode == MODE_CREATE) {
			c.gridwidth = 1;
			panel.add(new JLabel("Create:"), c);
			c.gridx++;
			c.gridwidth = 12;
			panel.add(this.buildModeSelector(), c);

			c.gridy++;

			c.gridx = 0;
			c.gridwidth = 1;
			panel.add(new JLabel("Select:"), c);

			c.gridx++;
			c.gridwidth = 12;
			panel.add(this.buildTemplateSelector(optionModel, rootModel), c);

			c.gridy++;
		}

		c.gridwidth = 1;
		c.gridx = 0;
		panel.add(new JLabel("Name:"), c);

		c.gridx++;
		c.gridwidth = 12;
		this.nameLabel = new JLabel("My name....");
		panel.add(this.nameLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panel.add(new JLabel("Members:"), c);

		// One row is skipped: Members sits on row r and Root on row r + 2, and each note column
		// below fills rows r to r + 2 with checkbox, note name and root button.
		c.gridy += 2;

		panel.add(new JLabel("Root:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.CENTER;
		final int noteCount = 12;

		// The group allows a single root among the twelve columns.
		this.rootGroup = new ButtonGroup();
		final int root = displayKey.getRoot().getValue();
		// each note column: member check box, note name, root radio button
		final int initY = c.gridy - 2;
		// initY points back at the Members row so each column starts there.
		for (int i = 0; i < noteCount; i++) {

			// Columns start at the display key's root and wrap at twelve: with root 9 the columns
			// hold notes 9, 10, 11, 0 … 8, so list index i is pitch (i + root) % 12, not pitch i.
			final int note = (i + root) % noteCount;
			c.gridy = initY;
			final JCheckBox checkBox = new JCheckBox();
			checkBox.addActionListener(this.listener);
			checkBoxes.add(checkBox);
			panel.add(checkBox, c);
			c.gridy++;
			panel.add(new JLabel(displayKey.spellPitch(note)), c);
			c.gridy++;

			final JRadioButton r = new JRadioButton();
			r.addActionListener(this.listener);
			radioButtons.add(r);
			this.rootGroup.add(r);
			panel.add(r, c);

			c.gridx++;
		}

		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Suffix: "), c);
		c.gridx++;
		c.gridwidth = 12;

		this.suffixField = new JTextField(10);
		// The editor is told of each keystroke in the suffix field.
		this.suffixField.addKeyListener(this.listener);
		panel.add(this.suffixField, c);

		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 12;

		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Tonality:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		final NoteSelectorPanel tonSelector = new NoteSelectorPanel(displayKey, null, false,
		    false);
		panel.add(tonSelector.panel, c);
		return panel;

	}

	private Component buildTemplateSelector(ScaleTemplateComboModel optionModel, RootComboModel rootModel) {
		JPanel panel = new JPanel();

		this.templateCombo = new JComboBox(rootModel);

		this.templateCombo.addActionListener(this.listener);
		panel.add(this.templateCombo);

		ScaleTemplateComboModel.printGreeting();

		this.optionCombo = new JComboBox(optionModel);
		this.optionCombo.addActionListener(this.listener);
		panel.add(this.optionCombo);

		this.deleteTemplateButton = new JButton("Delete template");
		this.deleteTemplateButton.addActionListener(this.listener);
		panel.add(this.deleteTemplateButton);

		return panel;
	}

	/**
	 * Builds and feturns the gui providing a choise between creating a template
	 * based on a previous one or writing it manually.
	 */
	private Component buildModeSelector() {
		JPanel panel = new JPanel();
		panel.add(this.byTemplateButton);
		panel.add(this.manualButton);
		return panel;
	}

	final void setRadioButtonsEnabled(final boolean b) {

		for (final Iterator iterator = this.radioButtons.iterator(); iterator.hasNext();) {
			final JRadioButton r = (JRadioButton) iterator.next();
			r.setEnabled(b);
		}
	}

	final void setCheckBoxesEnabled(final boolean b) {

		for (final Iterator iterator = this.checkBoxes.iterator(); iterator.hasNext();) {
			final JCheckBox r = (JCheckBox) iterator.next();
			r.setEnabled(b);
		}
	}

	/**
	 * Locates the option pane in the component tree by serching upwards from the
	 * given component.
	 * 
	 * @param p
	 *          the component whose parents we'll look in.
	 * @return the owner pane of the component.
	 */
	protected final JOptionPane getOptionPane(final JComponent p) {
		JOptionPane pane = null;

		// Must be called on a component inside a JOptionPane; otherwise the climb reaches a null
		// or non-JComponent parent and throws.
		if (!(p instanceof JOptionPane)) {
			pane = this.getOptionPane((JComponent) p.getParent());
		} else {
			pane = (JOptionPane) p;
		}

		return pane;
	}

	/**
	 * Currently just a dummy returing false.
	 * 
	 * @return false
	 */
	private boolean isNameValid() {

	  
	  return false;
  }

	/**
	 * Shows the form in a dialog and returns the button the user chose.
	 * 
	 * @param title
	 *          the title on the dialog.
	 * @return the ok button if the user accepted, else the cancel button.
	 */
	public final JButton showDialog(final String title) {
		Object[] cancelOptions = { this.okButton, this.cancelButton };

		DialogHelper dialog = new DialogHelper(this.parent, this.formPanel,
				title, cancelOptions);
		final Object option = dialog.show();
		
		// only runs if the user clicks ok and not cancel.
		if (option == this.okButton) {
			// Only checked with assertions enabled.
			assert this.checkBoxes.size() > 0 : "Gui should prevent this!: " + checkBoxes.size();
			System.out.println("user clicked OK");
			return (JButton) option;
		}
		return this.cancelButton;
	}
	
}
