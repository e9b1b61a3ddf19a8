package unnamed;

/** The kind of a MIDI output: a direct connection, a cable, an unassigned device or a remote destination. */
public enum DeviceType {
	Direct, Cable, Unknown, Remote;
}
