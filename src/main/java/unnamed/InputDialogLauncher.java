/*
 * Building an instance queues an InputDialogRunnable on the Swing event thread, and that runnable
 * builds and shows the dialog.
 */
package unnamed;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Example class for showing an input dialog
 * 
 */
public final class InputDialogLauncher {

	private static void launch() {
		new InputDialogLauncher();
	}

	/**
	 * Climbs parent links until it reaches a JOptionPane; if none is found, parent becomes null
	 * and the next call throws a NullPointerException.
	 */
	protected final JOptionPane findOptionPane(final JComponent parent) {
		if (!(parent instanceof JOptionPane)) {
			return findOptionPane((JComponent) parent.getParent());
		} else {
			return (JOptionPane) parent;
		}
	}

	public InputDialogLauncher() {
		EventQueue.invokeLater(new InputDialogRunnable(this));
	}
}
