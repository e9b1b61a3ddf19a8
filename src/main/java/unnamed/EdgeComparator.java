/*
 * Orders edges by ascending dSq; each comparison also passes both values to Network.updateRange,
 * so sorting is what widens the network's minimum and maximum.
 */
package unnamed;

import java.util.Comparator;

final class EdgeComparator implements Comparator {

	private Network network;

	EdgeComparator(Network n) {
		this.network = n;
	}

	public final int compare(Object arg0, Object arg1) {

		return compareEdges((Edge) arg0, (Edge) arg1);
	}

	private int compareEdges(Edge e1, Edge e2) {
		double dSq1 = e1.dSq;
		double dSq2 = e2.dSq;
		
		network.updateRange(dSq1);
		network.updateRange(dSq2);

		double diffV = dSq1 - dSq2;
		if (diffV < 0)
			return -1;
		else if (0 < diffV)
			return 1;
		else
			return 0;
	}
}
