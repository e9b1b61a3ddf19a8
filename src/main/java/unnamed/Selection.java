/*
 * Holds one candidate chord leg with a weight, a fixed flag and a value. The candidate can be
 * ranked against another, tested against a strike range, filled from a candidate table, or applied
 * to its leg scaled by a factor.
 */
package unnamed;

public final class Selection {
    public OptionLeg chord;
    public double weight;
    private boolean fixed;
    private double value;

    public Selection() {
        this.chord = null;
        this.weight = 0;
        this.value = 0;
    }

    /**
     * Bounds are inclusive: floor 3 and ceil 5 accept strike 5. A missing chord always counts as
     * outside.
     */
    public final boolean isOutsideRange(final int floor, final int ceil) {

        if (this.chord == null) {
            return true;
        }

        final int card = this.chord.strike;

        if (card >= floor && ceil >= card) {
            return false;
        }

        return true;

    }

    public final double getValue() {
        return this.value;
    }

    private boolean isFixed() {
        return this.fixed;
    }

    public final OptionLeg getChord() {
        return this.chord;
    }

    /**
     * Any selection beats one with no chord; otherwise only a strictly larger weight wins, so
     * equal weights give false.
     */
    public final boolean isHigherThan(final Selection o2) {

        if (o2.chord == null) {
            return true;

        } else if (this.weight - o2.weight > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isPositive() {

        if (this.weight > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        final String name;

        if (this.chord == null) {
            name = "null";
        } else {
            name = Interval.nameOf(this.chord.strike);
        }

        return name + ": " + this.weight;
    }


    /**
     * The leg receives weight times preMod, so a chord must be set first.
     */
    public final void applyWeight(final double preMod) {
        this.chord.addAmount(true, this.weight * preMod);

    }

    public final void chooseCandidate(final int mode, final int tonicCard,
            final ConsonanceCategory curConsonance, final int diff, final PitchOps curTT,
            final OptionLeg[] candidatein) {
        // The table index comes from curTT; the chosen leg is stored with weight 1, value 1 and
        // not fixed.
        final int gap = curTT.computeWith(mode + tonicCard,
                tonicCard, curConsonance, diff);

        final OptionLeg newLeg = candidatein[gap];

        this.set(newLeg, 1.0, false, 1);
    }

    final void set(final OptionLeg chord, final double weight,
            final boolean fixed, final double value) {
        this.chord = chord;
        this.weight = weight;
        this.fixed = fixed;
        this.value = value;
    }

    /**
     * Leaves the fixed flag as it was.
     */
    public final void clear() {
        this.chord = null;
        this.weight = 0;
        this.value = 0;
    }
}
