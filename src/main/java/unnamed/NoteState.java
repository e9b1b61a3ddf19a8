/*
 * Tracks one pitch class through a chord: weighted card ratios give a target hit count, hit counts
 * actual hits and feeds two node sets, and three excess terms combine into one product. A round
 * runs resetRatios, then addWeighted for each contribution, then computeTarget. reset pulls the
 * next pitch and consonance category from a PitchOps and zeroes the counters, and the add methods
 * accumulate excess between resets. getRate turns the gap between current and target counts into a
 * step size.
 */
package unnamed;

public class NoteState {

    public double weight;
    double targetCard;
    double currentCard;
    public ScFunc pitch;

    PitchClass noteId;
    PolyPlayer config;

    private double getPreExcess() {
        return this.preExcess;
    }

    private double getStruckExcess() {
        assert this.config.useStruck == false;
        return this.struckExcess;
    }

    private double getChordRatio() {
        return this.chordRatio;
    }

    private void setChordRatio(final double chordRatio) {
        this.chordRatio = chordRatio;
    }

    private void setPitch(final ScFunc pitch) {
        this.pitch = pitch;
    }

    /**
     * The int id is wrapped in a PitchClass; onSet becomes chordSink and offSet becomes firstSink,
     * the two sets hit writes to.
     */
    public NoteState(final int noteId, final SortedNodeSet onSet,
            final SortedNodeSet offSet, PolyPlayer config) {
        super();
        this.config = config;
        this.noteId = new PitchClass(noteId);
        this.chordSink = onSet;
        this.firstSink = offSet;
    }

    public final ScFunc getPitch() {
        return this.pitch;
    }

    SortedNodeSet chordSink;

    SortedNodeSet firstSink;

    public ConsonanceCategory currentConsonance;
    public ConsonanceCategory previousConsonance;

    /**
     * With lin the pre term is left out, with preOnly the struck term is left out, and otherwise
     * all three multiply. When config.useStruck is false, struckExcess is overwritten with 1
     * first, so it drops out of every branch and stays 1 until reset or clearStruckExcess sets it
     * to 0.
     */
    public final double totalExcess(final boolean lin, final boolean preOnly) {
        if (!this.config.useStruck) {
            this.struckExcess = 1;
        }

        if (lin) {
            return this.struckExcess * this.inChordExcess;

        } else if (preOnly) {
            return this.inChordExcess * this.preExcess;

        } else {
            return this.struckExcess * this.inChordExcess * this.preExcess;
        }
    }

    public final double getCurrentCard() {
        return this.currentCard;
    }

    private double getRemainingRatio() {
        DebugUtil.stop();

        // Clamped into [0, 1]: target 5.5 and current 3 give 2.5, capped to 1, and a current above
        // target gives 0.
        final double raw = this.targetCard - this.currentCard;

        final double nonNegative = Math.max(raw, 0);

        final double d = Math.min(nonNegative, 1);

        assert 0.0 <= d && d <= 1.0 : "d: " + d;

        return d;

    }

    public final double getRate() {
        // A zero target means nothing is owed, so the rate is 0 instead of the formula's value.
        if (this.targetCard == 0.0) {
            return 0.0;
        }

        final double tolerance = this.currentCard - this.targetCard;
        final double rate;

        // A deficit of more than one hit gives rate 1; otherwise the rate falls as current passes
        // target. Target 4 gives 1/1 at current 3, 1/10 at current 4 and 1/19 at current 5.
        // Tolerance is at least -1 in the else branch, so the denominator is at least 1 and the
        // rate lies in (0, 1].
        if (tolerance < -1) {
            rate = 1;
        } else {
            rate = 1.0 / (10 + (tolerance * 9));
        }

        assert 0 < rate : "";

        return rate;
    }

    public final ConsonanceCategory getCurrentConsonance() {
        return currentConsonance;
    }

    final ConsonanceCategory getPreviousConsonance() {
        return previousConsonance;
    }

    final double getInChordExcess() {
        return inChordExcess;
    }

    public double preExcess;
    double inChordExcess;
    double struckExcess;

