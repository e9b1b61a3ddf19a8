package unnamed;

/** Highest and lowest pitch of a part. */
public interface PitchBounds extends Trailed {

    /**
     * PitchRange derives both values from the highest strike pitch of each struck segment.
     */
    double getPitchMax();

    double getPitchMin();
}
