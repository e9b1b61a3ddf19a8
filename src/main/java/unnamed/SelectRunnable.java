/*
 * Task for the Swing event thread that refreshes the admin-track panel's duration label after a
 * selection.
 */
package unnamed;

final class SelectRunnable implements Runnable {
	private AdminTrackModel owner;

	SelectRunnable(final AdminTrackModel owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		System.out.println("admin set select run top");
		owner.owner.refresh();
		System.out.println("admin set select run end");
	}
}
