package unnamed;

/**
 * Where a stream event stands in the player: not yet placed (UNDEF), placed at its tick (TICK),
 * or timed in real time and due to be sent (REAL).
 */
public enum EventState {
	UNDEF, TICK, REAL;
}
