/*
 * Keeps, for each trail point, the highest sounding pitch of the nearest strike at or before that
 * point, as semitones in the Interval field strike. update finds that pitch and onRange copies the
 * value from one point to another. forBeat and findDimension find an instance through the static
 * sharedTemplate. Only the (index, count) constructor sets sharedTemplate, so it must run before
 * any lookup; until then the template is null.
 */
package unnamed;

public final class AccentPosition extends SingleNoteDimension
{
   private static Position sharedTemplate;
   public Interval strike;
   private static String label;

   private static void noOp() {
   }

   public AccentPosition() {
      super();
      this.strike = null;
      this.strike = new Interval();
   }

   public AccentPosition(final int index, final int count) {
      this();
      // count is ignored and the slot is always 0. Each construction through this constructor
      // overwrites the shared template.
      AccentPosition.sharedTemplate = this.newPosition(index, 0);
   }

   private AccentPosition(final AccentPosition i) {
      super();
      this.strike = null;
      this.strike = new Interval(i.strike);
   }

   @Override
   public final ScoreDimension getDefault() {
      return new AccentPosition();
   }

   @Override
   public final ScoreDimension getCopy() {
      return new AccentPosition(this);
   }

   @Override
   public final String getLabel() {
      return AccentPosition.label;
   }

   public static AccentPosition forBeat(final TrailPoint t) {
      return (AccentPosition)ScoreDimension.dimensionAt(t, AccentPosition.sharedTemplate);
   }

   public static AccentPosition findDimension(final AbstractTrailSpace timeLine) {
      return (AccentPosition)ScoreDimension.findDimension(timeLine, AccentPosition.sharedTemplate);
   }

   public final Interval getStrike() {
      return this.strike;
   }

   @Override
   public final Position getPosition() {
      return AccentPosition.sharedTemplate;
   }

   @Override
   public final String init() {
      return this.strike.toString();
   }

   @Override
   public final void update(final TrailPoint trailPoint, final PitchBounds pitchBounds) {
      TrailPoint tp;
      // Starts at trailPoint itself and steps back until a point's Strike value is true, so a
      // strike point finds itself.
      for (tp = trailPoint; !Strike.strikeAt(tp).value; tp = tp.getPrevPoint()) {}
      final PitchList pitchList = PitchList.fromSegment(tp);
      if (!PitchList.assertionsOff && !pitchList.hasStrike()) {
         throw new AssertionError((Object)"This is not a strike");
      }
      final MidiNote[] notes = pitchList.toArray();
      // highest pitch among the sounding notes
      int semitones = -10;
      for (int i = 0; i < notes.length; i++) {
         // The non-short-circuit & evaluates hasVelocity on every note, even when the pitch test
         // already failed.
         if (semitones < notes[i].pitch.semitones & notes[i].hasVelocity()) {
            semitones = notes[i].pitch.semitones;
         }
      }
      this.setStrikeValue(semitones);
   }

   public final void setStrike(final Interval v) {
      this.strike.semitones = v.semitones;
   }

   public final void setStrikeValue(final int v) {
      this.strike.semitones = v;
   }

   private static void setStrikeTo(final TrailPoint t, final Interval v) {
      forBeat(t).setStrike(v);
   }

   public static void assignStrikeValue(final TrailPoint t, final int v) {
      forBeat(t).setStrikeValue(v);
   }

   @Override
   public final void onRange(final TrailPoint t1, final TrailPoint t2, final long range, final PartOTrail timeLine) {
      // Copies only the semitone value into t2's own Interval, so t1 and t2 do not share the
      // object.
      forBeat(t2).setStrike(forBeat(t1).strike);
   }

   static {
      AccentPosition.sharedTemplate = null;
      AccentPosition.label = "AP: ";
   }
}
