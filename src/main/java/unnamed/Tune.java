/*
 * Represents one tune of a theme, backed by a MIDI file whose admin track bounds the tune by its
 * first and last note-on events. A tune is built either from a saved XML node or straight from a
 * new file. In both cases the private base constructor first creates the shared collaborators:
 * tempo, timeTransform, csPart, state variables, the parts list and the note registry. The MIDI
 * file is then resolved, loaded into a LoadedFileState, validated, trimmed to the admin track and
 * bound to the tempo. Parts live in one list plus one list per kind, with a cached count of
 * selected parts, and writeXml emits the same attribute and element names that the node
 * constructor reads back.
 */
package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Tunes order by construction serial through compareTo. Iterating a tune walks its live parts
 * list.
 */
public class Tune implements Comparable, Iterable<SonPart>, TestableLoggable {
	public ChordSequencePart csPart;
	private static int initialCount = 81;
	/**
	 * Cached number of selected parts. The add and remove methods, setSelected and loadParts
	 * recompute it with countActiveParts, so code that changes a part's selection directly must
	 * call refreshActiveCount to keep it true.
	 */
	public int activeCount = 0;

	private static int instanceCount = 0;
	private long startTick;
	private long endTick;
	
	/**
	 * Stays 1.0 when the saved node has no auto-fade element, and falls back to 0.5 when the saved
	 * text is not a number.
	 */
	public double autoFade = 1.0;

	public int transpose;
	public File midiFile;
	public LoadedFileState sequence;
	
	private PartOTrail[] trails;
	
	public String name;
	private InputStream midiStream;
	/**
	 * The add methods put each part both here and in one of the four kind lists below, and
	 * removePart takes it out of both, so the lists must be changed together.
	 */
	public List<SonPart> parts;
	/**
	 * Holds one StateVariable per Attribute value, made in the base constructor; getVariable,
	 * getStateVariable and getPartsFor search it by name.
	 */
	public Collection stateVariables;
	public TimeTransform timeTransform;
	public int volumeOffset;
	public ThemeManager context;
	public ThemeTempo tempo;
	public boolean selected = true;
	public String description;

	public List bassParts = new ArrayList();
	public List chordPlayerParts = new ArrayList();
	public List melodyParts = new ArrayList();
	public List percussionParts = new ArrayList();

	private static int idSeed = 1;
	/**
	 * Index of the track whose first and last note-on events mark the tune's bounds. It stays 1
	 * unless the saved node or the new-tune default sets it.
	 */
	public int adminTrack = 1;
	/** The MIDI track that the tune's parts were last set to read. */
	public int channel;
	public NoteRegistry channelMap;

	/**
	 * Kept when the saved connection option is missing or unreadable.
	 */
	public ConnectionType connectionOption = ConnectionType.DGM;

	private static String themeKey = "theme";
	private static final String VOLUME_OFFSET_ATTR = "volume-offset";
	private static final String AUTO_FADE_ATTR = "auto-fade";
	private static final String MAX_ACC_ATTR = "max-acceleration-per-quarter-note";
	private static final String SELECTED_ATTR = "selected";
	private static final String NAME_ATTR = "name";

	
	/**
	 * One logger per tune; writeXml saves its level under log-level.
	 */
	private final Logger logger = LoggerFactory.createLogger(this);
	private Session parent;

	/**
	 * Null when loading found no problem; otherwise it holds the first problem found, and isReady
	 * then reports false.
	 */
	public TuneAdminException loadError;

	
	public void setLoadError(TuneAdminException error) {
		loadError = error;
	}
	
