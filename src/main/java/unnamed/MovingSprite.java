/*
 * A black turtle of width 4 that moves in fixed steps of 20 units along its heading and adds
 * itself to a shared collection when a step would leave the area.
 */
package unnamed;

import java.awt.Color;
import java.util.Collection;

public final class MovingSprite extends Turtle {
	
	private static double stepLength = 20;
	private static final int width = 4;
	private static final double startAngle = 0.0; 
	public Collection escaped;
	public boolean hasMoved;

	MovingSprite(PlanePoint pos, double heading, Collection escaped) {
		super(pos, MovingSprite.width, heading, Color.BLACK);
		this.escaped = escaped;
	}
	
	// Steps along the heading; a sprite that would leave the 0..696 area is recorded as escaped.
	public final void advance(int questWidth, int questHeight) {
		// The first call only sets the flag, so the sprite stays put for one turn before it starts
		// stepping.
		if (hasMoved) {
			// With center (100, 100) and heading 0, the target is (120, 100).
			int width = (int) Math.round(center.x + stepLength* Math.cos(heading));
			int height = (int) Math.round(center.y + stepLength * Math.sin(heading));
			if ((width < 0) || (696 < width) || height < 0 || (696 < height)) {
				escaped.add(this);
			} else {
				center.setCellLocation(width, height);
			}
		} 
		hasMoved = true;
	}
}
