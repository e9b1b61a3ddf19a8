/*
 * Converts between MIDI ticks and milliseconds using the mutable bpm and the ticks-per-beat
 * resolution of the ThemeManager, and converts bpm to and from the three-byte
 * microseconds-per-beat payload of a MIDI set-tempo meta message.
 */
package unnamed;

import javax.sound.midi.MetaMessage;

public class Tempo
{
    private static final double MAX_MILLIS_FACTOR = 60000L * 1000000L;
    public double bpm = 120.0; // beats per minute
    public ThemeManager meter;

    public Tempo(ThemeManager meter_)
    {
        meter = meter_;
    }
    
    /**
     * Computes 60000 * ticks / (bpm * resolution), rounded; e.g. 960 ticks at 120 bpm and
     * resolution 480 give 1000 ms.
     */
    public final long ticksToMillis(long ticks_)
    {
        double res;
        ThemeManager m=meter;
        
        res =         Math.round(60000L * ticks_
                // resolution: ticks per beat
                              / (bpm * m.resolution) )
        ;
            return (long)res;
    }
    
    /**
     * Inverse of ticksToMillis: 1000 ms at 120 bpm and resolution 480 give 960 ticks.
     */
    public final long millisToTicks(long millis_)
    {
        long res;
        ThemeManager m=meter;
        
            res = Math.round((
                millis_ * bpm * m.resolution
                     / 60000.0));
            return res;
    }      
    
    // the setter
    public final void setBpm(double bpm_)
    {
        bpm = bpm_;
    }
    
    static public double bpmFromMessage(MetaMessage meta)
    {
        double t;

        t = bpmFromBytes(meta.getData());

        return t;
    }

    /**
     * Reads the bytes as an unsigned big-endian 24-bit count of microseconds per beat, with & 0xff
     * undoing Java's signed bytes; e.g. 500000 microseconds gives 120 bpm.
     */
    static public double bpmFromBytes(byte[] bytes)
    {
        double tmp;
        assert bytes.length == 3 : "";

        double[] data = new double[3];
        for(int i = 0 ; i < bytes.length; i++)
        {
            data[i] = (double)(bytes[i] & 0xff);
        }

        // microseconds per minute divided by microseconds per beat
        tmp = 60000000.0 / (data[2] + 256.0 * (data[1] + 256.0 * data[0]));

        return tmp;
    }
    
    public String toString()
    {
        return "tempo: " + bpm;
    }
    
    /**
     * Writes the truncated microseconds per beat into res[0..2], high byte first, so res needs at
     * least three bytes; 120 bpm writes 500000.
     */
    static public byte[] encodeBpm(double bpm_in, byte[] res)
    {
        int micros = (int)(60000000.0 / bpm_in);
        
        res[0] = (byte)(micros >> 16);
        res[1] = (byte)(micros >> 8);
        res[2] = (byte)(micros);
        
        return res;
    }
    
    /**
     * Round-trips bpm 5 to 295 in steps of 5 and logs the drift caused by truncating to whole
     * microseconds.
     */
    static private void demo()
    {
        double t;
        
        DebugUtil.log("max int " + Integer.MAX_VALUE);
        DebugUtil.log("max byte " + Byte.MAX_VALUE);
        DebugUtil.log("min byte " + Byte.MIN_VALUE);
        
        byte[] bytes = new byte[3];
        for(t=5;t<300;t+=5)
        {
            double u;
            bytes = encodeBpm(t, bytes);
            u = bpmFromBytes(bytes);

            DebugUtil.log("t: " + t + ", d: " + bytes[2] + ", " +
                                            bytes[1] + ", " +
                                            bytes[0] +
                                            ", u: t + " + (u - t) 
                          );
        }
    }

    /**
     * @return the bpm (beats per minute)
     */
    public final double getBpm()
    {
        return bpm;
    }

}
