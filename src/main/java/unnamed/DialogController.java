/*
 * Shows the program's message, warning and error dialogs and forwards session commands to a
 * SessionController. Dialogs use a caller-given component as parent or, when that is null, the
 * parent stored by setParent. Opening a session wraps the load in a progress dialog and turns each
 * caught checked failure into an error dialog.
 */
package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DialogController {

	/** Window (or null) used as parent for dialogs. */
	private Component parent;

	private SessionController session;

	public DialogController( final SessionController session ) {
		// A null session is replaced by a fresh SessionController. The no-argument constructor
		// below leaves session null instead.
		this.session = session != null ? session : new SessionController();
	}

	public final void restartSession() {
		getSession().restart();
	}

	public final void stopPlayback() {
		getSession().stopPlayback();
	}

	/**
	 * These are empty hooks; subclasses can override them because they are not final.
	 */
	public void onStatusChange( String status ) {
		
	}
	
	public void onClose() {
		
	}
	
	public final void setParent(Component parent) {
		this.parent = parent;
	}

	protected final Component getParent() {
		return this.parent;
	}

	public final void showMessage(Component parent, Object object, String title) {
		Component component = parent != null ? parent : this.parent;
		int type = JOptionPane.WARNING_MESSAGE;
		JOptionPane.showMessageDialog(component, object, title, type);
	}

	public final void showFormattedMessage(Component parent, String string,
			String title, boolean html) {
		Object object = string;
		// With html true, the text goes into a centered JLabel so that the HTML tags render.
		// Otherwise the raw string is shown.
		if (html) {
			JLabel label = new JLabel("<html><p align=center>" + string
					+ "</html>");
			label.setHorizontalAlignment(JLabel.CENTER);
			object = label;
		}

		Component component = parent != null ? parent : this.parent;
		int type = JOptionPane.WARNING_MESSAGE;
		JOptionPane.showMessageDialog(component, object, title, type);

	}

	public final void showErrorDialog(String message, String title) {
		// Unlike the two methods above, this one takes no parent argument and always uses the
		// stored parent, which may be null.
		Component component = parent;
		System.out.println("parent: " + component);
		int type = JOptionPane.ERROR_MESSAGE;
		JOptionPane.showMessageDialog(component, message, title, type);		
	}

	public void handleError() {
		showUnexpectedError();
	}

	private void showUnexpectedError() {
		String title = "Unexpected error";
		String message = "OUPPS!\n\nSomething happened.\n" +
				"Probably a MVO client application error.\n" +
				"If you suspect otherwise ou are welcome to report a bug to " +
				"info@melodex.example";
		showErrorDialog( message, title );
	}

	public void reportError() {
		showUnexpectedError();
	}

	public final void openSession(File file) {
		String message = "Opening Melodex session ";
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(message, null, true );

		// failures to open are reported to the user
		try {
			// The same file is passed for both parameters.
			getSession().openSession(file, file);
		}
		catch (ParserConfigurationException x) {
			showException(x);
		}
		catch (SAXException x) {
			showException(x);
		}
		catch (IOException x) {
			showException(x);
		}
		catch (PitchSetException x) {
			showException(x);
		}

		// This is reached after success or after any of the four caught exceptions.
		progressDialog.close();
	}
	
	public SessionController getSession() {
		return session;
	}

	public final void showException(Exception newBenchmarkException) {
		this.showErrorDialog(newBenchmarkException.getMessage(), "Caught exception");
	}

	public DialogController() {
	}

}
