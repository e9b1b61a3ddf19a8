/*
 * Ties one SoundingMusician to a channel on a MidiDeviceConnection and keeps the list of
 * MidiTargets sharing that channel. The constructor copies device, channel and program from a
 * target, and sendAssignment then claims a channel through the device's ChannelManager. In program
 * mode it also sends a program change; in channel mode it reassigns through addTimbre. Note-on and
 * note-off go out through primarySink, while volume and program changes go through secondarySink,
 * so both sinks must be set before any send method runs. Removing the last target in accept
 * silences the channel and drops this connection from the manager's channel list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

/**
 * Binds one sounding musician to a channel on a MidiDeviceConnection and tracks the targets that share
 * it. A channelNumber of -1 means no channel is held. Ordering is by device name, then by program
 * or channel.
 */
public class MidiTimbreConnection implements Visitable, Comparable
{
   private static int initialChannel = -1;

   public MidiDeviceConnection midiChannel;
   private int channelNumber = -1;
   private int program = -1; // -1 not 0, 0 is piano
   public boolean enabled;

   private SoundingMusician generator;
   /**
    * Starts at 1 and is used as the numerator when defaultNorm is true; the non-default path in
    * updateVolume and computeNorm overwrites it with the current weight sum.
    */
   private double normState = 1;
   private double stateSum;
   /**
    * -1 until the first volume is sent, so the first in-range value from updateVolume always
    * differs and is always sent.
    */
   private int volume = -1;

   private boolean active;
   /**
    * Carries note-on and note-off; set only through setPrimarySink.
    */
   ShortMessageBuffer primarySink;
   /**
    * Carries volume and program-change events; set only through setSecondarySink.
    */
   ShortMessageBuffer secondarySink;
   /**
    * getWeightedSum locks this list itself, while accept locks manager instead.
    */
   private ArrayList targets; // of MidiTargets
   
   private Matcher manager;
   
   private MidiTarget pendingTarget;

   final ShortMessageBuffer getPrimarySink()
   {
       return primarySink;
   }
   
   /**
    * The given target supplies device, channel and program but is not added to targets; addTarget
    * must be called for it. The channel range check of 0 to 15 runs only when assertions are
    * enabled.
    */
   public MidiTimbreConnection(SoundingMusician sMus_in, MidiTarget simt, Matcher manager)
   {
      assert( simt != null );
      this.manager = manager;
      this.targets = new ArrayList();
      this.generator = sMus_in;
      instanceCount += 1;
      assert simt != null : "no simt!"; // channel to bind to!
      this.midiChannel = simt.getMidiConnection();
      this.active = false;
      this.channelNumber = simt.getChannelNumber();
      assert this.channelNumber >= 0 && this.channelNumber < 16 : "bad channel: " + this.channelNumber;
      this.program = simt.getProgramNumber();
   }
   
   /** 
    * assign midiChannel to this connection
    */
   public void sendAssignment() throws LoadException 
   {
       // Program mode allocates a channel and sends the program; channel mode only asks the
       // ChannelManager for a channel. With assertions off, a connection in neither mode is left
       // unchanged.
       if( midiChannel.isProgramMode() )
       {
           sendProgramChange();
       }
       else if( midiChannel.isChannelMode() )
       {
           reassignChannel();
       }
       else
       {
           assert false : "Should not happen, midiChannel un-assigned " + this.channelNumber;
       }
   }
   

   protected final Logger getLogger()
   {
       assert generator != null : "no player!";
       TimbreShifter stepHook = generator.getTimbreShifter(); 
       // Prefers the TimbreShifter's logger when the generator has one, otherwise falls back to
       // the generator's own logger.
       return stepHook != null ? stepHook.getLogger() :generator.getLogger(); 
   }
   
   
   /** reassign channel to another free channel */
   protected final void reassignChannel()
   {
       MidiDeviceConnection assEntry = midiChannel;
       int oldChnNr = channelNumber;
       assert assEntry.isChannelMode() || this instanceof PercussionNote : "Error!!";
       ChannelManager ca = assEntry.distributor;
       {
           // Passes the current channel number to addTimbre and keeps whatever channel it returns.
           channelNumber = ca.addTimbre((Visitable)this, oldChnNr);
       }
   }
   
   
   /**
    * whether target is one of this connection's targets
    */
   public final boolean hasTarget(MidiTarget target)
   {
       return targets.contains(target);
   }

   
   /** send PGR to alloc channel 
    * @throws LoadException */
   protected final void sendProgramChange() throws LoadException
   {
       assert midiChannel.isProgramMode() : "ERROR!!";
       
       ChannelManager ca = midiChannel.distributor;
       {
           // A result of -1 means no channel was granted, and the guard below then sends nothing.
           channelNumber = ca.allocateChannel((Visitable)this);
           assert this.channelNumber != -1 : "Bad channel: " + channelNumber;
           if (this.channelNumber != -1)
           {
               ShortMessage programChange = new ShortMessage();
               try
               {
                   // The data bytes are the program number and 0; setMessage throws
                   // InvalidMidiDataException for a channel or program out of range.
                   programChange.setMessage(ShortMessage.PROGRAM_CHANGE, channelNumber,
                       program, 0);
               }
               catch (InvalidMidiDataException e)
               {
                   assert false;
               }
               // Per the javax.sound.midi Receiver contract, a timestamp of -1 means the message
               // carries no time stamp.
               midiChannel.getReceiver().send(programChange, -1);
               getLogger();
               String logMessage = "sending " + MidiFormatter.shortMessageToString(programChange) + 
                       " to " + midiChannel;
           }
       }
   }
   
