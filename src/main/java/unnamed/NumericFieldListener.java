package unnamed;

/**
 * Listener of a NumericField: told of every value change, and when an edit is committed.
 */
public interface NumericFieldListener {

	/** The field's value changed (by typing, keys, drag or wheel). */
	void valueChanged(NumericField source);

	/**
	 * The edit was committed (Enter pressed). Listeners that act on every change need not
	 * implement it.
	 */
	default void valueCommitted() {
	}
}
