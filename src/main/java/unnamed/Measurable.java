/*
 * Supplies one double reading through getValue.
 */
package unnamed;

public interface Measurable {
	double getValue();
}
