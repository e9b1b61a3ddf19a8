/*
 * Groups state variables into one block that carries a single value pinned to [0, 1], and serves
 * that value to each variable as its value source. A value is either set directly through setValue
 * or advanced in equal steps toward a ThemeTarget. setRamp computes the step and records the
 * target; step and setValueIfRamp act only while that same target object is the current ramp. Each
 * reported change is pushed to every registered StateBlockValueListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StateBlock 
extends ComparableSet
implements ValueSource
{

   public double value;
   public double step;
   public ThemeTarget ramp;
   public List listeners = new ArrayList();

   public final void addVariable( StateVariable sv)
   {
      super.add( sv);
      // Registering the block as giver makes the variable's isChanged and cacheValue read this
      // block's value.
      sv.giver = this;
   }
   
   @Override
	final public void add( Comparable e)
   {
	   // Every element must be a StateVariable, since anything else fails the cast.
	   addVariable( (StateVariable)e);
   }
   
   @SuppressWarnings("unchecked")
	public final void addListener( StateBlockValueListener dL)
   {
      listeners.add( dL);
   }
   
   public String toString()
   {
      StringBuffer buff = new StringBuffer();
      buff.append( ((StateVariable)first()).getTuneName() + printComparisonDemo() + value);
      return( buff.toString());
   }

   private String getTuneName() {
      return ((StateVariable)first()).getTuneName();
   }

   public final void setValue( double newValue_, boolean report)
   {
      double ln = newValue_; 
      if( ln < 0.0) {
         // Example: 1.3 is stored as 1.0 and -0.2 as 0.0.
         ln = 0.0; // pinned to 0- 1+
      }
      else if( 1.0 <  ln) {
         ln = 1.0;
      }
      assert( 0.0 <= ln && ln <= 1) : "still outOfBounds :" + ln;
      this.value = ln;
      if( report) {
         checkFlag();
      }
   }

   public final void checkFlag()
   {
      
      synchronized (listeners) {
         Iterator dLI = listeners.iterator();
         while( dLI.hasNext())
         {
            StateBlockValueListener dLn = (StateBlockValueListener)dLI.next();
            dLn.valueChanged( value);
         }   
	}
   }

   public final Tune getTune() {
      return ((StateVariable)first()).tune;
   }

   public final void setRamp(ThemeTarget rampPoint, long movedTicks) {
      
      if( movedTicks > 0) {
         // Example: value 0.2, target 0.8 and 3 ticks give a step of 0.2 per tick; zero or
         // negative ticks keep the previous step.
         step = (rampPoint.value - value) / movedTicks;
      }
      ramp = rampPoint;
   }
   public final int step( ThemeTarget rampPoint)
   {
      // This is an identity check, so a block whose ramp was taken over by another target ignores
      // this one; the 1 or 0 lets callers count the blocks that moved.
      if( ramp == rampPoint) {
         setValue( value + step, true);
         return( 1);
      }
      return( 0);
   }
   final public void setValueIfRamp(ThemeTarget md, double newValue_) {
      if( ramp == md) {
         setValue( newValue_, true);
      }
   }

   ///////////////////// value source interface ///////////////////////
   public final double computeValue() {
      return( value);
   }

   public final ComparableSet printComparisonDemo() {
      ComparableSet output = new ComparableSet();
      Iterator svIter = iterator();
      while( svIter.hasNext()) {
         StateVariable sv = (StateVariable)svIter.next();
         output.add( sv.getPart());
      }
      return output;
   }


   final public boolean containsPart(Generator part) {
      Iterator tupleIter = iterator();
      while( tupleIter.hasNext())
      {
         StateVariable stuv = (StateVariable)tupleIter.next();
         if( stuv.getPart().equals( part))
            return true;
      }
      return false;
   }
   
}
