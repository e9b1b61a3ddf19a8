/*
 * Stores a note length as a tick count and derives it from a trail point's onset and offset
 * positions. The static position key is shared by every instance and is assigned only by the
 * two-argument constructor, so that constructor must run before from(), dimensionIn() or
 * getPosition() can find the Duration stored at a trail point. Copies and defaults wrap a new Tick
 * rather than reusing the source's counter object.
 */
package unnamed;

public class Duration extends MidiEventTarget {

    private static Position kind = null;
    private static String label = "D: ";
    public Tick counter = null;

    private Duration(long ticks) {
        counter = new Tick(ticks);
    }

    public Duration(int dimensions, int step) {
        super();
        // Overwrites the class-wide key, so every later lookup through from, dimensionIn and
        // getPosition uses the position built by the most recent call to this constructor.
        kind = newPosition(dimensions, 2);
        counter = new Tick();
    }

    public Duration() {
        super();
        counter = new Tick();
    }

    private Duration(Tick tick) {
        counter = new Tick(tick);
    }

    private Duration(Duration other) {
        counter = new Tick(other.counter);
    }

    @Override
    public final ScoreDimension getDefault() {
        return new Duration();
    }

    @Override
    public final ScoreDimension getCopy() {

        return new Duration(this);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Object o) {
        final Duration other = (Duration) o;
        // Ordering is delegated entirely to the tick counters, so two durations with equal tick
        // counts compare as equal.
        return counter.compareTo(other.counter);
    }


    private static Duration dimensionIn(AbstractTrailSpace fs) {
        return (Duration) ScoreDimension.findDimension(fs, kind);
    }

    public static Duration from(TrailPoint bp) {
        return (Duration) ScoreDimension.dimensionAt(bp, kind);
    }

    private Tick getCounter() {
        return counter;
    }

    @Override
    public final Position getPosition() {
        return kind;
    }

    public final Tick isDebug() {
        return counter;
    }

    public final long collectTimeOption() {
        return this.counter.ticks;
    }

    @Override
    public final String init() {
        return counter.toString();
    }

    private void addTo(Tick other) {
        counter.addTicks(other);
    }

    private void addCounter(Duration other) {
        counter.copyFrom(other.counter);
    }

    private void mergeCounter(Tick other) {
        counter.copyFrom(other);
    }

    @Override
    public final void readTrailPoint(TrailPoint pnt) {
        // Copies the tick value out of the Duration already attached to the point rather than
        // keeping a reference to it.
        Duration rnd = Duration.from(pnt);
        this.setTime(rnd.collectTimeOption());
    }

    @Override
    public final void buildTrailPoint(TrailPoint pnt) {
        OnsetPosition r = OnsetPosition.fromSegment(pnt);
        long rt = r.ticks.ticks;
        OffsetPosition rn = OffsetPosition.fromSegment(pnt);
        // subtract the position from the completion position
        long dur = rn.ticks.ticks - rt;
        // For example an onset of 480 ticks and an offset of 960 gives 480; an offset at or before
        // the onset trips the assertion when assertions are enabled, and otherwise the
        // non-positive value is stored as it is.
        assert dur > 0 : "Dur: duration must be positive: " + dur + ", on: " + r + ", off: " + rn;
        this.counter.setTicks(dur);
    }

    private void applyFromTime(TrailPoint thisnote) {
        Duration rnd = Duration.from(thisnote);
        this.setTime(rnd.collectTimeOption());
    }

    private void setDifference(Tick on, Tick off) {
        // Takes off minus on with no check, so a reversed pair yields a negative count.
        counter.ticks = off.ticks - on.ticks;

    }

    private void copyTicks(Tick rn) {
        counter.ticks = rn.ticks;
    }

    private void setTime(long durt) {
        counter.ticks =  durt;
    }

    @Override
    public final void reset() {
        // Zeroes the existing Tick in place, so anything holding this counter reference sees the
        // reset.
        counter.setTicks(0);
    }

    @Override
    public final void onRange(TrailPoint Start, TrailPoint End, long period, PartOTrail members) {
        // Recomputes the stored durations on both boundary points from their own onset and offset;
        // period and members are not read.
        Duration s = Duration.from(Start);
        s.buildTrailPoint(Start);

        Duration e = Duration.from(End);
        e.buildTrailPoint(End);

    }

}
