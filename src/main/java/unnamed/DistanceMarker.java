/*
 * Draggable circle handle whose value is whatever its mapper gives for its center; as a mapper
 * itself it gives the distance from its center to a point. Moving it pushes the new value to the
 * child listeners and then refreshes the callback.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DistanceMarker extends CircleHandle implements Indicator,
		Mapper {

	public Mapper listener;
	public List children = new ArrayList();
	public Refreshable callback;
	public int layer;

	public DistanceMarker(PlanePoint position, int size, Color color, int layer) {
		// The position is copied, so later changes to the caller's point leave the marker where it
		// is.
		super(new PlanePoint(position.x, position.y), size, color);
		this.layer = layer;
	}

	@Override
	public final void draw(Graphics2D d) {
		super.draw(d);
		drawHandle(this, d);
	}

	public final void moveBy(double dx, double dy) {
		center.setLocation(center.x + dx, center.y + dy);
		for (Iterator it = children.iterator(); it.hasNext();) {
			DSqListener child = (DSqListener) it.next();
			// Every child gets the same value, the mapper's result for the new center, so
			// setMapper must have been called before the first move.
			child.setDSq(listener.map(center.x, center.y));
		}
		if(callback != null) callback.refresh();
		
	}

	@Override
	public final void setMapper(Mapper mapper) {
		listener = mapper;
	}

	public final void addChild(DSqListener child) {
		children.add(child);
	}

	@Override
	public final double getValue() {
		return listener.map(center.x, center.y);
	}

	@Override
	public final double map(double x, double y) {
		return Math.sqrt(center.squaredDistanceTo(x, y));
	}

	public final void setCallback(Refreshable newCallback) {
		callback = newCallback;
	}

	public final int getLayer() {
		return layer;
	}

	public final void setPosition(PlanePoint position) {
		center.setLocation(position.x, position.y);
		if(callback != null) callback.refresh();
	}

}
