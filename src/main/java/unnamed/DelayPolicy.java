package unnamed;

/**
 * How a chord player part delays its strikes. DELAYED_ALL delays every strike of the part.
 */
public enum DelayPolicy {
	DELAYED_ALL
}
