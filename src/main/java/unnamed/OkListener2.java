package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class OkListener2 implements ActionListener
{
	private final JButton okButton;
    private DialogBuilder dialog;

	OkListener2(DialogBuilder dialog, JButton ok )
	{
        this.dialog = dialog;
		this.okButton = ok;
	}

	public final void actionPerformed( ActionEvent e )
	{
		JOptionPane pane = this.dialog.dialog
			.findOptionPane( (JComponent)e
			.getSource() );
		// Setting the value closes the pane and selects Ok as the chosen option.
		pane.setValue( this.okButton );
	}
}