    /**
     * Holds a weighted sum while addWeighted runs, and the weighted average once computeTarget
     * divides it by weight.
     */
    public double chordRatio;

    public final PitchClass getNoteId() {
        return this.noteId;
    }

    final void addPreExcess(final double inc) {
        this.preExcess += inc;
    }

    final void addInChordExcess(final double inc) {
        this.inChordExcess += inc;
    }

    final void addStruckExcess(final double inc) {
        assert this.config.useStruck == true;
        this.struckExcess += inc;
    }

    /**
     * gt weights newReg.cardRatio: (0.5, 2) then (1.0, 2) leaves chordRatio 3 and weight 4.
     */
    final void addWeighted(final MembershipFunction newReg, final double gt) {
        this.chordRatio += newReg.cardRatio * gt;
        this.weight += gt;

    }

    final void hit(final boolean curSch) {

        // Only the first hit since reset reaches firstSink, every hit with curSch set reaches
        // chordSink, and the count rises after both checks.
        if (this.currentCard == 0) {
            this.firstSink.add(this.pitch);
        }

        if (curSch) {
            this.chordSink.add(this.pitch);
        }

        this.currentCard++;

    }

    @Override
    public String toString() {

        final String preRatString = DebugUtil.fitToWidth(
                Double.toString(this.preExcess), 4);
        final String inChordRatString = DebugUtil.fitToWidth(
                Double.toString(this.inChordExcess), 4);

        final String struckRatString = DebugUtil.fitToWidth(
                Double.toString(this.struckExcess), 4);

        final String chordRatString = DebugUtil.fitToWidth(
                Double.toString(this.chordRatio), 4);
        final String midi = this.noteId.toString();

        // @formatter:off
        return midi
                + ", "
                + DebugUtil.padRight(this.pitch.toString(), 7)
                + ", preEx "
                + preRatString
                + ", inChordEx "
                + inChordRatString
                + ", struckEx "
                + struckRatString
                + ", crdRat "
                + chordRatString
                + ", tarCard "
                + DebugUtil.fitToWidth(Double.toString(this.targetCard), 4)
                + ", currCard "
                + DebugUtil.fitToWidth(Double.toString(this.currentCard), 4)
                + ", cc: " + this.currentConsonance + ", prevCC: "
                + this.previousConsonance
                ;
                // @formatter:on
    }

    final void reset(final PitchOps tt3) {

        this.preExcess = 0;
        this.inChordExcess = 0;
        this.struckExcess = 0;
        this.currentCard = 0;

        final ScFunc newPitch = tt3.elementAt(this.noteId.getValue());
        this.pitch = newPitch;
        // The old category moves to previousConsonance before the new one is looked up, so the
        // last two steps can be compared.
        this.previousConsonance = this.currentConsonance;
        this.currentConsonance = tt3.categoryAt(this.noteId.getValue());

    }

    /**
     * The division is in place, so chordRatio then holds the average: 3 / 4 = 0.75, and maxCard 8
     * gives targetCard 6. With weight 0 nothing changes, so the target stays at the 0 that
     * resetRatios set.
     */
    final void computeTarget(final int maxCard) {
        if (this.weight > 0) {
            this.chordRatio /= this.weight;

            this.targetCard = this.chordRatio * maxCard;
        }

    }

    /**
     * Starts a new weighting round; getRate returns 0 until computeTarget runs with positive
     * weight.
     */
    final void resetRatios() {
        this.chordRatio = 0;
        this.weight = 0;
        this.targetCard = 0;
    }

    final void clearStruckExcess() {
        this.struckExcess = 0;
    }

    private static void selfTest() {

        final double RES = 1.5;

        DebugUtil.log("Res: " + RES);

        for (int i = 0; i < 50; i++) {
            final double d = Math.random() * 3.0 - 1.0;
            final double c = Math.max(0, d);

            final double e = Math.min(c, 1.0);

            assert 0.0 <= e && e <= 1.0 : "";

            DebugUtil.log("d: " + e);

        }

        return;
    }

}
