/*
 * Builds a scrolling editor for the tune held by a ProjectContext, stacking one sub-panel per
 * GridBagLayout row: title, theme items, an optional log, midi-in targets, info, tempo, chord
 * sequence, fade, rank controls, midi-out, the polyphonic, bass and percussion part panes, then a
 * set copier. Sub-panels receive this panel and reach the tune, workbench and GUI through its
 * accessors, all of which go through the shared session field. attachToFrame records the session
 * as the workbench's tune editor; refresh clears that link and detaches listeners.
 * refreshChildren, setAllEnabled and resetAll fan a request out to child panels or to the three
 * part panes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

/**
 * Editor panel for a tune: its parts and their midi-out mapping.
 */
public class TrackEditorPanel extends ItemListPanel {

	private static final long serialVersionUID = -1988118542709466807L;
	
	private static String trackLabel 	= "Track";
	private static String prefLabel 	= "Pref";
	private static String altLabel 		= "Alt";
	private static String dgmLabel 		= "DGM";
	private static String zeroLabel 	= "0";
	private static String logLevelKey 	= "LOG_LEVEL";
	private static String logTargetKey 	= "LOG_TARGET";
	private static String logPaneKey 	= "LOG_PANE";
	private static String sliderControlKey 		= "SLIDER_CONTROL";
	private static String lastSaveDirKey = "LAST_SAVE_DIR";
	
	private static int zero 		= 0;
	private static int firstKey 	= KeyEvent.VK_SLASH;
	private static int secondKey 	= KeyEvent.VK_T;
	private static int thirdKey 	= KeyEvent.VK_X;
	private static int fourthKey 	= KeyEvent.VK_Y;
	
	private static String noValueText = "No value";
	/**
	 * validateName compares these case-insensitively as prefixes, so any name beginning with one
	 * of them is rejected.
	 */
	private static final String[] forbiddenPrefixes = new String[] {"LAST","MIDI","TEMPO","TRANSPOSE","AUTO","CS","RANK","BA","MEL","CP","PERC","PC"};
	private static int maxNameLength = 15;
	/**
	 * Red line border, shown on the title label whenever a title is set.
	 */
	private static Border errorBorder;
	public static Border grayBorder;
	/**
	 * Empty padding of this many pixels on each side of the content panel.
	 */
	private static int borderWidth = 10;
	public static Border paddingBorder;
	public ProjectContext 	session;
	private JPanel 		contentPanel;
	private JLabel 		titleLabel;
	JScrollPane 		scrollPane;
	public CardinalityRankPanel 	controls;
	PartTypePane 	bassPanel;
	PartTypePane 	polyphonicPanel;
	PartTypePane 	percussionPanel;
	private TuneTempoPanel controllerPanel;
	private AdminTrackPanel infoPanel;
	MidiInEditor 	targetPanel;
	ChordSequenceEditorPanel 	mixerPanel;
	/**
	 * Panels that refreshChildren refreshes besides the content panel's direct children. The
	 * constructor registers the info and tempo panels, and addRefreshable appends more.
	 */
	private List<Refreshable> childPanels = new ArrayList<Refreshable>();
	private ThemeItemsPanel themePanel;
	
