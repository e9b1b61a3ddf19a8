/*
 * Shows a part's cycle signature as a button labelled with its divisors and base cycle length, and
 * opens a modal dialog to edit it. The dialog lays out one column per divisor field, and the last
 * field is a blank slot set to 1; in extended mode each column also has Shortest, Bar and Beat
 * radio buttons, kept in lists parallel to the fields. Edits in a field reach valueChanged, which
 * adds or drops columns and calls relayout to rebuild the grid and check that each divisor splits
 * the cycle evenly. Saving hands the divisors and selected indexes to ProjectContext.applyMeter,
 * and the per-dialog state is then cleared.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class MeterEditor implements NumericFieldListener, ActionListener, Refreshable
{
	private static final long serialVersionUID = 7544476197262600375L;
	/**
	 * Divisor fields in display order. This list exists only while the dialog is open, and its
	 * last entry is normally the blank slot with value 1.
	 */
	private List dividers;
	private JButton meterButton;
	public JPanel panel;
	private JPanel dividerPanel;
	private DialogHelper dialog;
	/**
	 * When true, the dialog also offers Shortest, Bar and Beat radio buttons and loads the divisor
	 * list in its extended form.
	 */
	private boolean extended;
	private JButton saveButton;
	private JButton cancelButton;
	private JButton helpButton;
	private ButtonGroup barGroup;
	/**
	 * The radio button at index i belongs to the divisor column at index i, and the same holds for
	 * shortestButtons and beatButtons, so all three lists must be added to and removed from
	 * together with dividers.
	 */
	private List barButtons;
	private ButtonGroup shortestGroup;
	private List shortestButtons;
	private ButtonGroup beatGroup;
	private List beatButtons;
	private ProjectContext composition;
	private CycleSignature meterModel;
	private ButtonGroup spareGroup;

	/**
	 * Builds only the compact "Meter:" row. The dialog widgets are created each time the button is
	 * clicked, and refresh sets the initial button text.
	 */
	public MeterEditor(
		ProjectContext song,
		CycleSignature cycleSignature,
		boolean prefExtended)
	{
		this.composition = song;
		this.meterModel = cycleSignature;
		this.extended = prefExtended;
		this.meterButton = new JButton();
		this.meterButton.addActionListener(this);
		this.panel = new JPanel(true);
		this.panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Meter: "), c);
		c.gridx ++;
		panel.add(meterButton, c);
		refresh();
	}

	/**
	 * Appends each divisor followed by " * ", then the fraction for duration divided by the
	 * product of all divisors. For divisors 4 and 2 and a duration of 32, the product is 8, so the
	 * text is "4 * 2 * " followed by the fraction for 4. An empty list gives product 1 and just
	 * the fraction of the whole duration.
	 */
	private String formatMeter(List divisors, long duration)
	{
		StringBuffer meterBuf = new StringBuffer();
		Iterator divIt = divisors.iterator();
		long product = 1;
		while (divIt.hasNext()) {
			long divisor = ((Long) divIt.next()).longValue();
			product *= divisor;
			meterBuf.append(divisor);
			meterBuf.append(" * ");
		}
		long cycleLength = duration / product;
		meterBuf.append(getComposition().tune.getFraction(cycleLength));
		return meterBuf.toString();
	}

	/**
	 * Recomputes the button text from the current theme length and the non-extended divisor list;
	 * this runs at construction and after each save.
	 */
	@Override
	public final void refresh()
	{
		long length = meterModel.part.getThemeLength();
		List divisors = meterModel.getDivisorList(false);
		String newText = formatMeter(divisors, length);
		meterButton.setText(newText);
	}

	/**
	   Opens the meter dialog; called when the meter button is clicked.
	 */
	private void showEditor()
	{
		dividerPanel = new JPanel(true);
		dividerPanel.setLayout(new GridBagLayout());
		// The flag decides which form of the divisor list is loaded, matching the mode the dialog
		// is built in.
		List divisorList = meterModel.getDivisorList(extended);
		dividers = new ArrayList();
		if (extended) {
			// The groups must exist before the loop, since every divisor field gets one button in
			// each group.
			createGroups();
		}
		Iterator it = divisorList.iterator();
		while (it.hasNext()) {
			Long val = (Long) it.next();
			NumericField field = createDivisor(val.longValue());
			dividers.add(field);
			if (extended) {
				addRadioButtons();
			}
		}
		// Appends the blank slot of 1 unless the list is just a single 1, which already serves as
		// that slot, so the dialog always starts with a last field of 1.
		if (dividers.size() != 1
			|| ((NumericField) dividers.get(0)).getLongValue() != 1)
		{
			NumericField field = createDivisor(1);
			dividers.add(field);
			if (extended) {
				addRadioButtons();
			}
		}
		if (extended) {
			// Stored indexes are clamped to the last column so that an index beyond the current
			// columns still selects a button. Shortest uses the last index of the model's cycles
			// array.
			int max = barButtons.size() - 1;
			((JRadioButton) barButtons.get(Math.min(max, meterModel.barIndex)))
				.setSelected(true);
			((JRadioButton) shortestButtons.get(Math.min(max,
				meterModel.cycles.length - 1))).setSelected(true);
			((JRadioButton) beatButtons.get(Math.min(max, meterModel.beatIndex)))
				.setSelected(true);
		}
		Object[] captions;
		captions = new Object[3];
		saveButton = new JButton("Save");
		cancelButton = new JButton("Cancel");
		helpButton = new JButton("Help");
		captions[0] = saveButton;
		captions[1] = cancelButton;
		captions[2] = helpButton;
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		// relayout must run before the dialog is built, because it fills dividerPanel and sets
		// whether Save is enabled.
		relayout();
		dialog = new DialogHelper(
			meterButton,
			dividerPanel,
			"Part " + meterModel.part.getLabel() + ": Meter",
			captions);
		Object value = dialog.show();
		// Help shows the text and reopens the same dialog, so the loop ends only when another
		// choice, such as Save or Cancel, is returned.
		while (helpButton == value)
		{
			String message =
				"Enter whole numbers as cycle divisors.\n"
					+ "Use up/down arrow-keys.\n"
					+ "To delete a divisor, set it to \"1\".\n"
					+ "Cycle divisors determine the metric structure of the part.";

			if (extended)
			{
				message +=
					"\n\"Shortest\" denotes the shortest cycle used in algorithms.\n"
						+ "\"Bar\" and \"Beat\" are used only when displaying the chord sequence.";
			}
			message += "\nFor more on cycle signatures, check the manual.";
			MainFrame.showSimpleMessage(meterButton, message, "Meter Help");
			value = dialog.show();
		}
		if (saveButton == value) {
			int beatIndex;
			int barIndex;
			int cyclesLength;
			long[] newDivisors;
			// getDivisors drops the trailing blank slot. Outside extended mode, the bar and beat
			// indexes are 0 and the cycle count is the number of divisors.
			newDivisors = getDivisors(dividers);
			beatIndex = 0;
			barIndex = 0;
			cyclesLength = newDivisors.length;
			if (extended) {
				barIndex = selectedIndex(barButtons);
				cyclesLength = selectedIndex(shortestButtons);
				beatIndex = selectedIndex(beatButtons);
			}
			try
			{
				composition
					.applyMeter(
						meterModel,
						newDivisors,
						barIndex,
						cyclesLength,
						beatIndex,
						extended);
			}
			catch (InvalidMidiDataException ex)
			{
				// A failure inside applyMeter is reported, and the button text is still refreshed
				// afterwards.
				getOwner().showInfo(
					"Unknown error at orchestra stop:\n" + ex + "\n"
						+ "The orchestra might not have stopped properly.",
					"Unexpected error");
			}
			refresh();
		}
		// This runs whichever button closed the dialog, releasing the per-dialog widgets until the
		// next click.
		clearFields();
	}

	/**
	 * Returns the position of the first selected button, or 0 when no button is selected or the
	 * list is empty.
	 */
	private static int selectedIndex(List buttons)
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			JRadioButton button = (JRadioButton) buttons.get(i);
			if (button.isSelected())
			{
				return i;
			}
		}
		return 0;
	}

	private void addRadioButtons()
	{
		createRadioButton(barGroup, barButtons);
		createRadioButton(beatGroup, beatButtons);
		createRadioButton(shortestGroup, shortestButtons);
	}

	private void createGroups()
	{
		barGroup = new ButtonGroup();
		barButtons = new ArrayList();
		shortestGroup = new ButtonGroup();
		shortestButtons = new ArrayList();
		beatGroup = new ButtonGroup();
		beatButtons = new ArrayList();
	}

	private CycleSignature getMeter()
	{
		return meterModel;
	}

	private void clearFields()
	{
		dividerPanel = null;
		dividers = null;
		barGroup = null;
		barButtons = null;
		shortestGroup = null;
		shortestButtons = null;
		beatGroup = null;
		beatButtons = null;
	}

	private long getLength()
	{
		return meterModel.part.getThemeLength();
	}

	private MainFrame getOwner()
	{
		return composition.frame;
	}

	private ProjectContext getComposition()
	{
		return composition;
	}

	/**
	 * Copies every field except the last one, the blank slot. Fields 3, 4 and 1 give {3, 4}, and a
	 * lone field gives an empty array.
	 */
	private static long[] getDivisors(List values)
	{
		long[] newDivisors;
		newDivisors = new long[values.size() - 1];
		for (int i = 0; i < values.size() - 1; i++)
		{
			NumericField nf = (NumericField) values.get(i);
			long d = nf.getLongValue();
			newDivisors[i] = d;
		}
		return newDivisors;
	}

	/**
	 * Fields reject values below 1 and report edits to this editor's valueChanged.
	 */
	private NumericField createDivisor(long val)
	{
		return new NumericField().setColumns(2).setMin(1).addListener(this)
			.setValue(val).setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Reduces sigCycleLen over divisor times unit by the value Tune.gcd returns. For 6, 2 and 2
	 * the denominator is 4 and the divisor is 2, giving "3/2 quarternotes".
	 */
	private static String formatFraction(
		long sigCycleLen,
		long divisor,
		long unit)
	{
		long denominator = divisor * unit;
		long gcd = Tune.gcd(sigCycleLen, denominator);
		String n = Long.toString(sigCycleLen / gcd);
		String d = Long.toString(denominator / gcd);
		return n + "/" + d + " quarternotes";
	}

	public final Component getPanel()
	{
		return panel;
	}

	/**
	 * The three dialog buttons do not close anything themselves. Each one walks up to the
	 * enclosing JOptionPane and sets itself as the chosen value, which is what showEditor compares
	 * against.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == meterButton)
		{
			showEditor();
		}
		else if (source == saveButton)
		{
			JOptionPane optionPane = findOptionPane((JComponent) e.getSource());
			optionPane.setValue(saveButton);
		}
		else if (source == cancelButton)
		{
			JOptionPane optionPane = findOptionPane((JComponent) e.getSource());
			optionPane.setValue(cancelButton);
		}
		else if (source == helpButton)
		{
			JOptionPane optionPane = findOptionPane((JComponent) e.getSource());
			optionPane.setValue(helpButton);
		}
		else if (source instanceof JRadioButton)
		{
			// Index of the last column, the blank slot.
			int length = dividers.size() - 1;
			System.out.println("length: " + length);
			if (extended) {
				int lastIndex = shortestButtons.indexOf(source);
				// When a click leaves the last column with no button selected in any group, that
				// column is removed and the new last field is reset to 1 so it acts as the blank
				// slot.
				if (hasNoSelection(length))
				{
					// delete last divisor
					removeDivisor(length);
					// set last divisor to 1 again
					NumericField nf = (NumericField) dividers.get(--length);
					nf.setValue(1);
					relayout();
					dividerPanel.repaint();
					dialog.refresh();
					System.out.println("end fixing empty last slot");
				}
			}
		}
		else
		{
			assert false : "unknown action source";
		}
		System.out.println("acted!!");
	}

	/**
	 * True when no bar, beat or shortest button is selected at index; outside extended mode it is
	 * always true.
	 */
	private boolean hasNoSelection(int index)
	{
		boolean noSelection = true;
		if (this.extended) {
			noSelection =
				!((JRadioButton) barButtons.get(index)).isSelected()
					&& !((JRadioButton) beatButtons.get(index)).isSelected()
					&& !((JRadioButton) shortestButtons.get(index)).isSelected();
		}
		return noSelection;
	}

	/**
	 * Order matters here: a field set to 1 is removed first, then a fresh blank slot is appended
	 * if the last field is no longer 1. With fields 3, 4 and 1, typing 2 into the last field gives
	 * 3, 4, 2 and a new 1. Setting the 4 to 1 instead leaves 3 and 1, with nothing appended.
	 */
	@Override
	public final void valueChanged(NumericField source)
	{
		int modifiedIndex = dividers.indexOf(source);
		if (source.getLongValue() == 1 && dividers.size() != 1)
		{
			// A divisor set to 1 is removed, unless it is the only one.
			removeDivisor(modifiedIndex);
		}
		boolean isLastDivisorSet = ((NumericField) dividers.get(dividers.size() - 1))
			.getLongValue() != 1;
		if (isLastDivisorSet)
		{
			NumericField newDivisor = createDivisor(1);
			dividers.add(newDivisor);
			if (extended)
			{
				createRadioButton(barGroup, barButtons);
				createRadioButton(shortestGroup, shortestButtons);
				JRadioButton onlySelectedOne = createRadioButton(beatGroup, beatButtons);
				// The new column's Beat button is selected, which through the group deselects the
				// Beat button in every other column.
				onlySelectedOne.setSelected(true);
			}
		}
		relayout();
		dividerPanel.repaint();
		refreshDialog();
		// Focus the field at the modified index, clamped to the remaining fields:
		int index = Math.min(modifiedIndex, dividers.size() - 1);
		NumericField field = (NumericField) dividers.get(index);
		field.textField.requestFocusInWindow();
	}

	private void refreshDialog()
	{
		dialog.refresh();
	}

	/**
	 * Removes the field and its three radio buttons at the same index. If a removed button was
	 * selected, the selection moves to the button now at that index, or to the last one; removing
	 * index 2 of three columns moves it to index 1.
	 */
	private void removeDivisor(int index)
	{
		dividers.remove(index);
		if (extended)
		{
			JRadioButton button = (JRadioButton) barButtons.remove(index);
			if (button.isSelected())
			{
				int newIndex = Math.min(index, dividers.size() - 1);
				((JRadioButton) barButtons.get(newIndex)).setSelected(true);
			}
			button = (JRadioButton) beatButtons.remove(index);
			if (button.isSelected())
			{
				int newIndex = Math.min(index, dividers.size() - 1);
				((JRadioButton) beatButtons.get(newIndex)).setSelected(true);
			}
			button = (JRadioButton) shortestButtons.remove(index);
			if (button.isSelected())
			{
				int newIndex = Math.min(index, dividers.size() - 1);
				((JRadioButton) shortestButtons.get(newIndex)).setSelected(true);
			}
		}
	}

	private JRadioButton createRadioButton(ButtonGroup group, List buttons)
	{
		JRadioButton radioButton = new JRadioButton();
		radioButton.addActionListener(this);
		group.add(radioButton);
		buttons.add(radioButton);
		return radioButton;
	}

	/**
	 * Rebuilds the grid from scratch. Column 0 holds the row labels, and each later column holds a
	 * divisor field in row 0 and the resulting cycle length in row 2, with radio buttons in rows 3
	 * to 5 when extended. Row 1 is spanned by the error label.
	 */
	private void relayout()
	{
		dividerPanel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.weighty = 5;
		c.insets = SwingStyles.createInsets();
		dividerPanel.add(new JLabel("Divisors:"), c);
		c.gridy += 2;
		dividerPanel.add(new JLabel("Cycles:"), c);
		if (extended)
		{
			c.gridy++;
			dividerPanel.add(new JLabel("Shortest:"), c);
			c.gridy++;
			dividerPanel.add(new JLabel("Bar:"), c);
			c.gridy++;
			dividerPanel.add(new JLabel("Beat:"), c);
			System.out.println("added labels");
		}
		// Last row
		c.gridy++;
		dividerPanel.add(new JLabel("Force Strike:"), c);
		c.gridy = 1;
		// The error label takes the rest of row 1.
		c.gridwidth = GridBagConstraints.REMAINDER;
		JLabel errorLabel = new JLabel();
		dividerPanel.add(errorLabel, c);
		c.gridwidth = 1;
		c.gridy = 0;
		c.gridx++;
		Iterator divIt = dividers.iterator();
		// unit is the product of the divisors to the left of the current column, so each column
		// shows the theme length divided by that product.
		long length = getLength();
		long unit = 1;
		int index = 0;
		while (divIt.hasNext())
		{
			NumericField div = (NumericField) divIt.next();
			long divVal = div.getLongValue();
			div.textField.setBackground(Color.white);
			dividerPanel.add(div.textField, c);
			c.gridy++;
			c.gridy++;
			// The first column always has unit 1 and is therefore divisible, so a failure first
			// appears at a later column and blames the divisor just before it. With length 12 and
			// divisors 3 and 5, the columns show 12 and 4; then 12 % 15 is not 0, so the 5 is
			// marked yellow and reported, and Save is disabled.
			boolean divisible = length % unit == 0;
			WholeNoteFraction cycle = null;
			if (divisible)
			{
				long cycleLength = length / unit;
				cycle = composition.tune.getFraction(cycleLength);
			}
			dividerPanel.add(createLabel(cycle, divisible), c);
			// Only the first failing divisor is reported, since later failures see a label that is
			// no longer empty.
			if (!divisible && errorLabel.getText().isEmpty())
			{
				NumericField failComp = (NumericField) dividers.get(index - 1);
				failComp.textField.setBackground(Color.yellow);
				errorLabel.setText("Invalid divisor: " + failComp.getLongValue());
			}
			if (extended)
			{
				c.gridy++;
				dividerPanel.add((Component) shortestButtons.get(index), c);
				c.gridy++;
				dividerPanel.add((Component) barButtons.get(index), c);
				c.gridy++;
				dividerPanel.add((Component) beatButtons.get(index), c);
			}
			// Forced strike:
			c.gridy++;
			if (extended)
			{
				c.gridy -= 3;
			}
			c.gridy--;
			c.gridy--;
			c.gridy--;
			c.gridx++;
			unit *= divVal;
			index++;
		}
		// Save stays enabled only when every cycle length divided evenly.
		saveButton.setEnabled(errorLabel.getText().isEmpty());
	}

	private static Component createLabel(WholeNoteFraction cycle, boolean divisible)
	{
		JLabel label = new JLabel(cycle == null ? "" : cycle.toString());
		if (!divisible)
		{
			label.setBackground(Color.yellow);
		}
		return label;
	}

	@Override
	public final void valueCommitted()
	{
	}

	/**
	 * Walks up the parent chain recursively; the component must sit inside a JOptionPane.
	 */
	private JOptionPane findOptionPane(JComponent component)
	{
		if (component instanceof JOptionPane)
		{
			return (JOptionPane) component;
		}
		else
		{
			return findOptionPane((JComponent) component.getParent());
		}
	}
}
