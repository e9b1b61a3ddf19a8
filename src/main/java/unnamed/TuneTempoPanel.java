/*
 * Builds the tempo row of a tune editor: an override check box that enables a tempo spinner, an
 * accelerando spinner, and two read-only fields showing the orchestra's current tempo and
 * accelerando. Edits flow from the spinners into the tune's ThemeTempo through the NumericField
 * listener callbacks. The read-only fields are fed by the sequence's tempoPacer, which calls
 * setScaleScaling and setChordScaling once the constructor has registered this object. The owner
 * calls detach when the panel goes away, and refresh to pull the settings back into the controls
 * after they change elsewhere.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TuneTempoPanel implements NumericFieldListener, ActionListener, Refreshable, ScalingListener
{
    private static final long serialVersionUID = -2994439813620858085L;
    /**
     * The smallest change that rewrites a read-only field: with 120.0 shown, 120.0005 is skipped
     * and 120.01 is written.
     */
    private static final double EPSILON = 0.001;
    private ThemeTempo settings;
    private NumericField tempoSpinner;
    private JTextField tempoField;
    private JTextField accelField;
    private NumericField accelSpinner;
    private JCheckBox tempoCheck;
    TrackEditorPanel host;
    JPanel panel = new JPanel(true);
    private JLabel accelLabel;
    /**
     * Both start at 0, so any first value further than EPSILON from zero gets written.
     */
    private double lastTempo;
    private double lastAccel;

    public TuneTempoPanel(TrackEditorPanel host, Tune settings)
    {
        this.settings = settings.tempo;
        this.host = host;
        
        GridBagLayout layout;
        panel.setLayout(layout = new GridBagLayout());
        
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 3, 0, 0);
        
        // Every component goes on row 0; gridx grows by one per component, left to right.
        constraints.gridy = 0;

        int x = 0;
        
        constraints.gridx = x;
        panel.add(new JLabel("Tempo:"), constraints);
        ++constraints.gridx;

        tempoCheck = new JCheckBox();
        tempoCheck.setSelected(this.settings.overridden); 
        tempoCheck.setToolTipText("If checked, overrides tempos read from midi file");
        panel.add(tempoCheck, constraints);
        tempoCheck.addActionListener(this);
        ++constraints.gridx;
        
        // spinner field
        tempoSpinner = new NumericField();
        panel.add(tempoSpinner.textField, constraints);

        this.settings = settings.tempo;
        // The tempo is cut to a whole number for this integer spinner, so 120.7 shows as 120, and
        // the spinner goes no lower than 20.
        tempoSpinner.setValue((long) (int) this.settings.tempo).setMin(20);
        tempoSpinner.addListener(this);
        // Modifier keys widen the step: Ctrl moves by 5, Shift by 10 and Alt by 20.
        tempoSpinner.setColumns(5).setCtrlStep(5L).setShiftStep(10L).setAltStep(20L);
        // The spinner can be edited only while the tune overrides the tempos read from the midi
        // file.
        tempoSpinner.setEnabled(this.settings.overridden);

        ++constraints.gridx;
        accelLabel = new JLabel(" Accelerando:");
        panel.add(accelLabel, constraints);
        
        ++constraints.gridx;
        accelSpinner = new NumericField();
        accelSpinner.addListener(this);
        // The steps are fractions: plain 0.1, Ctrl 0.01, Shift 0.001 and Alt 0.0001, with 1 as the
        // floor.
        accelSpinner.setMode(NumericField.floatMode).setColumns(5).setMin(1).setPlainStepFraction(1L, 10L).setCtrlStepFraction(1L, 100L).setShiftStepFraction(1L, 1000L).setAltStepFraction(1L, 10000L);
        accelSpinner.setValueDouble(settingsFor().maxAccPerQuarterNote);
        panel.add(accelSpinner.textField, constraints);

        ++constraints.gridx;
        panel.add(new JLabel("per quarter note. "), constraints);
        
        ++constraints.gridx;
        panel.add(new JLabel("Current values in orchestra: Tempo: "), constraints);

        ++constraints.gridx;
        tempoField = new JTextField();
        tempoField.setColumns(5);
        tempoField.setEditable(false);
        panel.add(tempoField, constraints);
        // Registering with scaling keeps the read-only fields current. detach() removes this listener
        // again.
        host.getSequence().tempoPacer.addListener(this);
        this.updateTempoField(host.getSequence().tempo.bpm);

        ++constraints.gridx;
        panel.add(new JLabel(", Accelerando: "), constraints);
        
        ++constraints.gridx;
        accelField = new JTextField();
        accelField.setColumns(5);
        accelField.setEditable(false);
        panel.add(accelField, constraints);
    }

	public final void numberChanged(NumericField valueField)
    {
        this.settings.setTempo(valueField.getIntValue());
    }

    @Override
	public final void actionPerformed(ActionEvent e)
    {
        // Only tempoCheck registers this listener, so the source is always that check box.
        boolean selected = ((JCheckBox) e.getSource()).isSelected();

        this.settings.setOverridden(selected);
        // The tempo is read again after setOverridden, so the spinner shows whatever tempo the
        // settings hold now.
        tempoSpinner.setValue((long) (int) this.settings.tempo);
        tempoSpinner.setEnabled(selected);
    }

    @Override
	public final void setScaleScaling(double v)
    {
        this.updateTempoField(v);
    }

    private void updateTempoField(double v)
    {
        if(Math.abs(v - this.lastTempo) > EPSILON)
        {
            tempoField.setText(Double.toString(v));
            this.lastTempo = v;
        }
    }

    public final void detach()
    {
        // This undoes the constructor's registration; without it the pacer keeps calling into this
        // panel.
        host.getSequence().tempoPacer.removeListener(this);
    }

    @Override
	public final void valueChanged(NumericField field)
    {
        // Both spinners report here, and the field's identity picks which setting is written.
        if(field == tempoSpinner)
        {
            int newValue = tempoSpinner.getIntValue();
            this.settings.setTempo(newValue);
        }
        
        else if(field == accelSpinner)
        {
            double newValue = accelSpinner.value.toDouble();
            ThemeTempo Q = this.settingsFor();
            Q.maxAccPerQuarterNote = newValue;
            // The per-tick limit is derived from the per-quarter value and the context's
            // resolution, so it is rebuilt on every change to keep the two in step.
            Q.buildMaxAccPerTick(Q.owner.context.resolution);
        }        
        
    }

    private ThemeTempo settingsFor()
    {
        return host.session.tune.tempo;
    }

    public final Component getPanel()
    {
        return panel;
    }

    @Override
	public final void setChordScaling(double v)
    {
        // The reported value is raised to the power of the themes' resolution before display; for
        // example, 1.001 with a resolution of 480 shows about 1.616.
        v = Math.pow(v, host.session.getSession().themes.resolution);
        if(Math.abs(v - this.lastAccel) > EPSILON)
        {
            accelField.setText(Double.toString(v));
            this.lastAccel = v;
        }
    }

    private double currentAccel()
    {
        return host.session.getSession().themes.resolution;
    }

    @Override
	public final void valueCommitted()
    {
    }

    @Override
	public final void refresh()
    {
        // This brings the three controls and the tempo field back in line with the settings, in
        // the same way the constructor set them.
        tempoCheck.setSelected(this.settings.overridden);
        tempoSpinner.setValue((long) (int) this.settings.tempo);
        tempoSpinner.setEnabled(this.settings.overridden);
        
        this.updateTempoField(host.getSequence().tempo.bpm);
    }
}
