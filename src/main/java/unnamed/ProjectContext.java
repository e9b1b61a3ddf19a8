package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;

/**
 * The per-tune editor controller: holds the tune being edited with the workbench, main frame and
 * session it belongs to, builds and shows the tune's editor panel, and carries out the edits the
 * panels ask for (tracks, meter, key, parts, connection option), pausing playback around them.
 */
public class ProjectContext {

	public Tune tune;
	public Workbench workbench;
	public MainFrame frame;
	public Session session;
	/** The editor panel, made by build(). */
	public TrackEditorPanel editor;
	/** The tune this editor is active on; set by activate(), cleared when the editor detaches. */
	public Tune activeTune;

	public ProjectContext(Tune tune, MainFrame frame, Session session, Workbench workbench) {
		this.tune = tune;
		this.frame = frame;
		this.session = session;
		this.workbench = workbench;
	}

	// ---- lifecycle

	/**
	 * Makes the editor panel once. A tune with a load error gets its error as the title, and the
	 * controls of the settings it names are marked yellow.
	 */
	public final void build() {
		if (editor == null) {
			TuneAdminException error = tune.getLoadError();
			editor = new TrackEditorPanel(this, error == null ? null : error.getMessage(), workbench.midiOut2);
			for (ThemeSettings which : error == null ? new ThemeSettings[0] : error.getErrorTypes()) {
				editor.mixerPanel.setTrackColor(java.awt.Color.yellow, which);
				editor.targetPanel.setTrackColor(java.awt.Color.yellow, which);
			}
		}
	}

	/** Builds the editor panel and shows it in the main frame. */
	public final void show() {
		build();
		frame.showPanel("Tune editor: " + tune.name, true, true, frame.menuBar, editor, true, null, null, true);
		frame.viewMenu.setEnabled(true);
	}

	/** Registers this editor with the workbench as the current tune editor. */
	public final void activate() {
		build();
		activeTune = tune;
		workbench.setTuneEditor(this);
		editor.refreshChildren();
	}

	/** Shows the editor and makes it the current one. */
	public final void open() {
		show();
		activate();
	}

	public final TrackEditorPanel getEditor() {
		build();
		return editor;
	}

	public final Session getSession() {
		return session;
	}

	// ---- chord and scale library use

	/** Library chords that no tune, segment, mapping or scale chord uses. */
	public final List getUnusedChords() {
		List unused = new ArrayList();
		for (Iterator it = ChordScaleLibrary.getChords().iterator(); it.hasNext();) {
			Chord chord = (Chord) it.next();
			if (!workbench.isChordUsed(chord))
				unused.add(chord);
		}
		return unused;
	}

	/** Library scales that nothing uses. Canonical scales are never unused. */
	public final List getUnusedScales() {
		List unused = new ArrayList();
		for (Iterator it = ChordScaleLibrary.getScales().iterator(); it.hasNext();) {
			IdentifiedScale scale = (IdentifiedScale) it.next();
			if (!scale.isCanonical() && !workbench.isScaleUsed(scale))
				unused.add(scale);
		}
		return unused;
	}

	/** Library scale chords that no tune, segment or mapping uses. */
	public final List getUnusedScaleChords() {
		List unused = new ArrayList();
		for (Iterator it = ChordScaleLibrary.getScaleChords().iterator(); it.hasNext();) {
			ScaleChord scaleChord = (ScaleChord) it.next();
			if (!workbench.isScaleChordUsed(scaleChord))
				unused.add(scaleChord);
		}
		return unused;
	}

	/** Removes the unused chords from the library; true if any were removed. */
	public final boolean removeUnreferencedChords() {
		List unused = getUnusedChords();
		ChordScaleLibrary.removeChords(unused);
		return !unused.isEmpty();
	}

	public final boolean removeUnreferencedScales() {
		List unused = getUnusedScales();
		ChordScaleLibrary.removeScales(unused);
		return !unused.isEmpty();
	}

