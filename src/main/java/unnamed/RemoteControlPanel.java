/*
 * Small Swing panel for sending test notes to a chosen MIDI output. It holds a device combo, a
 * channel field, a pitch field with its interval name, and a note button. Choosing a device in the
 * combo's model stores selectedDevice and receiver on this panel and calls refreshControls, which
 * enables the button only while a receiver exists. Editing the channel or pitch clicks the button
 * programmatically, so each change sends a note-on at once.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RemoteControlPanel implements NumericFieldListener,ActionListener, ChangeListener
{
	public MidiDevice.Info selectedDevice;
	Receiver receiver;
	private JPanel panel;
	private JComboBox deviceCombo;
	private NumericField pitchKnob;
	private JLabel valueLabel;
	private JButton noteButton;
	private NumericField channelKnob;
	private JSlider channelSlider;
	private int noteChannel;
	RemoteControlPanel()
	{
		JPanel container=new JPanel(true);
		container.setLayout(new GridBagLayout());
		GridBagConstraints gc=new GridBagConstraints();
		gc.gridy=0;
		gc.gridx=0;
		gc.insets=new Insets(10, 5, 10, 5);

		//------ choose device;
		container.add(new JLabel("MidiOut:"),gc);
		gc.gridx++;
		deviceCombo = new JComboBox(new MidiDeviceModel(this));
		container.add(deviceCombo,gc);
		gc.gridx++;
		container.add(new JLabel("Ch:"),gc);
		gc.gridx++;
		channelKnob=new NumericField().setColumns(3).setMin(0).setMax(15).setOffset(1);
		container.add(channelKnob.textField,gc);
		gc.gridx++;
		container.add(new JLabel("Pitch:"),gc);
		gc.gridx++;
		pitchKnob=new NumericField().setColumns(3).setMin(0).setMax(127).setCtrlStep(5).setShiftStep(10).setAltStep(20);
		container.add(pitchKnob.textField,gc);
		gc.gridx++;
		valueLabel = new JLabel();
		valueLabel.setPreferredSize(new Dimension(30, 20));
		container.add(valueLabel, gc);
		gc.gridx++;
		noteButton = new JButton("Note on");
		container.add(noteButton, gc);
		refreshControls();
		panel = container;
		channelKnob.addListener(this);
		pitchKnob.addListener(this);
		noteButton.addActionListener(this);
	}
	private JPanel buildPanel()
	{
		JPanel container=new JPanel(true);
		container.setLayout(new GridBagLayout());
		GridBagConstraints gc=new GridBagConstraints();
		gc.gridy=0;
		gc.gridx=0;
		gc.insets=new Insets(10, 5, 10, 5);

		//------ choose device;
		container.add(new JLabel("MidiOut:"),gc);
		gc.gridx++;
		deviceCombo = new JComboBox(new MidiDeviceModel(this));
		container.add(deviceCombo,gc);
		gc.gridx++;
		container.add(new JLabel("Ch:"),gc);
		gc.gridx++;
		channelKnob=new NumericField().setColumns(3).setMin(0).setMax(15).setOffset(1);
		container.add(channelKnob.textField,gc);
		gc.gridx++;
		container.add(new JLabel("Pitch:"),gc);
		gc.gridx++;
		pitchKnob=new NumericField().setColumns(3).setMin(0).setMax(127).setCtrlStep(5).setShiftStep(10).setAltStep(20);
		container.add(pitchKnob.textField,gc);
		gc.gridx++;
		valueLabel = new JLabel();
		valueLabel.setPreferredSize(new Dimension(30, 20));
		container.add(valueLabel, gc);
		gc.gridx++;
		noteButton = new JButton("Note on");
		container.add(noteButton, gc);
		refreshControls();
		return container;
	}
	/**
	 * Called by the constructor and by the device model after each selection, so the pitch label
	 * and the button's enabled state follow both.
	 */
	final void refreshControls()
	{
		int pitch=pitchKnob.getIntValue();
		valueLabel.setText(Interval.nameOf(pitch));
		noteButton.setEnabled(receiver!=null);
	}

	private JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Builds a standalone window around a new panel; closing that window exits the whole JVM.
	 */
	private static void showWindow()
	{
		RemoteControlPanel remCtrl = new RemoteControlPanel();
		
		JFrame frame = new JFrame("Midi remote control");
		BufferedImage img100= ChordIcons.createChordIcon(100);
		assert img100!=null;
		frame.setIconImage(img100);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel contentPane= remCtrl.getPanel();
		frame.setContentPane(contentPane);

		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Sends the slider value as controller 0 on MIDI channel 0 to the selected receiver. Nothing
	 * is sent without a receiver, and a value the message rejects is printed as a stack trace.
	 */
	public void stateChanged(ChangeEvent e)
	{
		JSlider slider = (JSlider)e.getSource();
		int value=slider.getValue();
		if(receiver!=null)
		{
			try
			{
				ShortMessage msg=new ShortMessage();
				msg.setMessage(ShortMessage.CONTROL_CHANGE,0,0,value);
				receiver.send(msg, -1);
				if(value<=61)
					return;
			}
			catch (InvalidMidiDataException e1)
			{
				e1.printStackTrace();
			}
			
		}
	}
	/**
	 * noteChannel starts at 0 and changes only here, from the channel field. After either field
	 * changes, the programmatic click sends a note with the new settings.
	 */
	public final void valueChanged(NumericField knob)
	{
		if(knob==channelKnob)
		{
			noteChannel =channelKnob.getIntValue()-1;
		}
		else if(knob==pitchKnob)
		{
			refreshControls();
			
		}
		noteButton.doClick();
	}
	public final void valueCommitted(){}
	/**
	 * Sends a note-on for the current channel and pitch with velocity 0 as the second data byte. A
	 * bad channel or pitch from the fields is reported as a stack trace instead of being sent.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ShortMessage msg=new ShortMessage();
		try
		{
			msg.setMessage(ShortMessage.NOTE_ON, noteChannel, pitchKnob.getIntValue(),0);
			receiver.send(msg,-1);
		}
		catch (InvalidMidiDataException e1)
		{
			e1.printStackTrace();
		}
	}
}
