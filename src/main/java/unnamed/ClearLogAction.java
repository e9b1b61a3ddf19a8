/*
 * Empties the main window's log text by passing null to setText.
 */
package unnamed;

public final class ClearLogAction extends MenuAction {
	
	public ClearLogAction() {
		super("Clear", -99);
	}
	
	@Override
	public void execute() {
		LogWindow log = Environment.mainWindow.logView;
		log.log.setText((String)null);
	}
}