	public final boolean removeUnreferencedScaleChords() {
		List unused = getUnusedScaleChords();
		ChordScaleLibrary.removeScaleChords(unused);
		return !unused.isEmpty();
	}

	/** Chord templates that no library chord is built on. */
	public static List getUnusedTemplates() {
		List unused = new ArrayList();
		for (Iterator it = ChordScaleLibrary.getChordTemplates().iterator(); it.hasNext();) {
			ChordTemplate template = (ChordTemplate) it.next();
			if (!ChordScaleLibrary.isChordTemplateInUse(template))
				unused.add(template);
		}
		return unused;
	}

	/** One entry per library chord, named in the tune's key. */
	public final Vector getChordEntries() {
		Vector entries = new Vector();
		for (Iterator it = ChordScaleLibrary.getChords().iterator(); it.hasNext();)
			entries.add(new ChordEntry((Chord) it.next(), tune.csPart.tonality, this));
		return entries;
	}

	/** One choice per library scale chord, named in the tune's key. */
	public final Vector getScaleChoices() {
		Vector choices = new Vector();
		for (Iterator it = ChordScaleLibrary.getScaleChords().iterator(); it.hasNext();)
			choices.add(new ScaleChoice((ScaleChord) it.next(), tune.csPart.tonality, this));
		return choices;
	}

	// ---- placed (in this tune's chord sequence part) and candidate (in the library pool)

	public final boolean isChordPlaced(Chord chord) {
		return tune.csPart.containsChord(chord);
	}

	/** The chord is used by a scale chord of the library. */
	public final boolean isChordCandidate(Chord chord) {
		return ChordScaleLibrary.isChordUsed(chord);
	}

	public final boolean isScalePlaced(ScaleChord scaleChord) {
		return tune.csPart.containsScaleChord(scaleChord);
	}

	/** The scale chord's chord is placed in this tune. */
	public final boolean isScaleCandidate(ScaleChord scaleChord) {
		return tune.csPart.containsChord(scaleChord.chord);
	}

	public final boolean isTargetPlaced(IdentifiedScale scale) {
		return tune.csPart.containsTarget(scale);
	}

	/** The scale is used by a scale chord of the library. */
	public final boolean isTargetCandidate(IdentifiedScale scale) {
		return ChordScaleLibrary.isScaleUsed(scale);
	}

	/**
	 * Where the given scale chord is struck right after the given chord in this tune: the indices,
	 * among the scale chord's strikes in tick order, of the strikes whose preceding point holds the
	 * chord.
	 */
	public final List<Integer> findPlacements(Chord from, ScaleChord to) {
		List<Integer> placements = new ArrayList<Integer>();
		long[] strikes = tune.csPart.strikesFor(to, true);
		long[] afterChord = tune.csPart.strikesByParent(from);
		for (int i = 0; i < strikes.length; i++) {
			for (long onset : afterChord) {
				if (onset == strikes[i]) {
					placements.add(Integer.valueOf(i));
					break;
				}
			}
		}
		return placements;
	}

	/** A step can be placed when its chord is followed by its scale chord somewhere in the tune. */
	public final boolean isPlaceable(ScaleStep step) {
		return findPlacements(step.weightString(), step.getDescription()).size() > 0;
	}

	// ---- edits; playback is paused around each one

	public final boolean setChordTrack(ChordSequencePart part, int track) throws ConfigException {
		return setTrack(part::setChordTrack, part.getChordTrack(), track);
	}

	public final boolean setScaleTrack(ChordSequencePart part, int track) throws ConfigException {
		return setTrack(part::setScaleTrack, part.getScaleTrack(), track);
	}

