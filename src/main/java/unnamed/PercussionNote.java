package unnamed;

/**
 * A percussion note source, each instance writing a single pitch. */
public final class PercussionNote extends MidiTimbreConnection
{
    /**
     * Pitch comes from the target at construction.
     */
    int pitch;
    int velocity;

    double weight;

    /** Whether this source is bound to a fixed percussion channel. */
    private boolean fixed;

    /**
     * Returns the fixed flag.
     */
    private boolean isFixed()
    {
        return fixed;
    }

    private void setFixed(boolean value)
    {
        fixed = value;
    }

    /**
     * Fixed is taken from the target's mappedChannel flag.
     */
    public PercussionNote(PercussionPlayer p, PercussionWriteTarget k, Matcher s)
    {
        super(p, k, s);

        this.pitch = k.writePitch;
        this.fixed = k.mappedChannel;
    }

    /**
     * Sends any new assignments that have occurred since last time. */
    @Override
    public final void sendAssignment(

    ) throws LoadException
    {
        // Only non-fixed sources in program mode send a program change. All others reassign their
        // channel.
        if (midiChannel.isProgramMode() && !fixed)
        {
            sendProgramChange();
        }
        else
        {
            reassignChannel();
        }
    }

    @Override
    public final int percChannel()
    {
        // For percussion the pitch serves as the channel value.
        return pitch;
    }

    @Override
    public final String toString()
    {
        return ">" + super.toString() + ", pitch: " + Interval.nameOf(pitch) + "<";
    }

    @Override
    public final String label()
    {
        return super.label() + ", pitch: " + Interval.nameOf(pitch);
    }

    private static void noOp()
    {
    }

    /**
     * Sets the played velocity from a long value. */
    public final void setPlayedVelocityLong (long rawVelocity)
    {
        // The cast keeps the low 32 bits before clamping, so 4294967301L becomes 5.
        setPlayedVelocity((int)rawVelocity);
    }

    /**
     * Returns true if the PercusionWriteTarget component matches
     * this PercussionNote component. */
    @Override
    public final boolean matchesTarget(MidiTarget targetComponent)
    {
        // Targets of any other type never match.
        if (!(targetComponent instanceof PercussionWriteTarget))
            return false;

        PercussionWriteTarget target = (PercussionWriteTarget) targetComponent;

        // In program mode, mapped targets match fixed sources by channel and
        // other targets match non-fixed sources by program; otherwise the
        // channel is matched. The pitch must match in every case.
        MidiDeviceConnection device = target.getMidiConnection();
        if (device.isProgramMode())
        {
            if (target.mappedChannel)
            {
                return fixed && target.getMidiConnection() == midiChannel &&
                    target.getChannelNumber() == count() &&
                    target.writePitch == pitch;
            }

            return !fixed && target.getMidiConnection() == midiChannel &&
                target.getProgramNumber() == getProgram() &&
                target.writePitch == pitch;
        }

        return target.getMidiConnection() == midiChannel &&
            target.getChannelNumber() == count() &&
            target.writePitch == pitch;
    }

    public final void setWeight(double value)
    {
        this.weight = value;
    }

    public final double getWeight()
    {
        return weight;
    }

    /**
     * Clamps to the MIDI range 0–127. The log shows the original value and is skipped when
     * Zendador.enabled is set.
     */
    public final void setPlayedVelocity(int velocity)
    {
        this.velocity = velocity;
        if (this.velocity < 0)
        {
            this.velocity = 0;
            if (!Zendador.enabled)
            {
                DebugUtil.log("PercTimbre.setPlayedVel, bringing up vel: " + velocity);
            }
        }
        else if (this.velocity > 127)
        {
            this.velocity = 127;
            if (!Zendador.enabled)
            {
                DebugUtil.log("PercTimbre.setPlayedVel, bringing down vel: " + velocity);
            }
        }
    }

    public final int getVelocity()
    {
        return velocity;
    }

    @Override
    public final String describeConnection()
    {
        return super.describeConnection() + ", writePitch: " + Interval.nameOf(pitch);
    }

    /**
     * Strikes the note */
    public final void strike(long position)
    {
        getLogger();
        String message = "strike: ch: " + count() + ", tick: " + position +
            ", pitch: " + Interval.nameOf(pitch) + ", vel: " + velocity;
        // Plays the velocity last set through setPlayedVelocity.
        primarySink.getFirstBuffer().noteOn(count(), position, pitch, velocity);
    }


}
