package unnamed;

/**
 * Hears each change the user makes to the text of an InputField.
 */
public interface TextChangeListener {
	void textChanged(InputField source);
}