	/**
	 * Sets the track number and reloads the tune. If the reload fails, the old number is set back
	 * and false returned; if that fails too, ConfigException is thrown.
	 */
	private boolean setTrack(java.util.function.IntConsumer setter, int old, int track) throws ConfigException {
		boolean wasPlaying = workbench.stopIfPlaying();
		boolean success;
		try {
			setter.accept(track);
			tune.reload();
			success = true;
		} catch (Exception e) {
			try {
				setter.accept(old);
				tune.reload();
			} catch (Exception rollback) {
				throw new ConfigException(rollback);
			}
			success = false;
		}
		tune.setContextFlag(true);
		workbench.resumePlayback(wasPlaying);
		return success;
	}

	/** Takes the comp track of a polyphonic part and reloads the part. */
	public final boolean applyTrack(ChordPlayerPart part, Integer track) throws PitchSetException {
		boolean wasPlaying = workbench.stopIfPlaying();
		try {
			part.setCompTrack(track);
			part.setCompTrackSelected(true);
			part.playWith(true, workbench);
			tune.setContextFlag(true);
		} finally {
			workbench.resumePlayback(wasPlaying);
		}
		return true;
	}

	/** Takes the MIDI track of a part and reloads the part. */
	public final boolean loadTrack(SonPart part, Integer track) throws PitchSetException {
		boolean wasPlaying = workbench.stopIfPlaying();
		try {
			part.setMidiTrack(track.intValue());
			part.playWith(true, workbench);
			// A part that had no track to play yet (as one just added) now joins its player's parts.
			if (part.getPlayer() != null && !part.getPlayer().getParts().contains(part)) {
				part.addToPlayer();
				// its player and state join the session's states, as a new tune's do (Session.addTheme)
				session.stateManager.ensureStates(tune);
				session.stateEvents.updateAllStates(tune, session.stateManager);
			}
			tune.setContextFlag(true);
		} finally {
			workbench.resumePlayback(wasPlaying);
		}
		return true;
	}

	/**
	 * Sets the meter of a part: the first cycleCount divisors are the regular ones, the rest the
	 * extra ones (extended mode only); then the bar and beat indices.
	 */
	public final void applyMeter(CycleSignature meter, long[] divisors, int barIndex, int cycleCount, int beatIndex,
			boolean extended) throws InvalidMidiDataException {
		boolean wasPlaying = workbench.stopIfPlaying();
		try {
			int regularCount = extended ? Math.min(cycleCount, divisors.length) : divisors.length;
			long[] regular = new long[regularCount];
			System.arraycopy(divisors, 0, regular, 0, regularCount);
			long[] extra = null;
			if (divisors.length > regularCount) {
				extra = new long[divisors.length - regularCount];
				System.arraycopy(divisors, regularCount, extra, 0, extra.length);
			}
			meter.barIndex = barIndex;
			meter.beatIndex = beatIndex;
			meter.setAll(regular, extra);
			tune.setContextFlag(true);
		} finally {
			workbench.resumePlayback(wasPlaying);
		}
	}

	/**
	 * Applies the MIDI-in settings: time signature of the time transform, transposition, and a new
	 * MIDI file; the tune is reloaded when the file changed or a number was edited.
	 */
	public final void applyMidiInSettings(MidiInEditor source, int numerator, int denominator, int transpose,
			File midiFile, boolean numbersChanged) {
		boolean wasPlaying = workbench.stopIfPlaying();
		boolean fileChanged = midiFile != null && !midiFile.equals(tune.midiFile);
		try {
			if (fileChanged)
				tune.setMidiFile(midiFile);
			if (numbersChanged) {
				tune.timeTransform.nominator = numerator;
				tune.timeTransform.denominator = denominator;
				tune.setTranspose(transpose);
			}
			if (fileChanged || numbersChanged)
				tune.reload();
		} catch (PitchSetException e) {
			frame.showInfo("Could not apply the MIDI-in settings:\n" + e.getMessage(), "Error");
		}
		tune.setContextFlag(true);
		source.updateLabels();
		if (editor != null)
			editor.refreshChildren();
		workbench.resumePlayback(wasPlaying);
	}

