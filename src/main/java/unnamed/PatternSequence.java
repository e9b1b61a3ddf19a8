/*
 * Describes a pattern as a fixed prefix of score dimensions followed by a cycle that repeats
 * without end, so every depth maps to an element. Subclasses override isClosed and isAccepting,
 * which return false here.
 */
package unnamed;

public class PatternSequence {
    private static int KIND_0 = 0, KIND_1 = 1, KIND_2 = 2;
    ScoreDimension[] prefix = null, cycle = null;

    /**
     * Leaves prefix and cycle null, so the other accessors throw NullPointerException until both
     * are assigned.
     */
    public PatternSequence() { }
    public PatternSequence(ScoreDimension[] prefix, ScoreDimension[] cycle) {
        this.prefix = ScoreDimension.copyOf(prefix);
        this.cycle = ScoreDimension.copyOf(cycle);
    }
    public final int prefixLength() { return prefix.length; }
    public final boolean hasNoCycle() { if (cycle.length == 0) return true; return false; }
    /**
     * With prefix length 2 and cycle length 3, depth 7 gives cycle[(7-2) % 3] = cycle[2]. An empty
     * cycle makes any depth past the prefix throw ArithmeticException; hasNoCycle tests for that
     * case.
     */
    public final ScoreDimension elementAt(int n) {
        if (n < prefix.length) return prefix[n];
        return cycle[(n - prefix.length) % cycle.length];
    }
    /**
     * With those same lengths, depths 2, 5 and 8 are cycle starts.
     */
    public final boolean isCycleStart(int n) {
        if ((n >= prefix.length) && ((n - prefix.length) % cycle.length) == 0) return true;
        return false;
    }
    private int maxLength() { return Math.max(prefix.length, cycle.length); }
    boolean isClosed() { return false; }
    private static int zeroDepth() { return 0; }
    boolean isAccepting(ScoreDimension dimension) { return false; }
    @Override
    public String toString() {
        String s = "";
        for (ScoreDimension r : prefix) s += r.toString() + " ";
        for (ScoreDimension r : cycle) s += r.toString() + " ";
        return s;
    }
    private static void printDepths() {
        PatternSequence seq = new PatternSequence(new ScoreDimension[0], new ScoreDimension[] { new Duration(),
                new OffsetPosition(), new Strike(), new OnsetPosition() });
        for (int i = 0; i < 20; i++) DebugUtil.log("Depth: " + i + ", " + seq.elementAt(i) + ", " +
                seq.isCycleStart(i));
    }
}
