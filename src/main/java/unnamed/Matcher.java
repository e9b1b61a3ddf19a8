/*
 * Predicate that accepts or rejects a MidiTimbreConnection.
 */
package unnamed;

public interface Matcher {
	public boolean matches(MidiTimbreConnection conn);
}
