/*
 * Rebuilds the monitor's device combo when Update list is clicked, passing the constraints
 * captured at construction, which refreshDeviceList resets before placing the new combo.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateListListener implements ActionListener {
	
	private MidiMonitorPanel monitor;
	private final MidiMonitorPanel monitorRef;
	private final GridBagConstraints constraints;

	UpdateListListener(MidiMonitorPanel monitor, MidiMonitorPanel monitorRef, GridBagConstraints constraints) {
		this.monitor = monitor;
		this.monitorRef = monitorRef;
		this.constraints = constraints;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		monitor.refreshDeviceList(constraints);
	}
	
}
