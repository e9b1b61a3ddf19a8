/*
 * Classifies melodic motion at a point as Up, Down or Same. It compares the AccentPosition strike
 * pitch at the current boundary with the pitch at the previous boundary. The result is stored as
 * an int code, and compareTo orders instances by that code. UP, DOWN and SAME are shared instances
 * that fromString hands back by matching their init text. Lookups through forBeat need the static
 * sharedTemplate, which only the (index, count) constructor sets.
 */
package unnamed;

public class Direction extends SingleNoteDimension
{
   private static Position sharedTemplate;
   private static String label;
   /**
    * The codes also set the compareTo order: Up < Down < Same < Unknown. init depends on these
    * values.
    */
   private static final int UP_CODE = 0;
   private static final int DOWN_CODE = 1;
   private static final int SAME_CODE = 2;
   private static final int UNKNOWN_CODE = 3;
   public static final Direction UP;
   public static final Direction DOWN;
   public static final Direction SAME;
   private static Direction lastValue;
   private int direction;
   private static boolean assertionsDisabled = !Direction.class.desiredAssertionStatus();

   @Override
   public final ScoreDimension getDefault() {
      return new Direction();
   }

   @Override
   public final ScoreDimension getCopy() {
      return new Direction(this);
   }

   @Override
   public int compareTo(final Object that) {
      final Direction other = (Direction)that;
      // The codes run 0 to 3, so subtraction cannot overflow; Up (0) against Same (2) gives -2.
      return this.direction - other.direction;
   }

   @Override
   public final String getLabel() {
      return Direction.label;
   }

   public static Direction forBeat(final TrailPoint t) {
      return (Direction)ScoreDimension.dimensionAt(t, Direction.sharedTemplate);
   }

   private int getDirection() {
      return this.direction;
   }

   @Override
   public final Position getPosition() {
      return Direction.sharedTemplate;
   }

   @Override
   public final String init() {
      String direction2;
      switch (this.direction) {
         case 0: {
            direction2 = "Up";
            break;
         }
         case 1: {
            direction2 = "Down";
            break;
         }
         case 2: {
            direction2 = "Same";
            break;
         }
         case 3: {
            direction2 = "U";
            break;
         }
         default: {
            direction2 = "?";
            break;
         }
      }
      return direction2;
   }

   @Override
   public String toString() {
      return this.init();
   }

   public final void copyFrom(final TrailPoint t) {
      final Direction other = forBeat(t);
      this.setDirection(other.direction);
   }

   @Override
   public final void update(final TrailPoint trailPoint, final PitchBounds pitchBounds) {
      // Both boundaries come from PartOTrail, and their pitches must already hold AccentPosition
      // values. With a current pitch of 62 and a previous pitch of 65, the code is 1 (Down). Equal
      // pitches give Same.
      final TrailPoint current = PartOTrail.findBoundaryFrom(trailPoint);
      final TrailPoint previous = PartOTrail.findPreviousBoundary(current);
      final int currentPitch = AccentPosition.forBeat(current).strike.semitones;
      final int previousPitch = AccentPosition.forBeat(previous).strike.semitones;
      if (currentPitch < previousPitch) {
         this.setDirection(1);
         return;
      }
      if (previousPitch < currentPitch) {
         this.setDirection(0);
         return;
      }
      this.setDirection(2);
   }

   @Override
   public final void readTrailPoint(final TrailPoint t) {
      final Direction source = forBeat(t);
      this.setDirection(source.direction);
   }

   private void setDirection(final int code) {
      this.direction = code;
   }

   private static void noOp() {
   }

   public static Direction[] all() {
      // The array is ordered Up, Same, Down, not in code order; fromString relies only on these
      // three entries.
      return new Direction[] { Direction.UP, Direction.SAME, Direction.DOWN };
   }

   /**
    * Matches init text exactly and case-sensitively ("Up", "Same", "Down"). "U" and other
    * strings are an AssertionError, or null when assertions are off.
    */
   public static Direction fromString(final String s) {
      final Direction[] array = all();
      // The fixed bound 3 matches the length of the array from all().
      for (int n = 0; n < 3; ++n) {
         final Direction direction = array[n];
         if (s.equals(direction.toString())) {
            return direction;
         }
      }
      if (!Direction.assertionsDisabled) {
         throw new AssertionError();
      }
      return null;
   }

   static {
      Direction.label = "Di ";
      UP = new Direction(0);
      DOWN = new Direction(1);
      SAME = new Direction(2);
      new Direction(3);
   }

   public Direction() {
      super();
      // A fresh instance starts as Unknown (code 3) until update or readTrailPoint sets it.
      this.direction = 3;
   }

   private Direction(final int code) {
      super();
      this.direction = 3;
      this.direction = code;
   }

   public Direction(final int index, final int count) {
      this();
      // count is ignored, and the slot passed to newPosition is always 1.
      Direction.sharedTemplate = this.newPosition(index, 1);
   }

   private Direction(final Direction b) {
      super();
      this.direction = 3;
      this.direction = b.direction;
   }
}
