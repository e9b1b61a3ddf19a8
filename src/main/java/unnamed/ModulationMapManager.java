/*
 * Keeps a tune's modulation settings: an ascending list of ModulationInterval entries, a
 * positional factor and spacing values, a twelve-slot table of ModulationTarget objects, and vamps
 * (ScaleStep) grouped by chord id. rebuild clears the table and creates a SearchNode for each
 * active interval, while addTarget and scoreTarget decide which target keeps a slot. Most setters
 * flag the owning Tune, and changes to intervals, weights, activity or posFac also mark the map
 * dirty until rebuildMap clears it. loadFromXml and appendTo read and write the mods and vamps
 * sections, and assignPatterns gives every interval step and every vamp a timing pattern from a
 * PatternFactory.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModulationMapManager implements Comparator
{
    private static String MODS_AND_VAMPS_TAG = "mods-n-vamps";
    private static final String MODS_TAG              = "mods";
    private static final String POS_FAC_ATTR          = "pos-fac";
    private static final String MODULATION_INTERVALS_TAG = "modulation-intervals";
    private static String MODULATION_TAG = "modulation";
    private static String STEP_TAG      = "step";
    private static final String VAMPS_TAG             = "vamps";
    
    private static final String REQUIRED_CHORDS_ATTR = "required-chords-between-mods";
    private static final String REQUIRED_TICKS_ATTR = "required-ticks-between-mods";
    
    /**
     * One slot per target index 0 to 11; addTarget indexes it with getTarget, so an index outside
     * that range throws.
     */
    private ModulationTarget[] modulationTargets;
    
    public List modulationIntervals = new ArrayList();
    /**
     * The factor p used by scoreTarget; at 1.0 every position in a path counts with its full
     * weight.
     */
    public double posFac = 1.00;
    public boolean dirty;
    /**
     * Keys are Integer chord ids boxed from Chord.id, values are lists of ScaleStep vamps.
     */
    public HashMap vampsByInterval;

    public Tune owner;

    /**
     * Stays 0.0 on a new manager when the XML lacks the attribute.
     */
    public double requiredChordsBetweenMods;
    public double requiredTicksBetweenMods;
    
    /**
     * Both public overloads call this; the overload picked decides whether rebuild runs at once.
     */
    private ModulationMapManager(Tune p)
    {
        owner = p;
        modulationTargets = new ModulationTarget[12];
        vampsByInterval = new HashMap();
    }

    /**
     * The byte overload runs the search immediately; the char overload below leaves the table
     * empty until rebuild is called.
     */
    public ModulationMapManager(Tune p, byte extra)
    {
        this(p);
        rebuild();
    }

    public void rebuild()
    {
        // Clearing first stops targets from an earlier rebuild surviving into the new table.
        for (int i=0; i < modulationTargets.length; i++)
        {
            modulationTargets[i] = null;
        }    
        // Slot 0 is always filled after a rebuild.
        modulationTargets[0] = new ModulationTarget(null);
        
        // Perform the search
        List active = getActiveIntervals();
        // Each SearchNode gets the interval it starts from, this manager, a null third argument
        // and the full active list; the created objects are not kept here.
        for (Iterator i = getActiveIntervals().iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            new SearchNode(mi, this, null, active);
        }
    }
    
    public final List getActiveIntervals()
    {
        // A new list on each call, in the order of modulationIntervals, so ascending by interval.
        List result = new ArrayList();
        for (Iterator i = modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            if (mi.active)
            {
                result.add(mi);
            }
        }
        return result;
    }

    public ModulationMapManager(Tune p, char noSearch)
    {
        this(p);
    }

    public final void loadFromXml(Node xml)
    {
        try
        {
            Node modsNode = XmlUtil.getChild(xml, MODS_TAG);
            // A missing mods node or pos-fac attribute throws into the outer catch, which skips
            // loading intervals but still reaches rebuild.
            posFac = Double.parseDouble(XmlUtil.getAttribute(modsNode, POS_FAC_ATTR));
            try
            {
                // If the chords attribute fails, ticks is not read either and both keep their
                // previous values; if chords parses but ticks fails, only chords changes.
                requiredChordsBetweenMods = Double.parseDouble(XmlUtil.getAttribute(modsNode, REQUIRED_CHORDS_ATTR));
                requiredTicksBetweenMods = Double.parseDouble(XmlUtil.getAttribute(modsNode, REQUIRED_TICKS_ATTR));
            }
            catch (Exception e)
            {
                // Use default values
            }
            
            Node intervalsNode = XmlUtil.getChild(modsNode, MODULATION_INTERVALS_TAG);
            if (intervalsNode != null)
            {
                // Do not fire a change event. Just rebuild here
                for (Iterator i = XmlUtil.getChildren(intervalsNode, MODULATION_TAG).iterator(); i.hasNext(); )
                {
                    Node imNode = (Node) i.next();
                    ModulationInterval mi = new ModulationInterval(imNode);
                    // Intervals are appended, so loading into a manager that already has intervals
                    // keeps the old ones as well.
                    modulationIntervals.add(mi);
                }
                Collections.sort(modulationIntervals);
            }
        }
        catch (Exception e)
        {
            System.out.println("Could not load mod-map node");
        }
        
        // Runs even after a failed load, so slot 0 is set in every case.
        rebuild();
        
        // Vamps are optional
        try
        {
            // Vamps are added after the rebuild with updateTune false, so loading does not flag
            // the owner; the catch surrounds the whole loop, so one bad vamp stops the rest.
            Node vampsNode = XmlUtil.getChild(xml, VAMPS_TAG);
            for (Iterator i = XmlUtil.getChildren(vampsNode, STEP_TAG).iterator(); i.hasNext(); )
            {
                Node sNode = (Node) i.next();
                ScaleStep vamp = new ScaleStep(sNode);
                addVamp(vamp, false);
            }
        }
        catch (Exception e)
        {
            // Ignore missing or broken vamps
        }
    }
    
    private static void processUnit(ModalTonality unit)
    {
        if (unit != null)
        {
            return;
        }
        Mode m = unit.mode;
        int ks = m.semitones;
        ChordScaleLibrary.createChord(unit);
    }
    
    public final List vampsAt(int id)
    {
        // The int id is boxed to an Integer key; a missing key creates and stores an empty list,
        // so even a lookup leaves an entry that getAllVamps and appendTo will iterate.
        List vamps = (List) vampsByInterval.get(id);
        if (vamps == null)
        {
            vamps = new ArrayList(1);
            vampsByInterval.put(id, vamps);
        }
        return vamps;
    }
    
    private void loadVamps(Node xml)
    {
        Node vampsNode = XmlUtil.getChild(xml, VAMPS_TAG);
        for (Iterator i = XmlUtil.getChildren(vampsNode, STEP_TAG).iterator(); i.hasNext(); )
        {
            Node sNode = (Node) i.next();
            ScaleStep vamp = new ScaleStep(sNode);
            addVamp(vamp, false);
        }
    }
    
    /**
     * Reads the same mods section as loadFromXml, but parse failures of pos-fac or intervals
     * propagate to the caller and no rebuild is done.
     */
    public void loadModsFromXml(Node xml)
    {
        Node modsNode = XmlUtil.getChild(xml, MODS_TAG);
        posFac = Double.parseDouble(XmlUtil.getAttribute(modsNode, POS_FAC_ATTR));
        try
        {
            requiredChordsBetweenMods = Double.parseDouble(XmlUtil.getAttribute(modsNode, REQUIRED_CHORDS_ATTR));
            requiredTicksBetweenMods = Double.parseDouble(XmlUtil.getAttribute(modsNode, REQUIRED_TICKS_ATTR));
        }
        catch (Exception e)
        {
            // Use default values
        }
        
        Node intervalsNode = XmlUtil.getChild(modsNode, MODULATION_INTERVALS_TAG);
        if (intervalsNode == null)
        {
            return;
        }
        // Do not fire a change event. Just rebuild here
        for (Iterator i = XmlUtil.getChildren(intervalsNode, MODULATION_TAG).iterator(); i.hasNext(); )
        {
            Node imNode = (Node) i.next();
            ModulationInterval mi = new ModulationInterval(imNode);
            modulationIntervals.add(mi);
        }
        Collections.sort(modulationIntervals);
    }
    
    private int countTargets()
    {
        int result = 0;
        for (int i=0; i < modulationTargets.length; i++)
        {
            if (modulationTargets[i] != null)
            {
                result++;
            }
        }
        return result;
    }
    
    private static boolean allTargetsEmpty(ModulationTarget[] targets)
    {
        for (int i=0; i < targets.length; i++)
        {
            if (targets[i] != null)
            {
                return false;
            }
        }
        return true;
    }
    
    private void addDefaultIntervals()
    {
        modulationIntervals.add(new ModulationInterval(5, 1.00));
        modulationIntervals.add(new ModulationInterval(7, 1.00));
    }
    
    // Might not add the target: it might be beaten by incumbent.
    // False returned means the target *will not be added*
    public final boolean addTarget(ModulationTarget target)
    {
        int i = target.getTarget();
        // Replaces the incumbent only when compareTargets(incumbent, target) is negative, i.e. the
        // new target scores lower; e.g. incumbent 1.5 and new 0.75 give signum(-0.75) = -1, so the
        // new one wins, while equal scores keep the incumbent.
        if (modulationTargets[i] == null
             || compareTargets(modulationTargets[i], target) < 0)
        {
            modulationTargets[i] = target;
            return true;
        }
        return false;
    }

    private int compareTargets(ModulationTarget mt1, ModulationTarget mt2)
    {
        double s1 = scoreTarget(mt1);
        double s2 = scoreTarget(mt2);
        // signum gives -1, 0 or 1, so the int cast loses nothing.
        return (int) Math.signum(s2 - s1);
    }

    private double scoreTarget(ModulationTarget mt)
    {
        // Score = SUM weight_i * p^i for each item in path
        // p = posFac
        int len = mt.getLength();
        // An empty path scores 0.
        if (len == 0)
        {
            return 0;
        }
        
        double sum = 0;
        // The exponent starts at 1, so the first interval is scaled by posFac^1; with posFac 0.5
        // and weights 1.0 then 2.0 the score is 0.5 + 2.0 * 0.25 = 1.0.
        int pfac = 1;
        for (Iterator i = mt.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            double weight = mi.weight;
            double pf = Math.pow(posFac, pfac++);
            sum += weight * pf;
        }
        
        return sum;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");

        // Checked only when assertions are enabled.
        assert modulationTargets != null : "no modulationTargets array";

        // One line per non-null slot, in slot order.
        for (int i = 0; i < modulationTargets.length; i++)
        {
            ModulationTarget target = modulationTargets[i];
            if (target == null)
            {
                continue;
            }
            sb.append(target.toString() + "<br>");
        }

        sb.append("</html>");
        return sb.toString();
    }

    private static void printSignum()
    {
        // Just make sure that negative becomes negative
        System.out.println(Math.signum(-34.0));
    }

    public static int defaultTargetCount()
    {
        return SearchNode.nodesCreated;
    }

    public final void appendTo(Element xml, Document doc)
    {
        // Writes a mods-n-vamps element holding mods then vamps; loadFromXml looks for mods and
        // vamps children of the node it gets, so it should be given this element.
        Element mav = doc.createElement(MODS_AND_VAMPS_TAG);
        xml.appendChild(mav);
        
        Element modsNode = doc.createElement(MODS_TAG);
        mav.appendChild(modsNode);
        modsNode.setAttribute(REQUIRED_CHORDS_ATTR, Double.toString(requiredChordsBetweenMods));
        modsNode.setAttribute(REQUIRED_TICKS_ATTR, Double.toString(requiredTicksBetweenMods));
        modsNode.setAttribute(POS_FAC_ATTR, Double.toString(posFac));
        Element intervalsNode = doc.createElement(MODULATION_INTERVALS_TAG);
        modsNode.appendChild(intervalsNode);
        
        for (Iterator i = modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            Element modulation = doc.createElement(MODULATION_TAG);
            intervalsNode.appendChild(modulation);
            // These attribute names and the step-chords child match what the ModulationInterval
            // XML constructor reads and what ModulationInterval.toXml writes, so the three must
            // change together.
            modulation.setAttribute("interval", Integer.toString(mi.interval));
            modulation.setAttribute("weight", Double.toString(mi.weight));
            modulation.setAttribute("active", Boolean.toString(mi.active));
            modulation.setAttribute("short", Boolean.toString(mi.shortFlag));
            modulation.setAttribute("selected", Boolean.toString(mi.selected));
            Element chords = doc.createElement("step-chords");
            modulation.appendChild(chords);
            for (Iterator i2 = mi.steps.iterator(); i2.hasNext(); )
            {
                ScaleStep sc = (ScaleStep) i2.next();
                sc.writeXml(doc, chords);
            }
        }
        
        Element vampsNode = doc.createElement(VAMPS_TAG);
        mav.appendChild(vampsNode);
        // Vamps come out in HashMap key order, which is not sorted by chord id.
        for (Iterator i = getAllVamps().iterator(); i.hasNext(); )
        {
            ScaleStep vamp = (ScaleStep) i.next();
            vamp.writeXml(doc, vampsNode);
        }
    }
    
    /**
     * Files the step in map under its chord id; each id holds the list of its steps. ChordSequencePart
     * calls this for every step when it redoes its mapping.
     */
    public static void addVampStep(ScaleStep step, TreeMap map, ChordSequencePart part)
    {
        Integer chordId = Integer.valueOf(step.getChordId());
        List steps = (List) map.get(chordId);
        if (steps == null)
        {
            steps = new ArrayList();
            map.put(chordId, steps);
        }
        steps.add(step);
    }

    public final List getAllVamps()
    {
        List completeList = new ArrayList();
        // Keys come from the map itself, so vampList never returns null here.
        for (Iterator i = vampsByInterval.keySet().iterator(); i.hasNext(); )
        {
            int vi = ((Integer) i.next()).intValue();
            for (Iterator i0 = vampList(vi).iterator(); i0.hasNext(); )
            {
                ScaleStep vamp = (ScaleStep) i0.next();
                completeList.add(vamp);
            }
        }
        return completeList;
    }

    private void writeVamps(Document doc, Element xml)
    {
        Element vampsNode = doc.createElement(VAMPS_TAG);
        xml.appendChild(vampsNode);
        for (Iterator i = getAllVamps().iterator(); i.hasNext(); )
        {
            ScaleStep vamp = (ScaleStep) i.next();
            vamp.writeXml(doc, vampsNode);
        }
    }

    private void writeMods(Document doc, Element xml)
    {
        Element modsNode = doc.createElement(MODS_TAG);
        xml.appendChild(modsNode);
        modsNode.setAttribute(REQUIRED_CHORDS_ATTR, Double.toString(requiredChordsBetweenMods));
        modsNode.setAttribute(REQUIRED_TICKS_ATTR, Double.toString(requiredTicksBetweenMods));
        modsNode.setAttribute(POS_FAC_ATTR, Double.toString(posFac));
        Element intervalsNode = doc.createElement(MODULATION_INTERVALS_TAG);
        modsNode.appendChild(intervalsNode);
        
        for (Iterator i = modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            Element modulation = doc.createElement(MODULATION_TAG);
            intervalsNode.appendChild(modulation);
            modulation.setAttribute("interval", Integer.toString(mi.interval));
            modulation.setAttribute("weight", Double.toString(mi.weight));
            modulation.setAttribute("active", Boolean.toString(mi.active));
            modulation.setAttribute("short", Boolean.toString(mi.shortFlag));
            modulation.setAttribute("selected", Boolean.toString(mi.selected));
            Element chords = doc.createElement("step-chords");
            modulation.appendChild(chords);
            for (Iterator i2 = mi.steps.iterator(); i2.hasNext(); )
            {
                ScaleStep sc = (ScaleStep) i2.next();
                sc.writeXml(doc, chords);
            }
        }
    }
    
    public final ModulationInterval getModulationAt(int interval)
    {
        // interval must be 0 to 11; the result is the first entry of that slot's target path.
        ModulationTarget mt = modulationTargets[interval];
        if (mt == null || mt.entries == null)
        {
            return null;
        }
        return (ModulationInterval) mt.entries.get(0);
    }

    public final double getPosFac()
    {
        return posFac;
    }

    public final void setPosFac(double val)
    {
        posFac = val;
        dirty = true;
    }
    
    public final boolean isDirty()
    {
        return dirty;
    }
    
    public final void rebuildMap()
    {
        System.out.println("Rebuilding modMap");
                
        // Cleared before rebuilding, so a change made during rebuild would not be remembered.
        dirty = false;
        rebuild();
    }

    public static boolean isLegacyMode()
    {
        return false;
    }

    public final boolean removeInterval(ModulationInterval mi)
    {
        // List.remove uses equals; the map is marked dirty and the owner flagged even when nothing
        // was removed.
        boolean did = modulationIntervals.remove(mi);
        dirty = true;
        owner.setContextFlag(true);
        return did;
    }

    private List vampList(int id)
    {
        List result = (List) vampsByInterval.get(id);
        return result;
    }

    private HashMap vampMap()
    {
        if (vampsByInterval == null)
        {
            vampsByInterval = new HashMap();
        }
        return vampsByInterval;
    }

    public final void addVamp(ScaleStep vamp, boolean updateTune)
    {
        
        Chord interval = vamp.weightString();
        // Vamps are grouped by the id of the Chord returned by weightString; a vamp already
        // present by equals is skipped, and the owner is flagged only when one is added and
        // updateTune is true.
        List list = vampsAt(interval.id);
        if (!list.contains(vamp))
        {
            list.add(vamp);
            if (updateTune)
            {
                owner.setContextFlag(true);
            }
        }
    }

    public final void removeVamp(ScaleStep vamp)
    {
        System.out.println("ModsAndBridgesManager, removing " + vamp);
        
        Chord interval = vamp.weightString();
        // Goes through vampsAt, so removing from an id with no list leaves an empty list behind.
        List vamps = vampsAt(interval.id);
        boolean did = vamps.remove(vamp);
        System.out.println("did remove: " + did);
    }

    public final List getIntervals()
    {
        return modulationIntervals;
    }
    
    public final Vector getAvailableIntervals()
    {
        Vector result = new Vector(11);
        // Only 1 to 11 are offered, 0 never; with intervals 5 and 7 present the result is 1, 2, 3,
        // 4, 6, 8, 9, 10, 11.
        for (int i=1; i < 12; i++)
        {
            boolean ok = true;
            for (Iterator iter = modulationIntervals.iterator(); iter.hasNext(); )
            {
                ModulationInterval ti = (ModulationInterval) iter.next();
                if (i == ti.interval)
                {
                    ok = false;
                    break;
                }
            }
            if (ok)
            {
                result.add(i);
            }
        }
        return result;
    }

    public final void addInterval(ModulationInterval mi)
    {
        modulationIntervals.add(mi);
        // Re-sorting keeps the list ascending by interval, which getActiveIntervals and
        // findSelected rely on for their order.
        Collections.sort(modulationIntervals);
        dirty = true;
        owner.setContextFlag(true);
    }

    public final void setWeight(ModulationInterval mi, double weight)
    {
        mi.setWeight(weight);
        dirty = true;
        owner.setContextFlag(true);
    }

    public Tune getOwner()
    {
        return owner;
    }

    // Invoking this may cause modulations to change.
    public final void setActive(ModulationInterval mi, boolean val)
    {
        mi.setActive(val);
        dirty = true;
        owner.setContextFlag(true);
    }

    public final void setShort(ModulationInterval interval, boolean val) {
        interval.setShort(val);
        owner.setContextFlag(true);
    }

    public final void setVampEnabled(ScaleStep vamp, boolean val) {
        vamp.setActive(val);
        owner.setContextFlag(true);
    }

    public final void setVampFlag(ScaleStep vamp, boolean b) {
        vamp.requireAuthenticOnset = b;
        owner.setContextFlag(true);
    }
    
    public final boolean containsChordInVamps(Chord chord)
    {
        for (Iterator iter = vampsByInterval.values().iterator(); iter.hasNext(); )
        {
            List allVamps = (List) iter.next();
            for (Iterator iterator = allVamps.iterator(); iterator.hasNext(); )
            {
                ScaleStep vamp = (ScaleStep) iterator.next();
                // Both tests compare by identity: a vamp matches when its weightString chord or
                // its description's chord is this exact object.
                if (vamp.weightString() != chord && vamp.getDescription().chord != chord)
                {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean containsChord(Chord chord)
    {
        for (Iterator iter = this.modulationIntervals.iterator(); iter.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) iter.next();
            if (mi.containsChord(chord))
            {
                return true;
            }
        }
        return false;
    }

    public final void assignPatterns(PatternFactory factory)
    {
        // A TreeMap requires ScaleChord keys that are mutually comparable. The cache is shared by
        // intervals and vamps, so equal descriptions share one pattern array unless a step
        // requires an authentic onset.
        TreeMap cache = new TreeMap();
        for (Iterator i = modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            for (Iterator i2 = mi.steps.iterator(); i2.hasNext(); )
            {
                ScaleStep step = (ScaleStep) i2.next();
                assignPattern(step, cache, factory);
            }
        }
        for (Iterator i = vampsByInterval.keySet().iterator(); i.hasNext(); )
        {
            Integer key = (Integer) i.next();
            for (Iterator i2 = ((List) vampsByInterval.get(key)).iterator(); i2.hasNext(); )
            {
                ScaleStep vamp = (ScaleStep) i2.next();
                assignPattern(vamp, cache, factory);
            }
        }
    }

    // Patterns are cached per chord description for steps without the authentic-onset flag
    public static void assignPattern(ScaleStep step, Map cache, PatternFactory factory)
    {
        ScaleChord description = step.getDescription();
        boolean requireAuthenticOnset = step.requireAuthenticOnset;
        // Steps with the authentic-onset flag skip the cache lookup, so they always get a new
        // pattern.
        long[] pattern = requireAuthenticOnset ? null : (long[]) cache.get(description);
        if (pattern == null)
        {
            // For two unflagged steps with the same description the factory is called once and the
            // second reuses the cached array; a flagged step calls the factory and leaves the
            // cache unchanged.
            pattern = factory.createPattern(description, requireAuthenticOnset);
            if (!requireAuthenticOnset)
            {
                cache.put(description, pattern);
            }
        }
        assert pattern != null;
        step.setTimingPattern(pattern);
    }
    
    public final boolean containsChordPair(ScaleChord sc)
    {
        for (Iterator i = this.modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            if (mi.containsChordPair(sc))
            {
                return true;
            }
        }
        return false;
    }

    public final boolean hasChordPair(ScaleChord sc)
    {
        for (Iterator iter = vampsByInterval.values().iterator(); iter.hasNext(); )
        {
            List stepsList = (List) iter.next();
            for (Iterator it = stepsList.iterator(); it.hasNext(); )
            {
                ScaleStep step = (ScaleStep) it.next();
                // Identity comparison over every vamp list, matching only the same ScaleChord
                // object.
                if (step.getDescription() == sc)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public final boolean containsTarget(IdentifiedScale is)
    {
        for (Iterator i = this.modulationIntervals.iterator(); i.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) i.next();
            if (mi.containsTarget(is))
            {
                return true;
            }
        }
        return false;
    }

    public final boolean hasTarget(IdentifiedScale is)
    {
        for (Iterator iter = vampsByInterval.values().iterator(); iter.hasNext(); )
        {
            List stepsList = (List) iter.next();
            for (Iterator it = stepsList.iterator(); it.hasNext(); )
            {
                ScaleStep step = (ScaleStep) it.next();
                // Matches a vamp whose description's scale index equals the scale's scaleId.
                if (step.getDescription().getScaleIndex() == is.scaleId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setRequiredChords(double d)
    {
        requiredChordsBetweenMods = d;
        owner.setContextFlag(true);
    }
    
    public final double getRequiredChords()
    {
        return requiredChordsBetweenMods;
    }
    
    public final double getRequiredTicks()
    {
        return requiredTicksBetweenMods;
    }
    
    public final void setRequiredTicks(double d)
    {
        requiredTicksBetweenMods = d;
        owner.setContextFlag(true);
    }
    
    public final int indexOfInterval(ModulationInterval mi)
    {
        return modulationIntervals.indexOf(mi);
    }

    public final ModulationInterval findSelected()
    {
        for (Iterator iter = modulationIntervals.iterator(); iter.hasNext(); )
        {
            ModulationInterval mi = (ModulationInterval) iter.next();
            // Returns the first selected interval in ascending order, or null when none is
            // selected.
            if (mi.selected)
            {
                return mi;
            }
        }
        return null;
    }

    // Compares targets by score
    public int compare(Object arg0, Object arg1)
    {
        // Negative when the first target scores higher, so sorting with this comparator puts
        // higher scores first.
        return compareTargets((ModulationTarget) arg0, (ModulationTarget) arg1);
    }
}
