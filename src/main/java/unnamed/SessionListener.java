package unnamed;

/**
 * Registered with the session's state events (StateEventManager.eventObservers): told when an
 * event is added or selected, so the view can show it, and asked to start the producer.
 */
public interface SessionListener {
	void eventSelected(StateRampEvent event);

	void zendadorPlay();
}
