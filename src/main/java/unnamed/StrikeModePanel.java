/*
 * A titled panel with Heaviest and Random radio buttons for the workbench's strike mode. The
 * constructor preselects the button that matches the current mode, or neither if the mode is some
 * other value. A ButtonGroup keeps at most one button selected. Clicking a button applies its mode
 * through setStrikeModeAndApply.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

final class StrikeModePanel implements ActionListener
{
	JPanel panel;
	private JRadioButton heaviestButton = null;
	private JRadioButton randomButton = null;
	private Workbench settings;

	public StrikeModePanel(SettingsDialog settingsDialog, Workbench workbench) 
	{
		this.settings = workbench;
		panel = new JPanel(true);
		TitledBorder titledBorder = BorderFactory.createTitledBorder("Strike mode");
		panel.setBorder(titledBorder);
		heaviestButton = new JRadioButton("Heaviest");
		randomButton = new JRadioButton("Random");
		// The buttons follow the mode only at construction; later mode changes made elsewhere are
		// not shown.
		StrikeMode spvm = workbench.getStrikeMode(); 
		heaviestButton.setSelected(spvm == StrikeMode.HEAVIEST);
		randomButton.setSelected(spvm == StrikeMode.RANDOM);
		panel.add(heaviestButton);
		panel.add(randomButton);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(randomButton);
		modeGroup.add(heaviestButton);
		randomButton.addActionListener(this);
		heaviestButton.addActionListener(this);
		randomButton.setToolTipText("Strike/no strike is determined by weighted random selection");
		heaviestButton.setToolTipText("Strike/no strike is determined by the heaviest option");
	}

	/**
	 * @return the panel
	 */
	public final Component getPanel() 
	{
		return this.panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0) 
	{
		// Events from any other source are ignored.
		Object source = arg0.getSource();
		if (source == heaviestButton)
		{
			StrikeMode mode = StrikeMode.HEAVIEST;
			settings.setStrikeModeAndApply(mode);
		}
		else if (source == randomButton)
		{
			StrikeMode mode2 = StrikeMode.RANDOM;
			settings.setStrikeModeAndApply(mode2);
			assert(settings.getStrikeMode() == StrikeMode.RANDOM): "What the hell!! " 
				+ settings.getStrikeMode();
		}
	}
}
