/*
 * Decides whether a melodic generator may end at its current moment, and saves and loads the
 * settings for that decision as XML. accepts passes only when four tests all hold: the generator
 * can strike at the minimum consonance, the pitch is in the chord when tonic notes are required,
 * sumPartDurations returns true when a tonic chord is required, and the inherited minimum duration
 * is met. appendXml writes the two flags as attributes of the given element and the consonance as
 * a child element, and readXml reads the same names back. The setters for these settings also
 * raise the owning part's context flag.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Ending policy for melodic parts, combining a minimum consonance, two tonic requirements and the
 * inherited minimum duration.
 */
public class ConsonanceRule extends DurationFilter {

    /**
     * appendXml and readXml both use these names, so a saved element loads back into the same
     * settings.
     */
    private static final String REQUIRE_TONIC_CHORD = "require-tonic-chord";

    private static final String REQUIRE_TONIC_NOTES = "require-tonic-notes";

    private static final String MINIMUM_CONSONANCE = "minimum-consonance";

    public boolean requireTonicNotes;

    public boolean requireTonicChord;

    private boolean needsRecheck;

    public ConsonanceCategory minimumConsonance;

    /**
     * With a null node, readXml is skipped, so both tonic flags stay false and the consonance
     * stays TRIAD.
     */
    public ConsonanceRule(final MelodicPart part, final Node xmlNode) {
        super(part, xmlNode);

        // TRIAD stays the default when the XML has no minimum-consonance element.
        this.minimumConsonance = ConsonanceCategory.TRIAD;

        if (xmlNode != null) {
            readXml(xmlNode);
        }
    }

    @Override
    public final void appendXml(final Document doc, final Element parent) {
        // The superclass writes first, then the two flags go on parent as "true" or "false" text
        // and the consonance goes into a new child element.
        super.appendXml(doc, parent);

        parent.setAttribute(REQUIRE_TONIC_CHORD, Boolean.toString(
                this.requireTonicChord));
        parent.setAttribute(REQUIRE_TONIC_NOTES, Boolean.toString(
                this.requireTonicNotes));

        final Element newChild = doc.createElement(MINIMUM_CONSONANCE);

        // readXml turns this text back with ConsonanceCategory.fromName, so the two must agree for
        // a save and load to round-trip.
        newChild.setTextContent(this.minimumConsonance.toString());

        parent.appendChild(newChild);
    }

    @Override
    public final void readXml(final Node node) {
        // A null node changes nothing, including the inherited fields, because super.readXml is
        // skipped as well.
        if (node == null) {
            return;
        }
        super.readXml(node);
        // A missing attribute parses as false.
        this.requireTonicChord = Boolean.parseBoolean(XmlUtil.getAttribute(node,
                REQUIRE_TONIC_CHORD));

        this.requireTonicNotes = Boolean.parseBoolean(XmlUtil.getAttribute(node,
                REQUIRE_TONIC_NOTES));

        final Node consonNode = XmlUtil.getChild(node, MINIMUM_CONSONANCE);

        // An absent element keeps the current value.
        if (consonNode != null) {
            this.minimumConsonance = ConsonanceCategory.fromName(consonNode.getTextContent());
        }
    }

    /**
     * Runs the same test as accepts on a generator that is already a TsnGenerator.
     */
    private boolean checkRule(final TsnGenerator curGen) {

        assert (curGen.tonalityProvider instanceof TcsGenerator);

        curGen.tonalityProvider.getSpaceFor(curGen.getNow());

        final boolean inStart;

        if (this.requireTonicNotes) {
            inStart = curGen.isPitchInChord();
        } else {
            inStart = true;
        }

        final boolean syncStart;
        if (!this.requireTonicChord) {
            syncStart = true;
        } else {

            syncStart = (curGen.sumPartDurations() == true);
        }

        curGen.canStrike(this.minimumConsonance);
        if (curGen.canStrike(this.minimumConsonance)
                && inStart
                && syncStart
                && this.meetsMinDuration(curGen) == true) {
            return true;
        }
        return false;

    }

    /**
     * Every setter marks the owning part dirty.
     */
    public final void setRequireTonicNotes(final boolean validateTonic) {

        this.requireTonicNotes = validateTonic;
        this.owner.setContextFlag(true);
        System.out.println("new value=" + validateTonic);

    }

    public final boolean getRequireTonicNotes() {
        return this.requireTonicNotes;
    }

    public final boolean getRequireTonicChord() {
        return this.requireTonicChord;
    }

    public final void setRequireTonicChord(final boolean validateTonic) {

        this.requireTonicChord = validateTonic;
        this.owner.setContextFlag(true);
        System.out.println("new value=" + validateTonic);
    }

    private boolean getNeedsRecheck() {
        return this.needsRecheck;
    }

    private void setNeedsRecheck(final boolean needsRecheck) {
        this.needsRecheck = needsRecheck;
        this.owner.setContextFlag(true);
    }

    public final ConsonanceCategory getMinimumConsonance() {
        return this.minimumConsonance;
    }

    /**
     * type must not be null, because appendXml calls toString on it.
     */
    public final void setMinimumConsonance(final ConsonanceCategory type) {
        this.minimumConsonance = type;
        this.owner.setContextFlag(true);
    }

    @Override
    public final boolean accepts(final SoundingMusician curGen) {

        // A musician that is not a TsnGenerator makes this cast throw ClassCastException.
        final TsnGenerator gen = (TsnGenerator) curGen;

        assert (gen.tonalityProvider instanceof TcsGenerator);

        gen.tonalityProvider.getSpaceFor(gen.getNow());

        final boolean inStart;

        // When the flag is off, this test passes at once. For example, with both flags off only
        // the consonance and the minimum duration decide.
        if (this.requireTonicNotes) {
            inStart = gen.isPitchInChord();
        } else {
            inStart = true;
        }

        final boolean syncStart;
        if (!this.requireTonicChord) {
            syncStart = true;
        } else {
            // With requireTonicChord set, sumPartDurations must return true.
            syncStart = (gen.sumPartDurations() == true);
        }

        gen.canStrike(this.minimumConsonance);
        // The && chain stops at the first false test, so meetsMinDuration runs only after the
        // other three have passed.
        if (gen.canStrike(this.minimumConsonance)
                && inStart
                && syncStart
                && this.meetsMinDuration(gen)) {
            return true;
        }

        return false;
    }
}