   public final void addTarget(MidiTarget simt)
   {
       targets.add(simt);
   }
   
   /**
    * compare this with simc by  key fields.
    */ 
   private int compareAssignment(MidiTimbreConnection simc)
   {
       int ret = midiChannel.compareByName(simc.midiChannel);
       if( ret != 0 )
           return ret;
       else 
       {
           // For example, with equal device names in program mode, programs 5 and 3 give 5 - 3 =
           // 2, so this connection sorts after the other.
           if( midiChannel.isProgramMode())
               return program - simc.program;
           else
              return channelNumber - simc.channelNumber;
       }
   }

   /** returns: always null */
   private MidiTarget noTarget()
   {
       return null;
   }

   /** returns: SoundingMusician
       generator - SoundingMusician that holds this assignment
   */ 
   private SoundingMusician getGenerator()
   {
       return generator;
   }

   private static int instanceCount = 0;

   /** returns: int
       instanceCount - number of instances of this Class
   */ 
   private static int getInstanceCount()
   {
       return instanceCount;
   }

   /** returns: int
       channel number of this connection
   */ 
   @Override
   public final int count()
   {
       // Returns the channel number; accept uses it as the index into the ChannelManager's
       // channels list.
       return channelNumber;
   }

   /** returns: double
       --- sum of volume times weight of the targets ---
   */ 
   public final double getWeightedSum()
   {
       // Sums volume times weight over all targets; for example, targets (volume 100, weight 0.5)
       // and (80, 1.0) give 50 + 80 = 130.
       double total = 0;
       synchronized(targets)
       {
          for(Iterator dtwiI = targets.iterator(); dtwiI.hasNext(); )
          {
             MidiTarget simt = (MidiTarget) dtwiI.next();
             total += simt.getVolume() *  simt.getWeight();
          }
       }
       return total;
    }


   /** returns: MidiDeviceConnection
       --- the MIDI channel entry of this connection ---
   */ 
   public final MidiDeviceConnection getMidiChannel()
   {
       return midiChannel;
   }

  
   /** returns: int .
  * getProgram The program controlling the voice assigned to this channel 
  */ 
   public final int getProgram()
   {
       return program;
   }

   
   /**
    * no instrument for PercTimbre
    */
   int percChannel()
   {
       assert false : "Call this dummy in percTimbre only";
       return 0;
   }
   

   public final double updateStateSum()
   {
      // Recomputed from zero on each call as the plain sum of target weights, without locking
      // targets.
      stateSum = 0;
      for(Iterator mTargetI = targets.iterator(); mTargetI.hasNext(); )
      {
          MidiTarget midiTarget = (MidiTarget) mTargetI.next();
          stateSum += midiTarget.getWeight();
      }
      getLogger();
      String logMessage = "returning " + stateSum;
      return stateSum; 
   }

   
   public final double getNormalizedSum(boolean defaultNorm)
   {
       // When defaultNorm is false this returns the stateSum from the last updateStateSum call,
       // which may be stale.
       return defaultNorm ? normState : stateSum;
   }

   
   private double computeNorm(double normFactor, boolean defaultNorm)
   {
       assert ( normFactor > 0 ) : "shifterNormStateSum: " + normFactor +
         ", player: " + generator.getLabel() +
         ", timbre: " + this;
       
       // The non-default branch also stores the fresh weight sum into normState as a side effect.
       double scaleNorm = defaultNorm ? 
           normState / normFactor
           : 
           (normState= updateStateSum()) / normFactor;

       return scaleNorm;
   }

   
         
   // returns last used volume on channel
   private int getVolume()
   {
       return volume;
   }

   
   public final boolean isAssigned()
   {
       if( channelNumber != -1 )
       {
           return true;
       }
       else
       {
           return false;
       }
   }

   
   /**  whether this connection is enabled */
   public final boolean isEnabled()
   {
       return enabled;
   }
   
