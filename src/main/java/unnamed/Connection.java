/*
 * Holds one link between two positions: its squared distance, refreshed from both ends by
 * updateDSq, and a weight that setWeight stores and copies into each state block that attachLinks
 * gathered for the anchor channel. As a DSqListener, a distance pushed in through setDSq makes the
 * owning SparseNetwork recompute the weights of all its connections.
 */
package unnamed;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

/**
 * A pair of endpoints with the squared distance between them and a weight that is
 * passed on to the state blocks of its channel.
 */
public final class Connection implements DSqListener {

	private SparseNetwork network;

	private Endpoints endpoints;
	// The other end of the connection.
	Endpoints endpointsOverride;

	double dSq;
	double weight;

	Collection links;
	Tune anchor;
	Object data;

	private static boolean assertionsDisabled = !SparseNetwork.class.desiredAssertionStatus();

	private Connection(SparseNetwork n, Endpoints e, Scale ref) {
		this.network = n;
		this.endpoints = e;

		anchor = ref.a;
		data = ref.b;

		updateDSq();
	}

	public Connection(SparseNetwork n, Endpoints e, Endpoints eOverride, Tune channel) {
		this.network = n;
		// The first endpoint must be present; the other end may be null, and then dSq stays zero
		// until setEndpointsOverride and updateDSq run.
		if (!assertionsDisabled && !(e != null)) {
			throw new AssertionError();
		}
		this.endpoints = e;
		this.endpointsOverride = eOverride;
		this.anchor = channel;

		if (eOverride != null)
			updateDSq();
	}

	public Connection(final SparseNetwork network) {
		this.network = network;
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

		network.recompute();
	}

	private double getWeight() {
		return weight;
	}

	private Endpoints getEndpoints() {
		return endpoints;
	}

	public final void updateDSq() {
		dSq = SparseNetwork.squaredDistance(endpoints.getX(), endpoints.getY(), endpointsOverride.getX(), endpointsOverride.getY());
	}

	public final void attachLinks(StateManager sm) {
		links = sm.getStateBlocksFor(anchor);
	}

	public final Object getData() {
		return data;
	}

	/**
	 * links must be filled first, by attachLinks or by the network when it adds the connection.
	 */
	public final void notifyLinks() {
		for (Iterator i = links.iterator(); i.hasNext();) {
			StateBlock cb = (StateBlock) i.next();
			cb.setValue(weight, true);
		}
	}

	private static Color defaultColor() {
		return null;
	}

	public final void setEndpointsOverride(Endpoints ep) {
		endpointsOverride = ep;
	}

	private String formatWeight() {
		String s1 = Double.toString(weight);

		// Keeps at most four characters, so 0.123456 shows as 0.12.
		return s1.substring(0, Math.min(4, s1.length()));
	}

	private double getDSq() {
		return dSq;
	}
}
