/*
 * Keeps connections for the owner's channels and weights them by closeness: addConnection adds a
 * connection with its state blocks and runs relaxAll, which refreshes every distance and then
 * calls recompute. recompute, also reached through a connection's setDSq, sorts the list and
 * spreads weights so the nearest gets a boosted share, pushing each through setWeight and
 * remembering the nearest as selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SparseNetwork implements ActionListener, Iterable, Relaxable {

	double minValue = Double.MAX_VALUE;
	double maxValue = -Double.MAX_VALUE;

	private List edges;

	private ValueComparator edgeComparator;
	private SessionController owner;
	private Connection selectedUnused() {
		return selected;
	}

	private ArrayList listeners;

	private Endpoints endpoints;

	private static final double defaultFactor = 0.99;

	private boolean useFSq;

	// The edge which has the largest weight.
	private Connection selected;

	public SparseNetwork(SessionController owner) {

		this.owner = owner;
		Tune[] channels = owner.getTracks();
		StateEventManager stateEvents = owner.getSession().stateEvents;

		this.edges = new LinkedList();

		// Each channel first has its state built by the session's state events, then gets a
		// connection holding only this network, with no endpoints or links.
		for (final Tune channel : channels) {
			stateEvents.buildWithState(channel);
			edges.add(new Connection(this));
		}
    }

	private Connection addConnection(Endpoints ep, Endpoints epOverride, Tune ci) {

		Connection e = new Connection(this, ep, epOverride, ci);
		// Links are taken from the session's state manager before relaxAll, because recompute's
		// setWeight calls write to them.
		e.links = owner.getSession().stateManager.getStateBlocksFor(e.anchor);
		edges.add(e);

		relaxAll();

        return e;
    }

	private Session getSession() {
		return owner.getSession();
	}

	/**
	 * Does nothing; relaxAll is the pass that refreshes distances and weights.
	 */
	public final void relax() {
	}
	public final void recompute() {

		Collections.sort(edges, null);

		if (edges.size() > 1) {
			assert ((Connection) edges.get(0)).dSq <= ((Connection) edges.get(1)).dSq : "Bad list: " + edges.toString();
		}

		int idx = 0;
		double top = 0;
		double second = 0;
		double sum = 0;
		double range = 0;

		for (Iterator i = edges.iterator(); i.hasNext();) {
			Connection e = (Connection) i.next();

			// delta is larger for closer connections and is kept in weight as scratch until the
			// second loop overwrites it; maxValue is whatever updateRange has widened it to so
			// far.
			double delta = maxValue - e.dSq;

			if (idx == 0)
				top = delta;
			else {
				if (idx == 1)
					second = delta;
				range += delta;
			}

			e.weight = delta;
			sum += delta;
			idx++;
		}
		sum = 1.0 / sum;

		// When the two closest coincide, the first of them takes the whole weight.
		if ((maxValue - second) == 0) {
			boolean first = true;
			for (Iterator i = edges.iterator(); i.hasNext();) {
				Connection e = (Connection) i.next();
				if (first)
					selected = e;
				e.setWeight(first ? 1.0 : 0.0);
				first = false;
			}
		} else {
			// With two or more connections, maxValue - second equals the second-nearest dSq, so f
			// is the relative gap between the two nearest. For dSq 2, 3, 6 with maxValue 6: deltas
			// 4, 3, 0, sum 1/7, range 3, f = 1/3.
			double f = (top - second) / (maxValue - second);

			System.out.println("f: " + f);

			boolean zeroRest = false;

			int i = 0;
			Connection e = null;
			
			for (Iterator i1 = edges.iterator(); i1.hasNext(); i++) {
				e = (Connection) i1.next();

				if (i == 0) {
					// The closest.
					selected = e;

                    double v;
                    // Above 0.99, or when no share can be computed, the closest connection takes everything and the rest get 0.
                    zeroRest = !((v = sum * (e.weight + f * range)) <= defaultFactor);
					if (zeroRest)
						v = 1.0;

					// Here v = 5/7 ≈ 0.714, at most 0.99, so the others get delta * (1 - f) / 7,
					// that is 2/7 and 0, and all add up to one.
					e.setWeight(v);
				} else {
					if (zeroRest)
						e.setWeight(0.0);
					else
						e.setWeight(sum * (e.weight - f * e.weight));
				}
			}
		}
	}

	private void setSelected(Connection e) {
		selected = e;
	}

	/**
	 * Tracks the smallest and largest dSq seen.
	 */
	void updateRange(double dSq) {
		if (dSq < minValue)
			minValue = dSq;
		if (maxValue < dSq)
			maxValue = dSq;
	}

	private void relaxAll() {

		for (Iterator i = edges.iterator(); i.hasNext();) {
			Connection e = (Connection) i.next();

			e.updateDSq();
		}

        recompute();
    }

	/**
	 * Arguments come x before y. The result is left squared.
	 */
	public static double squaredDistance(double x1, double y1, double x2, double y2) {
		double dx = x1 - x2;
		double dy = y1 - y2;

		return (dx * dx + dy * dy);
	}

	private ActionListener getActionListener() {
		return this;
	}

    public void actionPerformed(ActionEvent a) {
		// Only logs the current mode flag.
		System.out.println("actionperformed end, diFSq: " + useFSq);
	}

	private static void noop() {
	}

    private Object getSelectedValue() {
		return selected.data;
	}

	private void refreshEdges() {
		for (Iterator i = edges.iterator(); i.hasNext();) {
			Connection e = (Connection) i.next();

			e.notifyLinks();
		}
	}

	public Iterator iterator() {
		return edges.iterator();
	}

	private int edgeCount() {
		return edges.size();
	}

	private Connection getEdge(int i) {
		return (Connection) edges.get(i);
	}

	private void setEndpoints(Endpoints e) {
		for (Iterator i = edges.iterator(); i.hasNext();) {
			Connection edge = (Connection) i.next();
			edge.setEndpointsOverride(e);
		}
	}
}
