/*
 * For each strike point, compares the highest pitch stored by AccentPosition there with the value
 * at the point just before it. The pitch operations used are those chosen for the strike's onset
 * tick. From them it records a distance, a mix score, a Range, and from countRun a signed count of
 * steps that keep the same direction. compareTo orders instances by these four values in turn.
 * Lookups need the static sharedTemplate, which the (index, count) constructor sets.
 */
package unnamed;

public final class HighestPitchTriadTracker extends SingleNoteDimension
{
   private static String label = "HPTP: ";
   private static Position sharedTemplate = null;

   /**
    * Prints to standard output how EVEN compares with NO_RES.
    */
   private static void printRangeOrder() {
      final Range r1 = Range.NO_RES;
      final Range r2 = Range.EVEN;
      System.out.println(r2.compareTo(r1));
   }

   private int getSecondaryScore() {
      return this.secondaryScore;
   }

   public static HighestPitchTriadTracker forBeat(final TrailPoint trailPoint) {
      return (HighestPitchTriadTracker)ScoreDimension.dimensionAt(trailPoint, HighestPitchTriadTracker.sharedTemplate);
   }

   public Range resolution;
   public int primaryScore;
   private int secondaryScore;
   private int dirCount;

   private void setPrimaryScore(final int primaryScore) {
      this.primaryScore = primaryScore;
   }

   private void setResolution(final Range resolution) {
      this.resolution = resolution;
   }

   private void setSecondaryScore(final int secondaryScore) {
      this.secondaryScore = secondaryScore;
   }

   public HighestPitchTriadTracker() {
      super();
      this.primaryScore = 0;
      // resolution stays null until update runs on a strike, and compareTo dereferences it, so
      // instances must be updated before they are compared.
      this.dirCount = 0;
   }

   public HighestPitchTriadTracker(final int index, final int count) {
      this();
      // Unlike the other dimensions here, this constructor passes count through to newPosition.
      HighestPitchTriadTracker.sharedTemplate = this.newPosition(index, count);
   }

   private HighestPitchTriadTracker(final HighestPitchTriadTracker d) {
      super();
      this.resolution = d.resolution;
      this.primaryScore = d.primaryScore;
      this.secondaryScore = d.secondaryScore;
      this.dirCount = d.dirCount;
   }

   @Override
   public final int compareTo(final Object o) {
      final HighestPitchTriadTracker other = (HighestPitchTriadTracker)o;
      int diff;
      // Keys are compared by subtraction, and a tie passes on to the next key. With primary scores
      // 3 and 3 and secondary scores 2 and 5, the result is -3.
      if ((diff = this.primaryScore - other.primaryScore) != 0) {
         return diff;
      }
      if ((diff = this.secondaryScore - other.secondaryScore) != 0) {
         return diff;
      }
      if ((diff = this.resolution.compareTo(other.resolution)) != 0) {
         return diff;
      }
      return this.dirCount - other.dirCount;
   }

   @Override
   public final ScoreDimension getDefault() {
      return new HighestPitchTriadTracker();
   }

   @Override
   public final ScoreDimension getCopy() {
      return new HighestPitchTriadTracker(this);
   }

   @Override
   public final String getLabel() {
      return HighestPitchTriadTracker.label;
   }

   @Override
   public final Position getPosition() {
      return HighestPitchTriadTracker.sharedTemplate;
   }

   public final Range getResolution() {
      return this.resolution;
   }

   public final int getPrimaryScore() {
      return this.primaryScore;
   }

   @Override
   public final String init() {
      return this.resolution + ", passed: " + this.primaryScore + " triad notes, dirCount: " + this.dirCount;
   }

   // Walks back over previous strikes, summing the steps that keep the first non-zero direction;
   // stops once the melody turns the other way.
   private static int countRun(final TrailPoint t1, final int d1) {
      // dir0 and dir use 9999 to mean no direction yet. Each step that keeps the first non-zero
      // direction adds +1 if rising or -1 if falling, and equal steps add nothing without ending
      // the run. Example: d1 = 67 and earlier strikes 65, 64, 66. The steps +2 and +1 count, then
      // the fall to 66 ends the run, and the result is 2.
      TrailPoint t2 = t1.previousStrike();
      int dirCount = 0;
      if (t1 == t2) {
         dirCount = 0;
      }
      boolean bDone = false;
      int dir0 = 9999;
      int d2 = AccentPosition.forBeat(t2).strike.semitones;
      int d3;
      if ((d3 = d1 - d2) != 0) {
         dir0 = (d3 > 0) ? 1 : -1;
      }
      // The loop also stops when previousStrike comes back to t1 itself.
      for (int dir = dir0; t1 != t2 && !bDone; bDone = (Math.abs(dir) == 1 && dir != dir0)) {
         if (dir == dir0 && dir != 9999) {
            dirCount += dir0;
         }
         final int oldValue = d2;
         t2 = t2.previousStrike();
         d2 = AccentPosition.forBeat(t2).strike.semitones;
         if ((d3 = oldValue - d2) != 0) {
            dir = ((d3 > 0) ? 1 : -1);
            if (dir0 == 9999) {
               dir0 = dir;
            }
         }
         else {
            dir = 9999;
         }
      }
      // If no step with a non-zero difference was found, the count is forced to 0.
      if (dir0 == 9999) {
         dirCount = 0;
      }
      return dirCount;
   }

   @Override
   public final void update(final TrailPoint trailPoint, final PitchBounds pitchBounds) {
      final Strike strike = Strike.strikeAt(trailPoint);
      if (!strike.value) {
         return;
      }
      // t2 is the point just before this one, not necessarily a strike; its AccentPosition value
      // comes from the nearest strike at or before t2, as long as AccentPosition.update has run
      // there.
      final TrailPoint t2 = trailPoint.getPrevPoint();
      final int d2 = AccentPosition.forBeat(trailPoint).strike.semitones;
      final int d3 = AccentPosition.forBeat(t2).strike.semitones;
      final OnsetPosition onsetPosition = OnsetPosition.fromSegment(trailPoint);
      final Tick tick = onsetPosition.ticks;
      // The pitch space is chosen by this strike's onset tick, so the three scores below can
      // differ at each tick.
      final PitchOps pitchRow = pitchBounds.getSpaceSource().getSpaceFor(tick);
      this.primaryScore = pitchRow.distance(d3, d2);
      this.secondaryScore = pitchRow.mix(d3, d2);
      this.resolution = pitchRow.rangeOf(d3, d2);
      this.dirCount = countRun(trailPoint, d2);
   }
}
