/*
 * Builds a repeating rhythm over one cycle length from strike onsets in trails, or from the
 * moments of other step cycles. The constructors first choose a cycle length, then reduce every
 * onset modulo it into a TreeSet of distinct moments, sort them, and turn them into Tick steps,
 * one per gap between neighbouring moments, wrapping at the cycle end. After construction,
 * nextStep and advance walk those steps round and round, and advance adds up the running
 * criticalMoment. reset returns both cursors to the start.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StepCycle
{   
   // steps
   private Tick[] steps = null;
   
   // critical moments
   private long[] moments = null;
   
   /**
    * Length of one cycle in ticks. Each moment stored by a constructor is a remainder modulo this
    * value.
    */
   public long stepCycle = 0L;
   /**
    * Position of the step that nextStep hands out next; it wraps to 0 after the last step.
    */
   private int index = 0;
   private int stepCount = 0;
   /**
    * Running total of the step ticks returned by advance. It is never reduced modulo stepCycle, so
    * it keeps growing past one cycle until reset.
    */
   private long criticalMoment = 0L;

   // make step cycles from PartOTrails - e.g the AbstractTrail of a Part on the current generator Trail 
   public StepCycle(List potv)
   {
      // The cycle is the value Tune.gcdAll gives for the last cycle signature of each trail's
      // track.
      stepCycle = lcmOfTrails(potv);
      
      TreeSet ts = new TreeSet();
      for(Iterator tI = potv.iterator(); tI.hasNext(); )
      {
         PartOTrail pot = (PartOTrail) tI.next();
         addMoments(pot, stepCycle, ts);
      }
     
      moments = toSortedArray(ts);
      // Moments must already be sorted here, because buildSteps takes each step as the distance
      // between neighbouring entries.
      steps   = StepCycle.buildSteps(moments, stepCycle);
      stepCount = steps.length;
   }

   // make step cycles from PartOTrails - e.g the AbstractTrail of a Part on the current generator Trail 
   public StepCycle(List potv, long cycle)
   {
       for(Iterator tI = potv.iterator(); tI.hasNext(); )
       {
          PartOTrail pot = (PartOTrail) tI.next();
          // Checked only with assertions enabled; every trail's score length must equal the given
          // cycle.
          assert cycle == pot.score.getLength() 
          : "cycle: " + cycle + ", pot.getThemeDuration() = " + pot.score.getLength() ;
       }
       
       this.stepCycle = cycle;
       TreeSet ts = new TreeSet();
       for(Iterator tI = potv.iterator(); tI.hasNext(); )
       {
          PartOTrail pot = (PartOTrail) tI.next();
          addMoments(pot, stepCycle, ts);
       }
      
       moments = toSortedArray(ts);
       steps   = StepCycle.buildSteps(moments, stepCycle);
       stepCount = steps.length;
   }
   
   
   // make step cycles of specific duration
   public StepCycle(AbstractTrail trail2, long cycle)
   {
       stepCycle = cycle;
       
       TreeSet ts = new TreeSet();
       addMoments(trail2, stepCycle, ts);
       
       moments = toSortedArray(ts);
       steps   = StepCycle.buildSteps(moments, stepCycle);
       stepCount = steps.length;
   }
   
   public StepCycle(List potv, StepCycle cs)
   {
       long lcm = lcmOfTrails(potv);
       
      // The new cycle combines the trails' value with cs.stepCycle through Tune.gcd, so cs's
      // moments can be reduced into it below.
      this.stepCycle = Tune.gcd(lcm, cs.stepCycle);
      TreeSet ts = new TreeSet();
      
      for(Iterator tI = potv.iterator(); tI.hasNext(); )
      {
         PartOTrail pot = (PartOTrail) tI.next();
         addMoments(pot, stepCycle, ts);
      }

      // cs's moments are added after the trails' moments; the TreeSet drops duplicates such as a
      // shared 0.
      cs.addCycleMoments(stepCycle, ts);
      moments = toSortedArray(ts);
      steps   = StepCycle.buildSteps(moments, stepCycle);
      stepCount = steps.length;
   }
   
   // make step cycles from cycle signatures and trails, combined with another step cycle
   public StepCycle(List cycleSignatures, List trails, StepCycle cs)
   {
       assert cycleSignatures != null : "no Cysign" + cycleSignatures;
       // An empty list is only reported here; gcdOfCycles then fails on its assertion or on
       // get(0).
       if( cycleSignatures.size() == 0 )
       {
           System.out.println("CySign.size. " + cycleSignatures.size());
       }
       long gcd = gcdOfCycles(cycleSignatures);
       
      this.stepCycle = Tune.gcd(gcd, cs.stepCycle);
      TreeSet ts = new TreeSet();
      
      for(Iterator tI = trails.iterator(); tI.hasNext(); )
      {
         AbstractTrail trail2 = (AbstractTrail) tI.next();
         addMoments(trail2, stepCycle, ts);
      }

      cs.addCycleMoments(stepCycle, ts);
      moments = toSortedArray(ts);
      steps   = StepCycle.buildSteps(moments, stepCycle);
      stepCount = steps.length;
   }

   private StepCycle(StepCycle cs)
   {
       // The copy keeps the step position, but criticalMoment starts again at 0. Each Tick is
       // rebuilt, so advancing the copy leaves this object's steps alone.
       this.index = cs.index;
       this.stepCycle = cs.stepCycle;
       steps   = cs.copySteps();;
       moments = cs.copyMoments();
       stepCount = steps.length;
   }
   
   
   public StepCycle(StepCycle aa, StepCycle bb)
   {
       assert aa != null : "no a stepper";
       assert bb != null : "no b stepper";
       
       this.stepCycle = Tune.gcd(aa.stepCycle, bb.stepCycle);
       this.index = 0;
       
       TreeSet ts = new TreeSet();
       // Both inputs' moments are reduced to the shared cycle and merged, so the result holds
       // every boundary of either rhythm within that cycle.
       addSampleMoments(aa.moments, stepCycle, ts);
       addSampleMoments(bb.moments, stepCycle, ts);
      
       moments = toSortedArray(ts);
       steps   = StepCycle.buildSteps(moments, stepCycle);
       stepCount = steps.length;
   }
   
   
   public StepCycle (StepCycle step, long cycle)
   {
       this.stepCycle = cycle;
       
       TreeSet ts = new TreeSet();
       
       for( long moment : step.copyMoments() )
       {
           // Moments are folded into the new cycle. With cycle 6, the moments 0, 3, 8 give 0, 3,
           // 2, and a moment that repeats is kept once.
           long fmoment = moment % this.stepCycle;
           ts.add(fmoment);
       }
       
       moments = toSortedArray(ts);
       steps   = StepCycle.buildSteps(moments, stepCycle);
       stepCount = steps.length;
   }
   
   private void addSampleMoments(long[] cycleMoments, long cycle, TreeSet ts)
   {
       // Asserts that Tune.gcd of cycle and stepCycle equals cycle.
       assert Tune.gcd(cycle, stepCycle) == cycle : "";
       // Adding 0 makes the first step begin at the cycle start.
       ts.add(new Long(0L));
       for( int i=0; i < cycleMoments.length; i++ )
       {
           ts.add(new Long(cycleMoments[i] % cycle));
       }
   }
   
   // populate TreeSet with this cycle's moments, reduced to cycle
   private void addCycleMoments(long cycle, TreeSet ts)
   {
       assert Tune.gcd(cycle, stepCycle) == cycle : "";
       for( int i=0; i < moments.length; i++ )
       {
           ts.add(new Long((moments[i] % cycle)));
       }
   }
   

   // step stuff
   // ##########
   
   public final Tick nextStep()
   {
      // Post-increment returns the current step while moving the cursor on, and wrapping at
      // stepCount makes the sequence repeat forever.
      int current = index++;
      if( index == stepCount )
          index = 0;
      return steps[current];
   }
   

   // peek what next step will be
   private Tick currentStep()
   {
      return steps[index];
   }

   
   public final long advance()
   {
       // Each call moves one step and returns the absolute moment reached. With steps 3, 5, 4 the
       // calls return 3, 8, 12, 15, and so on.
       criticalMoment += nextStep().ticks;
       return criticalMoment;
   }
   

   // peek what advance will return: the next CRITICAL MOMENT
   private long peekNext()
   {
       DebugUtil.stop();
      // Reads the step at index without moving it, so this shows what advance would return without
      // changing state.
      return criticalMoment + steps[index].ticks;
   }

   
   // copy StepCycle
   public final StepCycle copy()
   {
       return new StepCycle(this);
   }

   
   // get index - the ptr to current next
   private int index()
   {
       return index;
   }

   
   // copy moments
   private long[] copyMoments()
   {
       long[] moms = new long[moments.length];
       for( int i=0; i < moments.length; i++)
       {
           moms[i] = moments[i];
       }
       return moms;
   }

   
   // copy steps
   private Tick[] copySteps()
   {
       Tick[] copy = new Tick[steps.length];
       for( int i=0; i < copy.length; i++)
       {
           copy[i] = new Tick(steps[i]);
       }
       return copy;
   }

   
   // get cycle
   // #########
   
   public final long getStepCycle()
   {
      return this.stepCycle;
   }
   
   
   
   // static stuff
   // ------------
   
   // ctor helper
   private static void addMoments(AbstractTrail trail2, long stepCycle, Set moments)
   {
       assert trail2 != null;
       
       // must always start with 0!!
       moments.add(new Long(0L)); 
       for( Iterator trI = trail2.iterator(); trI.hasNext();   )
       {
           long onset  = 0L; 
           TrailPoint tp = (TrailPoint) trI.next();
           Strike strike = Strike.strikeAt(tp);
           // Only points whose strike value is true add a moment; other points are skipped.
           if( strike.value )
           {
               onset = OnsetPosition.fromSegment(tp).ticks.ticks; 
               // An onset past the cycle folds back into it, so onset 14 with cycle 12 gives
               // moment 2.
               moments.add(new Long(onset % stepCycle));   // by definiton only if ON.
           }
       }
   }
   
   
   // turn TreeSet into sorted values - not a real array but moments
   private static long[] toSortedArray(TreeSet ts)
   {
       long[] moments = new long[ts.size()];
       int ctr = 0;  
       for( Iterator tsi = ts.iterator(); tsi.hasNext(); )
       {
           moments[ctr++] = ((Long) tsi.next()).longValue();
       }
       
       Arrays.sort(moments);
  
       return moments;
   }
   

   // create steps from moments
   private static Tick[] buildSteps(long[] moments, long cycle)
   {
       int arr_len =  moments.length;
       Tick[] steps = new Tick[arr_len];
       int num = arr_len;
       
       if( num != 1 )
       {
           for( int i=0; i < arr_len; i++)
           {
               // Adding cycle before the modulo keeps the last gap positive when it wraps to the
               // first moment. With moments 0, 3, 8 and cycle 12 the steps are 3, 5 and
               // (12+0-8)%12 = 4, which add up to 12.
               steps[i] = new Tick(( cycle + moments[(i+1) % num] - moments[i]) % cycle);
           }
       }
       else
       {
           // With one moment the formula would give (cycle+m-m)%cycle = 0, so the single step
           // spans the whole cycle instead.
           steps[0] = new Tick(cycle);
       }
       return steps;
   }
   
   
   // calculate stepCycle for a List of AbstractTrails which are the finished pieces
   private static long lcmOfTrails(List potv)
   {
       assert potv != null : "no trails";
     
       // start with cycle length of each trail
       long[] cycleArr = new long[potv.size()];
       for( int i=0; i < potv.size(); i++)
       {
           assert potv.get(i) != null : "nothing at " + i ;
           
           PartOTrail trail2 = (PartOTrail)potv.get(i);
           long[] cycles = trail2.getTrack().getCycleSignatures();
           // Only the last entry of each track's cycle signature is used.
           cycleArr[i] = cycles[cycles.length - 1];
       }
       return Tune.gcdAll(cycleArr);
   }
   
  
   // calculate stepCycle for a List of cycle signatures which are long arrays
   private static long gcdOfCycles(List cycleArr)
   {
       assert cycleArr != null && cycleArr.size() > 0 : "no aa";
       long[] a = (long[]) cycleArr.get(0);
       assert a != null : "no a";
       // Folds the last entry of each signature through Tune.gcd. For the lists in printGcdExample
       // the last entries 6, 12 and 3 fold to gcd(6,12) = 6 and then gcd(6,3) = 3.
       long tot = a[a.length - 1];
       if( cycleArr.size() > 1 )
       {
           for( int i=1; i < cycleArr.size(); i++)
           {
               long[] b = (long[])cycleArr.get(i);
               tot = Tune.gcd(tot, b[b.length - 1]);
           }
           return tot;
       }
       else
       {
           return tot;
       }
   }
   


   // utility
   
   // reset stepper
   public final   void reset()
   {
       index = 0;
       // Clears both the step position and the running moment; each stored step and moment stays
       // as it is.
       criticalMoment = 0L;
   }
   
   
   /** print example */
   private static void printGcdExample()
   {
       List cyclist = new ArrayList();
       cyclist.add(new long[]{24L, 12L, 6L});
       cyclist.add(new long[]{60L, 12L});
       cyclist.add(new long[]{3L});
       
       DebugUtil.log("gcd: " + gcdOfCycles(cyclist));
       
   }

   
   // string stuff
   
   
   @Override
   public String toString()
   {
       String s1 = "";
       for( int i=0; i < moments.length; i++)
       {
           s1 += Long.toString(moments[i]) + "; ";
       }
    
       String s2 = "";
       for( int j=0; j < steps.length; j++ )
       {
           s2 += steps[j].toString() + " ";
       }
      
       return
          "stepCycle: " + this.stepCycle + 
          ", cycleMoments: " + s1 + 
          ", cycleSteps: " + s2 +
          ", count: " + index + 
          ", criticalMoment: " + criticalMoment;
   }
   
   
   /** 
    * count the steps needed to reach moment 
    */
   private long countStepsTo(long moment) 
   {
       try
       {
           if( moment == 0 )
           {    
               return 0;
           }
           // Starts from the cycle start, then advances until criticalMoment reaches or passes the
           // target, counting the steps. With steps 3, 5, 4, target 8 takes 2 steps, while target
           // 5 jumps from 3 to 8 and throws. The throw skips the closing reset, so index and
           // criticalMoment stay where they stopped, and a successful run also discards any
           // earlier position.
           reset();
           long ctr=0;
           for( criticalMoment = 0L
              ; criticalMoment <  moment
              ; advance()
              , ctr++)
           {  
           }
           if( criticalMoment == moment )
               ;
           else
               throw new Exception("Uneven steps");
           reset();
           return ctr;
       }
       catch (Throwable tb)
       {
           throw sneakyThrow(tb);
       }
   }
 
   public final String describe()
   {
       // Gives the cycle, then the moments separated by commas, for example {12:0, 3, 8}.
       String sender = "{" + stepCycle + ":";
       int ctr = 0;
       for( long moment : moments )
       {
           sender += moment;
           if( ++ctr < moments.length)
               sender += ", ";  
       }
       sender += "}";
       return sender;
   }

   // rethrow any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
       // Because of erasure the cast to T is never checked at runtime, so the original throwable
       // comes out unwrapped. Callers write throw sneakyThrow(tb) so the compiler sees the branch
       // end.
       throw (T) thrown;
   }
}