   /** returns: String
       --- info physical sink connected to MIDI device ---
   */ 
   @Override
   public String toString()
   {
       // Each target's part must have a tune, which is checked only when assertions are enabled.
       String rc = generator.getLabel() + ", " + midiChannel.describe()
            + ", ch: " + channelNumber
            + ", program: " + program
            + ", themes: ";
       rc +=  "\n   Targets: ";
       for(Iterator dtwiI = targets.iterator(); dtwiI.hasNext(); )
       {
           MidiTarget simt = (MidiTarget) dtwiI.next();
           assert simt.part.getTune() != null : "no theme in target!";
           rc += "\n   " + simt.toString();
       }

       if (targets.size() == 0)
       {
           rc += " no targets";
       }
       return rc;
   }

   public final void sendStep(Tick stepTime)
   {
       // Sets this channel's volume to 0 at the step's tick.
       secondarySink.getFirstBuffer().setVolume(channelNumber, stepTime.ticks, 0);
   }

   private boolean isInUse()
   {
       DebugUtil.stopWithMessage("used?");
       return false;
   }

   /**
    * assign unique channel localized here
    */
   public final void setChannelNumber(int num)
   {
       assert num != -1 : "";
       channelNumber = num;
   }

   public final void sendStepWithProgram(Tick time)
   {
       assert time != null : "no time";
       secondarySink.getFirstBuffer().programChange(channelNumber, time.ticks, program);
   }


   /** returns: ShortMessageBuffer
       --- player ---
   */ 
   private ShortMessageBuffer getSecondarySink()
   {
       return(secondarySink);
   }


   
   
   /* 
   Sets the enabled flag.
   */
   public final void setEnabled(boolean b_in)
   {
       enabled = b_in;
   }

   public final int releaseChannel()
   {
       // Hands back the old channel and marks the connection unassigned, so a second call returns
       // -1.
       int chnNr = channelNumber;
       channelNumber = -1;
       return chnNr;
   }


   /** set track volume */ 
   public final void updateVolume
   ( double combUpScale
   , double normFactor
   , boolean defaultNorm
   , Tick stepTime             // assert value != null when using for steps
   )
   {
      double normalizedSum; 
      assert( normFactor > 0 ) : "shifterNormStateSum: " + normFactor +
        ", player: " + generator.getLabel() +
        ", timbre: " + this;
      
      // Example with defaultNorm false: weights 0.5 and 1.5 sum to 2, and normFactor 4 gives 0.5.
      // A combUpScale of 200 then rounds to volume 100, while 300 gives 150, which is clamped to
      // 127.
      normalizedSum = defaultNorm ? 
              normState / normFactor
            : (normState= updateStateSum()) / normFactor;
    
      int newVolume = (int) Math.round(normalizedSum * combUpScale);
      
      // Only the upper bound is clamped; a negative result falls through to the else branch and
      // returns without sending anything.
      if( newVolume > 127 ) newVolume = 127; // make sure there is headroom
      
      if( newVolume >= 0 && newVolume <= 127 )
      {
         // A message goes out only when the volume changes, so repeated calls with the same result
         // send nothing.
         if( newVolume != volume )
         {
            volume = newVolume;
            // stepTime is dereferenced only here, so it may be null as long as the volume does not
            // change.
            secondarySink.getFirstBuffer().setVolume(channelNumber, stepTime.ticks, volume);
            getLogger();
            String logMessage = "send volume for : " + volume;
         }
      }
      else
      {
          if( !Zendador.enabled )
          {
            String generatorString = "unknown generator";
            if( generator != null )
                generatorString = generator.getLabel();
            getLogger();
            String logMessage = "Returning, bad newVolume: " + newVolume + 
               "\n stateSum: " + normalizedSum + 
               "\n combUpScale: " + combUpScale + 
               "\n generator: " + generatorString +
               "\n programNumber: " + program; 
          }
          return;
      }
   }


   public final void setSecondarySink(ShortMessageBuffer player)
   {
    this.secondarySink = player;
   }

   public final void setPrimarySink(ShortMessageBuffer player)
   {
       this.primarySink = player;
   }


   public final void sendEvent
    (long timeStamp
    , int  data2
    , int  data3)
   {
      // Sends note-off on the current channel; data2 and data3 are handed to the buffer's noteOff
      // unchanged.
      primarySink.getFirstBuffer().noteOff
            ( this.channelNumber
            , timeStamp
            , data2
            , data3
              );
   }
    
   public final void sendTimedEvent
   ( long timeStamp
   , int  data2
   , int  data3)
   {
     // Sends note-on through the same primary sink and channel as sendEvent.
     primarySink.getFirstBuffer().noteOn
        ( this.channelNumber
        , timeStamp
        , data2
        , data3);
   }