	/** Sets the key of the chord sequence part, and whether it overrides the key read from MIDI. */
	public final void setKeyOverride(boolean override, ModalTonality key) {
		boolean wasPlaying = workbench.stopIfPlaying();
		tune.csPart.setTonalityOverride(override);
		if (override)
			tune.csPart.setTonality(new ModalTonality(key));
		tune.setContextFlag(true);
		workbench.resumePlayback(wasPlaying);
	}

	/** Sets the connection option; parts that can no longer play are deselected and listed. */
	public final void setConnectionType(ConnectionType option) {
		boolean wasPlaying = workbench.stopIfPlaying();
		String deselected = tune.applyConnectionOption(option);
		tune.setContextFlag(true);
		if (editor != null)
			editor.refreshChildren();
		if (deselected.length() > 0)
			frame.showInfo("These parts were deselected:\n" + deselected, "Connection option");
		workbench.resumePlayback(wasPlaying);
	}

	/** Sets the MIDI channel of a target, reconnecting it. */
	public static void setChannel(MidiTarget target, int channel) {
		synchronized (target.manager.getDevice()) {
			target.remove();
			target.setChannelNumber(channel);
			target.updateConnection(true);
			target.touch(true);
		}
	}

	/** True when the part's timbre has an active MIDI target with a connection. */
	public static boolean hasMidiTarget(SonPart part) {
		PartMidiTargets targets = part.getTimbreSpec();
		if (targets == null)
			return false;
		MidiTarget target = targets.getActiveTarget();
		return target != null && target.getMidiConnection() != null;
	}

	// ---- parts

	/** Makes a new part of the given type in the tune and shows it in the pane. */
	public final void add(PlayerType type, PartTypePane pane) throws PitchSetException {
		boolean wasPlaying = workbench.stopIfPlaying();
		String name = workbench.getOrchestra().defaultNameFor(type);
		SonPart part;
		switch (type) {
		case Bass:
			part = new SoundingBassPart(tune, name, workbench.midiOut2);
			break;
		case Percussion:
			part = new PercussionInPart(tune, name, null, workbench.midiOut2);
			break;
		default:
			part = new ChordPlayerPart(tune, name, workbench.midiOut2);
			break;
		}
		try {
			tune.addPart(part);
			tune.updatePartPositions();
			try {
				part.playWith(true, workbench);
			} catch (PitchSetException e) {
				// faulted, as a part whose track fails when the session loads
				part.setFault(e);
				throw e;
			} finally {
				// joined to a player of its name at once, as the orchestra joins the parts it loads
				workbench.createPlayer(type, name);
				pane.addPart(part);
			}
			tune.setContextFlag(true);
		} finally {
			workbench.resumePlayback(wasPlaying);
		}
	}

	/** Reloads the parts from their MIDI tracks (Reload data from track); a failing part is reported. */
	public final void addParts(List parts) {
		boolean wasPlaying = workbench.stopIfPlaying();
		for (Iterator it = parts.iterator(); it.hasNext();) {
			SonPart part = (SonPart) it.next();
			try {
				part.playWith(true, workbench);
			} catch (PitchSetException e) {
				frame.showException(e);
			}
		}
		tune.setContextFlag(true);
		editor.refreshChildren();
		workbench.resumePlayback(wasPlaying);
	}

	private static PlayerType partTypeOf(SonPart part) {
		if (part instanceof SoundingBassPart)
			return PlayerType.Bass;
		if (part instanceof PercussionInPart)
			return PlayerType.Percussion;
		return PlayerType.Polyphonic;
	}

	/** Removes the part from the tune and its panel from the editor. */
	public final void removePart(SonPart part) {
		boolean wasPlaying = workbench.stopIfPlaying();
		tune.removePart(part);
		editor.addPart((RhythmPart) part);
		tune.setContextFlag(true);
		workbench.resumePlayback(wasPlaying);
	}

