/*
 * Builds and shows an input dialog with a text field and Ok and Cancel buttons, run on the event
 * thread. Ok is enabled only while the field holds text.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

final class DialogBuilder implements Runnable
{
	DialogLauncher dialog;

	DialogBuilder( DialogLauncher d )
	{
		this.dialog = d;
	}

	public final void run()
	{
		try
		{
			// If the platform look and feel can't be set, the error is ignored and the default
			// look and feel stays.
			UIManager
				.setLookAndFeel( UIManager
					.getSystemLookAndFeelClassName() );
		}
		catch ( ClassNotFoundException | InstantiationException | IllegalAccessException
			| UnsupportedLookAndFeelException e )
		{
		}

		final JButton ok = new JButton( "Ok" );
		ok.addActionListener( new DialogBuilderOkListener( this,
			ok ) );
		// Ok starts disabled because the field starts empty; the document listener turns it on as
		// text arrives.
		ok.setEnabled( false );

		final JButton cancel = new JButton( "Cancel" );
		cancel.addActionListener(
			new DialogBuilderCancelListener( this, cancel ) );

		final JTextField getName = new JTextField();
		getName.getDocument().addDocumentListener(
			new InputWatcher( this, ok, getName ) );

		JOptionPane.showOptionDialog( null, getName,
			"Get", JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE, null,
			new Object[] {ok, cancel}, ok );
	}
}
