package unnamed;

import javax.sound.midi.MidiDevice;

/**
 * Sort key for a MIDI device, ordered by primary, secondary and tertiary key.
 */
public final class MidiDeviceKey implements Comparable 
{
    private int primaryKey = 0;
    private int secondaryKey = 1;
    private int tertiaryKey;
    private MidiDevice.Info info;

    /**
     * The primary, secondary and tertiary keys are taken from the arguments.
     * @param info
     * @param primary
     * @param secondary
     * @param tertiary
     */
    public MidiDeviceKey(final MidiDevice.Info info, final int primary, 
            final int secondary, final int tertiary) 
    {
        // Keys built here order by primary, then secondary, then tertiary.
        this.info = info;
        setKey(primary, secondary, tertiary);
    }

    @Override
    public final boolean equals(final Object arg) 
    {
        // The argument is cast without a check, so a null or a different type throws.
        MidiDeviceKey o = (MidiDeviceKey)arg;
        if (primaryKey == o.primaryKey && secondaryKey == o.secondaryKey && tertiaryKey == o.tertiaryKey)
            return true;
        return false;
    }

    @Override
    public final int compareTo(final Object arg) 
    {
        MidiDeviceKey key = (MidiDeviceKey)arg; 
        // Keys are compared by subtraction, so the result is correct only while each difference
        // fits in an int.
        int  result = primaryKey - key.primaryKey;
        if (result == 0)
        {
            result = secondaryKey - key.secondaryKey;
            if (result == 0)
            {
                result = tertiaryKey - key.tertiaryKey;
            }
        }
        return result;
    }

    /**
     * 
     * @param primary
     * @param secondary
     * @param tertiary
     */
    private void setKey(final int primary, final int secondary, 
            final int tertiary)
    {
        primaryKey = primary;
        secondaryKey = secondary;
        tertiaryKey = tertiary;
    }

}
