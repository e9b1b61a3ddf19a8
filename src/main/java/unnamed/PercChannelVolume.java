/*
 * Groups the percussion write targets that share one MIDI connection and channel, and holds a
 * single volume for all of them. A target joins through addTarget; the first target to join sets
 * the shared volume from its own base volume. A target leaves through removeTarget; when the list
 * empties, the object clears its slot in the NoteRegistry array for its connection and takes
 * itself out of its PercChannelManager generator. setVolume stores the new level, sets the tune's
 * context flag, and notifies the listeners of every target except the one that made the change.
 * sendVolume adds a weight-summed share of the volume to a ChannelVolume total.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class PercChannelVolume {
    public MidiDeviceConnection midiConnection;
    public int channel;
    /**
     * Holds PercussionWriteTarget objects: notifyTargetsExcept casts each element to that type,
     * and addTarget skips duplicates.
     */
    public List targets = new ArrayList();
    private NoteRegistry tunePVCManager;
    public int volume;
    private int programNumber;
    /**
     * Set by initGenerator and cleared when the last target leaves. PercussionWriteTarget.remove
     * reads this field directly.
     */
    PercChannelManager generator;
    private int id;
    /**
     * Static counter of created instances. Each id takes the value before the increment, so ids
     * start at 0.
     */
    private static int count = 0;
    private static boolean assertionsDisabled;

    static {
        // True when assertions are off; the channel check in addTarget runs only when it is false.
        assertionsDisabled = !PercChannelVolume.class.desiredAssertionStatus();
    }

    public PercChannelVolume(MidiDeviceConnection midiOut, int channel, NoteRegistry pvm, int volume) {
        this.midiConnection = midiOut;
        this.channel = channel;
        this.tunePVCManager = pvm;
        this.volume = volume;
        int i = count;
        count = i + 1;
        this.id = i;
    }

    @Override
    public String toString() {
        // The part after "of" is the number of instances created so far, not the number still
        // alive.
        return "PCV for : " + this.tunePVCManager.tune.getLabel() + ", mc: " + this.midiConnection + ", ch: " + this.channel + ", vol: " + this.volume + ", id: " + this.id + " of " + count;
    }

    private String describe() {
        return "PercChannelVolume [midiConnection=" + this.midiConnection + ", channel=" + this.channel + ", targets=" + this.targets + ", tunePVCManager=" + this.tunePVCManager + ", volume=" + this.volume + ", programNumber=" + this.programNumber + ", generator=" + this.generator + "]";
    }

    public final MidiDeviceConnection getMidiConnection() {
        return this.midiConnection;
    }

    public final int getChannel() {
        return this.channel;
    }

    /**
     * Adds the summed target weights to the count and weight times volume to the total, so the
     * ChannelVolume can form a weighted mean. Two targets with weights 1 and 0.5 at volume 80 add
     * 1.5 to the count and 120 to the total. An empty list adds 0 to both.
     */
    public final void sendVolume(ChannelVolume targetCV) {
        double weightTotal = 0.0d;
        Iterator it = this.targets.iterator();
        while (it.hasNext()) {
            MidiTarget ptar = (MidiTarget) it.next();
            weightTotal += ptar.getWeight();
        }
        targetCV.addCount(weightTotal);
        targetCV.addTotal(weightTotal * this.volume);
    }

    private Logger getLogger() {
        return this.tunePVCManager.tune.getLogger();
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void addTarget(PercussionWriteTarget ptar) {
        // Identity or equals match on an existing target leaves the list unchanged.
        if (!this.targets.contains(ptar)) {
            this.targets.add(ptar);
        }
        // Reseeds the shared volume only when the list size is exactly 1 after the add. This also
        // happens when the sole target is added again.
        if (getTargetCount() == 1) {
            this.volume = ptar.getBaseVolume();
        }
        // The check runs after the add, so a mismatched target is already in the list when the
        // error is thrown.
        if (!assertionsDisabled && this.channel != ptar.getChannelNumber()) {
            throw new AssertionError("not same channel. pcv: " + this.channel + ", pTar: " + ptar.getChannelNumber());
        }
    }

    /**
     * Skips the source target by reference, so the target that made the change does not hear about
     * it again.
     */
    public final void notifyTargetsExcept(MidiTarget midiTarget) {
        Iterator it = this.targets.iterator();
        while (it.hasNext()) {
            PercussionWriteTarget ptar = (PercussionWriteTarget) it.next();
            PercussionWriteTarget pt = ptar;
            if (ptar != midiTarget) {
                Iterator it2 = pt.listeners.iterator();
                while (it2.hasNext()) {
                    PercussionTargetListener ch = (PercussionTargetListener) it2.next();
                    ch.onChanged();
                }
            }
        }
    }

    public final void removeTarget(PercussionWriteTarget ptar) {
        System.out.println("PCV.remove.top size: " + this.targets.size());
        boolean removed = this.targets.remove(ptar);
        System.out.println("Removed = " + removed + ", size: " + this.targets.size());
        // Dissolves the shared object once no target remains. The generator must already be set by
        // initGenerator, because it is dereferenced without a check.
        if (this.targets.size() == 0) {
            System.out.println("Removing empty percChannelVolume: " + this);
            // The registry maps each connection to an array indexed by channel number, and this
            // object sits at its own channel in that array.
            PercChannelVolume[] percArr = this.tunePVCManager.noteArrays.get(this.midiConnection);
            percArr[this.channel] = null;
            System.out.println("Removed " + this);
            this.generator.removeChannel(this);
            this.generator = null;
        }
    }

    private Tune getTune() {
        return this.tunePVCManager.tune;
    }

    /**
     * Returns the stored value unchanged. The targets' own volume fields are not touched; only
     * their listeners are told.
     */
    public final int setVolume(int volume, MidiTarget src) {
        this.volume = volume;
        getTune().setContextFlag(true);
        getLogger();
        notifyTargetsExcept(src);
        return this.volume;
    }

    /**
     * Fills 20 random values, prints them, sorts them ascending with selectionSort, and prints
     * them again.
     */
    private static void runSortDemo() {
        int buffCount = 20;
        int[] pvVector = createRandomArray(buffCount);
        printArray(pvVector);
        selectionSort(pvVector);
        System.out.println("");
        printArray(pvVector);
    }

    private static void printArray(int[] pvVector) {
        int[] values = pvVector;
        int length = pvVector.length;
        for (int i = 0; i < length; i++) {
            int value = values[i];
            System.out.print(String.valueOf(value) + ", ");
        }
    }

    /**
     * For each i, swaps any later smaller value into slot i, so slot i ends up holding the minimum
     * of i through the end. Trace for [3,1,2]: i=0, j=1 swaps to [1,3,2]; i=1, j=2 swaps to
     * [1,2,3].
     */
    private static void selectionSort(int[] pvVector) {
        for (int i = 0; i < pvVector.length; i++) {
            for (int j = i; j < pvVector.length; j++) {
                if (pvVector[j] < pvVector[i]) {
                    int temp = pvVector[i];
                    pvVector[i] = pvVector[j];
                    pvVector[j] = temp;
                }
            }
        }
    }

    /**
     * Gives the same ascending order as selectionSort, but keeps the current minimum in a local
     * variable instead of re-reading slot i.
     */
    private static void exchangeSort(int[] pvVector) {
        for (int i = 0; i < pvVector.length; i++) {
            int min = pvVector[i];
            for (int j = i; j < pvVector.length; j++) {
                int next = pvVector[j];
                if (next < min) {
                    pvVector[i] = next;
                    pvVector[j] = min;
                    min = next;
                }
            }
        }
    }

    private static int[] createRandomArray(int buffCount) {
        // The cast truncates Math.random()*500, which lies in [0, 500), to an integer from 0 to
        // 499.
        int[] pvVector = new int[20];
        for (int i = 0; i < 20; i++) {
            pvVector[i] = (int) (Math.random() * 500.0d);
        }
        return pvVector;
    }

    public final int getTargetCount() {
        return this.targets.size();
    }

    private void setProgramNumber(int newProgram, MidiTarget src) {
        this.programNumber = newProgram;
        System.out.println("PercChannelVolume.firePrgNumberChanged NI, cmp volume changed - change name on class");
        for (Object t : this.targets) {
        }
    }

    private void fireProgramNumberChanged() {
        System.out.println("PercChannelVolume.firePrgNumberChanged NI, cmp volume changed - change name on class");
        for (Object t : this.targets) {
        }
    }

    private int getProgramNumber() {
        return this.programNumber;
    }

    public final List getTargets() {
        return this.targets;
    }

    private void setGenerator(PercChannelManager cgm) {
        this.generator = cgm;
    }

    /**
     * Takes the generator for this object from the emitter list in the tune's theme settings.
     * removeTarget and releaseIfUnused rely on it.
     */
    public final void initGenerator() {
        Context seq = getTune().getThemeSettings();
        this.generator = seq.emitterList.entryFor(this);
    }

    private EmitterList getEmitterList() {
        return getTune().getThemeSettings().emitterList;
    }

    /**
     * Acts only when a generator is set and exactly one target remains. It neither clears the
     * field nor changes the target list.
     */
    public final void releaseIfUnused() {
        if (this.generator != null) {
            if (getTargetCount() == 1) {
                this.generator.removeChannel(this);
            }
        }
    }
}
