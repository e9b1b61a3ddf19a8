/*
 * Contract for objects that report a count through one int method.
 */
package unnamed;

public interface Countable {
	int count();
}
