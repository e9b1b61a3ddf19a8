/*
 * Builds one row of per-part option controls into a layout panel and routes their button clicks.
 * The constructor walks a shared GridBagConstraints rightwards. It adds an input selector, then a
 * percussion panel and pitch pane for percussion parts or otherwise a connection panel, then
 * rhythm and strikes controls, cardinality and top-note buttons for melodic parts, and finally an
 * ending button. The part is looked up through the active MIDI target on every call, so it follows
 * whichever target is active. refresh() and dispose() forward to whichever sub-panels were
 * created.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class PartOptionsPane implements ActionListener, Refreshable {
	TrackEditorPanel editor;
	private ConnectionPanel noteSelector;
	private PercPartChAndPgrPanel percussionPane;
	private RhythmPane rhythmPane;
	private MidiOutSelector inputPane;
	PartMidiTargets typeHolder;
	private PitchPane pitchPane;
	private JCheckBox cardinalityBox;
	private JButton topNoteButton;
	private PartPanel partPane;
	private PartTypePane typeContainer;
	private JButton cardinalityButton;
	/**
	 * True when assertions are disabled for this class, so assert(assertionsOff) trips only when
	 * assertions are on, flagging an unexpected event source.
	 */
	private static boolean assertionsOff = ! PartOptionsPane.class.desiredAssertionStatus();

	PartOptionsPane(TrackEditorPanel q_editor, PartPanel q_partPane, PlayerType type, LayoutPanel q_typeSelector,
			GridBagConstraints c, PartMidiTargets targets) {
		editor = q_editor;
		typeHolder = targets;
		// Each sub-panel receives the same constraints and is placed at the current gridx, which
		// is advanced between them.
		c.gridx++;
		createInputPane(q_editor, q_typeSelector, c);
		if (PlayerType.Percussion == type) {
			percussionPane = new PercPartChAndPgrPanel(this, q_typeSelector, c);
			pitchPane = new PitchPane(this);
			q_typeSelector.add(pitchPane, c);
			c.gridx++;
		} else {
			MidiTarget t = typeHolder.getActiveTarget(); 
			noteSelector = new ConnectionPanel(this);
			q_typeSelector.add(noteSelector, c);
			c.gridx++;
		}
		rhythmPane = new RhythmPane(q_editor, this, q_typeSelector, c);
		c.gridx++;
		// Strikes settings button
		StrikeSettingsPanel strikesPanel = new StrikeSettingsPanel(getPart(), q_editor.session.workbench);
		q_typeSelector.add(strikesPanel.strikesButton, c);
		SonPart part = getTrackInfo().part;
		// The cardinality and top-note buttons exist only for melodic parts, which is what lets
		// actionPerformed cast the part to MelodicPart.
		if (part instanceof MelodicPart) {
			// Cardinality line
			c.gridx++;
			cardinalityButton = new JButton("Cardinality");
			cardinalityButton.addActionListener(this);
			q_typeSelector.add(cardinalityButton, c);
			c.gridx++;
			topNoteButton = new JButton("Top note");
			topNoteButton.addActionListener(this);
			q_typeSelector.add(topNoteButton, c);
		}
		// Ending
		c.gridx++;
		EndingPolicyPanel endingPanel = new EndingPolicyPanel(q_editor, this);
		endingPanel.endButton = new JButton("Ending");
		endingPanel.endButton.addActionListener(endingPanel);
		q_typeSelector.add(endingPanel.endButton, c);
	}

	private Workbench getTuneTarget() {
		return editor.session.workbench;
	}

	final SonPart getPart() {
		return getTrackInfo().part;
	}

	final TrackEditorPanel getEditor() {
		return editor;
	}

	/**
	 * Calls the same sub-panels as refresh(), except that the pitch and rhythm panes are released
	 * rather than refreshed.
	 */
	public final void dispose() {
		if (null != inputPane)
			inputPane.updateEnabled();
		if (null != percussionPane)
			percussionPane.refreshControls();
		if (null != noteSelector)
			noteSelector.refresh();
		if (null != pitchPane)
			pitchPane.release();
		if (null != rhythmPane) {
			rhythmPane.release();
		}
	}

	public final MidiTarget getTrackInfo() {
		return typeHolder.getActiveTarget();
	}

	private void createInputPane(TrackEditorPanel q_tuneController, LayoutPanel q_typePanel,
			GridBagConstraints c) {
		inputPane = new MidiOutSelector(q_tuneController, this, q_typePanel, c);
	}

	/**
	 * inputPane and rhythmPane are created for every player type, so only the type-dependent panes
	 * need null checks.
	 */
	@Override
	public final void refresh() {
		if (null != noteSelector)
			noteSelector.refresh();
		if (null != percussionPane)
			percussionPane.refreshControls();
		inputPane.updateEnabled();
		if (null != pitchPane) {
			pitchPane.refresh();
		}
		rhythmPane.refresh();
	}

	public final ProjectContext getController() {
		return editor.session;
	}

	/**
	 * Dispatches on source identity; the top-note and cardinality buttons each open a settings
	 * dialog owned by the workbench for the melodic part.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == null) {
			((ChordPlayerPart) getPart()).cardinalityStatic = cardinalityBox.isSelected();
		} else if (source == topNoteButton) {
			Workbench parentFrame = getTuneTarget();
			TopNoteSettingsPanel topNotePanel = new TopNoteSettingsPanel(parentFrame, getNotePart());
			topNotePanel.showDialog();
		} else if (source == cardinalityButton) {
			Workbench parentFrame = getTuneTarget();
			CardinalityModePanel cardinalityModePanel = new CardinalityModePanel(parentFrame, getNotePart());
			cardinalityModePanel.showDialog(cardinalityButton);
		} else {
			assert(assertionsOff) : "Unknown source";
		}
	}

	private MelodicPart getNotePart() {
		return (MelodicPart) getPart();
	}

}
