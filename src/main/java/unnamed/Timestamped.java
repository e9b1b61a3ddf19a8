package unnamed;

/**
 * Implemented by objects that need timestamps.
 */
public interface Timestamped{
	
	/**
	 * Position is a long, declared the same as in ReferenceTimestamp.
	 */
	public long getPosition();
	
	public void setPosition(long position);
}
