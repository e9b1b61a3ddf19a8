/*
 * Holds one state value identified by its tune and a name. The variable is either named directly
 * in a tune or derived from a RhythmPart, whose label and strike generator then supply the name
 * and part. Its live value comes from a ValueSource giver, which a StateBlock sets to itself when
 * the variable is added. cacheValue snapshots that value, and isChanged compares the snapshot with
 * the giver's current value. Variables order and compare equal by tune name, then by name.
 */
package unnamed;

import java.util.logging.Logger;

// STATE basic data

public class StateVariable 
implements Comparable
{
   private static double EPSILON = 0.0002;
   private static String epsKey = "EPS";
   public double value;
   public StateGroup group;
   public Tune tune;
   private String name;

   public RhythmPart setVar; // for derived vars. else in tune.stateVariables
   public final RhythmPart getSource() {
      return( setVar);
   }

   private static int nextId = 0;
   private static void clearIds()
   {
   }
   private int id;

   ValueSource giver;
   
   public StateVariable( Tune tune_, String n) 
   {
      tune = tune_;
      name = n;
      // Ids come from a static counter and are only shown by toString.
      id = nextId++;
   }
   public StateVariable( RhythmPart s) 
   {
      setVar = s;
      tune = setVar.getTune();
      id = nextId++;
   }
   public final boolean isChanged()
   {
      assert( giver != null) : "no giver in SV: " + toString();
      boolean output = false;
      double newValue = giver.computeValue();
      // The comparison is exact, so any difference, however small, counts as a change.
      if( cachedValue != newValue) {
         output = true;
      }
      return( output);
   }
   double cachedValue = 0.0;
   public final double getValue()
   {
      return( value);
   }
   public final void setGiver( ValueSource stateBlock) {
      giver = stateBlock;      
   }

   public final void cacheValue() {
      cachedValue = giver.computeValue();
   }

   public final double getCachedValue() {
      return cachedValue;
   }

   public final StateGroup getGroup() {
      return group;
   }

   public String toString() {
      return "SV id: " + id + ", " + tune + ", " + getName() + ": " + Double.toString( value); 
   }

   public final void setGroup(StateGroup anchor) {
      group = anchor;
   }
   public final String getTuneName() {
      assert( tune != null);
      assert( tune.name != null);
      return( tune.name);
   }
   private int compareKey( StateVariable anchor) {
      int output = 1;
      // A null argument sorts after this variable.
      if( anchor == null)
         return( -1);
      String t1 = getTuneName();
      String t2 = anchor.getTuneName();
      // Example: (tuneA, b) comes before (tuneA, c), and every tuneA variable comes before any
      // tuneB one.
      output = t1.compareTo( t2);
      if( output == 0) {
         String n1 = getName();
         String n2 = anchor.getName();
         output = n1.compareTo( n2);
      }
      return( output);
   }
   private boolean equalsKey( StateVariable anchor) {
      if( this.compareKey( anchor) == 0)
         return( true);
      return( false);
   }
   public int compareTo( Object o) {
      return( compareKey( (StateVariable)o));
   }
   public final void setValue( double newValue_)
   {
      value = newValue_;
   }
   private Logger getLogger() {
      if( setVar != null)
         return( setVar.getLogger());
      else 
         return( tune.getLogger());
   }
   public final String getName() {
      String output = null;
      if( setVar != null)
         output = setVar.getLabel();
      else
         output = name;
      return( output);
   }
   public final Tune getTune() {
      return tune;
   }
   public final Generator getPart() {
      Generator output = null;
      if( setVar != null) {
         output = setVar.getStrikeGenerator();
      }
      // When there is no source part, or it has no strike generator, the name is looked up in the
      // tune's theme settings instead.
      if( output == null)
         output = tune.getThemeSettings().getGenerator( getName());
      assert( output != null) : "getPartName: " + getName();
      return( output);
   }
}
