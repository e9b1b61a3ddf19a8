/*
 * An ArrowShape subtype whose only constructor is private and passes every argument unchanged to
 * ArrowShape.
 */
package unnamed;

import java.awt.Color;

public final class ColoredEntry extends ArrowShape {
	
	private ColoredEntry(PlanePoint location, int size, double thickness, Color color) {
		super(location, size, thickness, color);
	}

}
