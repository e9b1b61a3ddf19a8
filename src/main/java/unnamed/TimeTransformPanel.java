/*
 * Panel showing the host session tune's time transform as two numeric fields, nominator over
 * denominator, with this panel registered as a listener on both.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeTransformPanel extends JPanel implements NumericFieldListener
{
    private NumericField tempoSpinner;
    private NumericField beatSpinner;
    private TrackEditorPanel host;
    private TimeTransform timeSignature;
    private static final long serialVersionUID2 = 8888203978574247275L;
    private static boolean assertionsOff;
    static
    {
        assertionsOff = !TimeTransformPanel.class.desiredAssertionStatus();
    }

    private TimeTransformPanel(TrackEditorPanel host)
    {
        // With assertions enabled this reduces to host != null, since assertionsOff is then false.
        assert !assertionsOff && host != null;
        this.host = host;
        this.add(new JLabel("Time transform:"));
        assert !assertionsOff && this.getTimeSignature() != null;
        // timeSignature holds the tune's timeTransform as read at construction, not the Tune
        // itself.
        this.timeSignature = this.getTimeSignature().timeTransform;
        // tempoSpinner starts at the nominator and beatSpinner at the denominator, both with a
        // minimum of 1.
        this.tempoSpinner = (new NumericField()).setColumns(3).setMin(1).setValue((long) this.timeSignature.nominator);
        this.beatSpinner = (new NumericField()).setColumns(3).setValue((long) this.timeSignature.denominator).setMin(1);
        this.add(this.tempoSpinner.textField);
        this.add(new JLabel("/"));
        this.add(this.beatSpinner.textField);
        this.tempoSpinner.addListener(this);
        this.beatSpinner.addListener(this);
        // This label's text is fixed at construction, so it keeps the initial field values after
        // later edits.
        this.add(new JLabel("alters all timestamps in midi-file with " + this.tempoSpinner.value + "/" + this.beatSpinner.value));
    }

    private Tune getTimeSignature()
    {
        return this.host.session.tune;
    }

    @Override
	public final void valueChanged(NumericField changed)
    {
        if(!assertionsOff) throw new AssertionError();

    }

    @Override
	public final void valueCommitted()
    {
    }

    private TrackEditorPanel getHostPanel()
    {
        return this.host;
    }

    /**
     * Both value helpers read the current field contents as an int through getIntValue.
     */
    private int tempoValue()
    {
        return this.tempoSpinner.getIntValue();
    }

    private int beatValue()
    {
        return this.beatSpinner.getIntValue();
    }
}
