/*
 * Shows a chord sequence as a grid of chord-name and value labels, opened from a button into a
 * dialog that also holds a row-length combo, a meter editor and a position-preference combo. The
 * panel listens to its button, to its row-length combo and, as a Task, to the song's cycle
 * signature. Each path rebuilds chordPanel through fillChordPanel and then refreshes the dialog or
 * the host. The shared BarsPerRowModel holds the bars-per-row choice that decides where grid rows
 * break. unregister detaches the panel from the cycle signature.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/** A button and panel that display a chord sequence */
public class ChordDisplayPanel implements ActionListener, Task {
	public JButton chordButton = new JButton("Chord display");

	public ChordSequencePart song;

	/**
	 * Reused by every fillChordPanel call, which clears and refills it, so a dialog already
	 * showing it sees the new content.
	 */
	public JPanel chordPanel = new ScrollablePanel(1.0, 1.0, false, false);

	private ProjectContext context;

	private DialogHelper chordDialog;

	private IntervalController host;
	
	/**
	 * Package-visible because BarsPerRowModel tests it for null; createSettingsPanel replaces it
	 * on each call.
	 */
	JComboBox rowLengthBox;
	
	private JCheckBox checkBox;
	
	private JLabel rowLengthLabel;

	private BarsPerRowModel barsModel;
	
	public ChordDisplayPanel(ChordSequencePart csPart, ProjectContext context,
			IntervalController host) {
		this.song = csPart;
		this.context = context;
		this.host = host;
		this.chordButton.addActionListener(this);
		// Makes execute run on cycle-signature changes until unregister removes this listener.
		this.song.getCycleSignature().addListener(this);
		// Built last because the model's constructor reads this.song through its owner.
		this.barsModel = new BarsPerRowModel(this, csPart);
	}

	public final Component getChordButton() {
		return chordButton;
	}

	/** Creates an array of time stamps, one per cycle of the given signature. */
	private WholeNoteFraction[] toChordArray(CycleSignature meterMap) {
		Tune project = song.getTune();
		long[] barTicks = meterMap.cycles;
		// One fraction per entry of cycles, in the same order.
		WholeNoteFraction[] chordArray = new WholeNoteFraction[meterMap.cycles.length];
		int parserPos = 0;
		for (long tick : barTicks) {
			chordArray[parserPos++] = project.getFraction(tick);
		}
		return chordArray;
	}
	
