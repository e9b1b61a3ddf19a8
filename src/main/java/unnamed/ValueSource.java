package unnamed;

/**
 * Supplies the raw weight that StateGroup caches as cachedValue before normalizing.
 */
public interface ValueSource {

	/**
	 * 
	 * @return the raw value, normalized later by the owning StateGroup
	 */
	
	double computeValue();


}
