/*
 * A MIDI output target for a percussion part: it writes one pitch on one channel and shares its
 * volume with the other targets on the same connection and channel through a PercChannelVolume.
 * The constructor loads settings from XML or takes defaults from the default connection and the
 * part's read pitch. If the target is selected, it then attaches to the tune's channel volume and,
 * when the part is also selected, sets up that volume's generator. In mapped-channel mode, program
 * numbers are read from and written to the connection's control for the channel instead of the
 * base class field. Listeners registered here are told about changes both by this target and by
 * the shared channel volume.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PercussionWriteTarget extends MidiTarget {
    private static final String WRITE_PITCH_TAG = "write-pitch";
    private static final String MAPPED_CHANNEL_TAG = "mapped-channel";
    public PercussionInPart percussionPart;
    public int writePitch;
    public PercChannelVolume channelVolume;
    /**
     * Package-visible because PercChannelVolume.notifyTargetsExcept iterates this list directly.
     */
    List listeners = new ArrayList();
    public boolean mappedChannel = false;
    private static boolean assertionsDisabled = !PercussionWriteTarget.class.desiredAssertionStatus();

    public PercussionWriteTarget(PercussionInPart inPart, ConnectionType aDestKind, PartMidiTargets percussionTargets, Node inNode, MidiOutManager mout) {
        super(aDestKind, inPart);
        this.percussionPart = inPart;
        this.manager = percussionTargets;
        if (inNode != null) {
            loadFromNode(inNode, mout);
        } else {
            this.midiConnection = mout.defaultConnection;
            // Mapped mode follows the connection's program mode. Only in that mode is the channel
            // moved to the lowest channel.
            this.mappedChannel = this.midiConnection.isProgramMode();
            if (this.mappedChannel) {
                this.channelNumber = this.midiConnection.lowestChannel();
            }
            this.volume = 100;
            // Copies the part's read pitch, which is still -99 if the part has not chosen one yet.
            this.writePitch = inPart.readPitch;
        }
        // Only the DGM kind registers itself as a listener on the output manager.
        if (this.kind == ConnectionType.DGM) {
            mout.addListener(this);
        }
        if (isSelected()) {
            attachVolume(inPart.getTune());
            System.out.println("registered with percChanVol");
            // The generator is set up only when the part is selected as well.
            if (this.percussionPart.isSelected()) {
                this.channelVolume.initGenerator();
            }
        }
        super.checkState();
    }

    @Override
    public final void saveToXml(Document doc, Element toNode) {
        super.saveToXml(doc, toNode);
        Element local = doc.createElement("write-pitch");
        toNode.appendChild(local);
        local.setTextContent(Integer.toString(this.writePitch));
        // The write pitch is written as a child element, while the mapped flag is written as an
        // attribute of toNode.
        toNode.setAttribute(MAPPED_CHANNEL_TAG, Boolean.toString(this.mappedChannel));
    }

    public final void addListener(PercussionTargetListener ch) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        if (!this.listeners.contains(ch)) {
            this.listeners.add(ch);
        }
    }

    @Override
    public final void updateConnection(boolean andAlltabs) {
        super.updateConnection(andAlltabs);
        // Leaves the old shared volume first, which may dissolve it, then attaches to the one for
        // the new connection and channel.
        if (this.channelVolume != null) {
            this.channelVolume.removeTarget(this);
        }
        attachVolume(this.part.getTune());
        // attachVolume has already added this target, so this call adds nothing. If this is the
        // only target, it resets the shared volume to this target's base volume once more.
        this.channelVolume.addTarget(this);
        this.channelVolume.initGenerator();
    }

    @Override
    public final void remove() {
        super.remove();
        // Leaves the generator only when this is the last target. The target then leaves the shared
        // list.
        if (this.channelVolume != null) {
            PercChannelVolume pvc = this.channelVolume;
            if (pvc.generator != null) {
                if (pvc.getTargetCount() == 1) {
                    pvc.generator.removeChannel(pvc);
                }
            }
            pvc.targets.remove(this);
        }
    }

    public final void notifyChanged() {
        // Notifies only this target's listeners; PercChannelVolume.setVolume reaches the other
        // targets.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PercussionTargetListener ch = (PercussionTargetListener) it.next();
            ch.onChanged();
        }
    }

    @Override
    public final void verify() {
        // Drops every listener.
        this.listeners.clear();
    }

    public final List getEnabledChannels() {
        return getMidiConnection().getEnabledChannels();
    }

    public final PercussionInPart getPercussionPart() {
        return this.percussionPart;
    }

    private int countChannelTargets() {
        return this.channelVolume.getTargetCount();
    }

    private Context getSequenceInfo() {
        return this.percussionPart.getTune().getThemeSettings();
    }

    @Override
    public final int getProgramNumber() {
        // In mapped mode the program number lives in the connection's control for this channel.
        if (this.mappedChannel) {
            return getMidiConnection().getControl(getChannelNumber());
        }
        return super.getProgramNumber();
    }

    @Override
    public final int getVolume() {
        // While attached, the shared channel volume takes precedence over this target's own
        // volume.
        if (this.channelVolume != null) {
            PercChannelVolume pvc = this.channelVolume;
            return pvc.volume;
        }
        return super.getVolume();
    }

    public final int getWritePitch() {
        return this.writePitch;
    }

    @Override
    public final boolean isMappedChannel() {
        return this.mappedChannel;
    }

    @Override
    public final void loadFromNode(Node inNode, MidiOutManager midiOut) {
        super.loadFromNode(inNode, midiOut);
        try {
            Node local = XmlUtil.getChild(inNode, "write-pitch");
            // A missing or unparsable write pitch keeps the previous value.
            this.writePitch = Integer.parseInt(local.getTextContent());
        } catch (Exception e) {
        }
        String mapped = XmlUtil.getChildText(inNode, MAPPED_CHANNEL_TAG);
        // Only the exact text "true" turns mapped mode on.
        this.mappedChannel = "true".equals(mapped);
    }

    private void attachVolume(Tune tune) {
        // Takes the PercChannelVolume the tune gives for this target, then joins it.
        this.channelVolume = tune.getOrCreateNoteBank(this);
        if (!assertionsDisabled && this.channelVolume == null) {
            throw new AssertionError("pcv is null");
        }
        this.channelVolume.addTarget(this);
    }

    private void propagateValue(int prgNum) {
        this.programNumber = prgNum;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PercussionTargetListener ch = (PercussionTargetListener) it.next();
            ch.onValueChanged(prgNum);
        }
    }

    public final void setMappedChannel(boolean mappedChannel) {
        this.part.getLogger();
        this.mappedChannel = mappedChannel;
        // Mapped mode takes the lowest channel; otherwise it takes the first unassigned channel,
        // and an empty list throws IndexOutOfBoundsException.
        int channel = this.mappedChannel ? getMidiConnection().lowestChannel() : ((Integer) getMidiConnection().unassignedChannels().get(0)).intValue();
        setChannelNumber(channel);
        this.part.getLogger();
        new StringBuilder("setMappedChannel.end\n").append(describeState());
        touch(true);
    }

    private void setPart(PercussionInPart part) {
        this.percussionPart = part;
    }

    @Override
    public final void setProgramNumber(int prgNum) {
        if (this.mappedChannel) {
            getMidiConnection().setControl(getChannelNumber(), prgNum);
        } else {
            super.setProgramNumber(prgNum);
        }
        touch(true);
    }

    @Override
    public final int setVolume(int newVolume) {
        // Sets this target's own volume first. When attached, the returned value is the shared
        // one, and the other targets' listeners are notified.
        int vol = super.setVolume(newVolume);
        if (this.channelVolume != null) {
            vol = this.channelVolume.setVolume(newVolume, this);
        }
        this.part.getLogger();
        return vol;
    }

    public final void setWritePitch(int writePitch) {
        this.part.getLogger();
        this.writePitch = writePitch;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(", WritePitch: ");
        return sb.append(Interval.nameOf(this.writePitch)).append(", pcv: ").append(this.channelVolume).toString();
    }

    @Override
    public final void checkState() {
        super.checkState();
    }

    public final void bindPart(PercussionInPart part) {
        // Always fails when assertions are enabled.
        if (!assertionsDisabled) {
            throw new AssertionError("used!");
        }
        this.writePitch = part.readPitch;
        // Uses the part's activeCount, which playWith sets to the trail's channel.
        this.channelNumber = part.getActiveCount();
        if (getMidiConnection().isProgramMode()) {
            setMappedChannel(true);
        }
    }

    public final boolean isPartActive() {
        return this.percussionPart.isSelected();
    }

    public final PercChannelVolume getChannelVolume() {
        return this.channelVolume;
    }

    public final void unlinkFromVolume() {
        // Requires an attached volume; removing the last target dissolves the shared object.
        this.channelVolume.removeTarget(this);
        this.channelVolume = null;
    }

    private void clearVolume(PercChannelVolume expected) {
        this.channelVolume = null;
    }

    public final int getBaseVolume() {
        // Returns the target's own volume and bypasses the shared one. PercChannelVolume.addTarget
        // uses it to seed the shared volume.
        return super.getVolume();
    }

    public final List getUnassignedChannels() {
        return getMidiConnection().unassignedChannels();
    }
}