	/** Asks first, then removes the part. */
	public final void deletePart(SonPart part) {
		if (frame.confirmAction("Delete part " + part.getLabel() + "?", "Delete part"))
			removePart(part);
	}

	/** Shows the order dialog for the parts of the pane's type; moves there take effect at once. */
	public final void orderParts(PartTypePane pane) {
		List parts = tune.getPartsOfType(pane.partType);
		if (parts == null || parts.size() < 2)
			return;
		TrackOrderPane orderPane = new TrackOrderPane(this, parts);
		MainFrame.showPanelDialog(frame.frame, TrackEditorPanel.buildPartPanel(orderPane),
				"Order " + pane.partType, new Object[] { "Close" });
		editor.refreshChildren();
	}

	/**
	 * Moves the part one place up (-1) or down (+1) among the tune's parts of its type. The two
	 * parts swap ranks too, so the tune's whole part list follows the new order.
	 */
	public static void moveTrack(ProjectContext context, SonPart part, int index, int direction) {
		Tune tune = context.tune;
		List parts = tune.getPartsOfType(partTypeOf(part));
		int target = index + direction;
		if (parts == null || target < 0 || target >= parts.size())
			return;
		tune.updatePartPositions();
		SonPart other = (SonPart) parts.get(target);
		Collections.swap(parts, index, target);
		double rank = part.rank;
		part.rank = other.rank;
		other.rank = rank;
		tune.sortParts();
		tune.updatePartPositions();
		tune.setContextFlag(true);
	}

	// ---- playback and views

	/** Starts or stops playback so it matches the given state. */
	public final void setPlaying(boolean playing) {
		if (playing && !workbench.isSequencerPlaying())
			workbench.zendadorPlay();
		else if (!playing)
			workbench.stopIfPlaying();
	}

	public final void showInfo(String message, String title) {
		frame.showInfo(message, title);
	}

	/** Refreshes every child panel and the controls of the editor. */
	public final void refresh() {
		if (editor != null) {
			editor.refreshChildren();
			editor.refreshControls();
		}
	}

	/** Marks the tune changed and refreshes the editor. */
	public final void notifyChanged() {
		// the ranks follow the order the user gave the parts
		tune.updatePartPositions();
		tune.setContextFlag(true);
		refresh();
	}

	/**
	 * Tune edit > Clear slider controller: every part of the editor is connected afresh and the melody
	 * parts rebuild the rules that their state weight drives, to which their players realign.
	 */
	public final void resetSession() {
		boolean wasPlaying = workbench.stopIfPlaying();
		editor.resetAll();
		tune.resetNotes();
		workbench.resumePlayback(wasPlaying);
	}

	/** Shows the tune's modulations and bridges panel in the main window. */
	public final void showModsAndBridges() {
		frame.showPanel("Modulations and Bridges: " + tune.name, true, true, frame.menuBar,
				new ModulationsPanel(this, tune.csPart), true, null, null, true);
	}

	/** Deletes the edited tune from the session (Tune edit > Delete) and shows the State view. */
	public final void limitSize() {
		boolean wasPlaying = workbench.stopIfPlaying();
		session.removeTheme(tune);
		session.setModified(true);
		frame.updateEventList(session.themes.themes);
		frame.mainPanel.setTunes(session.themes.themes);
		frame.showPlayView(true);
		workbench.resumePlayback(wasPlaying);
	}

	/** Makes the admin track the active one; a track the tune can't load from is refused. */
	public final void setActiveTrack(int track) {
		try {
			if (!setTrack(tune::setAdminTrack, tune.adminTrack, track)) {
				frame.showInfo("Could not change admin track", "Error");
			}
		} catch (ConfigException e) {
			frame.showInfo("Change of admin track number failed.\nCould not roll back to old value.\n" + e.getMessage(),
					"Failed rollback");
		}
	}
}