	/**
	 * True when n divides m evenly: divides(4, 8) and divides(6, 12) are true, divides(12, 6) is
	 * false. An n of zero makes the remainder throw ArithmeticException.
	 */
	private static boolean divides(long n, long m){
		if ((0L == m % n)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Finds that largest integer k that divides both m and
	 * n. k is called the 'greatest common divisor' or 'gcd' of 
	 * m and n.
	 * */
	public static long gcd(long m, long n){
		// Euclid's algorithm on absolute values, so signs never matter: gcd(12, -18) steps through
		// (12,18), (18,12), (12,6), (6,0) and returns 6, while gcd(0, 0) returns 0.
		long a = Math.abs(m);
		long b = Math.abs(n);
		while (0 != b) {
			long r = a % b;
			a = b;
			b = r;
		}
		return a;
	}
	
	/**
	 * Folds gcd over the array from left to right. An empty array throws at x[0], and a
	 * one-element array returns that element unchanged, sign included, e.g. {-4} gives -4, because
	 * gcd never runs on it.
	 */
	public static long gcdAll(long[] x){
		long gcd = x[0];
		for (int i = 0; i < x.length - 1; i++) {
			gcd = gcd(gcd, x[i + 1]);
		}
		return gcd;
	}
	
	/**
	 * Same fold as gcdAll over a list whose elements must be Long. An empty list throws on get(0).
	 */
	public static long gcdList(List longs){
		long gcd = ((Long) longs.get(0)).longValue();
		for (int i = 0; i < longs.size() - 1; i++) {
			gcd = gcd(gcd, ((Long) longs.get(i + 1)).longValue());
		}
		return gcd;
	}
	

	/**
	 * Gathers the data1 byte of every event that MidiTrail.eventType reports as type 20. The
	 * TreeSet drops repeats and sorts, so the returned array is ascending with no duplicates.
	 */
	private static int[] getControllerNumbers(Track track){
		Set controllerNumbers = new TreeSet();
		for (int i = 0, n = track.size(); i < n; i++) {
			MidiEvent	event = track.get(i);
			int dataType = MidiTrail.eventType(event);
			if (dataType == 20) {
				ShortMessage sm = (ShortMessage) event.getMessage();
				controllerNumbers.add(new Integer(sm.getData1()));
			}
		}
		Integer[] integers = (Integer[]) controllerNumbers.toArray(new Integer[controllerNumbers.size()]);
		int[] result = new int[integers.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = integers[i].intValue();
		}
		return result;
	}
	
	/**
	 * Logs true, true and false for the three divides checks.
	 */
	private static void runSelfTest(){
		DebugUtil.log("4 divides 8  " + divides(4, 8));
		DebugUtil.log("6 divides 12  " + divides(6, 12));
		DebugUtil.log("12 divides 6  " + divides(12, 6));
		
		String s = "kalle";
		PropertyStore.splitKey(s);
		// A string without spaces splits into a single element, the whole string.
		String[] ss = s.split(" ");
		
		for (String variableName : ss) {
			DebugUtil.log(variableName + ";");
		}
		
	}
	
	/**
	 * Builds a tune from its saved XML node. A PitchSetException anywhere below is caught and kept in
	 * loadError, so the tune still exists but the remaining steps are skipped. Other exceptions
	 * propagate.
	 */
	public Tune(Node node, File theme, MidiOutManager midiOut, ThemeManager context, Session parent) {
		// Must come first: the base constructor creates tempo, timeTransform, csPart, parts,
		// stateVariables and channelMap, and every step below uses them.
		this(context, parent);
		
		try {
			NamedNodeMap attributes = node.getAttributes();
				tempo.loadFromNode(node);
			Node attr;
			
			if ( (attr = attributes.getNamedItem(SELECTED_ATTR)) != null) {
				// Only the exact text "false" deselects the tune; any other value, such as "no",
				// leaves it selected.
				selected = !Boolean.toString(!true).equals(attr.getTextContent());
			}
			// The name attribute is required. If it is missing, the NullPointerException is not a
			// PitchSetException, so it escapes the handler below and construction fails.
			name = attributes.getNamedItem(NAME_ATTR).getTextContent();

			timeTransform.readFrom(node);
			
			// Any failure to parse the option is swallowed, leaving connectionOption at its
			// current value, DGM by default.
			if ( (attr = attributes.getNamedItem(CONNECTION_OPTION_TAG)) != null) {
				try {
					ConnectionType co = ConnectionType.fromString(attr.getTextContent());
					if(co != null)connectionOption = co;
				} catch(Exception e) {
				}
			}

				// If the admin-track child is missing or not a number, the exception is swallowed
				// and adminTrack keeps its default of 1.
				Node atNode = XmlUtil.getChild(node, ADMIN_TRACK_TAG);
					try {
						int adminTrack = Integer.parseInt(atNode.getTextContent());
						this.adminTrack = adminTrack;
					} catch(Exception e) {
					}
			
				getMidiDirectory();
				// The file is looked up in two steps: first by bare name in the midi folder of the
				// session directory, then by the saved midi-file-path. writeXml saves both forms.
				File midiDir = new File(getMidiDirectory(), MIDI_DIR), midiFile = null;
			
				Node fpNode;
				if((fpNode = XmlUtil.getChild(node, MIDI_FILE_TAG)) != null) {
					midiFile = new File(midiDir, fpNode.getTextContent());
				}
				
				// Try midi-file-path if no midi-file exists in midi folder
				if(midiFile == null || ! midiFile.exists()){
					if((fpNode = XmlUtil.getChild(node, MIDI_FILE_PATH_TAG)) != null) {
						String path = fpNode.getTextContent();
						File f = new File(path);
						midiFile = WorkingDirectory.canonicalFile(f);
					}
				}
					
					// When neither lookup finds an existing file, the PitchSetException is caught
					// at the end of the constructor into loadError. Sequence loading is then
					// skipped, so sequence stays null and getLength returns -1.
					if(midiFile == null || !midiFile.exists()){
						StringBuilder sb = new StringBuilder();
						sb.append("Cannot load tune '"); 
						sb.append(name); 
						sb.append("'. No such midi file: "); 
						sb.append(midiFile);
						StringBuilder sb2 = new StringBuilder();
						sb2.append("Cannot load tune '"); 
						sb2.append(name); 
						sb2.append("'.\nNo such file: "); 
						sb2.append(midiFile);
						throw new PitchSetException("Title", sb2.toString());
					}

					
					this.midiFile = midiFile;
					
					Node transposeNode = XmlUtil.getChild(node, TRANSPOSE_TAG);
					if (transposeNode != null) {
						try {
						// An unreadable transpose value keeps transpose at 0.
						this.transpose = Integer.parseInt(transposeNode.getTextContent());
						} catch(Exception e) {
							new StringBuilder("Could not read transpose: ").append(e);
						}
					}
					if (node != null) {
						Node n = XmlUtil.getChild(node, VOLUME_OFFSET_ATTR);
						if (n !=  null) {
							// This parse is outside any try block, so a non-numeric volume-offset
							// throws NumberFormatException out of the constructor.
							volumeOffset = Integer.parseInt(n.getTextContent());
						}
					} else {
						volumeOffset = 0;
					}
					
					Node autofadeNode = XmlUtil.getChild(node, AUTO_FADE_ATTR);
					if (autofadeNode != null) {
						try {
							autoFade = Double.parseDouble(autofadeNode.getTextContent());
						} catch(Exception e) {
							autoFade = 0.5;
						}
					}
					
					Node logLevel = XmlUtil.getChild(node, "log-level");
					if (logLevel != null) {
						try { 
							logLevel.getTextContent();
						} catch(Exception e) {
						}
					}
						
			// Let the user pick the midi file if none is known
			if (this.midiFile == null) {
						this.midiFile = chooseMidiFile(null, name, theme);
			}
			
			// The division type is checked before the file is parsed into a LoadedFileState.
			// validateSequence throws only for a bad division type or fewer than two tracks. Every
			// other problem it returns as a value, which is stored in loadError while loading
			// continues.
			LoadedFileState.validateDivisionType(this.midiFile, this);
			sequence = new LoadedFileState(this, this.midiFile);
			if(this.midiFile.getName().equals("Meadow-3.mid")){
				String s = MidiFormatter.sequenceToString(sequence.sequence);
				System.out.println("Sequence of " + this.midiFile.getName() + "\n" + s);
			}
			loadError = validateSequence(sequence);
			// getTrack throws PitchSetException undeclared when adminTrack is past the last track;
			// the catch below still handles it. readAdminTrack then shiftTicksToStart is the same
			// order used by the new-file constructor and by reload.
			sequence.readAdminTrack(this, getTrack(adminTrack));
			sequence.shiftTicksToStart();
			
			// The chord sequence part and the other parts are loaded from the node only after the
			// sequence exists; the tempo then reads the sequence.
			loadSonPartsFromNode(node, midiOut);
			
			tempo.loadMidi(sequence);
			
			// Boxing the index makes this List.remove(Object). It removes the admin track's index
			// value, e.g. 1, from the note track indexes rather than the element at position 1.
			sequence.noteTrackIndexes.remove(new Integer(adminTrack));

			sortParts();
			
		} catch(PitchSetException e){
			// Turns the load failure into a TuneAdminException that points at MIDI file editing,
			// so the tune object still exists with its error recorded.
			loadError = TuneAdminException.fromTuneException(e, ThemeSettings.MIDI_FILE_EDIT);
		}
	}

	/**
	 * Builds a tune straight from a MIDI file, with no saved settings. The admin track comes from
	 * the global default, a fresh ChordSequencePart replaces the one from the base constructor,
	 * and its trail is initialised. A PitchSetException ends up in loadError, as in the node
	 * constructor.
	 */
	public Tune(ThemeManager context, File file, Editor editor, Session parent, String name){
		this(context, parent);
		Level level = Level.WARNING;
		// setLogLevel marks the parent session modified through setContextFlag, which works only
		// because this(context, parent) has already set parent.
		setLogLevel(level);
		midiFile = file;
		// a new tune reads its bounds from the default admin track (Global settings > Misc)
		adminTrack = ChordSequencePart.getDefaultTrackCount();

		this.name = name;

		try {
			sequence = new LoadedFileState(this, file);
			TuneAdminException m = validateSequence(sequence);
			loadError = m;
			sequence.readAdminTrack(this, getTrack(adminTrack));
			sequence.shiftTicksToStart();
			// The new ChordSequencePart is created after validation, so the scale-track and
			// chord-track checks in validateSequence used the part made by the base constructor.
			csPart = new ChordSequencePart(this);
			csPart.setEditor(editor);
			
				tempo.loadMidi(sequence);
				// Rebinds the tempo to the TEMPO state variable after it has read the sequence.
				tempo.setStateVariable(getVariable(Attribute.TEMPO));		
					csPart.initTrail();
			System.out.println("Built new tune: " + this.name);
		} catch(PitchSetException e){
			TuneAdminException m = TuneAdminException.fromTuneException(e, ThemeSettings.MIDI_FILE_EDIT);
				System.out.println("Set new tune error: " + m);
			loadError = m;
		}
	}

	
	/**
	 * Checks run in order: division type, track count, admin track present, at least two admin
	 * note-ons on different ticks, scale and chord tracks present, then note events within bounds.
	 * The first failing check decides the result, and null means every check passed.
	 */
	public TuneAdminException validateSequence(LoadedFileState sequence) throws PitchSetException {
		LoadedFileState.checkDivisionType(this, sequence.sequence.getDivisionType());
		Track[] tracks = sequence.sequence.getTracks();
		if(tracks.length <= 1){
			String prefix = "Bad midi file: " + midiFile.getPath();
			String errorMsg;
			if(tracks.length == 1){
				errorMsg = prefix + ", one track only!";
				if(LoadedFileState.hasTempoEvent(tracks[0])) {
					errorMsg += " (tempo track)";
				}
			} else {
				errorMsg = prefix + ", no tracks";
			}
			throw new PitchSetException(this, errorMsg);
		}
		
		
		int adminTrackNumber = adminTrack;
		// Track indexes start at 0, so with three tracks an adminTrack of 3 is reported missing
		// while 2 is accepted.
		if (tracks.length <= adminTrackNumber) {
			String title = "title";
			String message = "Admin-track is missing. <br>There is no track " + adminTrackNumber;
			return new TuneAdminException(title, message, ThemeSettings.MIDI_FILE_EDIT);
		} 
		
		List noteOnEvents = noteOnEventsOf(tracks[adminTrackNumber]);
		if (noteOnEvents.size() < 2) {
			String title = "title", message;
			message = "Bad admin-track at track " + adminTrackNumber + ". " + "<br>The admin-track must have at least two note-on events";
			return new TuneAdminException(title, message, ThemeSettings.ADMIN_TRACK);
		} 
		// A javax.sound.midi Track keeps its events in tick order, so these are the earliest and
		// latest admin note-ons and they bound the tune.
		MidiEvent firstEvent = (MidiEvent) noteOnEvents.get(0), lastEvent = (MidiEvent) noteOnEvents.get(noteOnEvents.size() - 1);
		long firstTick = firstEvent.getTick(), lastTick = lastEvent.getTick();
		if(firstTick == lastTick){
			String title = "title", message;
			message = "Bad admin-track at track " + adminTrackNumber + "." + " <br>First and last note-on event of admin-track (track " + adminTrackNumber + ")<br>marks the bounds of the tune." + "<br>They must be on different ticks";
			return new TuneAdminException(title, message, ThemeSettings.ADMIN_TRACK);
		} 
		
		// The scale-track and chord-track checks apply only when a chord sequence part exists.
		if (this.csPart != null) { 
		
		int scaleTrack = this.csPart.scaleTrack;
		if (tracks.length <= scaleTrack) {
			String title = "title", message;
			message = "Scale-track is missing. <br>There is no track " + scaleTrack;
			return new TuneAdminException(title, message, ThemeSettings.CS_SCALE_TRACK);
		} 
		
		int chordTrack = this.csPart.chordTrack;
		if (tracks.length <= chordTrack) {
			String title = "title", message;
			message = "Chord-track is missing. <br>There is no track " + chordTrack;
			return new TuneAdminException(title, message, ThemeSettings.CS_CHORD_TRACK);
		}

		}
		// Track 0 and the admin track are skipped, and only note events are checked. With bounds
		// 480 and 7680, a note at 7680 passes, while notes at 479 or 7681 are reported.
		for (int trackNumber = 1; trackNumber < tracks.length; trackNumber++) {
			if(trackNumber == adminTrack) continue;
			Track track = tracks[trackNumber];
			for (int i = 0; i < track.size(); i++) {
				MidiEvent event = track.get(i);
				long tick = event.getTick();
				if((tick < firstTick) && MidiTrail.isNoteEvent(event)) {
					String title = "title", message;
					message = "Out of bounds event at track " + trackNumber + "." + "<br>" + tick + " is smaller than " + firstTick + "." + "<br>" + MidiFormatter.eventToString(event);
					return new TuneAdminException(title, message, ThemeSettings.MIDI_FILE_EDIT);
				} 
				if (lastTick < tick && MidiTrail.isNoteEvent(event)) {
					String title = "title", message;
					message = "Out of bounds event at track " + trackNumber + "." + "<br>" + tick + " is greater than or equal to " + lastTick + "." + "<br>" + MidiFormatter.eventToString(event);
					return new TuneAdminException(title, message, ThemeSettings.MIDI_FILE_EDIT);
				} 
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps every NOTE_ON message in track order, whatever its velocity, so a note-on with
	 * velocity 0 also counts as a bound.
	 */
	private static List noteOnEventsOf(Track track){
		List result = new ArrayList();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			MidiMessage message = event.getMessage();
			if (message instanceof ShortMessage) {
				ShortMessage sm = (ShortMessage) message;
				if (sm.getCommand() == ShortMessage.NOTE_ON) {
					result.add(event);
				}
			}
		}
		return result;
	}
	
	/**
	 * Always throws, after the marker constructor has built a bare instance.
	 */
	public Tune() throws PitchSetException {
		this((byte) 0);
		throw new PitchSetException("Title", "Copy tune is not yet implemented");
	}
	
		
		/**
		 * stateVariables must be filled before tempo.setStateVariable, because getVariable
		 * searches that collection. parent is set before anything that calls setContextFlag.
		 */
		private Tune(ThemeManager context, Session parent){
			this((byte) 0);
			stateVariables = new ArrayList();
			for (Attribute var: Attribute.values()) {
				stateVariables.add(new StateVariable(this, var.toString()));
			}
			this.parent = parent;
			csPart = new ChordSequencePart(this);
			loadError = null;
			name = "dummy";
			this.context = context;
			tempo = new ThemeTempo(this);
				tempo.setStateVariable(getVariable(Attribute.TEMPO));
			timeTransform = new TimeTransform();
			parts = new ArrayList();
			channelMap = new NoteRegistry(this);
		}
		
		/**
		 * The only constructor that runs the field initializers: serial, logger, the kind lists
		 * and defaults such as adminTrack. Every other constructor reaches it through this(...),
		 * so each instance draws exactly one serial.
		 */
		private Tune(byte marker){
		}
		
		/**
		 * Shows a modal open dialog in the theme's midi folder, creating that folder if needed. It
		 * returns the canonical chosen file, or null when the dialog is not approved.
		 */
		private static File chooseMidiFile(Component parent, String themeName, File theme) {
			File defaultDirectory = new File(theme, MIDI_DIR), selection = null;
			String tooltip = "Choose midi file for theme \"" + themeName + "\"";
			if (! defaultDirectory.exists()) {
				defaultDirectory.mkdir();
			}
			SafeFileChooser fileChooser = new SafeFileChooser(defaultDirectory);
			fileChooser.setDialogType(SafeFileChooser.OPEN_DIALOG);
			fileChooser.setApproveButtonText("Choose midi file");
			fileChooser.setApproveButtonToolTipText(tooltip);
			fileChooser.updateUI();
			ExtensionFileFilter extensionFilter = new ExtensionFileFilter();
			extensionFilter.addExtension("mid");
			extensionFilter.addExtension("midi");
			extensionFilter.addExtension("MID");
			extensionFilter.addExtension("MIDI");
			extensionFilter.setDescription("Midi files");
			fileChooser.setFileFilter(extensionFilter);
			fileChooser.setDialogTitle(tooltip);
			boolean approved = fileChooser.showOpenDialog(null) == SafeFileChooser.APPROVE_OPTION;
			if (approved) {
				selection = fileChooser.getSelectedFile();
				selection = WorkingDirectory.canonicalFile(selection);
			}
			return selection;
		}

	private static final String MIDI_FILE_PATH_TAG = "midi-file-path";
	private static final String TRANSPOSE_TAG = "transpose";
	private static final String ADMIN_TRACK_TAG = "admin-track";
	private static final String CONNECTION_OPTION_TAG = "connection-option";
	private static final String MIDI_FILE_TAG = "midi-file";
	private static final String MIDI_DIR = "midi";
	
	/**
	 * Name, selection and connection option go out as attributes, everything else as child
	 * elements. These are the same names the node constructor and addPart(Node, NamedNodeMap) read
	 * back.
	 */
	public final void writeXml(Document doc, Element parent) {
			parent.setAttribute(NAME_ATTR, this.name);
			parent.setAttribute(SELECTED_ATTR, Boolean.toString(selected));
			parent.setAttribute(CONNECTION_OPTION_TAG, connectionOption.toString());
			
			Element filePathElement = doc.createElement(MIDI_FILE_PATH_TAG);
				parent.appendChild(filePathElement);
					File canonical = WorkingDirectory.canonicalFile(midiFile);
				filePathElement.setTextContent(canonical.getPath());
				
			Element fileElement = doc.createElement(MIDI_FILE_TAG);
				parent.appendChild(fileElement);
					fileElement.setTextContent(midiFile.getName());

				Element adminTrackElement = doc.createElement(ADMIN_TRACK_TAG);
					parent.appendChild(adminTrackElement);
						adminTrackElement.setTextContent(Integer.toString(adminTrack));
						
				Element transposeElement = doc.createElement(TRANSPOSE_TAG);
					parent.appendChild(transposeElement);
						transposeElement.setTextContent(Integer.toString(transpose));
						
			Element autofadeElement = doc.createElement(AUTO_FADE_ATTR);
				parent.appendChild(autofadeElement);
					autofadeElement.setTextContent(Double.toString(autoFade));
						
			timeTransform.appendTo(doc, parent);
						tempo.saveToElement(doc, parent);
						
			Element volumeOffsetElement = doc.createElement(VOLUME_OFFSET_ATTR);
				parent.appendChild(volumeOffsetElement);
					volumeOffsetElement.setTextContent(Integer.toString(volumeOffset));
						
					// csPart can be null here, so its state is saved only when present.
					if(csPart != null){
			csPart.saveState(doc, parent);
					}
					
					// Each kind gets its own group element, even when its list is empty. loadParts
					// reads the same four group names and builds parts from their sounding-part
					// children.
					Element bpsElement = doc.createElement("bass-parts");
						parent.appendChild(bpsElement);
					for (Iterator iter = bassParts.iterator(); iter.hasNext();) {
						RhythmPart element = (RhythmPart) iter.next();
							element.saveState(doc, bpsElement);
					}

					Element mpsElement = doc.createElement("melody-parts");
						parent.appendChild(mpsElement);
					for (Iterator iter = melodyParts.iterator(); iter.hasNext();) {
						RhythmPart element = (RhythmPart) iter.next();
							element.saveState(doc, mpsElement);
					}

					Element cppsElement = doc.createElement("chord-player-parts");
						parent.appendChild(cppsElement);
					for (Iterator iter = chordPlayerParts.iterator(); iter.hasNext();) {
						RhythmPart element = (RhythmPart) iter.next();
							element.saveState(doc, cppsElement);
					}
					
					Element ppsElement = doc.createElement("percussion-parts");
						parent.appendChild(ppsElement);
					for (Iterator iter = percussionParts.iterator(); iter.hasNext();) {
						RhythmPart element = (RhythmPart) iter.next();
							element.saveState(doc, ppsElement);
					}
					
				// Logger.getLevel returns null when no level was set on this logger. toString then
				// throws, and the catch leaves the already appended log-level element empty.
				try {
					Element logLevel = doc.createElement("log-level");
					parent.appendChild(logLevel);
					String name = logger.getLevel().toString();
						logLevel.setTextContent(name);
				} catch(Exception e){
				}
	}

	public final ConnectionType getConnectionOption() {
		return this.connectionOption;
	}

	/**
	 * Adds this tune's weight and selected-part count to the accumulator. The weight is the
	 * CARDINALITY variable, or 1 when minimumCardinality is set; a weight of 0 or below adds
	 * nothing.
	 */
	public final void playInto(AverageAccumulator sounding, boolean minimumCardinality) {
		double c;
		if (minimumCardinality) {
			c = 1;
		} else {
			StateVariable cVar = getVariable(Attribute.CARDINALITY);
				c = cVar.value;
		}
		if (c <= 0) {
			return;
		}
		sounding.add(c, activeCount);
	}

	/**
	 * Passes the folding factor to the tempo, which derives maxAccPerTick from it.
	 */
	public final void setTempoFactor(double folding){
		tempo.buildMaxAccPerTick(folding);
	}
	
	/**
	 * Each of these add methods puts the part in both lists and then recounts the selected parts.
	 */
	public final void addPercussionPart(PercussionInPart npip){
		parts.add(npip);
		percussionParts.add(npip);
		activeCount = countActiveParts();
	}

	public final void addChordPlayerPart(ChordPlayerPart part){
		chordPlayerParts.add(part);
		parts.add(part);
		activeCount = countActiveParts();
	}

	public final void setActiveCount(int c){
		this.activeCount = c;
	}

	public final void addMelodyPart(MelodyPart mp){
		melodyParts.add(mp);
		parts.add(mp);
		activeCount = countActiveParts();
	}

	public final void addBassPart(SoundingBassPart bp){
		// Repeats are ignored by equals. Unlike the other add methods, this one does not recount;
		// addPart(RhythmPart) and loadParts recount afterwards.
		if(bassParts.contains(bp)){
			return; 
		}
		
		bassParts.add(bp);
		parts.add(bp);
	}
	
		private int compareSerialTo(Tune other){
			// Orders by construction serial, e.g. serials 3 and 5 give -2.
			return serial - other.serial;
		}

	private int getSerial() {
		return serial;
	}

	/**
	 * Returns the part labels sorted, with duplicates dropped by the TreeSet.
	 */
	private Collection collectPartNames() {
		Collection partNames = new TreeSet();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next(); 
			assert (part.getLabel() != null);
			partNames.add(part.getLabel());
		}
		return partNames;
	}

	public final List getParts() {
		return this.parts;
	}

	public final double getAutoFade() {
		return autoFade;
	}

	public final List getBassParts() {
		return bassParts;
	}

	public final List getChordPlayerParts() {
		return chordPlayerParts;
	}

	public final TrailSpaceSource getChordModel(){
			return this.csPart.oTrail;
	}

	public final ChordSequencePart getCsPart() {
		return this.csPart;
	}

	public final String getDescription() {
		return this.description;
	}

	/**
	 * Only MelodicPart instances can match; the first match in parts order is returned, or null if
	 * none matches.
	 */
	public final RhythmPart findPart(String label) {
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart inpart = (RhythmPart) iter.next();
			if(inpart instanceof MelodicPart && inpart.getLabel().equals(label)){
				return inpart;
			}			
		}
		return null;
	}

	private double getTempoBeat() {
		assert(tempo != null) : "no themeTempo!";
		// This value is set by setTempoFactor through buildMaxAccPerTick.
		return tempo.maxAccPerTick;
	}

	public final List getMelodyParts() {
		return this.melodyParts;
	}

	public final File getMidiFile() {
		return this.midiFile;
	}

	public final List getPercussionParts() {
		return this.percussionParts;
	}

	public final int getActiveCount() {
		return this.activeCount;
	}
	
	public final Context getThemeSettings() {
		return context.project;
	}

	public final LoadedFileState getSequence() {
		return sequence;
	}

	/**
	 * Compares player names by equals and returns the first matching part in list order, or null.
	 */
	public final SonPart getSonPart(String playerName) {
		assert(playerName != null) : "no playerName argument";
		assert(parts != null) : "no allsonparts";
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart sip = (SonPart) iter.next();
			assert(sip != null) : "no sip";
			String sipPlayerName = sip.getPlayerName();
			assert(sipPlayerName != null) : "no player name";
			if(sip.getPlayerName().equals(playerName)){
				return sip;
			}
		}
		return null;
	}

	// Looks in the tune's own variables first, then in the parts' variables
	private StateVariable getStateVariable(String name) {
		assert(name != null);
		assert(stateVariables != null) : "no stateVariables";
		for (Iterator iter = stateVariables.iterator(); iter.hasNext();) {
			StateVariable var = (StateVariable) iter.next();
			if (var.getName().equals(name)) {
				return var;
			}
		}
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			if (name.equals(part.getLabel())) {
				return part.state;
			}
		}
		// CHORDS is checked last, so a tune variable or a part label with the same name takes
		// precedence over csPart.state.
		if (name.equals(Attribute.CHORDS.toString())) {
			return csPart.state;
		}
		return null;
	}

