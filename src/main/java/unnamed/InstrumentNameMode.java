package unnamed;

/**
 * How the instrument names of a MIDI connection are edited: not at all, only for the mapped
 * channels or programs, or for all of them.
 */
public enum InstrumentNameMode {
	NO, MAPPED_ONLY, ALL;
}
