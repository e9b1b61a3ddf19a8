/*
 * Models a scale function as a degree index (0 to 6, labelled by init as 1, 5, 3, 7, 2, 4, 6) plus
 * an octave, and maps twelve note slots onto those seven degrees. Every constructed instance is
 * added to the static sorted set instances, ordered by compareTo, which equals also relies on.
 * distanceTo turns index and octave gaps into a closeness score in (0, 1]. The static assignNotes
 * first picks one note per degree from the groups table, then gives each still-free note a degree
 * and an offset from that degree's picked note.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;

public class ScFunc extends ScoreDimension
{
    private static int sentinel3=-1;
    
    private static final int STATE_0=0, STATE_1=1, STATE_2=2, STATE_3=3, STATE_4=4, STATE_5=5, STATE_6=6;

    // in priority order
    public static final int[][] groups =
    {
        {0, 1},
        {7, 6, 8},
        {4, 3, 5, 2},
        {10, 11, 9},
        {2, 1, 3},
        {5, 6},
        {9, 8},
    };
    
    /**
     * Upper bound on the search radius in the second pass of assignNotes: radii 0 to 3 reach the
     * fourth entry of a groups row, which is as long as the longest row.
     */
    private static int cap=4;


    private int index=0;
    private int octave=0;
    
    
    /**
     * Being a TreeSet ordered by compareTo, it does not add a second ScFunc with the same index
     * and octave.
     */
    public static Set instances = new TreeSet();
    
    public ScFunc(int index_, int octave_)
    {
        index=index_;
        octave=octave_;
        instances.add(this);
    }
    
    /**
     * Orders by absolute octave, then signed octave, then index; e.g. (0, -1) against (1, 1) ties
     * on absolute octave 1, then -1 - 1 = -2 puts (0, -1) first. A non-ScFunc argument throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object o)
    {
        ScFunc b=(ScFunc)o;
        
        // prefer lower abs
        int res;
        if(0 !=  (res = Math.abs(this.octave) - Math.abs(b.octave)) )
        {
            return res;
        }
        if( 0 != ( res = this.octave - b.octave ) )
        {
            return res;
        }
        
            
        res = this.index - b.index;
        
        return res;
    }
    
    /**
     * True exactly when compareTo gives 0, that is when octave and index both match.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this.compareTo(o)==0)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public final String getLabel()
    {
        return "SF";
    }
    
    private int isDebug()
    {
         return octave;
   }

    
    @Override
    public final Position getPosition()
    {
        DebugUtil.stop();
        return null;
    }
    
    /**
     * Closeness from shortTerm = index gap + 10 times octave gap, mapped by 1/(1 + 0.01 *
     * shortTerm) into (0, 1]; e.g. (0, 0) to (1, -2) gives 1 + 20 = 21 and 1/1.21, about 0.826,
     * while equal values give 1.
     */
    public final double distanceTo(ScFunc b)
    {
        int longTerm = 3 * Math.abs(this.index - b.index) * 
                              Math.abs(this.octave - b.octave + 0)
        ;
        double shortTerm;
        shortTerm = 1 * Math.abs(this.index - b.index) + 
                               10 * Math.abs(this.octave - b.octave)
        ;
        double res = 1/(1.0+0.01*shortTerm);
        
        assert 0 < res && res <= 1 : "res: " + res + "\n" +
                    this + "\n" +
                    b + "\n" +
                    "longTerm: " + longTerm;
        
        
        return res;
    }
    
    private int collectTimeOption()
    {
         return index;
   }

    /**
     * notes must hold at least twelve entries (indices 0 to 11 are read) and res at least seven,
     * with unfilled slots null. Row i of groups lists the note indices that may take degree i, in
     * preference order.
     */
    public static void assignNotes(CsNote[] notes, CsNote[] res)
    {
        // in priority order
        int[][] groups = ScFunc.groups;
        int rootDistance;
        
        CsNote[] tmp_notes = notes;
        CsNote[] tmp_res = res;
        
            
        // find ones in chord mode
        for(int i=0; i<7; i++)
        {
            // For degree i, take the first note in row order that is in the chord and still free;
            // the tmp_res[i] == null test stops further picks once one is made.
            for(int j=0; j<groups[i].length; j++)
            {
                int id = groups[i][j];
                if (tmp_notes[id].inChord && tmp_notes[id].lacksScaleFunction() && tmp_res[i] == null)
                {
                    tmp_notes[id].setScaleFunction(i, 0);
                    tmp_res[i]=tmp_notes[id];
                }
            }

            // These fallbacks run only if no chord note was free: first a free scale note, then
            // any free note in the row. Every pick gets offset 0.
            if (tmp_res[i] == null)
            {
                // find ones in scale mode
                for(int j=0; j<groups[i].length; j++)
                {
                    int id=groups[i][j];
                    if (tmp_notes[id].inScale && tmp_notes[id].lacksScaleFunction() && tmp_res[i] == null)
                    {
                        tmp_notes[id].setScaleFunction(i, 0);
                        tmp_res[i]=tmp_notes[id];
                    }
                }
                if (tmp_res[i] == null)
                {
                    // No note in scale or in chord, 
                    // take the first free one in priority order
                    for(int j=0; j<groups[i].length; j++)
                    {
                        int id=groups[i][j];
                        if (tmp_notes[id].lacksScaleFunction() && tmp_res[i] == null)
                        {
                            tmp_notes[id].setScaleFunction(i, 0);
                            tmp_res[i]=tmp_notes[id];
                        }
                    }
                }
            }
        }
            
        // Now that you found the neighbors,
        // assign all the other notes
        for(int i=0; i<12; i++)
        {
            // Each remaining note gets the degree whose row holds it at the smallest position,
            // scanning radius 0 to cap - 1 and rows in order; short rows repeat their last entry
            // at larger radii. E.g. note 11 is first in no row but second in row 3, so it takes
            // degree 3.
            if (tmp_notes[i].lacksScaleFunction())
            {
                boolean done=false;
                for(int radius=0; radius < cap && done==false; radius++)
                {
                    for(int j=0;j<7 && done==false ;j++)
                    {
                        int capped = Math.min(groups[j].length-1, radius);
                        if (i == groups[j][capped])
                        {
                            done=true;
                            rootDistance = tmp_res[j].rootDistance;
                            // The offset is this note's index minus the rootDistance of the note
                            // already holding degree j, so it can be negative.
                            tmp_notes[i].setScaleFunction(j, (i-rootDistance));
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return "(" + this.init()+ ", "+ this.octave + ")";
    }
    private void failIfBadValue()
    {
        if(this.index == 0 && this.octave == -11)
        {
            throw new RuntimeException("Caught the bad ScFunc: " + this);
        }
    }

    /**
     * Any index outside 0 to 6 yields "Strange Value". toString uses this label, so index 1 with
     * octave -2 prints (5, -2).
     */
    @Override
    public final  String init()
    {
        String res;
        switch(this.index)
        {
        case 0:
            res="1";
            break;
        case 1:
            res="5";
            break;
        case 2:
            res="3";
            break;
        case 3:
            res="7";
            break;
        case 4:
            res="2";
            break;
        case 5:
            res="4";
            break;
        case 6:
             res="6";
             break;
        default:
            res="Strange Value";
        break;
        }
        return res;
    }

    /**
     * Logs compareTo and prints distanceTo for fixed pairs; e.g. (0, -2) and (1, -2) compare to -1
     * with distance 1/1.01, about 0.990.
     */
    private static void runDemo()
    {
        ScFunc a = new ScFunc(0, 0);
        ScFunc b = new ScFunc(1, -2);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                           " and " + b +
                           "=" + a.distanceTo(b));
        

        a = new ScFunc(0, -2);
        b = new ScFunc(1, -2);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));

        a = new ScFunc(3, 0);
        b = new ScFunc(2, -1);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));

        a = new ScFunc(0, -1);
        b = new ScFunc(1, 1);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));

        a = new ScFunc(1, -1);
        b = new ScFunc(1, 1);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));

        a = new ScFunc(1, 1);
        b = new ScFunc(1, 1);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));

        a = new ScFunc(1, 2);
        b = new ScFunc(0, 0);
        DebugUtil.log("ScFuncs " + a + " and " + b + 
                     " a.compareTo (b): " + a.compareTo(b)); 
        System.out.println("Distance between " + a +
                " and " + b +
                "=" + a.distanceTo(b));
    }
}
