/*
 * Execute only calls limitSize on the engine returned by getEngine.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.File;

public final class DeleteAction extends ThemeEditAction {

	public DeleteAction() {
		super("Delete",  KeyEvent.VK_D);
	}

	@Override
	public final void execute() {
		this.getEngine().limitSize();
	}
	
	private static boolean canDelete() {
		return true;
	}
	
	
	/**
	 * Returns true when the file is absent or was deleted. A failed delete shows an error dialog
	 * asking the user to close whatever holds the file, then returns false.
	 */
	private boolean deleteFile(File f) {
		boolean ok = true;
		if (f.exists()) {
			ok = f.delete();
			if (!ok) {
				String message = "Could not delete file: " + f + "\nIt might be used by an other program." + 
				"\nIf so, close that program and try again," + 
				"\nor delete it manually";
				this.getApplication().showErrorDialog(message, "Could not delete");
			}
		}
		return ok;

	}
}
