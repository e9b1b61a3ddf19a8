/*
 * Shows one player as a row of mute, solo and settings buttons, followed, unless the mute flag is
 * set, by a ": " label and one TuneButton per rhythm part. Its last constructor step adds the row
 * to the ChordTable's entries. The row handles its own button events: mute and solo go to the
 * ChordTable, and settings opens a modal dialog that is rebuilt on each click. For a PolyPlayer
 * that dialog also creates check boxes and a rate field whose events come back to actionPerformed
 * and valueChanged and change the player at once, so Cancel does not undo them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class PlayerRow extends JPanel implements NumericFieldListener, ActionListener {
	private static final long serialVersionUID = -2196105983421430800L;
	private JButton settingsButton;
	private MainFrame window;
	SoundingMusician player;
	private JButton extraButton;
	private Workbench controller;
	JButton muteButton;
	JButton soloButton;
	private ChordTable group;
	/**
	 * These three stay null until a settings dialog is built for a PolyPlayer, and each new dialog
	 * replaces them.
	 */
	private JCheckBox struckSetBox;
	private JCheckBox rateRangeBox;
	private NumericField rateSlider;

	PlayerRow(final SoundingMusician player2, final MainFrame window2, final Workbench controller2, final ChordTable group2, final boolean mute) {
		this.window = window2;
		this.player = player2;
		this.controller = controller2;
		this.group = group2;		
		List<RhythmPart> parts = player2.getParts();
		setLayout(new GridBagLayout());
		GridBagConstraints layout = new GridBagConstraints();
		layout.weightx = 0.3;
		layout.weighty = 0;
		layout.gridx = 0;
		layout.gridy = 0;
		layout.insets = new Insets(10, 0, 10, 10);
		layout.anchor = GridBagConstraints.LINE_START;
		muteButton = new JButton("M");
		muteButton.setToolTipText("Mute this player");
		muteButton.addActionListener(this);
		add(muteButton, layout);
		layout.gridx = layout.gridx + 1;
		soloButton = new JButton("S");
		soloButton.setToolTipText("Solo this player");
		soloButton.addActionListener(this);
		add(soloButton, layout);
		layout.gridx = layout.gridx + 1;
		settingsButton = new JButton(player2.toString());
		settingsButton.setToolTipText("Player settings and state");
		settingsButton.addActionListener(this);
		add(settingsButton, layout);
		// With mute true the row holds only the mute, solo and settings buttons.
		if (!mute) {
			layout.gridx = layout.gridx + 1;
			add(new JLabel(": "), layout);
			for (RhythmPart p: parts) {
				layout.gridx = layout.gridx + 1;
				TuneButton tuneButton = new TuneButton(p, window2);
				tuneButton.setToolTipText("Open tune editor");
				add(tuneButton, layout);
			}
		}
		// Done last, once every button of the row exists.
		group.entries.add(this);
	}

	/**
	 * Yellow marks a muted player; the default background colour takes the mark away.
	 */
	private void updateMuteBorder(boolean b) {
		if (b) {
			setButtonColor(muteButton, Color.yellow);
		} else {
			setButtonColor(muteButton, SwingStyles.getDefaultBackground());
		}
	}

	private void updateSoloBorder(boolean b) {
		if (b) {
			PlayerRow.setButtonColor(soloButton, Color.red);
		} else {
			PlayerRow.setButtonColor(soloButton, SwingStyles.getDefaultBackground());
		}
	}

	/**
	 * State is shown by a 3-pixel line border, not by the button's fill.
	 */
	static void setButtonColor(JButton button, Color color) {
		button.setBorder(BorderFactory.createLineBorder(color, 3));
	}

	@SuppressWarnings("null")
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Sources are matched by reference against this row's own components.
		Object source = e.getSource();
		if (source == settingsButton) {
			openSettingsDialog();
		} else if (source == null) {
			assert false : "not used???";
			Score playerMap = player.getPlayerMap();
			Component component = null;
			MainFrame.showPlainMessage(component, new ItemListPanel(playerMap), "Instruments of " + playerMap.player.getLabel());			
		} else if (source == muteButton) {
			// The ChordTable gets the player, not this row.
			this.group.toggleMute(this.player);
		} else if (source == soloButton) {
			this.group.setSolo(this.player);
		} else if (source == struckSetBox) {
			// The cast holds because the check boxes are only created when the player is a
			// PolyPlayer; the change applies at once and marks both the player's session and the
			// workbench dirty.
			PolyPlayer polyUnit = (PolyPlayer) player;
			polyUnit.useStruck = struckSetBox.isSelected();
			polyUnit.getSession().setModified(true);
			controller.markDirty();
		} else if (source == rateRangeBox) {
			PolyPlayer polyUnit = (PolyPlayer) player;
			polyUnit.flagV = rateRangeBox.isSelected();
			polyUnit.getSession().setModified(true);
			controller.markDirty();
		} else {
			assert false : "unknown source: " + source;
		}
	}

	private void openSettingsDialog() {
		JPanel settingsPane = new JPanel(true);
		settingsPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		String options[] = {"Cancel", "Save"};
		TextField nameField = new TextField();		
		settingsPane.add(createNamePanel(nameField), c);		
		c.gridx = c.gridx + 1;
		settingsPane.add(new JLabel("Status: " + this.player.getStatus()), c);
		c.gridy = c.gridy + 1;
		c.gridx = 0;
		// These asserts are checked only when assertions are enabled.
		assert this.player != null;
		assert this.player.getPlayerMap() != null;
		// The stepper line is optional, but the item list below always moves down one more grid
		// row.
		if (player.getStepCycle() != null) {
			settingsPane.add(new JLabel("Stepper: " + player.getStepCycle().describe()), c);
		}
		ItemListPanel itemLists = new ItemListPanel(player.getPlayerMap());
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		// gridwidth is never reset, so every later row also spans two columns.
		c.gridwidth = 2;
		settingsPane.add(itemLists, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		settingsPane.add(new JLabel("Now: " + this.player.getStatus().toString()), c);
		if (player instanceof PolyPlayer) {
			c.gridy = c.gridy + 1;
			settingsPane.add(createCheckBoxPanel(), c);
			c.gridy = c.gridy + 1;
			settingsPane.add(createRatePanel(), c);
		}
		// Per-logger controls are added only when debugLogging is off.
		if (!Environment.debugLogging) {
			c.gridy = c.gridy + 1;
			c.gridx = 0;
			JPanel logConfigPane = new JPanel();
			settingsPane.add(logConfigPane, c);
			logConfigPane.add(new JLabel("Player"));
			logConfigPane.add((new LoggerFactory(player, window.workbench)).panel);
			if (player instanceof TsnGenerator) {
				TsnGenerator tsnu = (TsnGenerator) player;
				logConfigPane.add(new JLabel("TimbreShifter"));
				logConfigPane.add((new LoggerFactory(tsnu.timbreShifter, window.workbench)).panel);
			}
		}
		boolean save = false;
		// ask again until a valid name is saved or the dialog is cancelled
		while (true) {
			// The return value is the index into options (0 Cancel, 1 Save), or CLOSED_OPTION when
			// the window is closed; only 1 saves. A rejected name shows the same panel again with
			// the typed text kept.
			int option = JOptionPane.showOptionDialog(window.frame, settingsPane, "Edit player", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
			if (option == 1) {
				String nameval = nameField.getText();// save settings
				save = saveSettings(nameval);
				if (save) {
					settingsButton.setText(nameval);
					break;
				} else {
					continue;
				}				
			}
			break;
		} 		
	}

	private Component createRatePanel() {
		PolyPlayer polyUnit = (PolyPlayer) player;
		// The current scaling seeds the field, which is limited to 0.01 through 0.99; a plain step
		// is 0.1 and a ctrl step is 0.01.
		double scaling = polyUnit.oobScaling;
		JPanel panel = new JPanel();
		rateSlider = new NumericField();
		rateSlider.setColumns(4);
		rateSlider.addListener(this);
		rateSlider.setMode(NumberMode.floatMode)
		  .setMinFraction(1, 100)
		  .setMaxFraction(99, 100)
		  .setPlainStepFraction(1, 10)
		  .setCtrlStepFraction(1, 100).setValueDouble(scaling);
		panel.add(rateSlider.textField);
		return panel;
	}

	private Component createCheckBoxPanel() {
		PolyPlayer polyUnit = (PolyPlayer) player;
		JPanel panel = new JPanel();
		struckSetBox = new JCheckBox("Use struck set");
		struckSetBox.addActionListener(this);
		struckSetBox.setSelected(polyUnit.useStruck);
		panel.add(struckSetBox);
		rateRangeBox = new JCheckBox("Use rate and range");
		rateRangeBox.addActionListener(this);
		rateRangeBox.setSelected(polyUnit.flagV);
		panel.add(rateRangeBox);
		return panel;
	}

	private boolean saveSettings(final String nameValue) {
		boolean save;
		// More than two characters are needed: "abc" is accepted, "ab" or null is rejected.
		if (nameValue != null && nameValue.length() > 2) {
			player.setName(nameValue);
			save = true;
			// This marks the workbench's session as modified, not the player's own session.
			getController().session.setModified(true);
		} else {
			controller.gui.showInfo("Enter a name with at least three characters", "Invalid input");
			save = false;
		}
		return save;
	}

	private Workbench getController() {
		return controller;
	}

	private Component createNamePanel(final TextField nameField) {
		JPanel panel = new JPanel();
		nameField.setColumns(10);
		// Prefilled with the player's label; after a valid Save the settings button shows the new
		// name.
		nameField.setText(this.player.getLabel());
		panel.add(new JLabel("Name:"));
		panel.add(nameField);
		return panel;
	}

	/**
	 * Sets both marks in one call: yellow for mute, red for solo.
	 */
	public final void setHighlight(final boolean mute, final boolean solo) {
		setButtonColor(muteButton, mute ? Color.yellow : SwingStyles.getDefaultBackground());
		setButtonColor(soloButton, solo ? Color.red : SwingStyles.getDefaultBackground());
	}

	@SuppressWarnings("boxing")
	@Override
	public final void valueChanged(final NumericField numF) {
		// Scaling is pushed to the player on every change, not only when a value is committed.
		if (numF == rateSlider) {
			PolyPlayer polyUnit = (PolyPlayer) player;
			polyUnit.setOobScaling(numF.getDouble());
		}
	}

	/**
	 * Nothing is left to do on commit, because valueChanged has already applied the value.
	 */
	@Override
	public final void valueCommitted() {
	}
}