   private void accumulateSums(ChannelVolume cvol) 
   {
      for(Iterator dtwiI = targets.iterator(); dtwiI.hasNext(); )
      {
        MidiTarget simt = (MidiTarget) dtwiI.next();
        double weight = simt.getWeight();
        // Each target adds its weight to the count and weight times volume to the total.
        cvol.addCount(weight);
        cvol.addTotal(weight * (double)simt.getVolume());
      }
   }
 

   /**
    * whether simt matches this connection's device and program or channel
    */
   public boolean matchesTarget(MidiTarget simt)
   {
        int ret = midiChannel.compareByName(simt.getMidiConnection());
        if( ret != 0 )
        {
            return false;
        }
        else 
        {
            // Once device names match, program mode compares program numbers and channel mode
            // compares channel numbers.
            if( midiChannel.isProgramMode())
            {
                if( this.program == simt.getProgramNumber())
                    return true;
                else
                    return false;
            }
            else if( midiChannel.isChannelMode() )
            {
                if( this.channelNumber == simt.getChannelNumber())
                {
                   return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                assert false;
                return false;
            }
        }
   }

   
   @Override
   public final void accept(MidiTarget theTarget)
   {
       // Synchronizes on the shared manager, so removals from different connections under the same
       // manager do not interleave.
       synchronized(manager)
       {
           boolean wasHere = targets.remove(theTarget);
           if( !wasHere ) 
           {
               getLogger();
               String logMessage = "Could not remove: " + theTarget;
           }
           if( targets.size() == 0)
           {
               getLogger();
               String logMessage = "remove: removed last target: " + theTarget;
               // Whatever matches returns, the silencing and removal below still run.
               if( !manager.matches(this) ) 
               {
                   getLogger();
                   String failMessage = "Could not remove:" + this;
               }
               
                   MidiDeviceConnection assEntry = midiChannel;
                   Visitable mc = (Visitable)this;
                   ChannelManager ca = assEntry.distributor;
                   // count() returns channelNumber, so the connection must still hold a channel
                   // when its last target is removed; a value of -1 would make channels.get fail.
                   int chn = mc.count();
                   ca.allNotesOff(chn);
                   ((List) ca.channels.get(chn)).remove(mc);
           }
           // Runs on every call, silencing the removed target's own channel even when other
           // targets remain.
           midiChannel.allNotesOff(theTarget.getChannelNumber(), false);
       }
       
   }
   public final int getTargetCount()
   {
       return targets.size();
   }
   public final MidiTarget getTarget(int ix)
   {
      return (MidiTarget) targets.get(ix);
   }
   

   /**
     *  return: string  --- program info ---
     */
   public String describeConnection()
    {
    return
       new StringBuilder()
       .append("Midi Connection: ")
       .append(midiChannel.toString())
       .append(", Ch: ")
       .append(channelNumber + 1)
       .append(", Pgr: ")
       .append(program)
       .append(":")
       .append(midiChannel.getInstrNameFor((MidiTarget) targets.get(0)))
       .append(", Vol: ")
       .append(volume)
       .toString()
       ;
    }

   /**  for writing debug output */
   @Override
   public String label()
   {
       StringBuffer sb;
       sb = new StringBuffer();
       sb.append(generator.getLabel());
       sb.append(", Pgr: ");
       sb.append(program);
       sb.append(", vol: ");
       sb.append(volume);
       return sb.toString();
   }


   public final MidiTarget findTarget(RhythmPart pot)
   {
      for(Iterator dtwi1I = targets.iterator(); dtwi1I.hasNext(); )
      {
         MidiTarget simt = (MidiTarget) dtwi1I.next();
         // Matches by reference identity on the part and returns null when no target has it.
         if( simt.part == pot )
         {
             return simt;
         }
      }
      return null;
   }

   
   /**
    * return Set of Voice
    */
   public final Set getVoices()
   {
       Set voices = new HashSet();
       for(Iterator dtwi1I = targets.iterator(); dtwi1I.hasNext(); )
       {
          MidiTarget simt = (MidiTarget) dtwi1I.next();
          // Parts shared by several targets appear once in the set.
          voices.add(simt.part);
       }
       return voices;
   }

   
   final boolean checkNotPresent(Tune pd)
   {
       // Checks only when assertions are enabled and always returns true, so it is meant to be
       // used inside an assert statement.
       for(Iterator dtwi1I = targets.iterator(); dtwi1I.hasNext(); )
       {
          MidiTarget simt = (MidiTarget) dtwi1I.next();
          assert simt.part.getTune() != pd : "Still present: " + pd;
       }
       return true;
   }
   

   /**
    * compare assignments by precedence: name, program/number, channel/number
    */
   @Override
   public int compareTo(Object assign)
   {
       // Throws ClassCastException for anything but a MidiTimbreConnection.
       return compareAssignment((MidiTimbreConnection)assign);
   }

   
} // end MidiTimbreConnection
