package unnamed;

/**
 * The tune setting or control that a tune-load error comes from, so the GUI can mark it.
 */
public enum ThemeSettings {
	CS_CHORD_TRACK,
	CS_SCALE_TRACK,
	MIDI_FILE_EDIT,
	SON_PART_TRACK,
	ADMIN_TRACK
}
