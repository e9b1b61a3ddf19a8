package unnamed;

/**
 * Declares nothing; getSpaceSource and update used on it come from PitchBounds.
 */
public interface BassPartListener extends PitchBounds
{
}
