/*
 * Weights a set of edges by closeness: relax refreshes every edge's squared distance, sorts the
 * edges nearest first, and spreads weights that normally add up to one, giving the nearest a
 * boosted share, each pushed through setWeight to the edge's state blocks. The optional histogram
 * panel shares the same edge objects and is repainted after each pass; its buttons, through
 * actionPerformed, switch the boost between f and f to the fourth.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Network implements ActionListener, Iterable {

	/**
	 * updateRange only widens these, so maxValue is the largest distance seen in any pass, not
	 * just the current one.
	 */
	double minValue = Double.MAX_VALUE;
	double maxValue = -Double.MAX_VALUE;

	private List edges;

	private EdgeComparator edgeComparator;
	private Edge selectedUnused() {
		return selected;
	}

	private HistogramPanel panel;

	private Endpoints endpoints;

	private static final double defaultFactor = 0.99;

	private ArrayList panelEdges;

	private boolean useFSq; // When set, f is raised to the fourth power.

	private SessionController owner;

	// The edge which has the largest weight.
	private Edge selected;

	public Network(boolean hasPanel, String title, SessionController owner) {

		this.owner = owner;
		this.edgeComparator = new EdgeComparator(this);
		this.edges = new LinkedList();

		if (hasPanel) {
			this.panelEdges = new ArrayList();
			this.panel = new HistogramPanel(this, panelEdges, title);
		}
	}

	public final void addEdge(Endpoints ep, Endpoints epOverride, Tune ci) {

		Edge e = new Edge(this, ep, epOverride, ci);
		// Links are fetched from the session's state manager now, so setWeight reaches them from
		// the first pass.
		e.links = owner.getSession().stateManager.getStateBlocksFor(e.anchor);
		edges.add(e);

		if (panel != null) {

			panelEdges.add(e);
		}
	}

	private Session getOwnerSheet() {
		return owner.getSession();
	}

	private void recomputeWeights() {

		int n;
		Collections.sort(edges, edgeComparator);

		if ((n = edges.size()) > 1) {
			assert ((Edge) edges.get(0)).dSq <= ((Edge) edges.get(1)).dSq : "Bad list: " + edges.toString();
		}

		int idx = 0;
		double top = 0;
		double second = 0;
		double sum = 0;
		double range = 0;

		for (Iterator i = edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();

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

		if ((maxValue - second) == 0) {
			for (Iterator i = edges.iterator(); i.hasNext();) {
				Edge e = (Edge) i.next();
				// Only the field is set, so the state blocks are not told of this 1.0.
				e.weight = 1.0;
			}
		} else {
			double f = (top - second) / (maxValue - second);

			if (useFSq) {
				f = f * f * f * f;
				System.out.println("doing fSq");
			}

			boolean zeroRest = false;

			int i = 0;
			Edge e = null;
			
			for (Iterator i1 = edges.iterator(); i1.hasNext(); i++) {
				e = (Edge) i1.next();

				if (i == 0) {
					// The closest.
					this.selected = e;

					double v = sum * (e.weight + f * range);

					zeroRest = (v > defaultFactor);

					if (zeroRest)
						v = 1.0;

					e.setWeight(v);
				} else {
					if (zeroRest)
						e.setWeight(0.0);
					else
						e.setWeight(sum * (e.weight - f * e.weight));
				}
			}
		}

		if (panel != null)
			panel.repaint();
	}

	private void setSelected(Edge e) {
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

	public final void relax() {

		for (Iterator i = edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();

			e.updateDSq();
		}

		int n;
		Collections.sort(edges, edgeComparator);

		if ((n = edges.size()) > 1) {
			assert ((Edge) edges.get(0)).dSq <= ((Edge) edges.get(1)).dSq : "Bad list: " + edges.toString();
		}

		int idx = 0;
		double top = 0;
		double second = 0;
		double sum = 0;
		double range = 0;

		for (Iterator i = edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();

			// Closer edges get a larger delta; weight holds this delta as scratch until the second
			// loop replaces it.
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

		// An infinite sum means every delta was zero. With two or more edges maxValue - second
		// equals the second-nearest dSq, so zero there means two edges at distance zero. Either
		// way every weight becomes 1.0 without setWeight.
		if (Double.isInfinite(sum) || (maxValue - second) == 0D) {
			for (Iterator i = edges.iterator(); i.hasNext();) {
				Edge e = (Edge) i.next();
				e.weight = 1.0;
			}
		} else {
			// This is (dSq1 - dSq0) / dSq1, the relative gap between the two nearest. For dSq 1,
			// 4, 9 with maxValue 9: deltas 8, 5, 0, sum 1/13, top 8, second 5, range 5, so f =
			// 3/4.
			double f = (top - second) / (maxValue - second);

			if (useFSq) {
				f = f * f * f * f;
				System.out.println("doing fSq");
			}

			boolean zeroRest = false;

			int i = 0;
			Edge e = null;
			for (Iterator i1 = edges.iterator(); i1.hasNext(); i++) {
				e = (Edge) i1.next();

				if (i == 0) {
					// The closest.
					this.selected = e;

					// Here (8 + 0.75 * 5) / 13 ≈ 0.904; the others get delta * (1 - f) / 13, that
					// is 0.096 and 0, so all add up to one. With f to the fourth, 0.316, the
					// nearest would get 0.737.
					double v = sum * (e.weight + f * range);

					// Above 0.99 the nearest takes 1.0 and every other edge gets 0.
					zeroRest = (v > defaultFactor);

					if (zeroRest)
						v = 1.0;

					e.setWeight(v);
				} else {
					if (zeroRest)
						e.setWeight(0.0);
					else
						e.setWeight(sum * (e.weight - f * e.weight));
				}
			}
		}

		if (panel != null)
			panel.repaint();
	}

	/**
	 * Arguments come x before y. No square root is taken, so (0,0) to (3,4) gives 25.
	 */
	public static double squaredDistance(double x1, double y1, double x2, double y2) {
		double dx = x1 - x2;
		double dy = y1 - y2;

		return (dx * dx + dy * dy);
	}

	public final ActionListener getActionListener() {
		return this;
	}

	public void actionPerformed(ActionEvent a) {
		if (a.getSource() == panel.fixedButton) {
			System.out.println("f sel: " + panel.fixedButton.isSelected() + ", ff sel: "
					+ panel.squareButton.isSelected());
			// Either branch sets useFSq from the clicked button's state; the new mode takes effect
			// on the next weighting pass.
			useFSq = !panel.fixedButton.isSelected();
		} else if (a.getSource() == panel.squareButton) {
			System.out.println("f sel: " + panel.fixedButton.isSelected() + ", ff sel: "
					+ panel.squareButton.isSelected());
			useFSq = panel.squareButton.isSelected();
		}
		System.out.println("actionperformed end, diFSq: " + useFSq);
	}

	private void toggleFSq() {
		if (panel != null) {
			final HistogramPanel panelCopy = panel;
			// Makes closing the histogram window end the application; without a panel nothing
			// changes.
			panelCopy.window.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		}
	}

	private Object getSelectedValue() {
		return selected.data;
	}

	private void resetEdges() {
		for (Iterator i = edges.iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();

			e.notifyLinks();
		}
	}

	public Iterator iterator() {
		return edges.iterator();
	}

	private int edgeCount() {
		return edges.size();
	}

	private Edge getEdge(int i) {
		return (Edge) edges.get(i);
	}

	private void setEndpoints(Endpoints e) {

		for (Iterator i = this.edges.iterator(); i.hasNext();) {
			Edge edge = (Edge) i.next();
			// Replaces the other end of every edge; distances change only on the next relax.
			edge.setEndpoints(e);
		}
	}
}
