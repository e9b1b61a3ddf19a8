package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Controls for one chord sequence part. They are resynced through refresh() and recolored through
 * setTrackColor().
 */
public final class ChordSequenceEditorPanel extends JPanel implements ActionListener, Refreshable, ThemeListener
{
	private boolean included;
	private static final long serialVersionUID = 993503244661552610L;
	private JCheckBox includeBox;
	private ChordSequencePart tune;
	TrackEditorPanel session;
	private Color highlightColor;
	private SizedComboBox scaleTrackBox;
	private SizedComboBox chordTrackBox;
	private JButton firstButton;
	private JButton secondButton;
	private JButton modsButton;
	public PositionDisplay editor;

	/**
	 * Builds the chord sequence controls: include toggle, track selectors,
	 * key, meter and further editors, followed by the position display.
	 */
	public ChordSequenceEditorPanel(TrackEditorPanel session,
			ChordSequencePart tune2) {
		super(true);
		tune = tune2;
		this.session = session;
		
		setBorder(BorderFactory.createTitledBorder("Chord Sequence"));
		
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel part2;
		
		part2 = new JPanel(true);
		part2.setLayout(new GridBagLayout());
		
		{
			{
				c.anchor = GridBagConstraints.WEST;
				c.gridy = 0;
				c.gridx = 0;
				c.weighty = 1;
				c.weightx = 1;
				// The same constraints object is reused for every cell, so these insets, anchor
				// and weights carry over to all later adds.
				c.insets = session.getFileModel().getContentInsets();
				
				part2.add(new JLabel("Include:"), c);
				
				includeBox = new JCheckBox();
				// The checkbox starts from the part's state. refresh() resyncs it after later
				// changes.
				includeBox.setSelected(tune.isSelected());
				includeBox.addActionListener(this);
				c.gridx++;
				part2.add(includeBox, c);
				{									
					{
						scaleTrackBox = new SizedComboBox(
								new ScaleTrackModel(this, tune2),
								1);
						chordTrackBox = new SizedComboBox(
								new ChordTrackModel(this, tune2),
								1);
						
						{
							c.gridx++;
							part2.add(new JLabel("Scale track: "), c);
							c.gridx++;
							part2.add(scaleTrackBox, c);
						}
						{
							c.gridx++;
							part2.add(new JLabel("Chord track: "), c);
							c.gridx++;
							part2.add(chordTrackBox, c);
						}
						{
							c.gridx++;
							part2.add(new KeyEditor(tune2, this.session.session, session)
									.getPanel(), c);
						}
						
						c.gridx++;
						
						part2.add(new ForkButtonListener(getWorkbench()).button, c);
					}

					{
						c.gridx++;
						MeterEditor meterEditor = new MeterEditor(session.session, tune2.getCycleSignature(), true);
						part2.add(meterEditor.getPanel(), c);
						// The meter editor is registered with the session so it refreshes together
						// with the other editors.
						session.addRefreshable(meterEditor);
					}
					{
						c.gridx++;
						modsButton = new JButton("Mods and Bridges");
						modsButton.addActionListener(this);
						part2.add(modsButton, c);
					}
					{
						c.gridx++;
						part2.add(new ChordDisplayPanel(tune2, this.session.session, null).getChordButton(), c);
					}
					{
						c.gridx++;
						part2.add(new StrikeSettingsPanel(tune2, getWorkbench()).strikesButton, c);
					}
					
					// The log level panel is added only when Environment.debugLogging is false.
					if (!Environment.debugLogging) {
						c.gridx++;
						part2.add(new LoggerFactory(tune, this.session.getDocument()).getPanel(), c);
					}
					

					}
			}
		}
		{
			setLayout(new GridBagLayout());
			
			// Only gridx and gridy are reset here. part2 takes the first row of this panel and
			// keeps the anchor, weights and insets set above.
			c.gridy = 0;
			c.gridx = 0;
			this.add(part2, c);
		}
		{
			JPanel partThree = new JPanel(true);
			partThree.setLayout(new GridBagLayout());
			{
				c.gridy++;
				this.add(partThree, c);
			}
			{
				// gridy goes back to 0 for the first row inside partThree, after the outer row was
				// already used to place partThree.
				c.gridy = 0;
				// A tune that is not ready has no timeline yet, so it gets no position display.
				if (tune.tableSpace != null) {
					editor = new PositionDisplay(tune);
					partThree.add(editor.getPanel(), c);
				}
			}
		}
		// This runs last because refresh() reads includeBox, which must already exist. It also
		// disables the box when the part is faulted.
		refresh();
	}

	private Workbench getWorkbench() {
		return session.session.workbench;
	}

	@Override
	public final void refresh() {
		includeBox.setEnabled(tune.isNotFaulted());
		includeBox.setSelected(tune.isSelected());
	}
	
	private void setPlainBackground(boolean state) {
		setBackground(state ? null : Color.yellow);
	}
	public final MainFrame getSettings() {
		return session.getFileModel();
	}
	/** 
	 * return the context most appropriate 
	 * for commands issued from this panel
	 */
	final ProjectContext getContext() {
		return session.session;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (e.getSource() == includeBox) { // toggle included
			ProjectContext context = getContext();
			boolean selected = includeBox.isSelected();
			// Playback is paused around the change and resumed only if it was running before.
			boolean wasRunning = context.workbench.stopIfPlaying();
			if (selected) {
				context.tune.setContextFlag(true);
			}
			tune.setSelected(selected);
			context.refresh();
			context.workbench.resumePlayback(wasRunning);
			// consistency check, only when assertions are enabled
			boolean checking = false;
			// The assignment inside assert runs only when assertions are enabled, so checkState()
			// runs only then.
			assert checking = true;
			if (checking) {
				context.workbench.checkStateConsistency();
			}
		}
		else
		{
			if (source == firstButton) {
				new ModulationEditor(tune,
						null, getContext(), true, null);
			} 
			else
			if (e.getSource() == this.secondButton) {
				new BridgeStepsPanel(getContext(), tune, null, true);
			}
			else if (e.getSource() == modsButton) {
				getContext().showModsAndBridges();
			}
		}		
	}

	private static void noop() {
	}
	
	/**
	 * Colors the track selectors; a null theme setting colors both.
	 */	
	@Override
	public final void setTrackColor(Color color, ThemeSettings t) {
		if (t == null ||	
				t == ThemeSettings.CS_CHORD_TRACK) {
			chordTrackBox.setBackground(color);
		} 
		
		if (t == null ||
				t == ThemeSettings.CS_SCALE_TRACK) {
			scaleTrackBox.setBackground(color);
		}
	}
	
	public final void detach() 
	{
		{
			// This unregisters the position display from the part's timeline and from the cycle signature
			// listeners. Call it when the panel is discarded.
			PositionDisplay t = editor;
			if (t == null) return;
			t.model.tableSpace.removeListener(t);
			t.model.getCycleSignature().removeListener(t);
		}
	}
}
