/*
 * Treats the percussion notes held in the inherited timbres list as one group: strikeAll and
 * writeAll share a velocity among them and then send note-ons or note-offs for the assigned ones.
 * Each note's weight is its normalized sum over the group total, and the velocity budget is scaled
 * by a factor built from the stream count and how far the weights spread from an equal share.
 * sendTick ends the player on the first note's channel.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * A group of percussion notes striking together. */
public final class StrikeGroup extends Score
{
    public StrikeGroup(StreamPlayer sender, PercussionPlayer pp)
    {
        super(sender, pp);
    }

    /**
     * Strikes all of the assigned elements at once */
    public final void strikeAll(Tick position, int velocity)
    {
        // Velocities are set for every note, but only assigned notes strike.
        distributeAmount(velocity, timbres);
        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            PercussionNote timbre = (PercussionNote) it.next();
            if (timbre.isAssigned())
            {
                timbre.strike(position.ticks);
            }
        }
    }

    /**
     * Writes all of the elements at once */
    public final void writeAll(Tick position, int velocity)
    {
        // Velocities are recomputed before the note-offs, so each note-off carries the newly
        // distributed velocity.
        distributeAmount(velocity, this.timbres);
        for (Iterator it = this.timbres.iterator(); it.hasNext();)
        {
            PercussionNote timbre = (PercussionNote) it.next();
            if (timbre.isAssigned())
            {
                timbre.primarySink.getFirstBuffer().noteOff(timbre.count(),
                    position.ticks, timbre.pitch, timbre.velocity);
            }
        }
    }

    private void distributeAmount(int totalVelocity, List timbres)
    {
        Level messageLevel = Level.FINEST;
        int streams = timbres.size();
        // A single note gets the whole velocity unscaled and skips the weight math.
        if (streams == 1)
        {
            ((PercussionNote) timbres.get(0)).setPlayedVelocity(
                totalVelocity);
            return;
        }

        // The equal share per note: 4 notes give 0.25.
        double average = 1.0d / timbres.size();
        double totalSum = 0.0d;

        // Weights based on weights for each stream
        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            MidiTimbreConnection timbre = (MidiTimbreConnection) it.next();
            // Every note's updateStateSum runs and is totalled before any getNormalizedSum is
            // read; a zero total makes weights NaN, which rounds to velocity 0.
            totalSum += timbre.updateStateSum();
        }

        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            PercussionNote timbre = (PercussionNote) it.next();
            double normalizedStreamSum = timbre.getNormalizedSum(false) / totalSum;
            timbre.weight = normalizedStreamSum;
        }

        double standardDeviation = 0.0d;
        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            PercussionNote sd = (PercussionNote) it.next();
            standardDeviation += Math.pow(sd.weight - average, 2.0d);
        }

        // Spread is the root of summed squared deviations, not divided by the count: weights 0.75
        // and 0.25 give sqrt(0.125), about 0.354.
        standardDeviation = Math.sqrt(standardDeviation);
        // totalSum is reused as the velocity budget, velocity × (1 + ratio × (1 − invSqrt ×
        // spread)); equal weights give spread 0 and a factor of 1 + ratio.
        totalSum = (double) totalVelocity * (1.0d + TimbreShifter.getRatio(
            streams) * (1.0d - TimbreShifter.getInvSqrt(streams) *
            standardDeviation));
        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            PercussionNote timbre = (PercussionNote) it.next();
            // Weight 0.75 with a budget of 120 plays 90; results outside 0–127 are clamped by
            // setPlayedVelocity.
            long playedVel = Math.round(timbre.weight * totalSum);
            timbre.setPlayedVelocity((int) playedVel);
        }
    }

    /**
     * Repeats only the weighting half of distributeAmount, without touching velocities.
     */
    private static void normalizeWeights(List timbres)
    {
        double totalSum = 0.0d;

        // Weights based on weights for each stream
        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            MidiTimbreConnection timbre = (MidiTimbreConnection) it.next();
            totalSum += timbre.updateStateSum();
        }

        for (Iterator it = timbres.iterator(); it.hasNext();)
        {
            PercussionNote timbre = (PercussionNote) it.next();
            double normalizedStreamSum = timbre.getNormalizedSum(false) / totalSum;
            timbre.weight = normalizedStreamSum;
        }
    }

    private static void checkTargetUniqueness()
    {
    }

    public final void sendTick(long position)
    {
        PercussionNote timbre = (PercussionNote) timbres.get(0);
        // Uses the first note's buffer and channel, so an empty group fails at get(0).
        timbre.primarySink.getFirstBuffer().endPlayer(position, timbre.count());
    }
}
