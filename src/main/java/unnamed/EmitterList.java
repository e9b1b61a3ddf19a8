/*
 * Keeps one PercChannelManager per port and channel pair, and keeps each manager's volume in step
 * with the voices attached to it. entryFor finds or creates the manager for a voice and attaches
 * that voice. advanceTo polls every attached voice of each manager, averages what they report and
 * sends a changed level through the manager's dispatcher. resetTimes rewinds every manager's clock
 * to tick zero, and calls to advanceTo must not pass a time earlier than a manager's lastTime.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EmitterList implements Iterable {

    /**
     * Managers in insertion order; entryFor adds each port and channel pair at most once.
     */
    public List channels;
    /**
     * Supplies the sequencer handed to each new manager.
     */
    private Context registry;

    public EmitterList(Context context) {
        channels = new ArrayList();
        registry = context;
    }

    private void addIfMissing(PercChannelManager person) {
        if (!channels.contains(person))
            channels.add(person);
    }

    final void advanceTo(Tick time) {
        PercChannelVolume listener;
        int newVolume;

        for (Iterator iter = channels.iterator(); iter.hasNext(); ) {
            PercChannelManager person = (PercChannelManager) iter.next();
            // A manager with no voices is skipped, and its lastTime stays where it was.
            if (person.channels.size() == 0)
                continue;
            assert person.lastTime.compareTo(time) <= 0 : "PercChannVolShift: now " + person.lastTime + ", time: " + time;

            // The accumulator is cleared before each poll so sums never carry over between calls;
            // each voice's sendVolume adds its share to it.
            person.accumulator.total = 0;
            person.accumulator.count = 0;
            for (Iterator iterator2 = person.channels.iterator(); iterator2.hasNext(); ) {
                listener = (PercChannelVolume) iterator2.next();
                listener.sendVolume(person.accumulator);
            }
            // With count 0 no voice reported, so the level is kept and no division by zero
            // happens. For example, total 150 over count 2 gives 75, which is sent only if it
            // differs from the current level, stamped at lastTime.ticks.
            if ((person.accumulator.count > 0)
                    && (newVolume = (int) Math.round(person.accumulator.total / person.accumulator.count)) != person.level) {
                person.level = newVolume;
                person.dispatcher.getFirstBuffer().setVolume(person.channelNumber, person.lastTime.ticks, person.level);
            }
            // The next change is stamped one tick after this time, and the assert checks that the
            // clock moved past it.
            person.lastTime.ticks = time.ticks + 1L;
            assert person.lastTime.compareTo(time) > 0 : "";
        }
    }

    public final void resetTimes() {
        for (Iterator it = channels.iterator(); it.hasNext(); ) {
            ((PercChannelManager) it.next()).lastTime.ticks = 0;
        }
    }

    /**
     * Voices with the same port and channel share one manager, and each voice is attached to it
     * only once.
     */
    public final PercChannelManager entryFor(PercChannelVolume voices) {
        PercChannelManager person = findIn(voices, channels);
        if (person == null) {
            person = new PercChannelManager(voices, registry.sequencer, this);
            channels.add(person);
        }
        if (!person.channels.contains(voices)) {
            person.channels.add(voices);
        }
        return person;
    }

    private static PercChannelManager findIn(PercChannelVolume voices, List channels) {
        for (Iterator iterator2 = channels.iterator(); iterator2.hasNext(); ) {
            PercChannelManager localChannel = (PercChannelManager) iterator2.next();
            // The port is matched by reference, so an equal but distinct connection object gets a
            // separate manager.
            if ((voices.midiConnection == localChannel.port) && (voices.channel == localChannel.channelNumber))
                return localChannel;
        }
        return null;
    }

    @Override
    public final Iterator iterator() {
        return channels.iterator();
    }

    public final void removeEntry(PercChannelManager entry) {
        channels.remove(entry);
    }

    public final int count() {
        return channels.size();
    }
}
