/*
 * Runnable that calls the wrapped action's execute(), so an action can run on its own thread.
 */
package unnamed;

final class MenuActionRunner
implements Runnable {

	private MenuAction action;
	
	MenuActionRunner(MenuAction action) {
		this.action = action;
	}

	@Override public final void
	run() {
		action.execute();
	}
}
