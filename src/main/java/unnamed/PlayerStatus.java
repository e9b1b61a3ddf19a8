package unnamed;

/**
 * The playing state of a SoundingMusician. A player starts Tacet, goes Starting, Playing and
 * Ending, and ZendadorStop ends its play at once.
 */
public enum PlayerStatus {
	Tacet,
	Starting,
	Playing,
	Ending,
	ZendadorStop
}
