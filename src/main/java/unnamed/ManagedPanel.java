package unnamed;

/**
 * A panel that the JumblerManager refreshes when its chains change.
 */
public interface ManagedPanel {

	void refresh();
}