	/**
	 * The ticks between the admin track's first and last note-on; -1 means no sequence is loaded.
	 */
	public final long getLength() {
		return sequence == null ? -1 : sequence.adminLength;
	}

	public final ThemeManager getThemeInfo() {
		return context;
	}

	public final String getName() {
		return name;
	}

	public final ThemeTempo getTempo() {
		return tempo;
	}

	private double getTempoMaxAcc() {
		return tempo.tempo;
	}

	private long getEndTick() {
		return endTick;
	}

	public final long getStartTick() {
		return startTick;
	}

	
	public final TimeTransform getTimeTransform() {
		return this.timeTransform;
	}

	@SneakyThrows
	public final Track getTrack(int trackNumber) {
		Track[] tracks = getTracks();
		if(tracks == null){
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			sb.append(":<br>No tracks found");
			throw new PitchSetException("No tracks found", sb.toString());
		}
		
		if(tracks.length <= trackNumber) {
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			sb.append(":<br>No such track: ");
			sb.append(trackNumber);
			throw new PitchSetException("No such track", sb.toString());
		}
		return tracks[trackNumber];
	}

	public final int getTranspose() {
		return transpose;
	}

	public final int getVolumeOffset() {
		return volumeOffset;
	}

	
	/**
	 * True as soon as any generator in the set is one of the context's three shared generators or
	 * the strike generator of one of this tune's parts. Matching is by identity.
	 */
	public final boolean validateSelection(SortedNodeSet set) {
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Generator element = (Generator) iter.next();
			Context themeSettings = getThemeSettings();
			if(element == themeSettings.tcs
					|| element == themeSettings.tempoPacer
					|| element == themeSettings.cardinality
					) {
				return true;
			}
			for (Iterator iterator = parts.iterator(); iterator.hasNext();) {
				RhythmPart inpart = (RhythmPart) iterator.next();
				if(inpart.getStrikeGenerator() == element){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A name matches either an Attribute value or the label of any part; the sorted label set does
	 * not change the outcome.
	 */
	public final boolean containsStateVariable(String name){
		for (Attribute var: Attribute.values()) {
			if (var.toString().equals(name)) {
				return true;
			}
		}
		Collection partNames = new TreeSet();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			assert(part.getLabel() != null);
			partNames.add(part.getLabel());
		}
		for (Iterator iterator = partNames.iterator(); iterator.hasNext();) {
			String element = (String) iterator.next();
			if(element.equals(name)){
				return true;
			}			
		}
		return false;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	
	/**
	 * The chord sequence part is loaded, configured and given its trail before the other parts are
	 * built.
	 */
	private void loadSonPartsFromNode(Node node, MidiOutManager midiOut) throws PitchSetException {
			Node csPartNode = XmlUtil.getChild(node, "cs-part");
				csPart.loadState(csPartNode);
				csPart.readXml(csPartNode);
				csPart.initTrail();
			loadParts(node, midiOut);
	}

	/**
	 * Handles four group elements in turn. A missing group is skipped, and a part whose
	 * constructor throws anything is dropped silently while its siblings still load.
	 */
	private void loadParts(Node node, MidiOutManager midiOut) {
			int inpartTypeCount = 0;
			Node partsElement;
			// This local list shadows the parts field; the add methods still fill the field.
			List parts;
			
			partsElement = XmlUtil.getChild(node, "bass-parts");
			if(partsElement != null){
				inpartTypeCount++;
				parts = XmlUtil.getChildren(partsElement, "sounding-part");
					for (Iterator iter = parts.iterator(); iter.hasNext();) {
						Node element = (Node) iter.next();
						try {
							SoundingBassPart inpart = new SoundingBassPart(this, null, element, midiOut);
							addBassPart(inpart);
						} catch(NumberFormatException e) {
						} catch (PitchSetException e) {
						} catch(Exception e) {
						}
					}
			}
			
			partsElement = XmlUtil.getChild(node, "melody-parts");
			if(partsElement != null){
				inpartTypeCount++;
				parts = XmlUtil.getChildren(partsElement, "sounding-part");
					for (Iterator iter = parts.iterator(); iter.hasNext();) {
						Node element = (Node) iter.next();
						try {
							MelodyPart inpart = new MelodyPart(this, null, element, midiOut);
							addMelodyPart(inpart);
						} catch(Exception e) {
						}
					}
			}

			partsElement = XmlUtil.getChild(node, "chord-player-parts");
			if(partsElement != null){
				inpartTypeCount++;
				parts = XmlUtil.getChildren(partsElement, "sounding-part");
					for (Iterator iter = parts.iterator(); iter.hasNext();) {
						Node element = (Node) iter.next();
						try {
							ChordPlayerPart inpart = new ChordPlayerPart(this, null, element, midiOut);
							addChordPlayerPart(inpart);
						} catch(Exception e){
						}
					}
			}

			partsElement = XmlUtil.getChild(node, "percussion-parts");
			if(partsElement != null){
				inpartTypeCount++;
				parts = XmlUtil.getChildren(partsElement, "sounding-part");
					for (Iterator iter = parts.iterator(); iter.hasNext();) {
						Node element = (Node) iter.next();
						try {
							PercussionInPart inpart = new PercussionInPart(this, null, element, midiOut);
							addPercussionPart(inpart);
						} catch(Exception e){
							new StringBuilder("Could not load percussion part: ").append(e);
						}
					}
			}
			
		new StringBuilder("loadSonParts from node, loaded ").append(inpartTypeCount).append(" inpart types");
		// Recounting here also covers bass parts, whose add method does not recount.
		activeCount = countActiveParts();
	}

	/**
	 * Reads the chord sequence settings from the cs-part child onto csPart, then rebuilds its
	 * trail.
	 */
	private void loadChordSequence(Node node) throws PitchSetException {
		Node csPartNode = XmlUtil.getChild(node, "cs-part");
			csPart.loadState(csPartNode);
		{ 
			ChordSequencePart csPart = this.csPart; 

		PositionPreference[] options = PositionPreference.values();
		Node posPreferenceNode = XmlUtil.getChild(csPartNode, "position-preference");
			// This read is outside any try block, so a failure here propagates out of the method.
			// If no preference name matches the text, the previous preference stays.
			String preferenceValue = posPreferenceNode.getTextContent();
			for (Object element : options) {
				PositionPreference pref = (PositionPreference) element;
				if (pref.toString().equals(preferenceValue)) {
					csPart.positionPreference = pref;
				}
			}
		// Each optional setting in its own try block keeps its previous value when the child is
		// missing or its text does not parse.
		try {
			Node ctNode = XmlUtil.getChild(csPartNode, "chord-track");
				String trackNumberStr = ctNode.getTextContent();
					int chordTrack = Integer.parseInt(trackNumberStr);
			csPart.chordTrack = chordTrack;
		} catch (Exception e) {
		}
		try {
			Node ctNode = XmlUtil.getChild(csPartNode, "scale-track");
				String trackNumberStr = ctNode.getTextContent();
					int scaleTrack = Integer.parseInt(trackNumberStr);
			csPart.scaleTrack = scaleTrack;
		} catch (Exception e) {
		}
		try {
			Node epsNode = XmlUtil.getChild(csPartNode, "eps");
				String epsStr = epsNode.getTextContent();
					double eps = Double.parseDouble(epsStr);
			csPart.epsilon2 = eps;
		} catch (Exception e) {
		}
		Node tonalityNode = XmlUtil.getChild(csPartNode, "tonality");
		try {
			ModalTonality tonality = new ModalTonality(tonalityNode);
				csPart.tonality = tonality;
		} catch (Exception e) {
		}
		Node modsNVampsNode = XmlUtil.getChild(csPartNode, "mods-n-vamps");
		csPart.modMap.loadFromXml(modsNVampsNode);
		String tones = XmlUtil.getChildText(csPartNode, "tonality-override");
		// Only the exact text "true" turns the override on; anything else, including no child,
		// turns it off.
		boolean tonalityOverride = Boolean.toString(Boolean.TRUE).equals(tones);
		csPart.tonalityOverride = tonalityOverride;
		Node displayBarsPerRowNode = XmlUtil.getChild(csPartNode, "display-bars-per-row");
		try {
			String barStr = displayBarsPerRowNode.getTextContent();
				long barsPerRow = Long.parseLong(barStr);
			csPart.barsPerRow = barsPerRow;
		} catch (Exception e) {
			System.out.println(new StringBuilder("Could not load barsPerRow in ").append(csPart.getTune()).toString());
			List barList = csPart.getCycleSignature().getDivisorList(false);
			// Fallback when display-bars-per-row is missing or unparsable: the middle entry of the
			// cycle signature's divisor list, which holds Long values. Example: five entries give index 2.
			int pos = barList.size() / 2;
			long barsPerRow = (Long) barList.get(pos);
			csPart.barsPerRow = barsPerRow;
		}
		String fooStr = XmlUtil.getChildText(csPartNode, "force-strike-at-oob-tonality");
		try {
			// Boolean.parseBoolean never throws: null or any text other than a case-insensitive
			// "true" gives false.
			boolean b = Boolean.parseBoolean(fooStr);
				csPart.forceStrikeAtOobTonality = b;
		} catch (Exception e) {
		}
		}
		
		// The trail is built only after every setting above has been applied.
		csPart.initTrail();
	}
	
	public final void setMidiChannel(int channel) {
		this.channel = channel;
	}

	/** The first track after the admin track. */
	public final int defaultChannel() {
		return adminTrack + 1;
	}

	/**
	 * Returns 0 while no sequence is loaded.
	 */
	public final int getTrackCount() {
		Track[] tracks = getTracks();
			return tracks == null ? 0 : tracks.length;
	}

	/**
	 * Returns the first part whose strike generator is this exact object, or null.
	 */
	public final RhythmPart getPartFor(Generator player) {
		assert(player != null) : "no player argument";
		assert(parts != null) : "no allsonparts";
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart sip = (RhythmPart) iter.next();
			assert(sip != null) : "no sip";
			if(sip.getStrikeGenerator() == player){
				return sip;
			}
		}
		return null;
	}

	/**
	 * Applies the saved settings of a node onto this tune with the same rules as the node
	 * constructor, without loading the sequence. It throws PitchSetException when neither lookup
	 * finds the MIDI file.
	 */
	private void addPart(Node node, NamedNodeMap attributes) throws PitchSetException {
		tempo.loadFromNode(node);
		Node attr;
		if ((attr = attributes.getNamedItem(SELECTED_ATTR)) != null) {
			selected = !Boolean.toString(!true).equals(attr.getTextContent());
		}
		name = attributes.getNamedItem(NAME_ATTR).getTextContent();
		timeTransform.readFrom(node);
			if ( (attr = attributes.getNamedItem(CONNECTION_OPTION_TAG)) != null) {
			try {
				ConnectionType co = ConnectionType.fromString(attr.getTextContent());
				if(co != null)connectionOption = co;
			} catch(Exception e){
			}
		}
		
			Node atNode = XmlUtil.getChild(node, ADMIN_TRACK_TAG);
			try {
				int adminTrack = Integer.parseInt(atNode.getTextContent());
				this.adminTrack = adminTrack;
			} catch(Exception e){
			}
		
			getMidiDirectory();
			File midiDir = new File(getMidiDirectory(), MIDI_DIR), midiFile = null;
			Node fpNode;
			if((fpNode = XmlUtil.getChild(node, MIDI_FILE_TAG)) != null) {
				midiFile = new File(midiDir, fpNode.getTextContent());
			}
			if(midiFile == null || ! midiFile.exists()){
				if((fpNode = XmlUtil.getChild(node, MIDI_FILE_PATH_TAG)) != null) {
					String path = fpNode.getTextContent();
					File f = new File(path);
					midiFile = WorkingDirectory.canonicalFile(f);
				}
			}
			if(midiFile == null || !midiFile.exists()){
				StringBuilder sb = new StringBuilder();
				sb.append("Cannot load tune '"); 
				sb.append(name); 
				sb.append("'. No such midi file: "); 
				sb.append(midiFile);
				StringBuilder sb2 = new StringBuilder();
				sb2.append("Cannot load tune '"); 
				sb2.append(name); 
				sb2.append("'.\nNo such file: "); 
				sb2.append(midiFile);
				throw new PitchSetException("Title", sb2.toString());
			}
			this.midiFile = midiFile;
			Node transposeNode = XmlUtil.getChild(node, TRANSPOSE_TAG);
			if(transposeNode != null){
				try {
				this.transpose = Integer.parseInt(transposeNode.getTextContent());
				} catch(Exception e) {
					new StringBuilder("Could not read transpose: ").append(e);
				}
			}
			if (node != null) {
				Node n = XmlUtil.getChild(node, VOLUME_OFFSET_ATTR);
				if(n !=  null){
					n.getTextContent();
				}
			} else {
				this.volumeOffset = 0;
			}
			Node autofadeNode = XmlUtil.getChild(node, AUTO_FADE_ATTR);
			if(autofadeNode != null){
				try {
					this.autoFade =  Double.parseDouble(autofadeNode.getTextContent());
				} catch(Exception e) {
					this.autoFade = 0.5;
				}
			}
			Node logLevel = XmlUtil.getChild(node, "log-level");
			if(logLevel != null) {
				try { 
					logLevel.getTextContent();
				} catch(Exception e){
				}
			}
	}

	
	/**
	 * Same two-step lookup as loading: first by bare name in the session's midi folder, then by
	 * the saved path. It returns the first file that exists, or throws PitchSetException naming
	 * the last candidate tried.
	 */
	private File resolveMidiFile(Node node) throws PitchSetException{
		getMidiDirectory();
		File midiDir = new File(getMidiDirectory(), MIDI_DIR), midiFile = null;
		Node fpNode;
		if ((fpNode = XmlUtil.getChild(node, MIDI_FILE_TAG)) != null) {
			midiFile = new File(midiDir, fpNode.getTextContent());
		}
		if (midiFile == null || ! midiFile.exists()) {
			if((fpNode = XmlUtil.getChild(node, MIDI_FILE_PATH_TAG)) != null) {
				String path = fpNode.getTextContent();
				File f = new File(path);
				midiFile = WorkingDirectory.canonicalFile(f);
			}
		}
		
		if(midiFile != null && midiFile.exists()){
			return midiFile;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Cannot load tune '");
		sb.append(name);
		sb.append("'. No such midi file: ");
		sb.append(midiFile);
		StringBuilder sb2 = new StringBuilder();
		sb2.append("Cannot load tune '");
		sb2.append(name);
		sb2.append("'.\nNo such file: ");
		sb2.append(midiFile);
		throw new PitchSetException("Title", sb2.toString());
	}
	

	private static File toCanonicalFile(File f){
		return WorkingDirectory.canonicalFile(f);
	}
	
	/**
	 * Reads the session directory through the theme settings chain; context and every link of that
	 * chain must be non-null.
	 */
	private File getMidiDirectory(){
		Context themeSettings = getThemeSettings();
		Zendador zendador = themeSettings.zendador;
		Session openProject = zendador.settings;
		return openProject.directory;
	}
	
	private boolean isPlayable(){
		assert(false) : "Check this method! Check for changes when????";
		boolean gotError = false;
		File source = midiFile;
		if((isSelected()) && (source != null) && source.exists()){
			gotError = source.lastModified() != 0L;
		}
		return gotError;
	}
	
	public final String toDebugString(){
		return MidiFormatter.themeToString(this);
	}

	/**
	 * Marks the owning session modified. parent is set only by the base constructor, so instances
	 * built with the marker constructor alone have none.
	 */
	public final void setContextFlag(boolean flag) {
		this.parent.setModified(flag);
	}

		private Session getParent() {
			return parent;
		}

	public final void flushTicks() {
		// Hands the stored start and end ticks to the global Tick resolution.
		Tick.setResolution(startTick, endTick);
	}

	private void setDescription(String d) {
		this.description = d;
	}

		/**
		 * Sets the new option, then deselects every selected part that is faulted or has its
		 * timbre off. It returns one line per deselected part, or an empty string when none was
		 * touched.
		 */
		public final String applyConnectionOption(ConnectionType newOption){
		ConnectionType option = newOption;
			this.connectionOption = option;
		StringBuilder sb = new StringBuilder();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			if(part.isSelected() && (! (part.isNotFaulted() && part.isTimbreOn()))){
				part.setSelected(false);
				sb.append(part.toString()).append("\n");
			}
		}
		return sb.toString();
		}

	private static void initializeStatics() {
	}

	/**
	 * The count is refreshed on every call. Parts are attached to or detached from the player only
	 * when the selection actually changes, and only selecting marks the session modified.
	 */
	public final void setSelected(boolean selected) {
		boolean wasSelected = this.selected;

		this.selected = selected;
		this.activeCount = countActiveParts();

		if(this.selected && !wasSelected){
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				SonPart part = (SonPart) iter.next();
				part.addToPlayer();
			}
			if(this.csPart != null){
				this.csPart.addToPlayer();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("Tune.add, no chordSequence inpart in ").append(this.name);
			}
			setContextFlag(true);
		} else if (!this.selected && wasSelected) { 
			deactivateParts();
		}
	}
	
		/**
		 * Detaches every part, then the chord sequence part when present, from the player.
		 */
		private void deactivateParts(){
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				SonPart part = (SonPart) iter.next();
				part.removeFromPlayer();
			}
			if(this.csPart != null){
				this.csPart.removeFromPlayer();
			}
		}

