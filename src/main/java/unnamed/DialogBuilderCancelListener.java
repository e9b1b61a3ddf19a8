/*
 * Cancel button action: finds the option pane that holds the clicked component and sets the pane's
 * value to the cancel button, which the pane then reports as the user's choice.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class DialogBuilderCancelListener implements ActionListener
{
    private DialogBuilder dialog;
	private final JButton cancelButton;

	DialogBuilderCancelListener(DialogBuilder dialog, JButton cancel )
	{
        this.dialog = dialog;
		this.cancelButton = cancel;
	}

	public final void actionPerformed( ActionEvent e )
	{
		JOptionPane pane = this.dialog.dialog
			.findOptionPane( (JComponent)e
			.getSource() );
		pane.setValue( this.cancelButton );
	}
}
