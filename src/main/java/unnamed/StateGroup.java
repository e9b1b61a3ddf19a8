/*
 * Holds a set of StateVariables whose values form a distribution: update pulls each variable's raw
 * value into cachedValue, then normalize divides by their total so the values sum to 1 and records
 * the largest as maxState. Each variable given to the constructor gets its group field pointed
 * back at this group. Recalculation happens only when some variable reports a change or the caller
 * forces it, and verifyStates then asserts no duplicates and a sum within tolerance of 1.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public class StateGroup {

	/**
	 * Allowed distance of the value sum from 1, used by verifyStates and normalize's final assert.
	 */
	private static final double tolerance =  1e-2;
	
	public SortedNodeSet states;

	/**
	 * Until normalize runs this is only the first state, set by updateMax; normalize replaces it
	 * with the state holding the largest raw value.
	 */
	private StateVariable maxState;

	public boolean hasChanged = true;
	
	/**
	 * 
	 * @param states
	 *            a number of StateVariables
	 */
	public StateGroup(Collection states) {

		this();

		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			this.addState(s);
			s.group = this;
		}

		updateMax();
	}

	private void addAll(Collection states) {

		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			this.addState(s);
			s.group = this;
		}
	}

	public StateGroup() {
		states = new TreeNodeSet();
	}

	/**
	 * Adding a variable already present does nothing; otherwise the group is marked changed.
	 */
	final public void addState(StateVariable s) {
		if (!states.contains(s)) {
			states.add(s);
			hasChanged = true;
			updateMax();
		}
	}

	/**
	 * Clearing maxState when it leaves lets updateMax pick the first remaining state, so maxState
	 * does not point at the removed variable.
	 */
	final public void removeState(StateVariable s) {
		states.remove(s);
		if (maxState == s) {
			maxState = null;
		}
		updateMax();
	}

	/**
	 * Sets maxState to the first state only when it is unset; it does not compare values.
	 */
	private void updateMax() {
		if ((maxState == null) && (states.size() > 0)) {
			maxState = (StateVariable) states.first();
		}
	}

	/**
	 * Returns true so it can be used in an assert; it asserts each variable appears once by
	 * identity, and that values sum to 1 within tolerance unless the group is empty.
	 */
	final public boolean verifyStates() {

		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();

			int c = 0;
			for (Iterator iterator2 = states.iterator(); iterator2.hasNext();) {
				StateVariable cmp = (StateVariable) iterator2.next();
				if (s == cmp) {
					c++;
				}
			}
			assert (c == 1) : "multiple entries of the same variable: " + s;
		}

		assert ((states.size()==0) || (Math.abs(stateSum() - 1.0) < tolerance)) : toString() + ", size=" + states.size()
				+ " StateVariables. stateSum: " + stateSum();

		return true;
	}

	private boolean checkUnique() {
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();

			int c = 0;
			for (Iterator iterator2 = states.iterator(); iterator2.hasNext();) {
				StateVariable cmp = (StateVariable) iterator2.next();
				if (s == cmp) {
					c++;
				}
			}
			assert (c == 1) : "multiple entries of the same variable: " + s;
		}
		return true;
	}

	private double stateSum() {

		double sum = 0;
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			sum += s.value;
		}
		return sum;
	}

	private StateVariable getMaxState() {
		return maxState;
	}

	public final int size() {
		return states.size();
	}

	public final Iterable getStates() {
		return states;
	}

	private void updateValues() {
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();

			// Raw value from the variable's giver, stored for normalize and getRawSum.
			s.cachedValue = s.giver.computeValue();
		}
	}

	/**
	 * Requires at least one state. Sums cachedValues and picks as maxState the first state with
	 * the largest positive value. If the sum is 0, maxState gets 1 and the rest 0; otherwise each
	 * value is cachedValue divided by the sum, e.g. 2, 1, 1 give 0.5, 0.25, 0.25 with the first as
	 * maxState.
	 */
	private void normalize() {

		assert (states.size() > 0) : "States.size=" + states.size();

		if (maxState == null) {
			maxState = (StateVariable) states.first();
		}

		assert (maxState != null) : "call initiate before calling this";

		double acc = 0;

		double max = 0;
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			
			double value = s.cachedValue;

			acc += value;

			if (value > max) {
				maxState = s;
				max = value;
			}
		}

		double p = 0;
		double inv = 0;
		// With a zero total, maxState is kept from before, or is the first state, since no value
		// beats the starting maximum of 0.
		if (acc == 0) {
			// raw should be zero
			assert (getRawSum() == 0) : "raw=" + getRawSum();
			for (Iterator iterator = states.iterator(); iterator.hasNext();) {
				StateVariable s = (StateVariable) iterator.next();
				s.value = s == maxState ? 1 : 0;
			}
		} else {
			assert (maxState != null);

			inv = 1.0 / acc;
			acc = 0;

			for (Iterator iterator = states.iterator(); iterator.hasNext();) {
				StateVariable s = (StateVariable) iterator.next();
				
				p = s.cachedValue * inv;
				
				s.value = p;
				acc += p;
			}
		}
		
		assert (Math.abs(1.0 - stateSum()) < tolerance) : toString() 
				+ "acc=" + acc + ", inv=" + inv + ", p=" + (acc * inv);
	}

	/**
	 * Recomputes only if some state reports a change or isPureUpdate forces it; updateValues must
	 * run first because normalize reads the cachedValues it fills.
	 */
	final public void update(boolean isPureUpdate) {
		
		hasChanged = anyChanged();

		if ((hasChanged) || (isPureUpdate)) {

			updateValues();

			normalize();
		}
		
		assert(verifyStates());
	}

	// is any of the states changed?
	
	private boolean anyChanged() {
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			if (s.isChanged()) {
				return true;
			}
		}
		return false;
	}

	public final boolean getHasChanged() {
		return hasChanged;
	}

	public String toString() {
		return "StateGroup [" + "states=" + states + ", sup=" + maxState + ", hasChanged=" + hasChanged + "]"
				+ ", sum=" + stateSum();
	}

	/**
	 * Sum of the raw cached values before normalizing, unlike stateSum, which adds the normalized
	 * values.
	 */
	public final double getRawSum() {
		double sum = 0;
		for (Iterator iterator = states.iterator(); iterator.hasNext();) {
			StateVariable s = (StateVariable) iterator.next();
			sum += s.cachedValue;
		}

		return sum;
	}

}
