/*
 * A pattern sequence that is always closed and accepts a reading only when it is a Strike whose
 * value is true; expandRange counts such readings toward its min.
 */
package unnamed;

public final class LoopingPatternSequence extends PatternSequence {
    public LoopingPatternSequence(ScoreDimension[] prefix, ScoreDimension[] cycle) {
        super(prefix, cycle);
    }
    @Override
    final boolean isClosed() { return true; }
    @Override
    final boolean isAccepting(ScoreDimension r) {
        if (r instanceof Strike) { Strike s = (Strike) r; Strike r2 = s; s = (Strike) r;
        if (r2.value) return true; }
        return false;
    }
    /**
     * With an empty prefix and a cycle of four, depths 0, 4, 8, 12 and 16 log as cycle starts.
     */
    private static void maxLength() {
        PatternSequence seq = new PatternSequence(new ScoreDimension[0], new ScoreDimension[] { new Duration(),
                new OffsetPosition(), new Strike(), new OnsetPosition() });
        for (int i = 0; i < 20; i++) DebugUtil.log("Depth: " + i + ", " + seq.elementAt(i) + ", " +
                seq.isCycleStart(i));
    }
}
