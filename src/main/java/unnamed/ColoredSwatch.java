/*
 * A CircleHandle whose constructor passes the plane, size and colour unchanged to the superclass.
 */
package unnamed;

import java.awt.Color;

/**
 * Extends CircleHandle.
 */

public final class ColoredSwatch extends CircleHandle {
	
	private CircleHandle secondaryStyle;
	private CircleHandle primaryStyle;
	

	
	public ColoredSwatch(final PlanePoint plane, final int sz, final Color colour) {
		super(plane, sz, colour);
	}

	
}
