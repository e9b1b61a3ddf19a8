/*
 * OK button action: finds the option pane that holds the clicked component and sets its value to
 * the OK button, so the pane reports OK as the choice.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class DialogBuilderOkListener implements ActionListener
{
	private final JButton okButton;
    private DialogBuilder dialog;

	DialogBuilderOkListener(DialogBuilder dialog, JButton ok )
	{
        this.dialog = dialog;
		this.okButton = ok;
	}

	public final void actionPerformed( ActionEvent e )
	{
		JOptionPane pane = this.dialog.dialog
			.findOptionPane( (JComponent)e
			.getSource() );
		pane.setValue( this.okButton );
	}
}
