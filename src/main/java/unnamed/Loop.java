package unnamed;

/**
 * A looping timeline: ticks run from 0 to getLength() and then start over.
 */
public interface Loop {
	long getLength();
}
