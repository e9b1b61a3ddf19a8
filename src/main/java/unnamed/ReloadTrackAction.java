/*
 * Shows the reload dialog and, on OK, collects the parts whose boxes were checked and passes them
 * to the session's addParts.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public final class ReloadTrackAction extends ThemeEditAction {

	private TrackEditorPanel editor;
	List checkBoxes;
	List parts;
	
	public ReloadTrackAction() {
		super("Reload data from track", KeyEvent.VK_L);
	}

	@Override
	public final void execute() {
		// Must be set before the panel is built, because ReloadDialogPanel reads the editor
		// through getEditor.
		editor = getHost();
		int i = JOptionPane.showOptionDialog(
				null,
				new ReloadDialogPanel(this), 
				this.name, 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, 
				null,
				null,
				null);
		
		// YES_OPTION and OK_OPTION share the same value, so this matches OK. Cancel or closing the
		// dialog skips the reload.
		if (i == JOptionPane.YES_OPTION) {
			List selectedParts = new ArrayList();
			for (int pi = 0; pi < parts.size(); pi++) {
				JCheckBox box = (JCheckBox)checkBoxes.get(pi);
				if (box.isSelected()) {
					SonPart p = (SonPart)parts.get(pi);
					selectedParts.add(p);
				}
			}
			this.editor.session.addParts(selectedParts);
		}
				
	}

	static TrackEditorPanel getEditor(ReloadTrackAction action) {
		return action.editor;
	}
}
