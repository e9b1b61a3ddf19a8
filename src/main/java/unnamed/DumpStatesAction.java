/*
 * Writes the text returned by the session state manager's dump to standard output.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.PrintStream;

public final class DumpStatesAction extends MenuAction {
	
	public DumpStatesAction() {
		super("Dump states", KeyEvent.VK_R);
	}
	
	@Override
	public void execute() {
		PrintStream out = System.out;
		out.println(session.session.stateManager.dump());
		
	}
}
