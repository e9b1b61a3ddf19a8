/*
 * Prompts for a new theme name until the user cancels or gives a name not already in the session.
 * It then adds a fresh Tune to the session, refreshes the event list with the session's themes and
 * opens the new tune in the editor.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class CopyThemeAction extends ThemeEditAction {

	CopyThemeAction() {
		super("Copy", KeyEvent.VK_A);
	}
	
	@Override 
	public final void execute() {
		Workbench host = this.getSession();
		Tune sourceTune = this.getTune();
		MainFrame app = host.gui;
		Session session = host.getSession();
		
		String name = null;
		boolean ok = false;
		// A name that is already taken shows a message and loops back to the prompt. A null from
		// askInput means cancel, which ends the loop with name still null.
		while (!ok) {
			name = app.askInput((Object)"Enter new name:", "Copy theme " + sourceTune.name);
			if (name == null) {
				ok = true;
			} else if (session.findTheme(name) != null) {
				app.showFormattedMessage(
					null, 
					"A theme named \"" + name + "\" already exists in the current session.\nChoose another name", 
					"File exists: " + name + ".mu",
					false);
			} else {
				ok = true;
			}					
		}
		// A cancel skips everything below. A PitchSetException from loading is reported through a
		// later error dialog, not thrown.
		if (name != null) {							
			try {
				Tune newTune = new Tune();
				host.getSession().addTheme(newTune, host);
				app.updateEventList(host.getSession().themes.themes);
				host.gui.editTune(newTune);
			} catch (PitchSetException e) {
				host.gui.showErrorLater(e.getMessage(), "Error");
			}
			
		}
	
	}
}
