/*
 * Mutable holder for an enabled flag and a position, both public fields with matching accessors,
 * plus a lock flag and a ratio reachable only from inside the class.
 */
package unnamed;

public final class PlaybackState {

	public final boolean isEnabled() { 
		return enabled;
	}
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean enabled;
	private boolean locked;
	private void setLocked(boolean lock) {
		locked = lock;
	}
	private boolean isLocked() {
		return locked;
	}

	public long position;
	public final void setPosition(final long position) {
		this.position = position;
	}
	public final long getPosition() {
		return this.position;
	}
	private double ratio;
	private void setRatio(double ratio) {
		this.ratio = ratio;
	}
	private double getRatio() {
		return ratio;
	}
}
