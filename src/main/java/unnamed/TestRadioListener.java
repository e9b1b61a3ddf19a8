/*
 * Listener that enables the given action exactly while the radio button that fired the event is
 * selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

final class TestRadioListener implements ActionListener {
	
	private final TestAction owner;
	
	TestRadioListener(TestAction owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ev) {
		// The event source must be a JRadioButton, or the cast throws ClassCastException.
		JRadioButton radioButton = (JRadioButton) ev.getSource();
		owner.setEnabled(radioButton.isSelected());
	}
}
