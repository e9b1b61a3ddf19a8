/*
 * Holds one modulation interval: an integer interval, a weight, active, short and selected flags,
 * and a list of ScaleStep entries kept sorted by their natural order. An instance is built either
 * from values or from a modulation XML element, and toXml writes the same attribute names and
 * step-chords child back, so the reader and the writer must change together. Instances order by
 * interval, which lets ModulationMapManager keep its list ascending. The contains methods let
 * callers ask whether any step refers to a given chord, scale or chord description.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ModulationInterval extends OptionsList implements Comparable
{
    private static final String
        INTERVAL_TAG = "interval",
        WEIGHT_TAG = "weight",
        STEP_CHORDS_TAG = "step-chords",
        SHORT_TAG = "short",
        SELECTED_TAG = "selected";
    
    public double weight;
    
    /**
     * Kept sorted after the XML constructor and after addStep; getSteps returns this same list, so
     * anything added through it directly is not re-sorted.
     */
    public List steps = new ArrayList();
    /**
     * Starts true, and the XML constructor leaves it true when the active attribute is missing.
     */
    public boolean active = true;
    public int interval;
    
    public boolean shortFlag;
    public boolean selected;

    public final void setSelected(boolean b)
    {
        this.selected = b;
    }
    
    /**
     * Steps start empty and short and selected start false, so only interval, weight and active
     * are set here.
     */
    public ModulationInterval(int interval, double weight)
    {
        this.interval = interval;
        this.weight = weight;
        active = true;
    }

    public ModulationInterval(Node xml)
    {
        // Interval and weight are required: a missing attribute makes the parse call throw, so no
        // instance is created.
        interval = Integer.parseInt(XmlUtil.getAttribute(xml, INTERVAL_TAG));
        this.weight = Double.parseDouble(XmlUtil.getAttribute(xml, WEIGHT_TAG));
        String activeString = XmlUtil.getAttribute(xml, "active");
        if (activeString != null) {
        	// Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
        	// reads as false.
        	active = Boolean.parseBoolean(activeString);
        }
        String shortString = XmlUtil.getAttribute(xml, SHORT_TAG);
        if (shortString != null) {
        	shortFlag = Boolean.parseBoolean(shortString);
        }
        String selectedString = XmlUtil.getAttribute(xml, SELECTED_TAG);
        if (selectedString != null)
        {
            selected = Boolean.parseBoolean(selectedString);
        }
                
        Node chordsNode = XmlUtil.getChild(xml, STEP_CHORDS_TAG);
        for (Iterator i = XmlUtil.getChildren(chordsNode, "step").iterator(); i.hasNext(); )
        {
            Node stepNode = (Node) i.next();
            // A step whose parsing throws is dropped and the loop goes on with the next one, so
            // one bad step does not lose the whole interval.
            try
            {
                ScaleStep sc = new ScaleStep(stepNode);
                steps.add(sc);
            }
            catch (Exception e)
            {
                // Skip steps that cannot be parsed
            }
        }
        // Sorting needs the ScaleStep objects to be mutually comparable, or it throws.
        Collections.sort(steps);
    }

    public final boolean isActive() {
        return active;
    }

    public final int getInterval() {
        return interval;
    }

    public final double getWeight() {
        return weight;
    }

    public final List getSteps() {
        return steps;
    }

    public final String toString() {
        // Only the number is shown, so an interval of 7 prints as "7".
        String result = Integer.toString(interval);
        return result;
    }

    public final void setWeight(double d) {
        this.weight = d;
    }

    public final void addStep(ScaleStep vc)
    {
        steps.add(vc);
        // Re-sorting keeps the list ordered; removeStep needs no sort because removing an element
        // keeps the rest in order.
        Collections.sort(steps);
    }

    public final void removeStep(ScaleStep vc)
    {
        // Removes the first element equal to vc, and does nothing if none is found.
        steps.remove(vc);
    }
    
    public final void toXml(Document doc, Element xml)
    {
        // Writes a modulation element with the attributes the XML constructor reads, and a
        // step-chords child holding each step in sorted order through ScaleStep.writeXml.
        Element modulation = doc.createElement("modulation");
        xml.appendChild(modulation);
        modulation.setAttribute(ModulationInterval.INTERVAL_TAG, Integer.toString(interval));
        modulation.setAttribute(ModulationInterval.WEIGHT_TAG, Double.toString(weight));
        modulation.setAttribute("active", Boolean.toString(active));
        modulation.setAttribute(ModulationInterval.SHORT_TAG, Boolean.toString(shortFlag));
        modulation.setAttribute(ModulationInterval.SELECTED_TAG, Boolean.toString(selected));
        Element chords = doc.createElement(ModulationInterval.STEP_CHORDS_TAG);
        modulation.appendChild(chords);
        for (Iterator i2 = steps.iterator(); i2.hasNext(); )
        {
            ScaleStep sc = (ScaleStep) i2.next();
            sc.writeXml(doc, chords);
        }
    }

    public final void setActive(boolean active2)
    {
        active = active2;
    }

    public final boolean containsChord(Chord chord)
    {
        // A step matches when either its own chord id or the id of its description's chord equals
        // the chord's id; an empty step list gives false.
        for (Iterator iter = steps.iterator(); iter.hasNext(); )
        {
            ScaleStep step = (ScaleStep) iter.next();
            int interval = chord.id;
            if (step.getChordId() == interval)
            {
                return true;
            }
            ScaleChord sc = step.getDescription();
            Chord targetChord = sc.chord;
            if (targetChord.id == interval)
            {
                return true;
            }
        }
        return false;
    }

    public final boolean hasStep(ScaleStep vamp)
    {
        // Uses equals through List.contains, unlike containsChordPair, which compares by identity.
        return steps.contains(vamp);
    }

    private int compareInterval(ModulationInterval other)
    {
        return interval - other.interval;
    }

    public final boolean isShort()
    {
        return shortFlag;
    }

    public final void setShort(boolean b)
    {
        shortFlag = b;
    }

    public final boolean containsTarget(IdentifiedScale ks)
    {
        for (Iterator iter = steps.iterator(); iter.hasNext(); )
        {
            ScaleStep vc = (ScaleStep) iter.next();
            ScaleChord sc = vc.getDescription();
            // Matches when a step's description has the scale index equal to the scale's scaleId.
            if (sc.getScaleIndex() == ks.scaleId)
            {
                return true;
            }
        }
        return false;
    }

    public final boolean containsChordPair(ScaleChord sc)
    {
        for (Iterator iter = steps.iterator(); iter.hasNext(); )
        {
            ScaleStep vc = (ScaleStep) iter.next();
            // Identity comparison: an equal but distinct ScaleChord object does not match.
            if (vc.getDescription() == sc)
            {
                return true;
            }
        }
        return false;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    /**
     * Orders by ascending interval, e.g. 5 against 7 gives -2; passing any other type throws
     * ClassCastException.
     */
    public final int compareTo(Object o)
    {
        ModulationInterval other = (ModulationInterval) o;
        return this.interval - other.interval;
    }
}
