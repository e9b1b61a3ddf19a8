/*
 * ListDialog.launch queues this on the event dispatch thread, where it opens a new ListDialog.
 */
package unnamed;

final class ListDialogLauncher implements Runnable {
	
	@Override
	public final void run() {	
		new ListDialog();
	}
}
