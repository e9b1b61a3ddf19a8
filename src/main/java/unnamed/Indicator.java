/*
 * Supplies a color and a numeric value, and accepts a Mapper.
 */
package unnamed;

import java.awt.Color;

public interface Indicator {

	void setMapper(Mapper item);

	Color getColor();

	double getValue();

}
