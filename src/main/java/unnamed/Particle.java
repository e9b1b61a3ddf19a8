/*
 * Wraps one indicator: dSq is the indicator's current value, and a new value pushed through setDSq
 * is stored and makes the solver recalculate. setWeight keeps the weight and copies it to every
 * state block in links, which attachLinks must fill beforehand.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Links an indicator to a channel and passes its weight on to the channel's state blocks.
 */
public final class Particle implements DSqListener {

	Indicator source;
	double dSq;
	public double weight;
	public Tune anchor;
	public Collection links;
	public Object data;
	private ItemList solver;

	public Particle(ItemList solver, Indicator source, Scale ref) {
		this.solver = solver;

		this.source = source;
		anchor = ref.a;
		dSq = source.getValue();
		data = ref.b;

		updateDSq();
	}

	public final void setWeight(double w) {
		weight = w;

		notifyLinks();
	}

	public final String toString() {
		return "dSq: " + dSq + ", w: " + weight;
	}

	@Override
	public final void setDSq(double dSqIn) {

		dSq = dSqIn;

		// Every pushed value triggers a full recalculation by the solver.
		solver.recalculate();
	}

	public final double getWeight() {
		return weight;
	}

	public final Indicator getSource() {
		return source;
	}

	public final void updateDSq() {
		dSq = source.getValue();
	}

	public final void attachLinks(StateManager sm) {
		links = sm.getStateBlocksFor(anchor);
	}

	public final Object getData() {
		return data;
	}

	public final void notifyLinks() {
		for (Iterator i = links.iterator(); i.hasNext();) {
			StateBlock cb = (StateBlock) i.next();
			cb.setValue(weight, true);
		}
	}
}
