/*
 * Accepts one double value through setValue.
 */
package unnamed;

public interface ValueSetter {

	void setValue(double v);
}
