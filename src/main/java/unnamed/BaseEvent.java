package unnamed;

/**
 * Base type of the session's state events (StateRampEvent).
 */
public abstract class BaseEvent {
}
