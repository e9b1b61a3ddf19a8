/*
 * Accepts a MidiTarget visitor and reports a label and a count.
 */
package unnamed;

public interface Visitable {
	
	void accept(MidiTarget visitor);

	String label();

	int count();

}
