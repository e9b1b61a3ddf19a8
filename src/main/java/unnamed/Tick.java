/*
 * Wraps a long tick position with comparison, arithmetic and formatting helpers. ZERO holds
 * -999999, which formatTicks prints as U, and the static ticksPerBar and ticksPerBeat set by
 * setResolution affect only formatting. The static cachedNow is scratch space that tryAdvanceTo
 * and countAdvancesTo overwrite, and is also what getZero returns.
 */
package unnamed;

public class Tick implements Comparable
{
    public static final Tick ZERO = new Tick(-999999);
    
    public long ticks = 0;
    
    private static Tick cachedNow = new Tick();

    private static long ticksPerBar = 0;
    private static long ticksPerBeat = 0;
             
    public Tick()
    {
        this.ticks = 0;
    }
    

    public Tick(final Tick other)
    {
        this.ticks = other.ticks;
    }
  
    public Tick(final long ticks_)
    {
        this.ticks = ticks_;
    }
    
    /**
     * compareTo uses the sign of this difference narrowed to int: 100 against 40 gives 60, so the
     * first sorts after.
     */
    final public int compareTicks(Tick other)
    {
        return (int)(this.ticks-other.ticks);
    }
    
        
    @Override
    public int compareTo(Object other)
    {
        return compareTicks((Tick)other);
    }

    public final boolean equalsTicks(Tick other)
    {
        if(this.ticks == other.ticks)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Java's % keeps the sign of the dividend, so -1 and 3 give -1 and 3 modulo 4 and do not
     * match.
     */
    private boolean isSameModulo(Tick other, long modulus)
    {
        if(this.ticks % modulus == other.ticks % modulus)
        {
            return true;
        }
        return false;
    }
    
    private boolean matchesModulo(long value, long modulus)
    {
        if(this.ticks % modulus == value % modulus)
        {
            return true;
        }
        return false;
    }    
    
    public final boolean isAt(long t)
    {
        if(this.ticks == t)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o instanceof Tick && this.equalsTicks((Tick)o))
        {
            return true;
        }
        return false;
    }

    /**
     * Folds the high 32 bits into the low ones, so ticks equal under equals give equal hashes.
     */
    @Override
    public int hashCode()
    {
        return (int)(this.ticks ^ (this.ticks >>> 32));
    }


    
    private static long zeroCounter()
    {
        DebugUtil.stop();
        
        long res = 0;
        return res;
    }
    
    /**
     * Returns the shared cachedNow object, not ZERO; its ticks change whenever tryAdvanceTo or
     * countAdvancesTo runs.
     */
    public static Tick getZero()
    {
           return cachedNow;
    }
    
    private static long   getTicksPerBeat()
    {
        return ticksPerBeat;
    }

    
    private static long getTicksPerBar()
    {
        return ticksPerBar;
    }
    
    final public long getTicks()
    {
          return this.ticks;
    }
    
    /**
     * Doubles a step starting at other until it is no longer before this, and reports whether it
     * lands exactly on this; e.g. this 12 with other 3 runs 3, 6, 12 and returns true, while this
     * 10 stops at 12 and returns false. An other of 0 returns true at once.
     */
    private synchronized boolean tryAdvanceTo(Tick other)
    {
        cachedNow.ticks = 0;
        
        if(cachedNow.equalsTicks(other))
        {
            return true;
        }
        
        cachedNow.addTicks(other);
        
        while(cachedNow.isBefore(this))
        {
            cachedNow.addTicks(cachedNow); // cachedNow * 2
        }
    
        if(cachedNow.equalsTicks(this))
        {
            return true;
        }
        
        return false;
    }

        
    public final boolean isZero()
    {
        return this.equalsTicks(Tick.ZERO);
    }
    
    /**
     * Counts the steps of other needed from 0 to reach this, or -1 if the last step passes it;
     * e.g. this 12 with step 4 gives 3, with step 5 it runs 5, 10, 15 and gives -1.
     */
    private synchronized int countAdvancesTo(Tick other)
    {
        int count = 0;

        cachedNow.ticks = 0;

        while(cachedNow.isBefore(this))
        {
            cachedNow.addTicks(other);
            count++;
        }
        
        if(cachedNow.equalsTicks(this) == false)
        {
            // overshot: this is not a whole number of steps away
            count=-1;
        }
        
        return count;
    }
    
    public final boolean isBefore(Tick other)
    {
        if(this.ticks < other.ticks)
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * With both resolutions 0 it prints the raw number; otherwise whole beats are taken off first
     * and bars from what is left. E.g. 480 ticks per beat, 1920 per bar and 1000 ticks give 2
     * beats, 0 bars and remainder 40, padded by DebugUtil.padLeft to width 3.
     */
    public static String formatTicks(final long ticks)
    {
        
        if(ZERO.isAt(ticks))
        {
            return "U";
        }
        
        long beats; long bars; long remainder;
        long bpb = Tick.getTicksPerBeat();
        long bpbar = Tick.getTicksPerBar(); 
        
        remainder = ticks;
        beats = bars = 0;
        if(bpb != 0 || bpbar != 0)
        {
            while(bpb > 0 && bpb <= remainder)
            {
                remainder -= bpb;
                beats ++;
            }

            while(bpbar > 0 && bpbar <= remainder)
            {
                remainder -= bpbar;
                bars ++;
            }
        }
        else
        {
            return Long.toString(ticks);
        }
        
        String last = DebugUtil.padLeft(Long.toString(remainder), 3);
        return "(" + beats + ", " + bars + ", " + last + ")";
    }
    
    @Override
    public String toString()
    {
        return formatTicks(this.ticks);
    }
    
    /**
     * The checks that d and the result are non-negative run only when assertions are enabled.
     */
    public final void advance(final long d)

    {
        assert d >= 0 : "d: " + d;
        assert this.ticks >=0 : "tick: " + this.ticks;

        this.ticks=this.ticks + d;

        assert this.ticks >=0 : "tick: " + this.ticks;
    }
    
    public final void addTicks(Tick other)
    {
        this.ticks=this.ticks + other.ticks;
    }
  
    public final void copyFrom(Tick other)
    {
        this.ticks = other.ticks;
    }
    
    public final void setTicks(long ticks_)
    {
          this.ticks = ticks_;
    }
 
    private void addTimes(Tick other, int n)
    {
        for(int k=0;k<n;k++)
        {
            this.addTicks(other);
        }
    }

        
    private void subtractTimes(Tick other, int n)
    {
        for(int k=0;k<n;k++)
        {
            this.ticks = this.ticks - other.ticks;
        }
    }
   
    private void subtractTicks(Tick other)
    {
        this.ticks = this.ticks - other.ticks;
    }
   
    public final void decrement(long amount)
    {
        this.ticks = this.ticks - amount;
    }
    
    /**
     * Stored in static fields, so it changes how every Tick is printed.
     */
    public static void setResolution(long _ticksPerBar, long _ticksPerBeat)
    {
        ticksPerBar = _ticksPerBar;
        ticksPerBeat = _ticksPerBeat;
    }
    
    private static void resetResolution()
    {
        ticksPerBar = 0;
        ticksPerBeat = 0;
    }
    
    private static void setTicksPerBar(long new_ticks_per_bar)
    {
        ticksPerBar = new_ticks_per_bar;
    }
    
    private static void setTicksPerBeat(long new_ticks_per_beat)
    {
        ticksPerBeat = new_ticks_per_beat;
    }
    
    public final void setTicksRaw(long ticks_)
    {
        this.ticks = ticks_;
    }
    
    private static void noop()
    {}
}
