/*
 * Stores, for each point, the ConsonanceCategory that the pitch operations give for the
 * AccentPosition strike interval. update picks the operations by the note's offset tick;
 * analyzeWith takes the tick from the caller and asserts that the result is not a unison. setValue
 * writes into the held ConsonanceCategory object instead of replacing it. onRange recomputes the
 * value at t1. Lookups need the static sharedTemplate, which the (index, count) constructor sets.
 */
package unnamed;

public class OffCcValue extends SingleNoteDimension
{
   private static boolean assertionsDisabled = !OffCcValue.class.desiredAssertionStatus();
   public ConsonanceCategory value;
   private static Position sharedTemplate;
   private static final String label = "OffCC ";

   @Override
   public final ScoreDimension getDefault() {
      return new OffCcValue();
   }

   @Override
   public final ScoreDimension getCopy() {
      return new OffCcValue(this);
   }

   @Override
   public final String getLabel() {
      return "OffCC ";
   }

   @Override
   public int compareTo(final Object that) {
      final OffCcValue other = (OffCcValue)that;
      // Ordering is left to ConsonanceCategory.compareLevel.
      return this.value.compareLevel(other.value);
   }

   public final ConsonanceCategory getValue() {
      return this.value;
   }

   @Override
   public final Position getPosition() {
      return OffCcValue.sharedTemplate;
   }

   public static OffCcValue forBeat(final TrailPoint t) {
      return (OffCcValue)ScoreDimension.dimensionAt(t, OffCcValue.sharedTemplate);
   }

   @Override
   public final void readTrailPoint(final TrailPoint t) {
      final OffCcValue source = forBeat(t);
      this.setValue(source.value);
   }

   @Override
   public final String init() {
      return this.value.toString();
   }

   @Override
   public final void update(final TrailPoint trailPoint, final PitchBounds pitchBounds) {
      final OffsetPosition offsetPosition = OffsetPosition.fromSegment(trailPoint);
      final Tick tick = offsetPosition.ticks;
      // The pitch space here is chosen by the offset tick, not by the onset tick that
      // HighestPitchTriadTracker uses.
      final PitchOps pitchRow = pitchBounds.getSpaceSource().getSpaceFor(tick);
      final AccentPosition accentPosition = AccentPosition.forBeat(trailPoint);
      this.setValue(pitchRow.categoryOfInterval(accentPosition.strike));
   }

   public final void analyzeWith(final TrailPoint trailLocation, final PitchBounds pitchBounds, final Tick tick) {
      final PitchOps pitchRow = pitchBounds.getSpaceSource().getSpaceFor(tick);
      final AccentPosition accentPosition = AccentPosition.forBeat(trailLocation);
      final ConsonanceCategory consonanceCategory = pitchRow.categoryOfInterval(accentPosition.strike);
      this.setValue(consonanceCategory);
      if (!OffCcValue.assertionsDisabled && consonanceCategory.isUnison()) {
         throw new AssertionError((Object)("still undef: " + consonanceCategory));
      }
   }

   private void setValue(final ConsonanceCategory value) {
      // This mutates the held object. An instance built with the ConsonanceCategory constructor
      // therefore also changes the caller's object.
      this.value.setValue(value);
   }

   @Override
   public final void onRange(final TrailPoint t1, final TrailPoint t2, final long range, final PartOTrail timeLine) {
      final PitchBounds pitchBounds = (PitchBounds)timeLine;
      // t2 and range are not used. timeLine must be a PitchBounds, otherwise the cast throws a
      // ClassCastException.
      forBeat(t1).update(t1, pitchBounds);
   }

   private static void noOp() {
   }

   static {
      OffCcValue.sharedTemplate = null;
   }

   public OffCcValue() {
      super();
      this.value = null;
      this.value = new ConsonanceCategory();
   }

   public OffCcValue(final ConsonanceCategory value) {
      super();
      this.value = null;
      this.value = value;
   }

   public OffCcValue(final int index, final int count) {
      this();
      // count is ignored, and the slot passed to newPosition is always 5.
      OffCcValue.sharedTemplate = this.newPosition(index, 5);
   }

   private OffCcValue(final OffCcValue i) {
      super();
      this.value = null;
      // The category is copied, so a copy and its source can be changed on their own.
      this.value = new ConsonanceCategory(i.value);
   }
}
