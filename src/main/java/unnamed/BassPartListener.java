package unnamed;

/**
 * Declares nothing; getTrack2 and update used on it come from PitchBounds.
 */
public interface BassPartListener extends PitchBounds
{
}
