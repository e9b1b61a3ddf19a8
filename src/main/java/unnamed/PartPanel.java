/*
 * Swing panel that rebuilds a part's full editing area: a controls strip on top (include, name,
 * player, track, type-specific extras, meter, logger) and a layout panel below, built from the
 * part's timbre spec. Refreshable children are collected during the build so refresh() can update
 * them, while the include selector and meter editor are registered with the track editor. A
 * right-click popup offers deleting this part or reordering parts through the project controller.
 * The constructor requires a non-null type pane and part, and builds once from the pane's player
 * type.
 */
package unnamed;

import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PartPanel extends JPanel implements ActionListener, Refreshable {
	private static final long serialVersionUID = -5348539016261052054L;
	private TrackEditorPanel editor;
	PartTypePane typeContainer;
	LayoutPanel typeSelector;
	PartSelector includeBox;
	private TrackSelector trackBox;
	/**
	 * Refreshable components gathered during a build; cleared at the start of each rebuild so
	 * stale entries are not refreshed.
	 */
	private List children = new ArrayList();
	SonPart part;
	private ReadPitchPanel readPitchPane;
	private JButton printTrailButton;
	private static boolean assertionsOff = ! PartPanel.class.desiredAssertionStatus();

	PartPanel(TrackEditorPanel editor, PartTypePane q_typePane, MidiOutManager midiOutManager, SonPart q_part) {
		super(true);
		this.editor = editor;
		typeContainer = q_typePane;
		assert(null != q_typePane) : "tp: " + q_typePane;
		assert(null != q_part);
		part = q_part;
		setLayout(new GridBagLayout());
		PlayerType type = q_typePane.partType;
		refresh(type, q_typePane);
	}

	/**
	 * Acts only when the requested state differs, and clicks the checkbox rather than setting it
	 * so that the checkbox's own listeners apply the change.
	 */
	final void setIncluded(boolean nextActive) {
		System.out.println("Move this to tuneController");
		if (nextActive != includeBox.includeBox.isSelected())
			// Now change either appears in click of listening button
			includeBox.includeBox.doClick();
	}

	/**
	 * Adds the component to the panel. If it implements Refreshable, it is also kept in children
	 * so refresh() reaches it; the cast failure for any other component is swallowed.
	 */
	private Component addChild(Component component, GridBagConstraints c) {
		super.add(component, c);
		try {
			children.add((Refreshable)component);
			
		} catch (Exception x) {
			// components that are not Refreshable are not tracked
		}
		return component;
	}

	/**
	 *   Rebuild the entire panel
	 */
	private void refresh(PlayerType partType, PartTypePane typeContainer) {
		// Clearing both the components and children first keeps a rebuild from doubling either.
		removeAll();
		children.clear();
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 4));
		setBorder(BorderFactory.createTitledBorder(""));

		assert(null != this.typeContainer) : "TypePane: " + this.typeContainer;
		// The controls strip sits in row 0 and the layout panel in row 1 of this panel's grid.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1f;
		c.weighty = 10f;
		c.insets = new Insets(0,0,2,4);
		c.anchor = GridBagConstraints.LINE_START;
		JPanel controlsPanel = new JPanel(true);
		controlsPanel.setLayout(new GridBagLayout());
		addChild(controlsPanel, c);


		PartMidiTargets tr = part.getTimbreSpec();
		typeSelector = new LayoutPanel(editor, this, partType, tr);

		c.gridy++;
		addChild(typeSelector, c);

		// Row of part options above the type selector
		GridBagConstraints options = new GridBagConstraints();
		options.anchor = GridBagConstraints.WEST;
		options.gridx = 0;
		options.gridy = 0;
		options.weightx = 5;
		options.weighty = 5;
		options.insets = new Insets(0,0,5, 5);
		{
			// Inside the strip each control is preceded by its caption, and options.gridx advances
			// after each, so items run left to right in one row.
			includeBox = new PartSelector(editor, part);
			editor.addRefreshable(includeBox);
			controlsPanel.add(new JLabel("Include: "), options);
			options.gridx++;
			controlsPanel.add(includeBox.includeBox, options);
			options.gridx++;
		}
		{
			PartNameField partNameField = new PartNameField(part, editor);
			// The name field is tracked in children directly, because it is not added through
			// addChild.
			children.add(partNameField);
			controlsPanel.add(new JLabel("Name: "), options);
			options.gridx++;
			controlsPanel.add(partNameField.nameField, options);
			options.gridx++;
		}
		{
			// typeContainer here is the parameter, which shadows the field checked by the
			// assertion above.
			PlayerChooser chooser = new PlayerChooser(editor, typeContainer.partType, part);
			controlsPanel.add(new JLabel("Player: "), options);
			options.gridx++;
			controlsPanel.add(chooser.playerCombo, options);
			options.gridx++;
		}
		{
			trackBox = new TrackSelector(editor, part);
			controlsPanel.add(new JLabel("Track: "), options);
			options.gridx++;
			assert null != this.trackBox.trackBox : "no box";
			controlsPanel.add(trackBox.trackBox, options);
			options.gridx++;
		}
		// The complementary-track controls cast the part to ChordPlayerPart, and the read-pitch
		// controls cast it to PercussionInPart, so each block depends on the player type matching
		// the part's class.
		if (partType == PlayerType.Polyphonic) {
			CompTrackEditor compEditor = new CompTrackEditor(editor, (ChordPlayerPart) part);
			controlsPanel.add(new JLabel("Compl. track:"), options);
			options.gridx++;
			controlsPanel.add(compEditor.enableCheckBox, options);
			options.gridx++;
			controlsPanel.add(compEditor.trackCombo, options);
			options.gridx++;
		}
		if (partType == PlayerType.Percussion) {
			PercussionInPart perc = (PercussionInPart) part;
			readPitchPane = new ReadPitchPanel(perc, editor.session);
			controlsPanel.add(new JLabel("Read-pitch:"), options);
			options.gridx++;
			controlsPanel.add(readPitchPane.pitchCombo, options);
			options.gridx++;
		}		
		// Create the meter editor panel
		{
			// The meter editor takes the cell at the current gridx; later optional items advance
			// gridx before adding themselves.
			MeterEditor meterEditor = new MeterEditor(editor.session, part.getCycleSignature(), false);
			controlsPanel.add(meterEditor.panel, options);
			editor.addRefreshable(meterEditor);
		}
		// The Print trail button and the logger panel are added only when Environment.debugLogging
		// is false.
		if (partType == PlayerType.Polyphonic && ! Environment.debugLogging) {
			options.gridx++;
			printTrailButton = new JButton("Print trail");
			controlsPanel.add(printTrailButton, options);
			printTrailButton.addActionListener(this);
		}
		if ( ! Environment.debugLogging) {
			options.gridx++;
			controlsPanel.add(new LoggerFactory(part, editor.session.workbench).panel, options);
		}
		// Add a listener for right-mouse button (popups)
		createPopupMenu();
	}

	private JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		SonPart part = this.part;
		JMenuItem menuItem = new JMenuItem("Delete " + this.part.getLabel());
		menuItem.addActionListener(new DeleteListener(this, part));
		menu.add(menuItem);
		menuItem = new JMenuItem("Order parts");
		menuItem.addActionListener(new OrderPartsListener(this));
		menu.add(menuItem);
		addMouseListener(new PopupMouseListener(this, menu));
		setComponentPopupMenu(menu);
		return menu;
	}

	final ProjectContext getController() {
		return getEditor().session;
	}

	private TrackEditorPanel getEditor() {
		return editor;
	}

	public final void removeFrom(PartTypePane typePane) {
		typePane.remove(PartPanel.this);
		// When the last component leaves the type pane, the pane's empty label is shown in its
		// place.
		if (typePane.getComponentCount() == 0)
			typePane.showEmptyLabel();
	}

	@Override
	public final void refresh() {
		if (null != readPitchPane)
			readPitchPane.model.refresh();
		includeBox.refresh();
		for (Iterator it = children.iterator(); it.hasNext(); )
			((Refreshable)it.next()).refresh();
		for (Component component: getComponents())
			if (component instanceof Refreshable)
				((Refreshable)component).refresh();
	}

	final void refreshSelector() {
		// Disposing the layout panel's options pane refreshes its input, percussion and connection
		// panes and releases its pitch and rhythm panes, each only if present.
		typeSelector.optionsPane.dispose();
	}

	public final RhythmPart getPart() {
		return part;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == printTrailButton) {
			System.out.println(part.getPartOTrail().toString());
		} else {
			assert(assertionsOff) : "Unknown source";
		}
	}
}
