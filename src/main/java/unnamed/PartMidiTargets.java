/*
 * Keeps a part's three MIDI targets, one for each ConnectionType (Pref, Alt, DGM), plus the target
 * last marked as selected. A part's targets are either made fresh or read from the "target"
 * children of its "midi-targets" XML element, matched by their "option" attribute. The tune's
 * connectionOption decides which of the three is active, so switching the option changes what
 * activate, deactivate and getActiveTarget act on. writeXml writes the targets back in a fixed
 * order of Pref, Alt and DGM.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PartMidiTargets
{
    private static String targetsTag = "midi-targets";    
    private static final String targetTag = "target";
    public MidiTarget prefTarget, altTarget, dgmTarget, selected;
    public SonPart host;

    public PartMidiTargets(SonPart host)
    {
        this.host = host;
    }

    /**
     * With no XML node, three new targets are made; otherwise all three are read from the node.
     * With assertions on, a missing target fails the read.
     */
    public PartMidiTargets(SonPart host, Node node, MidiOutManager manager)
    {
        this(host);
        if (node != null)
        {
            readTargets(host, node, manager);
        }
        else
        {
            prefTarget = new MidiTarget(host, ConnectionType.Pref, this, manager);
            altTarget = new MidiTarget(host, ConnectionType.Alt, this, manager);
            dgmTarget = new MidiTarget(host, ConnectionType.DGM, this, manager);
        }
        assert (this.host != null);
    }
    
    private void readTargets(SonPart host, Node node, MidiOutManager manager)
    {
        // The "midi-targets" element must exist under the node, since its "target" children are
        // looked up directly from it.
        Node targets = XmlUtil.getChild(node, targetsTag);
        final List<Node> children = XmlUtil.getChildren(targets, targetTag);
        prefTarget = findTarget(ConnectionType.Pref, host, children, manager);
        altTarget = findTarget(ConnectionType.Alt, host, children, manager);
        dgmTarget = findTarget(ConnectionType.DGM, host, children, manager);
        
        assert (prefTarget != null) : "no pref";
        assert (altTarget != null) : "no alt";
        assert (dgmTarget != null) : "no DGM";
    }

    /**
     * Returns a target built from the first "target" element whose option attribute equals
     * option.toString(), or null if none matches. For DGM, the text "GM" is accepted as well, so
     * an element saved as either option name is read as DGM.
     */
    private MidiTarget findTarget(ConnectionType option, SonPart host, Collection<Node> targets, MidiOutManager manager)
    {
        String optionName;
        NamedNodeMap attributes;
        for (final Node targetNode : targets)
        {
            attributes = targetNode.getAttributes();
            optionName = attributes.getNamedItem("option").getTextContent();
            if ((option == ConnectionType.DGM && optionName.equals("GM")) ||
                    optionName.equals(option.toString()))
            {
                return new MidiTarget(host, option, this, manager, targetNode);
            }
        }
        return null;
    }

    /**
     * Looks up the option on each call, so the result follows any later change to the tune's
     * connectionOption.
     */
    public MidiTarget getActiveTarget()
    {
        final ConnectionType option;
        Tune tune = host.getTune();
        option = tune.connectionOption;
        assert (option != null) : "no option";
        return getTarget(option);
    }

    public MidiTarget getAltTarget()
    {
        return altTarget;
    }

    public MidiTarget getDgmTarget()
    {
        return dgmTarget;
    }


    /**
     * Reading the XML back matches targets by their option attribute, not by position, so this
     * fixed order only sets the layout of the file.
     */
    public final void writeXml(final Document docXml, final Element tuneNode)
    {
        Element targetsNode;
        final Element prefNode, dgmNode, altNode;
        targetsNode = docXml.createElement(targetsTag);
        tuneNode.appendChild(targetsNode);
        prefNode = docXml.createElement(targetTag);
        targetsNode.appendChild(prefNode);
        getPrefTarget().saveToXml(docXml, prefNode);
        altNode = docXml.createElement(targetTag);
        targetsNode.appendChild(altNode);
        getAltTarget().saveToXml(docXml, altNode);
        dgmNode = docXml.createElement(targetTag);
        targetsNode.appendChild(dgmNode);
        getDgmTarget().saveToXml(docXml, dgmNode);
    }

    public MidiTarget getPrefTarget()
    {
        return prefTarget;
    }

    /**
     * Maps each option to its field. Any other value trips the assertion, and with assertions off
     * null is returned.
     */
    public final MidiTarget getTarget(final ConnectionType option)
    {
        assert(option != null): "No option";
        MidiTarget result = null;
        switch (option)
        {
            case Alt ->  result = getAltTarget();
            case DGM -> result = getDgmTarget();
            case Pref -> result = getPrefTarget();
            default -> {
                assert(false);
            }
        }
        return result;
    }

    /**
     * This needs an active target, and it drops only that target's connection. The other two
     * targets are left untouched.
     */
    public void deactivate()
    {
        final MidiTarget target = getActiveTarget();
        assert (target != null) : "no target";
        target.updateConnection(false);
    }

    public final Score getDevice()
    {
        assert (host != null);
        assert (host.createPanel() != null);
        return host.createPanel();
    }

    public final SonPart getHost()
    {
        return host;
    }

    public final void activate()
    {
        getActiveTarget().remove();
    }

    public final void setSelected(MidiTarget target)
    {
        selected = target;
    }

    private void resetTarget(ConnectionType option)
    {
        getTarget(option).select();
    }

    public final MidiTarget getSelected()
    {
        return selected;
    }

    /**
     * How many of the three targets (pref, alt, DGM) are set.
     */
    public final int depth()
    {
        int depth = 0;
        for (MidiTarget target : new MidiTarget[] { prefTarget, altTarget, dgmTarget })
            if (target != null) depth++;
        return depth;
    }

    /**
     * The rows come in Pref, Alt, DGM order, holding each target's connection. All three targets
     * must be non-null here.
     */
    public final List collectRows()
    {
        final List rows;
        rows = new ArrayList<>(3);
        rows.add(getPrefTarget().getMidiConnection());
        rows.add(getAltTarget().getMidiConnection());
        rows.add(getDgmTarget().getMidiConnection());
        return rows;
    }

    /**
     * All three targets read their settings from the same source part, and not just the active
     * one.
     */
    public final void updateAll(TrackPart source)
    {
        prefTarget.readSettings(source);
        altTarget.readSettings(source);
        dgmTarget.readSettings(source);
    }

    private int maxValue()
    {
        return Math.max(Math.max(getPrefTarget().getVolume(), getAltTarget().getVolume()), getDgmTarget().getVolume());
    }

    private int minValue()
    {
        return Math.min(Math.min(getPrefTarget().getVolume(), getAltTarget().getVolume()), getDgmTarget().getVolume());
    }

    public boolean isEnabled()
    {
        return true;
    }

    public final Tune getSettings()
    {
        return host.getTune();
    }
}
