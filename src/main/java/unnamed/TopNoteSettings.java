/*
 * Holds the numeric top-note tuning of one MelodicPart, which reads most of the fields directly.
 * The ccDiff, relPitchDiff, stepCount and nonAuthRepeat setters raise the owning tune's context
 * flag, so they need owner to be set; the no-argument constructor leaves it null. saveTo writes
 * all six values as attributes of the given element, and the Node constructor parses them from
 * child text in a fixed order.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TopNoteSettings {

    private static final String ccDiffAttr = "cc-diff";
    private static final String nonAuthRepeatAttr = "non-auth-repeat";
    private static final String stepCountAttr = "step-count";
    private static final String relPitchDiffAttr = "rel-pitch-diff";
    private static final String pitchOobAttr = "pitch-oob";
    private static final String oobPolicyAttr = "oob-policy";
        /**
         * Replaced through OobPolicy.parse when settings are loaded, and written with toString by
         * saveTo.
         */
        public OobPolicy oobPolicy = OobPolicy.BY_RESOLVER;

    public final double getCcDiff() {
        return this.ccDiff;
    }

        public final void setCcDiff(double ccDiff) {
        this.ccDiff = ccDiff;
        this.owner.getTune().setContextFlag(true);
    }

    public final double getRelPitchDiff() {
        return this.relPitchDiff;
    }

    public final void setRelPitchDiff(double relPitchDiff) {
        // With assertions off, a null owner throws NullPointerException at getTune instead.
        assert this.owner != null : "no part";
        this.owner.getTune().setContextFlag(true);
        this.relPitchDiff = relPitchDiff;
    }

    public final void setStepCount(double stepCount) {
        this.stepCount = stepCount;
        this.owner.getTune().setContextFlag(true);
    }

    public final double getStepCount() {
        return this.stepCount;
    }

    public final void setNonAuthRepeat(double nonAuthRepeat) {
        this.nonAuthRepeat = nonAuthRepeat;
        this.owner.getTune().setContextFlag(true);
    }

    public final double getNonAuthRepeat() {
        return this.nonAuthRepeat;
    }

    public final void saveTo(Element settingsElem) {
        // The numbers are written with Double.toString, so the default ccDiff becomes "0.1".
        settingsElem.setAttribute(ccDiffAttr, Double.toString(ccDiff));
        settingsElem.setAttribute(nonAuthRepeatAttr, Double.toString(nonAuthRepeat));
        settingsElem.setAttribute(relPitchDiffAttr, Double.toString(relPitchDiff));
        settingsElem.setAttribute(stepCountAttr, Double.toString(stepCount));
        settingsElem.setAttribute(pitchOobAttr, Double.toString(pitchOob));
        settingsElem.setAttribute(oobPolicyAttr, this.oobPolicy.toString());
    }

    /**
     * Starts from the defaults through this(owner). Parsing stops at the first exception, so
     * values read before it keep their parsed values and the rest keep defaults; for example, a
     * bad rel-pitch-diff leaves stepCount at 0.1 and oobPolicy at BY_RESOLVER.
     */
    TopNoteSettings(MelodicPart owner, Node settingsElem) {
        this(owner);

        if (settingsElem != null) {
            try {
                this.ccDiff = Double.parseDouble(XmlUtil.getChildText(settingsElem, ccDiffAttr));
                this.nonAuthRepeat = Double.parseDouble(XmlUtil.getChildText(settingsElem, nonAuthRepeatAttr));
                this.relPitchDiff = Double.parseDouble(XmlUtil.getChildText(settingsElem, relPitchDiffAttr));
                this.stepCount = Double.parseDouble(XmlUtil.getChildText(settingsElem, stepCountAttr));
                this.stepCount = Double.parseDouble(XmlUtil.getChildText(settingsElem, stepCountAttr));
                this.pitchOob = Double.parseDouble(XmlUtil.getChildText(settingsElem, pitchOobAttr));
                this.oobPolicy = OobPolicy.parse(XmlUtil.getChildText(settingsElem, oobPolicyAttr));
            } catch (Exception e) {
            }
        }
    }

    private TopNoteSettings() {
    }

    public TopNoteSettings(MelodicPart owner) {
        this.owner = owner;
    }

    double ccDiff = 0.1;
    public double relPitchDiff = 0.5;
    public double stepCount = 0.1;
    double nonAuthRepeat = 0.0;
    public MelodicPart owner;
    double pitchOob = 0.6;



    /**
     * With assertions enabled, both pitchOob accessors throw AssertionError before touching the
     * field.
     */
    private double getPitchOob() {
        assert false : "this setting is not in TPolyPlayer";
        return this.pitchOob;
    }

    private void setPitchOob(double pitchOob) {
        assert false;
        this.pitchOob = pitchOob;
    }

    public final OobPolicy getOobPolicy() {
        return this.oobPolicy;
    }

    /**
     * Unlike the numeric setters, this does not raise the context flag.
     */
    public final void setOobPolicy(OobPolicy oobPolicy) {
        this.oobPolicy = oobPolicy;
    }
}
