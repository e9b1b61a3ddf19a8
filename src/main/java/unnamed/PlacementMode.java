package unnamed;

/**
 * Where the transport panel is placed: inside the main window, in a floating frame of its own,
 * or nowhere.
 */
public enum PlacementMode {
	inside, floating, none
}