		/**
		 * Same steps as the selecting branch of setSelected.
		 */
		private void activateParts(){
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				SonPart part = (SonPart) iter.next();
				part.addToPlayer();
			}
			if(this.csPart != null){
				this.csPart.addToPlayer();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("Tune.add, no chordSequence inpart in ").append(this.name);
			}
			setContextFlag(true);
		}

	
		private void setThemeInfo(ThemeManager info) {
			context = info;
		}

	
	   private void setEndTick(long tick){
		   this.endTick = tick;
	   }

	    
	    private void setStartTick(long tick){
	       this.startTick = tick;
	    }

	    
	/**
	 * byOffset is the wanted total volume offset and the change is applied as a delta. With
	 * current offset 0, byOffset 20 and part volumes from 100 to 115, the delta 20 would push 115
	 * to 135, so it is cut to 12 and volumeOffset becomes 12.
	 */
	public final int transposeBy(int byOffset, boolean relative) {
		int currentOffset = this.volumeOffset, newOffset;
		// Start values that the first part's volume always replaces.
		int maxVol = -127, minVol =  127;
		if (parts != null) {
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				SonPart part = (SonPart) iter.next();
				PartMidiTargets timbre = part.getTimbreSpec();
				MidiTarget target = timbre.getActiveTarget();
				int volume = target.getVolume();
				maxVol = Math.max(maxVol, volume);
				minVol = Math.min(minVol, volume);
			}
		}
		newOffset = byOffset - currentOffset;
		// Keep every part's volume within 0..127
		if(newOffset + maxVol > 127){
			newOffset = 127 - maxVol;
		} else if (newOffset + minVol < 0){
			newOffset = - minVol;
		}
		this.volumeOffset += newOffset;
		// Part volumes change only for a relative call that asks for a different offset; otherwise
		// only volumeOffset moves.
		if (currentOffset != byOffset && relative){
			this.setContextFlag(true);
			// The targets returned from the note registry are skipped below, so these percussion
			// targets never get the delta added a second time.
			List perc = channelMap.transposePercchannels(newOffset);
			if(parts != null){
				for (Iterator iter = parts.iterator(); iter.hasNext();) {
					SonPart part = (SonPart) iter.next();
					MidiTarget bank = part.getTimbreSpec().getActiveTarget();
					if(perc.contains(bank)){
						continue;
					}
					bank.setVolume(bank.getVolume() + newOffset);
				}
			}
		}
		return volumeOffset;
	}

	@Override
	public String toString(){
		return this.name;
	}

	public final String trailsToString() {
		flushTicks();
		String result = "\n";
		result += name + ": Theme: trailsToString \n";
		PartOTrail[] trails = null;
		for (int i = 0; i < trails.length; i++) {
			PartOTrail trail = null;
			result += trail.toString();
			Object inpart = null;
			DebugUtil.stopWithMessage("NI " + inpart.getClass().toString());
			String musician = null;
			result += musician + "\n\n\n";
		}
		return result;
	}
	
	/**
	 * Only non-faulted parts are asked to play into the session controller.
	 */
	public final void loadMidiTracks(SessionController sounding) {
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			try {
				if(part.isNotFaulted()){
					part.playWith(false, sounding);
				}
			}
			catch(PitchSetException e){
				assert false : "This should not happen, loadMidiTrack(false) should not throw.";
			}
		}
	}

	/**
	 * Rebuilds the rules of each melody part from the current theme settings.
	 */
	public final void resetNotes() {
		for (Iterator iter = melodyParts.iterator(); iter.hasNext();) {
			MelodyPart part = (MelodyPart) iter.next();
			part.initRules(getThemeSettings());
		}
	}

	/**
	 * The session is marked modified only on a real change; this.name must be non-null, and the
	 * base constructor guarantees at least a placeholder.
	 */
	public final void setName(String name) {
		if(!this.name.equals(name)) {
			this.name = name;
			setContextFlag(true);
		}
	}

	public final void setMidiFile(File midiFile) {
		this.midiFile = midiFile;
	}

	public final Track[] getTracks() {
		if(sequence == null) return null;
		Track[] tracks = sequence.sequence.getTracks();
		return tracks;
	}

	public final void setAdminTrack(int adminTrack) {
		this.adminTrack = adminTrack;
	}

	
	public final int getAdminTrack() {
		return adminTrack;
	}

	/**
	 * Removes the part from both lists, detaches it from the player and recounts. A part of any
	 * other kind leaves the kind lists untouched.
	 */
	public final void removePart(SonPart part) {
		parts.remove(part);
		if(part instanceof MelodyPart){
			melodyParts.remove(part);
		} else if (part instanceof SoundingBassPart) {
			bassParts.remove(part);
		} else if (part instanceof ChordPlayerPart) {
			chordPlayerParts.remove(part);
		} else if (part instanceof PercussionInPart) {
			percussionParts.remove(part);
		}
		part.removeFromPlayer();
		activeCount = countActiveParts();
	}

	public final void setTranspose(int transpose){
		this.transpose = transpose;
	}

	public final PercChannelVolume getOrCreateNoteBank(MidiTarget out) {
		return this.channelMap.getOrCreateNote(out);
	}

	public final Object[] getPartsArray(){
		return parts.toArray();
	}

	/**
	 * Counts selected parts whatever the tune's own selection is; every element must be a
	 * RhythmPart.
	 */
	public final int countActiveParts() {
		int count = 0;
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			if(((RhythmPart) iter.next()).isSelected()) {
				count++;
			}
		}
		return count;
	}

	public final void refreshActiveCount(){
		activeCount = countActiveParts();
	}

	public final NoteRegistry getNoteMap(){
		return channelMap;
	}

	/**
	 * label must be non-null, since equals is called on it.
	 */
	public final int countPartsLabeled(String label) {
		int count = 0;
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			if (label.equals(part.getLabel())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Repeats the node constructor's sequence steps, but any PitchSetException propagates instead
	 * of being stored. Faults and cycle signatures of every part are cleared first so they are
	 * recomputed against the new file.
	 */
	public final void reload() throws PitchSetException {
		loadError = null;
		csPart.setFault((PitchSetException) null);
		// Cleared first, so if the new LoadedFileState cannot be built, getTracks returns null and
		// getLength returns -1.
		this.sequence = null;
		LoadedFileState.validateDivisionType(midiFile, this);
		sequence = new LoadedFileState(this, midiFile);
		loadError = validateSequence(sequence);
		sequence.readAdminTrack(this, getTrack(adminTrack));
		sequence.shiftTicksToStart();
		csPart.getCycleSignature().reset();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			part.setFault((PitchSetException) null);
			part.getCycleSignature().reset();
		}
		tempo.loadMidi(sequence);
		csPart.initTrail();
		setContextFlag(true);
	}

	/**
	 * Any other player type, melody included, returns null.
	 */
	public final List getPartsOfType(PlayerType type) {
		switch (type) {
			case Polyphonic:
				return chordPlayerParts;
			case Bass:
				return bassParts;
			case Percussion:
				return percussionParts;
			default:
				return null;
		}
	}
		
	/**
	 * Being a set, a generator shared by several parts appears once. Each part's cursor must be a
	 * Generator.
	 */
	public final Set getPlayerSet() {
		Set password = new HashSet();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			password.add((Generator) part.getStrikeGenerator());
		}
		return password;
	}

	private void bindFt(Object ft) {
		Object chTimeline = csPart.tableSpace;
	}

	/**
	 * Returns the chord sequence part's timeline, so csPart must be non-null.
	 */
	public final SyncTimeline getHarmonyTimeline() {
		SyncTimeline theManors = csPart.tableSpace;
		return theManors;
	}
	
	/**
	 * Dispatches by runtime type with bass checked first, then recounts, which also covers the
	 * bass branch.
	 */
	public final void addPart(RhythmPart part){
		if(part instanceof SoundingBassPart){
			this.addBassPart((SoundingBassPart) part);
		} else if (part instanceof ChordPlayerPart) {
			this.addChordPlayerPart((ChordPlayerPart) part);
		} else if (part instanceof PercussionInPart) {
			this.addPercussionPart((PercussionInPart) part);
		} else if (part instanceof MelodyPart) {
			this.addMelodyPart((MelodyPart) part);
		} else {
			assert(false) : "unknown part: " + part.getClass(); 
		}
		activeCount = countActiveParts();
	}

	/**
	 * Gathers the state of each part driven by this exact generator, then every tune variable
	 * whose name equals the generator's label.
	 */
	public final Collection getPartsFor(Generator generator) {
		Collection parts = new ArrayList();
		for (Iterator iter = this.parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			if (part.getStrikeGenerator() == generator) {
				parts.add(part.state);
			}
		}
		
		for (Iterator iter = stateVariables.iterator(); iter.hasNext();) {
			StateVariable var = (StateVariable) iter.next();
			if (! var.getName().equals(generator.getLabel())) {
				continue;
			}
			parts.add(var);
		}
		return parts;
	}

	/**
	 * The last match wins. With assertions off, an unknown type returns null instead of failing.
	 */
	public final StateVariable getVariable(Attribute type) {
		StateVariable matchingVariable = null;
		for (Iterator iter = stateVariables.iterator(); iter.hasNext();) {
			StateVariable var = (StateVariable) iter.next();
			if (var.getName().equals(type.toString())) {
				matchingVariable = var;
			}
		}
		assert(matchingVariable != null) : "No match for " + type;
		return matchingVariable;
	}

	/**
	 * Resolved by the theme settings context, so the result depends on what that context holds.
	 */
	public final Generator findGenerator(String easteregg) {
		Context context = getThemeSettings();
		return context.getGenerator(easteregg);
	}
	
	/**
	 * The iterator runs over the live list. Removing through it bypasses the kind lists and the
	 * cached count, so removePart is the way to remove.
	 */
	@Override
	public Iterator<SonPart> iterator() {
		return this.parts.iterator();
	}

	@Override
	public final Logger getLogger() {
		return logger;
	}

	@Override
	public final void setLogLevel(Level level) {
		setContextFlag(true);
	}

	@Override
	public final Level getLogLevel() {
		return logger.getLevel();
	}

	@Override
	public final String getLabel() {
		return name;
	}

	/**
	 * Always returns true so it can sit inside an assert. Each part's checkPlayer runs only when
	 * assertions are enabled.
	 */
	public final boolean verifyState() {
		assert(csPart != null) : "No CSInpart";
		assert !this.selected || getThemeSettings().tempoPacer.tempoSources.contains(tempo);
		csPart.checkConsistency();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			if(!assertionDisabled)part.checkPlayer();
		}
		return true;
	}

	/**
	 * Converts a tick position to a whole-note fraction at the context's resolution.
	 */
	public final WholeNoteFraction getFraction(long position) {
		return new WholeNoteFraction(position, context.resolution);
	}

	public final Meter getMeter() {
		return new Meter(context.resolution);
	}

	public final TuneAdminException getLoadError() {
		return loadError;
	}

	/**
	 * Ready means no load error and a non-faulted chord sequence part; csPart must be non-null.
	 */
	public final boolean isReady() {
		return (loadError == null && csPart.isNotFaulted());
	}

	/**
	 * Returns -1 while no sequence is loaded.
	 */
	public final long getLastModified() {
		return sequence == null ? -1 : sequence.creationTime;
	}
	
	public final int getTrackCountOrZero() {
		Track[] tracks = getTracks();
		if (tracks == null) {
			return 0;
		}
		return tracks.length;
	}

	public final void setAutoFade(double autoFade) {
		this.autoFade = autoFade;
	}

	/**
	 * After the node constructor, this count no longer includes the admin track.
	 */
	public final int getNoteTrackCount() {
		return sequence == null ? 0 : sequence.noteTrackIndexes.size();
	}

	/**
	 * Throws NullPointerException while no sequence is loaded.
	 */
	public final List getNoteTrackIndexes(){
		return sequence.noteTrackIndexes;
	}

	/**
	 * For each selected part, calls remove on its active MIDI target.
	 */
	public final void updateChordModels() {
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			if(part.isSelected()){
				PartMidiTargets spec = part.getTimbreSpec();
				spec.getActiveTarget().remove();
			}
		}
	}

	/**
	 * For each selected part, deactivates its timbre spec.
	 */
	public final void updateOutputs() {
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			if(part.isSelected()){
				part.getTimbreSpec().deactivate();
			}
		}
	}

    /**
     * The part's index as a fraction of the list size, found by equals, first match.
     */
    private double partPosition(RhythmPart part){
        return parts.indexOf(part) / (double) parts.size();
    }

    public final void sortParts() {
		Collections.sort(parts, new AcComparator());
	}

	/**
	 * Each part's rank becomes its place in the list as a fraction: four parts get 0, 0.25, 0.5
	 * and 0.75.
	 */
	public final void updatePartPositions() {
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			SonPart part = (SonPart) iter.next();
			double newPosition = partPosition(part);
			part.rank = newPosition;
		}
	}

	public final ModalTonality getTonality() {
		return this.csPart.tonality;
	}

	public final ModulationMapManager getBarConfig() {
		return csPart.modMap;
	}

	/**
	 * Selecting selects only non-faulted parts, while deselecting clears every part.
	 */
	public final void setChordSelected(boolean b) {
		csPart.setSelected(b);
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			if(b && part.isNotFaulted()){
				part.setSelected(true);
			} else {
				part.setSelected(false);
			}
		}
	}

	@Override
	public final String getSummary() {
		return name;
	}

	/**
	 * Resets the cycle signatures of the chord sequence part and every part, as reload does.
	 */
	private void updateSequenceState(){
		csPart.getCycleSignature().reset();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			RhythmPart part = (RhythmPart) iter.next();
			part.getCycleSignature().reset();
		}
	}

	@Override
	public int compareTo(Object o) {
		Tune that = (Tune) o;
		return this.getSerial() - that.getSerial();
	}

	/**
	 * Assigned once per instance from the static counter, so the first tune gets 0 and later tunes
	 * count up in construction order.
	 */
	private int serial = serialCounter++;	
	private static int serialCounter;

	/**
	 * True when assertions are off for this class; verifyState reads it to skip per-part player
	 * checks.
	 */
	static final boolean assertionDisabled = !Tune.class.desiredAssertionStatus();

}
