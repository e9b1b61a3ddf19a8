/*
 * Sorts the session's tune list in place with TrackNameComparator and hands it to the main panel;
 * when there is no main panel, nothing happens.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.List;

public final class SortTunesAction extends MenuAction {

	public SortTunesAction() {
		super("Sort tunes",KeyEvent.VK_O);
	}

		@Override public final void
		execute() {
			// Sort tune list
			MainFrame mainWindow = getSession().gui;
			if(mainWindow.mainPanel != null) {
				SessionSettings session = getSession().session;
				ThemeManager themeManager = session.themes;
				List<Tune> sortedList = themeManager.themes;
				// List.sort reorders the theme manager's own list, so the session keeps the new
				// order as well.
				sortedList.sort(new TrackNameComparator());
				// Update the tune list in the main panel
				getSession().gui.mainPanel.setTunes(sortedList);
			}
		}
}
