/*
 * A menu action "Settings" (mnemonic S) that shows a modal dialog with a producer lead field, a
 * strike mode panel and, when debug logging is off, a beat position panel. The lead field starts
 * at the orchestra's leadMilliseconds, and valueChanged passes each change to the session's
 * setStartTime. createSettingsPanel builds the same panel and createLeadPanel builds the lead row
 * alone; every build replaces leadField with a new field registered to this listener.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SettingsDialog extends MenuAction implements NumericFieldListener 
{
	private NumericField leadField;

	public SettingsDialog() {
		super("Settings", KeyEvent.VK_S);
	}

	@Override
	public final void execute() 
	{
		final Workbench workbench = getSession();
		JPanel settingsPanel = new JPanel(true);
		settingsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridc = new GridBagConstraints();
		gridc.anchor = GridBagConstraints.NORTHWEST;
		gridc.gridx = 0;
		gridc.gridy = 0;
		gridc.weightx = 5.0;
		gridc.weighty = 5.0;
		gridc.insets = new Insets(10, 10, 5, 0);
		// Lead field: 4 columns, minimum 5, with ctrl, shift and alt steps of 10, 100 and 1000.
		this.leadField = new NumericField().setColumns(4).setMin(5).setCtrlStep(10L)
		.setShiftStep(100L).setAltStep(1000L);
		Context orchestra = this.getSession().getOrchestra();
		long startTime = orchestra.leadMilliseconds;
		this.leadField.setValue(startTime);
		JLabel label = new JLabel("Producer lead: ");
		JPanel lp = new JPanel(true);
		lp.add(label);
		lp.add(this.leadField.textField);
		// The listener is added after setValue, so the initial value does not call valueChanged.
		this.leadField.addListener(this);
		lp.add(new JLabel("ms"));
		settingsPanel.add(lp, gridc);
		gridc.gridx = 0;
		gridc.gridy++;
		StrikeModePanel strikePanel = new StrikeModePanel(this, workbench);
		settingsPanel.add(strikePanel.panel, gridc);
		// The beat position panel is added only when debug logging is off.
		if (! Environment.debugLogging) {
			gridc.gridy++;
			BeatPositionPanel beatPositionPanel = new BeatPositionPanel(workbench);
			settingsPanel.add(beatPositionPanel.createComponent(), gridc);
		}
		MainFrame application = getApplication();
		// showMessageDialog blocks until the dialog closes; the settings take effect through their
		// listeners as they change, not on close.
		JOptionPane.showMessageDialog(application.frame, settingsPanel, "Context settings", 
				JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Same layout as execute, but built from the given workbench and returned instead of shown.
	 */
	private JPanel createSettingsPanel(Workbench app) {
		JPanel settingsPanel = new JPanel(true);
		settingsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridc = new GridBagConstraints();
		gridc.anchor = GridBagConstraints.NORTHWEST;
		gridc.gridx = 0;
		gridc.gridy = 0;
		gridc.weightx = 5.0;
		gridc.weighty = 5.0;
		gridc.insets = new Insets(10, 10, 5, 0);
		leadField = new NumericField().setColumns(4).setMin(5).setCtrlStep(10L)
		.setShiftStep(100L).setAltStep(1000L);
		Context orchestra = getSession().getOrchestra();
		long sTime = orchestra.leadMilliseconds;
		leadField.setValue(sTime);
		JLabel label = new JLabel("Producer lead: ");
		JPanel lp = new JPanel(true);
		lp.add(label);
		lp.add(leadField.textField);
		leadField.addListener(this);
		lp.add(new JLabel("ms"));
		settingsPanel.add(lp, gridc);
		gridc.gridx = 0;
		gridc.gridy++;
		StrikeModePanel strikePanel = new StrikeModePanel(this, app);
		settingsPanel.add(strikePanel.panel, gridc);
		if (! Environment.debugLogging) {
			gridc.gridy++;
			BeatPositionPanel beatPositionPanel = new BeatPositionPanel(app);
			settingsPanel.add(beatPositionPanel.createComponent(), gridc);
		}
		return settingsPanel;
	}

	/**
	 * Builds only the lead row; as in execute, the listener is added after the initial value is
	 * set.
	 */
	private Component createLeadPanel() {
		JPanel status = new JPanel(true);
		JLabel label = new JLabel("Producer lead: ");
		status.add(label);
		leadField = new NumericField().setColumns(4).setMin(5).setCtrlStep(10L)
		.setShiftStep(100L).setAltStep(1000L);
		Context orchestra = getSession().getOrchestra();
		long startTime = orchestra.leadMilliseconds;
		leadField.setValue(startTime);
		status.add(leadField.textField);
		leadField.addListener(this);
		status.add(new JLabel("ms"));
		return status;
	}
	
	
	@Override
	public final void valueChanged(NumericField nf) {
		getSession().setStartTime(nf.getLongValue());
	}
	
	/**
	 * Does nothing on commit, since changes are already applied in valueChanged.
	 */
	@Override
	public final void valueCommitted() {
	}

}
