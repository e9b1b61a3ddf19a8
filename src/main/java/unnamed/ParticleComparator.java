/*
 * Orders particles by ascending dSq; every comparison also feeds both values to
 * solver.updateRange, so sorting keeps the solver's range current.
 */
package unnamed;

import java.util.Comparator;

final class ParticleComparator implements Comparator {

	private ItemList solver;

	ParticleComparator(ItemList solver) {
		this.solver = solver;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return compareParticles((Particle)o1, (Particle)o2);
	}

	private int compareParticles(Particle e1, Particle e2) {
		double dSq1 = e1.dSq;
		double dSq2 = e2.dSq;
		
		solver.updateRange(dSq1);
		solver.updateRange(dSq2);
		
		double diff = dSq1 - dSq2;
		if (diff < 0)
			return -1;
		else if (0 < diff)
			return 1;
		else
			return 0;
	}
}
