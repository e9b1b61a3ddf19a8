package unnamed;

import java.awt.event.KeyEvent;

/**
 * View menu item for the session's client application: it shows the application's name and
 * launches it beside the main window. Without a client application it is disabled.
 */
public final class ThemeView extends MenuAction {

	private static final String LABEL = "Client application";

	private ApplicationEntry clientApplication;

	public ThemeView() {
		super(LABEL, KeyEvent.VK_C);
		setEnabled(false);
	}

	/**
	 * Takes the client application of the shown session; null, when the session is cleared,
	 * disables the item.
	 */
	public void applyState(SessionSettings state) {
		setClientApplication(state == null ? null : state.clientApplication);
	}

	public void setClientApplication(ApplicationEntry entry) {
		clientApplication = entry;
		createMenuItem().setText(entry == null ? LABEL : LABEL + ": " + entry.getApplicationName());
		setEnabled(entry != null);
	}

	@Override
	public void execute() {
		if (clientApplication == null)
			return;
		// as at session open: beside the main window, started when the session settings say so
		getSession().launchClientApplication();
	}
}
