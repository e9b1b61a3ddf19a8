/*
 * Task for the Swing event thread that sets the session's active track to a fixed index, going
 * through the model's owning panel.
 */
package unnamed;

final class SelectIndexRunnable implements Runnable {
	private AdminTrackModel owner;
	private final int index;

	SelectIndexRunnable(final AdminTrackModel owner, final int index) {
		this.owner = owner;
		this.index = index;
	}
	
	@Override
	public final void run() {
		System.out.println("admin set select run top");
		// Reaches the session through the model's owning panel, so that panel must have a track
		// controller.
		AdminTrackPanel panel = this.owner.owner;
		panel.track.session.setActiveTrack(index);		
		System.out.println("admin set select run end");
	}
}
