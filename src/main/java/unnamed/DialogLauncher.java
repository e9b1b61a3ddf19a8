package unnamed;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class DialogLauncher
{

	/**
	 * Launch the application.
	 */
	private static void launch()
	{
		new DialogLauncher();
}

	/**
	 * Finds the first JOptionPane in the ancestor hiearchy
	 * @param component The component to inspect
	 * @return Returns the found JOptionPane
	 */
	protected final JOptionPane findOptionPane( JComponent component )
	{

		// The component must lie inside a JOptionPane. Otherwise the walk reaches a null or
		// non-JComponent parent and throws.
		JOptionPane pane;
		if ( !(component instanceof JOptionPane ))
			pane = findOptionPane( (JComponent)component
				.getParent() );
		else
			pane = (JOptionPane)component;
		return pane;
	}

	/**
	 * Create the application.
	 */
	public DialogLauncher()
	{
		// The dialog is built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater( new
			DialogBuilder( this ) );
	}
}