	/**
	 * The button builds a fresh settings panel and dialog on each click. A combo change lays out
	 * the grid and label again, then refreshes the dialog if one was made, or else the host's
	 * panel.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.chordButton) {
			JPanel chordPanel = createSettingsPanel(this.song);
			this.chordDialog = new DialogHelper(this.chordButton,
					chordPanel, "Chord sequence", new Object[]{"Close"});
			this.chordDialog.show();
		}
		else if (source == this.rowLengthBox) {
			fillChordPanel(this.song,this.chordPanel);
			updateBarsLabel();
			if (this.chordDialog != null) {
				this.chordDialog.refresh();
			}
			else
				this.host.panel.refresh();
		}
	}
	
	private void updateBarsLabel() {
		String nameString = "bars";
		// Only a selection of exactly 1 gives the singular "bar"; 4, for example, gives "bars".
		if (barsModel.getSelectedItem().equals(new Long(1))) {
			nameString = "bar";
		}
		this.rowLengthLabel.setText(nameString);
	}
	
	private DialogHelper createChordDialog(JPanel panel) {
		return new DialogHelper(this.chordButton, panel, "Chord sequence",
				new Object[] { "Close" });
	}
	
	public final JPanel createSettingsPanel(ChordSequencePart song)
	{
		// A new combo is made per call but shares barsModel, so the selection carries over between
		// dialogs. The previous combo is detached from the model before it is replaced.
		if (this.rowLengthBox != null) {
			this.rowLengthBox.removeActionListener(this);
			// JComboBox registers itself as a list data listener of its model, so the old combo is
			// removed here to stop it getting the model's events.
			this.barsModel.removeListDataListener(this.rowLengthBox);
		}
		this.rowLengthBox = new JComboBox(this.barsModel);
		this.rowLengthBox.addActionListener(this);
		
		JPanel displayPanel = new JPanel();
		displayPanel.setBorder(BorderFactory.createTitledBorder("Chord sequence"));
		displayPanel.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridy = 0;
		cons.gridx = 0;
		cons.anchor = GridBagConstraints.NORTHWEST; // align to top of box
		cons.fill = GridBagConstraints.BOTH; // consume all available area
		cons.weighty = 1;
		cons.weightx = 1;
		// The grid row has weights of 1 so it takes the spare space; the rows added below reset
		// the weights to 0.
		Component chordEvols = fillChordPanel(song, this.chordPanel);
		displayPanel.add(new JScrollPane(chordEvols), cons);
		
		// Add row-length controls
		cons.gridy++;
		cons.weighty = 0;
		cons.weighty = 0;
		cons.weightx = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		JPanel barControlsPanel = new JPanel();
		barControlsPanel.add(new JLabel("Row length: "));
		barControlsPanel.add(this.rowLengthBox);
		// Must be assigned before updateBarsLabel, which sets this label's text.
		rowLengthLabel = new JLabel();
		barControlsPanel.add(rowLengthLabel);
		updateBarsLabel();
		displayPanel.add(barControlsPanel, cons);
		
		// Add meter adjustment
		cons.gridy++;
		CycleSignature csMap = song.getCycleSignature();
			MeterEditor editPanel = new MeterEditor(
					this.context, csMap, true);
			Component meterEditPanel = editPanel.panel;
		displayPanel.add(meterEditPanel, cons);
		
		// Add position preference
		cons.gridy++;
		PositionPreferenceEditor preference = new PositionPreferenceEditor(this.song);
		JPanel preferencePanel = new JPanel(true);
		preferencePanel.add(new JLabel("Position preference"));
		final int visibleRows = 7;
		SizedComboBox preferenceCombo = new SizedComboBox(new PositionComboModel(
				preference), visibleRows);
		
		preferencePanel.add(preferenceCombo);
		displayPanel.add(preferencePanel, cons);
		
		return displayPanel;
	}
	
	private Component createRowLengthControls() {
		JPanel rowLengthPanel = new JPanel();
		rowLengthPanel.add(new JLabel("Row length: "));
		rowLengthPanel.add(this.rowLengthBox);
		this.rowLengthLabel = new JLabel();
		rowLengthPanel.add(this.rowLengthLabel);
		updateBarsLabel();
		return rowLengthPanel;
	}
	
	/**
	 * Walks the song beat by beat and records one event per step, holding its chord, its start
	 * relative to its row and its row index. Then it lays the events out as name labels on even
	 * grid rows and value labels on the odd row below.
	 */
	public Component fillChordPanel(ChordSequencePart song, JPanel chordPanel) {
		// Lay out the chord sequence of the song
		chordPanel.removeAll();
		chordPanel.setLayout(new GridBagLayout());
		GridBagConstraints consEvols = new GridBagConstraints();
		consEvols.gridy = 0;
		consEvols.gridx = 0;
		consEvols.anchor = GridBagConstraints.WEST; // align to the left of box
		consEvols.insets = new Insets(2, 2, 4, 4);
		
		ModalTonality tonality = song.tonality;
		ChordSequencePart csPart = this.song;
		ScaleChordTrack oTrail = csPart.oTrail;
		StepCycle oCursor = oTrail.cycle;
		// Resets the shared cursor before the tracker is built from it.
		oCursor.reset();
		
		// Read contents of track map into event list and tick list
		long length = song.getTune().getLength();
		List<TrackEvent> tEvents = new ArrayList<TrackEvent>();
		List<Long> tTicks = new ArrayList<Long>();
		assert this.barsModel != null : "no model";
		long barLength = this.song.getCycleSignature().getBarLength();
		// A row length of zero makes the modulo below throw an ArithmeticException. For example, 2
		// bars of 1920 ticks give a row length of 3840.
		long rowLength = this.barsModel.getSelectedBars() * barLength;
		int row = 0;
		long startTick = 0;
		long beatTicks = this.song.getCycleSignature().getBeatLength();
		StepCycle oTracker = new StepCycle(oCursor, beatTicks);
		for (long tick = 0; tick < length; tick = oTracker.advance()) {
			CSTrailSpace oVal = (CSTrailSpace) oTrail.locateSegment(tick).getSpace();
			ScaleChordValue oSamp = ScaleChordValue.dimensionIn(oVal);
			ScaleChord envelope = oSamp.chord;
			
			// check whether to make row increment
			if (tick > 0 && tick % rowLength == 0) {
				row++;
				startTick += rowLength;
			}		
			tEvents.add(new TrackEvent(envelope, (int) (tick - startTick), row));
			tTicks.add(Long.valueOf(tick));
		}
		// Get maximum grid resolution
		final long minPoint = Tune.gcdList(tTicks);
		final long refPoint = Tune.gcd(minPoint, beatTicks);
		
		// Grid spans of a row, a bar and a beat in resolution units
		long spanTicks = rowLength / refPoint;
		long spanTicks2 = barLength / refPoint;
		final long refPoint2 = beatTicks / refPoint;
		Iterator eventIterator = tEvents.iterator(); 
		Chord baseStamp = null;
		Chord chordStamp;
		boolean audible = false;
		IdentifiedScale refScale = null;
		while (eventIterator.hasNext()) {
			JSeparator separator = new JSeparator(javax.swing.JSeparator.VERTICAL);
			// The separator goes in at the constraints left by the previous event, or at 0,0 for
			// the first.
			chordPanel.add(separator, consEvols);

			TrackEvent tEvent = (TrackEvent) eventIterator.next();
			tEvent.scaleStart(refPoint);
			consEvols.gridx = tEvent.getStart();
			// Doubling the row index leaves each odd grid row free for the value labels.
			consEvols.gridy = 2 * (tEvent.getEnd());
			long position = consEvols.gridx;
			// At a row start both remembered values are cleared, and at a bar start only the chord
			// is cleared. So the first event of a bar always shows its name, and the first of a
			// row also shows its value label.
			if (position % spanTicks == 0) {
				refScale = null;
				baseStamp = null;
			}
			if (position % spanTicks2 == 0) {
				baseStamp = null;
			}
			JLabel runLabel = null;
			audible = baseStamp != null ? tEvent.getConfig().equals(baseStamp)
					: false;
					
			// A new chord gets its name label. A repeat of the previous chord shows "/" only on a
			// beat-aligned column and otherwise shows nothing.
			if (audible == false) {
				runLabel = tEvent.createNameLabel(tonality);
			}
			else if (position % refPoint2 == 0
					&& audible) {
				runLabel = new JLabel("/");
			}
			if (runLabel != null) {
				chordPanel.add(runLabel, consEvols);
			}
			ScaleChord info = tEvent.getInfo();	
			chordStamp = info.chord;
			baseStamp = chordStamp;
			
			// add PC set display as sub-panel
			consEvols.gridy++;
			// The value label is skipped when the scale details match the previous event's, unless
			// a row start cleared them.
			audible = refScale != null ? tEvent.getDetails().equals(refScale)
					: false;
					
			JLabel position1Label = null;
			position1Label = audible ? position1Label : tEvent
					.createValueLabel(tonality);
			if (position1Label != null) {
				chordPanel.add(tEvent.createValueLabel(tonality), consEvols);
			}
			refScale = tEvent.getDetails();
			
			// reset line
			consEvols.gridy--;
		}
		
		return chordPanel;
	}
	
	/** Updates the display with new song content. */
	@Override
	public final void execute() {
		if (this.barsModel != null) {
			// Rebuilt first, so that fillChordPanel reads the selection from the current options.
			this.barsModel.rebuildOptions(this.song);
		}
		else {
			System.out.println("No barsPerRowComboBoxModel");
		}
		
		fillChordPanel(this.song, this.chordPanel);
		if (this.chordDialog != null) {
			this.chordDialog.refresh();
		}
		else
			this.context.frame.frame.pack();
	}
	
	public final void unregister() {
		this.song.getCycleSignature().removeListener(this);
	}
	
	public final void refresh() {
		// Lays out the grid again but refreshes no dialog or host.
		fillChordPanel(this.song, this.chordPanel);
	}
}
