/*
 * Builds a tempo strip: a Tempo button, read-only tempo and accelerando fields, and one
 * ChoiceButton for the owner of each tempo source in the orchestra's TempoPacer. It registers
 * itself with that pacer as a ScalingListener, so later scaling callbacks overwrite the two
 * fields. The Tempo button opens a close dialog holding a fresh logger panel for the pacer.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TempoPanel implements ActionListener, ScalingListener {
	JPanel panel;
	private JTextField tempoField;
	private JTextField accelField;
	private Workbench controller;
	private JButton tempoButton;
	private PlayerPanel tab;

	public TempoPanel(final PlayerPanel tab2, final Workbench controller2) {
		controller = controller2;
		Context song = controller.getOrchestra();
		final TempoPacer tempoPacer = song.tempoPacer;

		panel = new JPanel();
		tempoButton = new JButton("Tempo");
		tempoButton.addActionListener(this);
		panel.add(tempoButton);
		tempoField = new JTextField();
		tempoField.setColumns(5);
		tempoField.setEditable(false);
		panel.add(tempoField);
		// Registration happens before the tempo field gets its initial bpm text; later
		// setScaleScaling calls replace that text.
		tempoPacer.addListener(this);
		song = controller.getOrchestra();
		Tempo tempo = song.tempo;
		tempoField.setText(Double.toString(tempo.bpm));
		panel.add(new JLabel(", Accelerando: "));
		accelField = new JTextField();
		accelField.setColumns(5);
		accelField.setEditable(false);
		panel.add(accelField);
		// The cast is unchecked; each source's owner becomes a button that opens that tune in the
		// editor.
		for (ThemeTempo tmpo: (java.util.Collection<ThemeTempo>) tempoPacer.tempoSources) {
			panel.add(new ChoiceButton(tab2, controller2, tmpo.owner));
		}
	}

	public final Component getComponent() {
		return panel;
	}

	@Override
	public final void setScaleScaling(final double scale) {
		// The scale value is shown as given, in place of the bpm written at construction.
		tempoField.setText(Double.toString(scale));
	}

	@Override
	public final void setChordScaling(final double scaling) {
		// The accelerando is scaling raised to the session's theme resolution; for example,
		// scaling 2 with resolution 3 shows 8.0, and scaling 1 always shows 1.0.
		double accel = Math.pow(scaling, getAccelerando());
		accelField.setText(Double.toString(accel));
	}

	private double getAccelerando() {
		SessionSettings app = controller.session;
		return app.themes.resolution;
	}

	@Override
	public final void actionPerformed(final ActionEvent ev) {
		Object src = ev.getSource();
		if (src == tempoButton) {
			JPanel p = new JPanel();
			p.add(new LoggerFactory(controller.getOrchestra().tempoPacer, controller).panel);
		
			// The dialog edits the pacer in place through a fresh LoggerFactory each time it
			// opens.
			controller.gui.showCloseDialog(tempoButton, p, "Edit Pacer");
			 
		} else {
			// Any other source fails only when assertions are enabled.
			assert false;
		}
		
	}
	
	  private void openPacerEditor() {
	    JPanel p = new JPanel();
	    p.add(new LoggerFactory(controller.getOrchestra().tempoPacer, controller).panel);
	    controller.gui.showCloseDialog(tempoButton, p, "Edit Pacer");
	  }
	  
	  /**
	   * Builds the same pacer logger panel as the Tempo button, without showing it.
	   */
	  private JPanel createPacerPanel() {
	    JPanel panel = new JPanel();
	    panel.add(new LoggerFactory(controller.getOrchestra().tempoPacer, controller).panel);
	    return panel;
	  }	 
}
