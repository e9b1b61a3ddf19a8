/*
 * Construction first updates row 2 of every segment's gene table, then scans the struck segments
 * for the highest and lowest of each segment's top pitch. It then updates every step-index gene
 * with the owner's timbre depth, checks pitchMin against 0..127, and updates row 3. Because the
 * object passes itself as the PitchBounds, row 2 updates see the start values -10 and 500, while
 * row 3 updates see the scanned bounds.
 */
package unnamed;

/** Part that stores supported pitch. */
public abstract class PitchRange extends TrackPart implements PitchBounds {

    public PitchRange(Tune song, MelodicPart owner, NoteGeneSet interpreter, int index) {
        super(song, owner, interpreter, -1, index);
        this.setInstrument(2);

        // highest and lowest pitch over the struck segments
        this.pitchMax = -10;
        this.pitchMin = 500;
        // pitchMin is the lowest top pitch, not the lowest pitch: top pitches 60, 72 and 65 give
        // max 72 and min 60, and with no struck segment the two bounds keep -10 and 500.
        for (TrailPoint tp : (Iterable<TrailPoint>) this) {
            PitchList pitches = PitchList.fromSegment(tp);
            if (pitches.hasStrike()) {
                double hiPitch = pitches.maxPitch();
                if (hiPitch > this.pitchMax) {
                    this.pitchMax = hiPitch;
                }
                if (hiPitch < this.pitchMin) {
                    this.pitchMin = hiPitch;
                }
            }
        }

        for (TrailPoint now : (Iterable<TrailPoint>) this) {
            StepIndexDimension interval = StepIndexDimension.read(now);
            interval.updateWithSteps(now, this, owner.timbreDepth());
        }

        DebugUtil.checkBounds((int) this.pitchMin, 0, 127);

        this.setInstrument(3);
    }

    @Override
    public final double getPitchMax() {
        return this.pitchMax;
    }

    @Override
    public final double getPitchMin() {
        return this.pitchMin;
    }

    /** Updates the dimensions of the given row on every segment. */
    private void setInstrument(int id) {
        ScoreDimension[][] dimensionRows = this.getHead().getSpace().getCells();
        // An id of 0, or one at or beyond the head segment's row count, does nothing; each
        // segment's space is cast to NoteGeneSet and each cell to SingleNoteDimension.
        if (id > 0 && id < dimensionRows.length) {

            for (TrailPoint seg : (Iterable<TrailPoint>) this) {
                ScoreDimension[] row = ((NoteGeneSet) seg.getSpace()).getRow(id);

                for (int iRow = 0; iRow < row.length; iRow++) {
                    ((SingleNoteDimension) row[iRow]).update(seg, this);
                }
            }
            return;
        }
    }

    private double pitchMax = -10.0;
    private double pitchMin = 500.0;

    private long cursor2;
}
