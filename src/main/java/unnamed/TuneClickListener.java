/*
 * Clicking a tune button sends the part's label to the window's status-change handler, reaching
 * the window through the button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TuneClickListener implements ActionListener {
	private TuneButton button;
	private final RhythmPart tune;

	TuneClickListener(final TuneButton tuneButton, final RhythmPart item) {
		button = tuneButton;
		tune = item;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// The window is read at click time; TuneButton sets it before adding this listener.
		button.window.onStatusChange(tune.getLabel());
	}
}
