/*
 * Builds one row of percussion-timbre controls (mapped-channel checkbox, channel combo, program
 * field, instrument-name field) and keeps them in step with the timbre. Edits flow from the
 * controls to the timbre: the checkbox through actionPerformed, the program field through
 * valueChanged and the name field through textChanged. Changes flow back through onChanged,
 * onValueChanged and programChanged. Every path ends in refreshControls, which re-reads the timbre
 * and its MIDI connection and overwrites what each control shows.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Handles setting channel and program of the targeted MIDI-timbre,
 * as well as whether the mapped channel should be used.
 */
public final class PercPartChAndPgrPanel implements PercussionTargetListener,
		TextChangeListener, NumericFieldListener, ActionListener, ProgramListener {
	 /**
	  * Components are added left to right into the caller's GridBagConstraints, with gridx
	  * incremented after each one, so c points past the last cell on return. The owner's track
	  * info must be a PercussionWriteTarget, because getTimbre casts it.
	  */
	 PercPartChAndPgrPanel(PartOptionsPane owner, LayoutPanel panel, GridBagConstraints c) {
		
		this.owner = owner;
		
		JLabel channelLabel = new JLabel("Cha");
		JLabel programLabel = new JLabel("Prg");

		channelModel = new ChannelComboModel(this);
		channelCombo = new SizedComboBox(channelModel, 2);
		
		// programField holds the program number, kept to 0..127 and started from the timbre's
		// current program.
		this.programField = new NumericField().setMin(0).setMax(127).setColumns(2)
				.setValue((long) getTimbre().getProgramNumber()).setAltStep(20L).setShiftStep(10L).setCtrlStep(5L);
		// With the steps set above, Alt moves the value by 20, Shift by 10 and Ctrl by 5, always
		// clamped to 0..127.
		this.programField.addListener(this);

		this.mappedCheck = new JCheckBox("Mpd ch");
		this.mappedCheck.setEnabled(false);
	
		this.mappedCheck.addActionListener(this);
		
		panel.add(this.mappedCheck,c); c.gridx++;
		
		panel.add(channelLabel,c); c.gridx++;
		panel.add(this.channelCombo,c); c.gridx++;
		panel.add(programLabel,c); c.gridx++;
		panel.add(this.programField.textField,c); c.gridx++;

		this.instrumentName = new InputField().setColumns(15);
		panel.add(this.instrumentName.field,c); c.gridx++;
		
		this.instrumentName.addTextListener(this);
		
		getTimbre().addListener(this);
		
        MidiDeviceConnection m = getTimbre().getMidiConnection();
        // The program-listener list is shared per distributor, and the contains check keeps this
        // panel from being registered twice, so one program change triggers only one
        // programChanged call here.
        List programListeners = ChannelManager.getListeners(m.distributor);
        
        if (!programListeners.contains(this))
        	programListeners.add(this);

        // Runs once at the end of construction, after every field is set, because refreshControls
        // reads all the controls.
        refreshControls();
	}

	final PercussionWriteTarget getTimbre() {
		return (PercussionWriteTarget) owner.getTrackInfo();
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		PercussionWriteTarget timbre = getTimbre();
		
		Object source = arg0.getSource();

		// If the part is selected, the timbre is disconnected and detached from its channel volume
		// before the mapped-channel flag changes. Otherwise the connection is updated afterwards.
		// The playing state is read first and restored at the end.
		if (source == this.mappedCheck) {
			boolean set = this.mappedCheck.isSelected();
			System.out.println("mpdChanCB clicked: " + set);
			ProjectContext context = getController();
			boolean playing = context.workbench.isPlaying();
			System.out.println("PercTimbre.setMappedChannel: " + set);
			if (timbre.part.isSelected()) {
				timbre.updateConnection(false);
				timbre.channelVolume.removeTarget(timbre);
				timbre.channelVolume = null;
			}
			timbre.setMappedChannel(set);
			timbre.remove();
			timbre.channelVolume.notifyTargetsExcept((MidiTarget) null);
			if (!timbre.part.isSelected()) {
				timbre.updateConnection(false);
			}
			System.out.println("setMappedChannel.end\n" + timbre.toString());
			context.setPlaying(playing);
			// checkPart returns true, so the part check runs only when assertions are enabled.
			assert checkPart(timbre);
			
			this.channelModel.fireContentsChanged();
			refreshControls();
			System.out.println("ch: " + timbre.getChannelNumber());
			this.owner.refresh();
		}
	}

	/**
	 * Runs the consistency check of the timbre's part; always true, for use in assertions.
	 */
	private static boolean checkPart(PercussionWriteTarget timbre) {
		timbre.part.checkPlayer();
		return true;
	}

	final ProjectContext getController() {
		ProjectContext context = owner.getController();
		return context;
	}
	
	@Override
	public final void valueChanged(NumericField field) {
		if (field == this.programField) {
			int ch = field.getIntValue();
			System.out.println(getClass().toString() + " prField changed: " + ch);
			getTimbre().setProgram(ch);
			refreshControls();
		}
	}
	
	public final void refreshControls() {
        PercussionWriteTarget timbre = getTimbre();
        MidiDeviceConnection conn = timbre.getMidiConnection();
        boolean mappedChannelEnabled = timbre.mappedChannel;
        
        JCheckBox mappedChannelCheck = this.mappedCheck;
        // Channel mapping is offered only if the connection has at least one enabled channel and
        // its instrument map is enabled.
        boolean mpdEnabled = (conn.getEnabledChannels().size() > 0) && 
        	conn.isInstrMapEnabled();
        mappedChannelCheck.setEnabled(
    		mpdEnabled);
        this.mappedCheck.setEnabled(false);
        mappedChannelCheck.setSelected(mappedChannelEnabled);
        String toolTip = mappedChannelCheck.isSelected() ?
         			"Checked: Play on mapped percussion channel" :
        			""
        			;
        mappedChannelCheck.setToolTipText(toolTip);

        this.channelModel.fireContentsChanged();
        // Example: in channel mode with exactly one enabled channel, and no mapped channel, the
        // combo is disabled, since there is nothing to choose.
        boolean channelsEnabled = 
        	mappedChannelEnabled ||
        	(conn.isChannelMode() &&
        		conn.getEnabledChannels().size() > 1);
        		
        this.channelCombo.setEnabled(channelsEnabled);
        
        // The field is reset from the timbre, so any value the timbre did not take is replaced
        // with the stored program.
        this.programField.setValue((long) timbre.getProgramNumber());
        
        this.instrumentName.setText(conn.getInstrNameFor((MidiTarget) timbre));
        boolean nameEnabled = conn.instrMap.isEditable();
        System.out.println("PercPartChAndPgrPanel.instrNameEnabled: " + nameEnabled);
        this.instrumentName.setEnabled(nameEnabled);
	}
	
	private MidiDeviceConnection getConnection() { 
		return getTimbre().getMidiConnection();
	}
	
	/**
	 * Refreshes the controls when the edited timbre changes.
	 */
	@Override
	public final void onChanged() {
        refreshControls();
	}

	@Override
	public final void onValueChanged(int channel) {
		// The field is written only when the value differs, which avoids a redundant update of the
		// program field.
		if (channel != this.programField.getIntValue()) {
			this.programField.setValue((long)channel);
		}
		refreshControls();
	}

	@Override
	public final void textChanged(InputField field) {
		if (field == this.instrumentName) {
			MidiTarget timbre = getTimbre();
			MidiDeviceConnection mc = timbre.getMidiConnection();
			timbre.getChannelNumber();
			timbre.getProgramNumber();
			// The typed text becomes the instrument name the connection stores for this timbre.
			mc.setPitchInstrName(getTimbre(), field.field.getText());
		}
	}

	private ChannelComboModel channelModel;
	JComboBox channelCombo;
	private NumericField programField;
	private InputField instrumentName;
	private JCheckBox mappedCheck;

	@Override
	public final void programChanged(MidiDeviceConnection ctrl, int channel) {
		// Because the listener list is shared, events for other connections or channels are
		// ignored. Only a change on this timbre's own connection and channel triggers a refresh.
		if ((ctrl == getTimbre().getMidiConnection()) &&
				(channel == getTimbre().getChannelNumber())) {
			refreshControls();
		}
	}

	public final void detached() {
	}

	private PartOptionsPane owner;
}