	static {
		errorBorder = BorderFactory.createLineBorder(Color.red);
		grayBorder 	= BorderFactory.createLineBorder(Color.gray);
		paddingBorder = BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth);
	}
	

	public final ChordSequenceEditorPanel getMixerPanel() {
		return mixerPanel;
	}


	public TrackEditorPanel(ProjectContext session, String title, MidiOutManager midiOutList)  {
		super();
		this.session = session;
		this.contentPanel = new JPanel(true);
		this.scrollPane = new JScrollPane(contentPanel);
		scrollPane.setViewportBorder(grayBorder);
		
		contentPanel.setBorder(paddingBorder);
		GridBagLayout gridBag = new GridBagLayout();
		contentPanel.setLayout(gridBag);
		// One constraints object is reused for every row. Settings such as the 5-pixel bottom
		// inset, and later the horizontal fill, carry over to every row added after they are set.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 0;
		
		int row 	= 0;
		c.gridx 	= 0;
		c.gridy 	= row;
		c.insets 	= new Insets(0,0,5,0);
		c.anchor = GridBagConstraints.LINE_START;
		titleLabel = new JLabel();
		contentPanel.add(titleLabel, c);
		
		row ++;
		c.gridy = row;
		if (title != null) {
			setTitle(title);
			titleLabel.setBorder(errorBorder);
		} else {
			setTitle(null);
		}
		c.gridx = 0;
		
		themePanel = new ThemeItemsPanel(session);
		JPanel themeSection = themePanel.panel;
		contentPanel.add(themeSection, c);
		
		c.gridx 	= 0;
		boolean debug3 = Environment.debugLogging;
		// With debug logging off, the log panel takes row 2 and every later row shifts down by
		// one. With it on, the midi-in editor takes row 2 instead.
		if (!debug3) {
			row ++;
			c.gridy 	= 2;
			JPanel logPanel = new LoggerFactory(session.tune, session.workbench).panel;
			contentPanel.add(logPanel, c);
		}

		row ++;
		c.gridy 	= row;
	
		targetPanel = new MidiInEditor(this);
		contentPanel.add(targetPanel.panel, c);
		
		row ++;
		c.gridy = row;
		c.gridx = 0;
		infoPanel = new AdminTrackPanel(this);
		// The info and tempo panels are also kept in childPanels so that refreshChildren reaches
		// them.
		this.childPanels.add(infoPanel);
		contentPanel.add(infoPanel.panel, c);

		row ++;
		c.gridy = row;
		c.gridx = 0;
		controllerPanel  	= new TuneTempoPanel(this, getTune());
		this.childPanels.add(controllerPanel);
		contentPanel.add(controllerPanel.panel, c);
		
		row ++;
		c.gridy 	= row;
		mixerPanel 	= new ChordSequenceEditorPanel(this, getTune().csPart);
		contentPanel.add(mixerPanel, c);
		
		row ++;
		c.gridy 	= row;
		AutoFadePanel fadePanel = new AutoFadePanel(this);
		contentPanel.add(fadePanel.panel, c);

		row ++;
		c.gridy 	= row;
		controls = new CardinalityRankPanel(this);
		contentPanel.add(controls.panel, c);
		
		row ++;
		c.gridy 	= row;
		MidiOutPanel o = new MidiOutPanel(this);
		contentPanel.add(o.panel, c);
		
		/* setup up the player panels */
		polyphonicPanel = new PartTypePane(this, PlayerType.Polyphonic, midiOutList, getTune().chordPlayerParts);

		row ++;
		c.gridy = row;
		// This horizontal fill stays on for the bass, percussion and copier rows added below.
		c.fill = GridBagConstraints.HORIZONTAL ;
		contentPanel.add(polyphonicPanel, c);
		
		bassPanel 		= new PartTypePane(this, PlayerType.Bass, midiOutList, getTune().bassParts);
		row ++;
		c.gridy = row;
		contentPanel.add(bassPanel, c);
		
		percussionPanel = new PartTypePane(this, PlayerType.Percussion, midiOutList, getTune().percussionParts);

		row ++;
		c.gridy 	= row;
		contentPanel.add(percussionPanel, c);
		row ++;
		c.gridy = row;
		JPanel copier = new SetCopier(getTune()).panel;
		
		contentPanel.add(copier, c);
		
		
		// The panel itself holds only the scroll pane, which fills both directions so the
		// scrolling content takes all the space.
		setLayout(new GridBagLayout());
		GridBagConstraints c2 	= new GridBagConstraints();
		c2.weightx = 5;
		c2.weighty = 5;
		c2.gridx = 0;
		c2.gridy = 0;
		c2.insets = new Insets(0,0,0,2);
		c2.anchor = GridBagConstraints.LINE_START;
		c2.fill = GridBagConstraints.BOTH;
		add(scrollPane, c2);
		
		// Actions for a "Tune edit" menu, in the order they are added here; the menu gets mnemonic
		// E.
		List<ThemeEditAction> varMenuActions = new ArrayList<ThemeEditAction>();
		varMenuActions.clear();
		varMenuActions.add(new DeleteAction());

		varMenuActions.add(new ClearSliderControllerAction());
		varMenuActions.add(new IncludeAllAction());
		varMenuActions.add(new ExcludeAllAction());
		varMenuActions.add(new AddPartMenuAction());
		varMenuActions.add(new ReloadTrackAction());
		varMenuActions.add(new RemovePartAction2());
		varMenuActions.add(new PrintPcvAction());
		
		SectionMenu varMenu = new SectionMenu("Tune edit", varMenuActions);
		varMenu.setMnemonic(KeyEvent.VK_E);
		
	}


	private void setTitle(String title) {
		titleLabel.setText(title);
		// A null title also removes the red border, so the label shows nothing.
		titleLabel.setBorder(title == null ? null : errorBorder);
	}

	/**
	 * Caps the maximum size at the screen size less 500 pixels in each direction; on a 1920x1080
	 * screen that gives 1420x580.
	 */
	final void limitSize() {
		Dimension screenSize 	= Toolkit.getDefaultToolkit().getScreenSize();
		int width 		= (int) screenSize.getWidth();
		int height 		= (int) screenSize.getHeight();
		int margin = 500;
		setMaximumSize(new Dimension(width - margin, height - margin));

	}


	/**
	 * Returns true when the name is rejected, after showing a message saying why. A name is
	 * rejected when it is null or empty, starts with a digit, or starts with any forbidden prefix,
	 * ignoring case. For example, "Melody" lowercases to "melody", which starts with "mel", so it
	 * is refused.
	 */
	private static boolean validateName(Container parent, String name) {
		boolean error = (name == null || name.length() == 0);
		String cause = "";
		boolean isNull = false;
		// Only the leading-digit case adds the extra line about numerals to the message.
		if (!error && Character.isDigit(name.charAt(0))) {
			isNull = true;
			error = true;
		}
		
		if (!error && name != null) {
			// The name is lowercased here, so a prefix rejection shows the lowercased form in the
			// message.
			name = name.toLowerCase();
			for (String s : forbiddenPrefixes) {
				if (name.startsWith(s.toLowerCase())) {
					error = true;
					break;
				}
			}
		}
		
		if (error) {
			cause = "You have chosen a forbidden name: " + name;					
			if (isNull) {
				cause += ".\nNames cannot start with numerals."; 
			}
			JOptionPane.showMessageDialog(parent, 
				cause + "\nChoose another name.");
		}
		return error;
	}

	/**
	 * First refreshes the content panel's direct children that implement Refreshable, then every
	 * registered child panel. An object reached both ways is refreshed twice.
	 */
	public final void refreshChildren() {
		Component[] children = this.contentPanel.getComponents();
		for (Component child : children) { 
			if (child instanceof Refreshable) {
				Refreshable c = (Refreshable)child;
				c.refresh();
			}
		}
		for (Refreshable c : this.childPanels) {
			c.refresh();
		}
	}

	/**
	 * Re-packs the workbench's main frame so it resizes to the panels' preferred sizes.
	 */
	public final void packFrame() {
		this.session.workbench.gui.frame.pack();
	}
	
	/**
	 * Applies the same flag to the include box of every part in all three part panes.
	 */
	public final void setAllEnabled(boolean enabled) {
		this.bassPanel.setAllIncluded(enabled);
		this.polyphonicPanel.setAllIncluded(enabled);
		this.percussionPanel.setAllIncluded(enabled);
	}

	/**
	 * Calls clearPlayback on each of the three part panes.
	 */
	public final void resetAll() {
		this.bassPanel.clearPlayback();
		this.polyphonicPanel.clearPlayback();
		this.percussionPanel.clearPlayback();
	}

	/**
	 * Creates a "midi" folder under the session directory if it is missing. The chooser opens in
	 * the initial file's folder, or in that midi folder when there is no initial file or parent.
	 * Files are filtered to mid and midi extensions in both letter cases. Returns the canonical
	 * chosen file, or null if the user does not approve.
	 */
	public final File chooseMidiFile(Component parent, String title, File initialSelection) {
		File midiDirectory = new File(getSessionInfo().directory, "midi");

		String caption = "Choose midi file for tune \"" + title + "\""; 
		if (!midiDirectory.exists()) {
			midiDirectory.mkdir();
		}
		File placeToLook = null;
		if (initialSelection == null || initialSelection.getParentFile() == null) {
			placeToLook = midiDirectory;
		} else {
			placeToLook = initialSelection.getParentFile();
		}
		SafeFileChooser fc = new SafeFileChooser(placeToLook);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setApproveButtonText("Choose midi file");
		fc.setApproveButtonToolTipText(caption);
		fc.updateUI();
		ExtensionFileFilter ff = new ExtensionFileFilter();
		ff.addExtension("mid");
		ff.addExtension("midi");
		ff.addExtension("MID");
		ff.addExtension("MIDI");
		ff.setDescription("Midi files");
		fc.setFileFilter(ff);
		fc.setDialogTitle(caption);
		
		int result = fc.showOpenDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			f = WorkingDirectory.canonicalFile(f);
			return f; 
		}

		return null;
	}


	/**
	 * Detaches the tempo and mixer panels and empties the listener list of every midi-out
	 * connection's distributor. It then clears the workbench's tune editor, the theme items and
	 * the session's active tune, undoing the tuneEditor link that attachToFrame sets.
	 */
	@Override
	public final void refresh() {
		this.controllerPanel.detach();
		this.mixerPanel.detach();
		for (MidiDeviceConnection con : (List<MidiDeviceConnection>) session.workbench.midiOut2.connections) {
			List ll = ChannelManager.getListeners(con.distributor);
			ll.clear();
		}
		session.workbench.tuneEditor = null;
		themePanel.items.clear();
		session.activeTune = null;
	}

	private ThemeItemsPanel getThemePanel() {
		return themePanel;
	}


	@Override
	public final void attachToFrame(JFrame frame) {
		super.attachToFrame(frame);
		// When the global setting asks for it, the state event for this tune is built and the
		// state updated before the editor is registered.
		if (session.workbench.globalSettings.triggerCornerEventAtShowTuneEditor) {
			this.session.workbench.getStateEvents().buildWithState(session.tune).updateState();
		}
		session.workbench.tuneEditor = session;
	}

	private StateEventManager getStateView() {
		return this.session.workbench.getStateEvents();
	}

	
	private ThemeManager getPlayback() {
		return this.session.workbench.getSessionTunes();
	}


	private StateManager getHistory() {
		return this.session.workbench.getStateManager();
	}


	private Session getSessionInfo() {
		return this.session.getSession();
	}


	public final ProjectContext getSession() {
		return this.session;
	}
	

	public final Tune getTune() {
		return session.tune;
	}


	public final MainFrame getFileModel() {
		return session.workbench.gui;
	}


	public final Workbench getDocument() {
		return this.session.workbench;
	}


	public final Context getSequence() {
		return this.session.workbench.getSequencer().producer;
	}


	/**
	 * An unknown type fails the assertion when assertions are on, and returns null when they are
	 * off.
	 */
	public final PartTypePane getPartPanel(PlayerType partType) {
		if (partType == PlayerType.Polyphonic) {
			return this.polyphonicPanel;
		} else if (partType == PlayerType.Bass) {
			return this.bassPanel;
		} else if (partType == PlayerType.Percussion) {
			return this.percussionPanel;
		} else {
			assert false: "unknown part type: " + partType;
			return null;
		}
	}


	/**
	 * Finds the part's panel in the pane matching its class and removes it from there, checking
	 * ChordPlayerPart first, then SoundingBassPart, then PercussionInPart. Afterwards it updates
	 * the rank controls, refreshes children, repacks the frame and shows this panel. A part of
	 * none of these types trips the assertion, or with assertions off goes straight to the refresh
	 * steps.
	 */
	public final void addPart(RhythmPart p) {
		
		if (p instanceof ChordPlayerPart) {
			PartPanel panel = polyphonicPanel.findPart(p);
			panel.removeFrom(polyphonicPanel);
		} else if (p instanceof SoundingBassPart) {
			PartPanel panel = bassPanel.findPart(p); 
			panel.removeFrom(bassPanel);
		} else
		if (p instanceof PercussionInPart) {
			PartPanel panel = percussionPanel.findPart(p);
			panel.removeFrom(percussionPanel);
		} else {
			assert false: "part of unknown type: " + p.getClass();
		}
		this.controls.update();
		refreshChildren();
		this.packFrame();
		this.setVisible(true);

	}

	
	public final File getFile() {
		return this.getTune().midiFile;
	}


	private CardinalityRankPanel getControls() {
		return this.controls;
	}


	public final void refreshControls() {
		// Does nothing while controls is still null, whereas updateControls requires it to exist.
		if (controls != null) controls.update();
	
	}
	public final void updateControls() {
		this.controls.update();
	}


	public final void addScrollListener(ChangeListener listener) {
		// The listener fires on viewport changes such as scrolling the content panel.
		this.scrollPane.getViewport().addChangeListener(listener);
		
	}


	/**
	 * @return the targetPanel
	 */
	public final MidiInEditor getTargetPanel() {
		return targetPanel;
	}
	
	
	
	public final void addRefreshable(Refreshable child) {
		this.childPanels.add(child);
	}


	private void clearPart(PlayerType partType) {
		PartTypePane partPanel = getPartPanel(partType);
		// Removes every component from the pane for that part type.
		partPanel.removeAll();		
	}


	/**
	 * Lays out the order list spanning two rows in column 0, with the move-up button above the
	 * move-down button in column 1.
	 */
	public static JPanel buildPartPanel(TrackOrderPane comp) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.weighty = 50;
		c.weightx = 50;
		c.insets = new Insets(3,4,0,0);
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(comp.list, c);
		c.gridx++;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(comp.moveUpButton, c);
		c.gridy++;
		panel.add(comp.moveDownButton, c);
		
		return panel;
	}
}
