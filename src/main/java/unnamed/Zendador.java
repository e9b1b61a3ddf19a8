/*
 * Drives playback by starting and stopping a producer context thread alongside the stream player
 * it shares with that context, and tells PlaybackListeners of both transitions. A run goes
 * prepare, which gives each stream a fresh sequence, then play, which starts the producer thread,
 * then stop, which sets the cardinality flag, waits for both threads and resets state.
 * exportSequence then takes the recorded sequences and rebuilds them as one multi-track sequence.
 * saveSettings and loadSettings move producer and static musician settings to and from an XML DOM.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Zendador {
	
	public static boolean enabled = true;
	/**
	 * Created by the constructor; as a Runnable it is the body of the producer thread that play
	 * starts.
	 */
	public Context producer;
	/**
	 * The same StreamPlayer object as producer.sequencer, copied at construction.
	 */
	public StreamPlayer sequencer;
	private static String configFileName = "Zendador.config";
	private Logger logger = LoggerFactory.getLoggerFor(this, false);

	/**
	 * Set by prepare or setPlaying and cleared by stop; play passes its value to listeners.
	 */
	public boolean playing;
	/** Ticks below this one are produced; the stream player fires events only up to it. */
	public volatile long producerTick;
	private int playCount;
	/**
	 * PlaybackListeners notified by play and stop, kept free of duplicates by addListener.
	 */
	private List listeners = new ArrayList();
	public Session settings;
	private boolean dirty;
	private static final boolean assertionsOff = !Zendador.class.desiredAssertionStatus();

	/**
	 * The context builds the stream player, so this object and the context refer to one sequencer.
	 */
	public Zendador(ThemeManager _themes, Session set, SessionController control) {
		super();
		settings = set;
		producer = new Context(_themes, this, control);
		sequencer = producer.sequencer;
	}

	/**
	 * Prints describeStates for the chord-scale generator, each player, TMel generator, generator
	 * and percussion player, one per line.
	 */
	private void printSummary () {
		Context t = producer;
		PrintStream stream = System.out;
		TempoPacer pacer = t.tempoPacer;
		stream.println("");
		System.out.println(t.tcs.describeStates());
		Iterator it;
		for(it = t.players.iterator(); it.hasNext(); System.out.println(((SoundingMusician)it.next()).describeStates()));
		for(it = t.tMelGenerators.iterator(); it.hasNext(); System.out.println(((TMelGenerator)it.next()).describeStates()));
		for(it = t.generators.iterator(); it.hasNext(); System.out.println(((Generator)it.next()).describeStates()));
		for(it = t.playersOf(PlayerType.Percussion).iterator(); it.hasNext(); System.out.println(((PercussionPlayer)it.next()).describeStates()));
	}

	public final StreamPlayer getSequencer() {
		return sequencer;
	}

	private int getPlayCount() {
		return playCount;
	}

	/**
	 * Active while either the producer's running flag or the stream player's inRun flag is set;
	 * play refuses to start, and stop only waits, while this holds.
	 */
	public final boolean isActive() {
		return producer.running || sequencer.inRun;
	}

	public final boolean isPlayingNow() {
		return isActive() && playing;
	}

	/**
	 * Takes each stream's sequence and clears the stream's field, so a later call returns null
	 * entries until prepare runs again.
	 */
	private Sequence[] getSequences() {
		GenStream[] str = sequencer.getStreams();
		Sequence[] seq = new Sequence[str.length];
		for(int i = 0; i < seq.length; i++) {
			seq[i] = str[i].sequence;
			str[i].sequence = null;
		}
		return seq;
	}

	/**
	 * Gives each stream a new sequence at the theme resolution and sets playing, so the play call
	 * that follows reports true to listeners.
	 */
	public final void prepare() {
		GenStream[] streams = sequencer.getStreams();
		for(int k = 0; k < streams.length; k++)
			streams[k].createSequence(producer.themes.resolution);
		playing = true;
	}

	public final void play() {
		DebugUtil.log("Zendador.play, top");
		if (!isActive()) {
			if (assertionsOff || producer != null) {
				Context context = producer;
				System.out.println("Producer.start.top");
				// Clears the cardinality flag that stop sets to true while it waits for the
				// threads.
				context.cardinality.setActive(false);
				// consistency check, only run when assertions are enabled
				if (!assertionsOff)
					context.validate();
				context.tcs.startTracks();

				TrailPoint firstSegment = context.tcs.trail.getHead();
				// The shared options list must hold an option for every scale-chord index.
				TcsGenerator.setListSize(ChordScaleLibrary.getScaleChords().size());
				// Requires the first trail segment to start at tick 0, checked only with
				// assertions on.
				assert OnsetPosition.fromSegment(firstSegment).ticks.ticks == 0L : "ost at first chord segment=" + firstSegment;

				context.tempoPacer.updateRate();
				context.producerThread = new Thread(context);
				context.producerThread.setPriority(9);
				if (!Environment.debugLogging)
					context.producerThread.setName("Producer");
				context.started = true;
				context.producerThread.start();
				System.out.println("Producer.start.end");

				Iterator it;
				// Listeners receive the current playing value, which prepare sets to true.
				for(it = listeners.iterator(); it.hasNext(); ((PlaybackListener)it.next()).playStateChanged(playing));

			} else throw new AssertionError("No producer!!");
		} else DebugUtil.log("Zendador.play: is already playing");
		System.out.println("Zendador.play.end");
	}

	/**
	 * Sets the cardinality flag only; unlike stop, it neither waits for the threads nor resets
	 * anything.
	 */
	private void stopSequence() {
		if (!isActive())
			return;
		producer.cardinality.setActive(true);
		System.out.println("StopSequence 1, zendador stop.end");
	}

	public final void stop() {
		producer.stopwatch.startTime = System.currentTimeMillis();
		if (!isActive())
			return;
		producer.cardinality.setActive(true);
		boolean didit = false;
		// Repeats until both joins finish without interruption and the producer's running flag is
		// clear; an InterruptedException is swallowed and the joins are retried.
		while (!didit || producer.running)
			try {
				if (producer != null && producer.producerThread != null)
					producer.producerThread.join();
				sequencer.thread.join();
				didit = true;
			} catch (InterruptedException e) { }

		assert !isActive();

		// Teardown runs only after both threads have ended: stop the player and the producer,
		// clear the cardinality flag, remove the player limit, then tell listeners.
		sequencer.stop();
		producer.stop();
		producer.cardinality.setActive(false);
		sequencer.setLimit(false, -1);
		for(Iterator it = listeners.iterator(); it.hasNext(); ((PlaybackListener)it.next()).stopped());
		// GenStream.started is reset only when this run was marked playing.
		if (playing) {
			playing = false;
			GenStream.started = false;
		}
		playCount++;
		assert producer.nonStoppedPlayers().length() == 0 : "Non stopped players: " + producer.nonStoppedPlayers();
		assert producer.hasNoPlayers();
	}

	private static boolean isDebug() {
		return false;
	}

	/**
	 * Calls stop on every generator of the producer and always returns true.
	 */
	private boolean stopGenerators() {
		Generator g;
		for(Iterator iterator = producer.getGenerators().iterator(); iterator.hasNext(); g.stop()) {
			g = (Generator)iterator.next();
		}

		return true;
	}

	private static void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) { }
	}

	public void setPlaying(boolean b) {
		playing = b;
	}

	/**
	 * Takes the first track, in sequence order and then track order, for which
	 * LoadedFileState.hasTempoEvent holds, and edits it in place so that only meta events of the
	 * five listed types remain. Example: a track holding a note on, a type 81 meta and a type 3
	 * meta ends with just the type 81 meta. Returns null when no track qualifies.
	 */
	private static Track findTempoTrack(Sequence sequences[]) {
		Track theTrack = null;
		Sequence sequenceList[] = sequences;
		int sequenceCount = sequenceList.length;
		for(int s = 0; s < sequenceCount; s++) {
			Sequence seq = sequenceList[s];
			Track tracks[] = seq.getTracks();
			Track trackList[] = tracks;
			int trackCount = trackList.length;
			for(int t = 0; t < trackCount; t++) {
				Track track = trackList[t];
				if (!LoadedFileState.hasTempoEvent(track))
					continue;
				theTrack = track;
				break;
			}

			if (theTrack != null)
				break;
		}

		if (theTrack != null) {
			for(int i = 0; i < theTrack.size(); i++) {
				MidiEvent across = theTrack.get(i);
				MidiMessage amessage = across.getMessage();
				if (!(amessage instanceof MetaMessage)) {
					theTrack.remove(across);
					// Stepping i back keeps the loop on the event that slid into the removed slot.
					i--;
				} else {
					MetaMessage mmesg = (MetaMessage)amessage;
					if (mmesg.getType() != 81 && mmesg.getType() != 47 && mmesg.getType() != 84 && mmesg.getType() != 88 && mmesg.getType() != 89) {
						theTrack.remove(across);
						i--;
					}
				}
			}

		}
		return theTrack;
	}

	/**
	 * Copies only those short messages that are on the given channel; every other kind of message
	 * is copied whatever the channel, so meta events appear in each per-channel track.
	 */
	private static void copyChannel(Track src, int chan, Track dest) {
		for(int i = 0; i < src.size(); i++) {
			MidiEvent me = src.get(i);
			MidiMessage mm = me.getMessage();
			if (mm instanceof ShortMessage) {
				int channel = ((ShortMessage)mm).getChannel();
				if (chan == channel)
					dest.add(me);
			} else {
				dest.add(me);
			}
		}

	}

	/**
	 * Consumes the streams' sequences through getSequences, so it yields output once per prepared
	 * run and returns null when the first stream has none. The result uses PPQ timing at the first
	 * sequence's resolution. Its first track is the stripped tempo track if one was found. Each
	 * track without tempo events is then split into one track per channel; for example, a track
	 * with events on channels 0 and 9 becomes two tracks.
	 */
	public final Sequence exportSequence()
		throws InvalidMidiDataException {
		Sequence sequences[] = getSequences();
		if (sequences[0] == null)
			return null;
		Sequence exportSequence = new Sequence(0.0F, sequences[0].getResolution());
		Track tempoTrack = findTempoTrack(sequences);
		if (tempoTrack != null) {
			Track exportedTempoTrack = exportSequence.createTrack();
			for(int i = 0; i < tempoTrack.size(); i++)
				exportedTempoTrack.add(tempoTrack.get(i));

		} else {
			DebugUtil.log("No tempo-track");
		}
		Sequence sequenceList[] = sequences;
		int sequenceCount = sequenceList.length;
		for(int s = 0; s < sequenceCount; s++) {
			Sequence tunesequence = sequenceList[s];
			Track tracks[] = tunesequence.getTracks();
			Track trackList[] = tracks;
			int trackCount = trackList.length;
			for(int t = 0; t < trackCount; t++) {
				Track acurtrack = trackList[t];
				if (!LoadedFileState.hasTempoEvent(acurtrack)) {
					int channels[] = channelsIn(acurtrack);
					Track addtracks[] = new Track[channels.length];
					for(int i = 0; i < channels.length; i++) {
						addtracks[i] = exportSequence.createTrack();
						copyChannel(acurtrack, channels[i], addtracks[i]);
					}

				}
			}

		}

		return exportSequence;
	}

	/**
	 * Lists the distinct channels of the track's short messages in order of first appearance, e.g.
	 * channels 2, 0, 2 give [2, 0]; a track with no short messages gives an empty array, so
	 * exportSequence adds no tracks for it.
	 */
	private static int[] channelsIn(Track atrack) {
		List channelsList = new ArrayList();
		for(int i = 0; i < atrack.size(); i++) {
			MidiEvent firstevent = atrack.get(i);
			MidiMessage message = firstevent.getMessage();
			if (message instanceof ShortMessage) {
				ShortMessage sm = (ShortMessage)message;
				Integer chan = new Integer(sm.getChannel());
				if (!channelsList.contains(chan))
					channelsList.add(chan);
			}
		}

		int channelArray[] = new int[channelsList.size()];
		for(int i = 0; i < channelArray.length; i++)
			channelArray[i] = ((Integer)channelsList.get(i)).intValue();

		return channelArray;
	}

	public boolean isPlaying() {
		return playing;
	}

	private static void noOp() {
	}

	public static void setStrikeMode(StrikeMode mode) {
		SoundingMusician.setStrikeMode(mode);
	}

	/**
	 * A listener already present is not added again; with assertions on, the list must then hold
	 * exactly one listener.
	 */
	public final void addListener(PlaybackListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
		assert listeners.size() == 1;
	}

	/**
	 * Returns the players that have at least one part, in the producer's player order.
	 */
	public final Collection activeGenerators() {
		Collection result = new ArrayList();
		SoundingMusician sm;
		for(Iterator it = producer.players.iterator(); it.hasNext();)
			if ((sm = (SoundingMusician)it.next()).getPartCount() > 0)
				result.add(sm);

		return result;
	}

	public final Context getProducer() {
		return producer;
	}

	public static StrikeMode getStrikeMode() {
		return SoundingMusician.getStrikeMode();
	}

	/**
	 * Writes each setting as a child element of topElement, except the beat position, which goes
	 * in an attribute of topElement; strike mode and both weights come from static state.
	 */
	public final void saveSettings(Document doc, Element topElement) {
		Context p = producer;
		Element node = doc.createElement("producer-lead-milliseconds");
		topElement.appendChild(node);
		node.setTextContent(Long.toString(p.leadMilliseconds));
		node = doc.createElement("strike-mode");
		topElement.appendChild(node);
		node.setTextContent(SoundingMusician.getStrikeMode().toString());
		node = doc.createElement("scale-scaling");
		topElement.appendChild(node);
		node.setTextContent(Double.toString(ComparisonKey.getRootWeight()));
		node = doc.createElement("chord-scaling");
		topElement.appendChild(node);
		node.setTextContent(Double.toString(ComparisonKey.getChordWeight()));
		topElement.setAttribute("bpf_rem-str-dur", p.beatPosition.toString());
		node = doc.createElement("oob-strike-threshold");
		topElement.appendChild(node);
		node.setTextContent(Double.toString(Player.getSharedRatio()));
		Element genNode = doc.createElement("generators");
		topElement.appendChild(genNode);
		Generator generator;
		// The update clause runs after the body, so writeXml receives the generator element just
		// created for that generator.
		for(Iterator it = p.getGenerators().iterator(); it.hasNext(); generator.writeXml(doc, node)) {
			generator = (Generator)it.next();
			node = doc.createElement("generator");
			genNode.appendChild(node);
		}

	}

	/**
	 * Each setting is read in its own try block, so a missing element or unparsable text leaves
	 * that value unchanged and reading goes on. Without a generators child, the method returns
	 * after the scalar settings.
	 */
	public final void loadSettings(Node topNode) {
		if (topNode == null)
			return;
		Context p = producer;
		Node node = XmlUtil.getChild(topNode, "producer-lead-milliseconds");
		try {
			p.leadMilliseconds = Long.parseLong(node.getTextContent());
		} catch (Exception e) {
		}
		node = XmlUtil.getChild(topNode, "strike-mode");
		try {
			StrikeMode sm = StrikeMode.parse(node.getTextContent());
			SoundingMusician.setStrikeMode(sm);
		} catch (Exception e) {
		}
		node = XmlUtil.getChild(topNode, "chord-scaling");
		try {
			ComparisonKey.setChordWeight(Double.parseDouble(node.getTextContent()));
		} catch (Exception e) {
		}
		String restDur = XmlUtil.getChildText(topNode, "bpf_rem-str-dur");
		try {
			p.beatPosition = BeatPosition.parse(restDur);
		} catch (Exception e) {
		}
		node = XmlUtil.getChild(topNode, "oob-strike-threshold");
		try {
			Player.setSharedRatio(Double.parseDouble(node.getTextContent()));
		} catch (Exception e) {
		}
		node = XmlUtil.getChild(topNode, "scale-scaling");
		try {
			ComparisonKey.setRootWeight(Double.parseDouble(node.getTextContent()));
		} catch (Exception e) {
		}
		Node genNode = XmlUtil.getChild(topNode, "generators");
		if (genNode == null)
			return;
		// The chord-scale generator is found by a name attribute, cardinality and tempo by child
		// element name, and each player by an id attribute equal to its index; a node that is
		// absent leaves that generator as it was.
		Node manualNode = XmlUtil.findNodeWithAttribute(genNode, "name", Attribute.CHORDS.toString());
		if (manualNode != null)
			p.tcs.readXml(manualNode);
		else
			System.out.println("No tcs node");
		manualNode = XmlUtil.getChild(genNode, Attribute.CARDINALITY.toString());
		if (manualNode != null)
			p.cardinality.readXml(manualNode);
		manualNode = XmlUtil.getChild(genNode, Attribute.TEMPO.toString());
		if (manualNode != null)
			p.tempoPacer.readXml(manualNode);
		PlayerType types[] = PlayerType.all();
		for(int j = 0; j < types.length; j++) {
			PlayerType type = types[j];
			Iterator it = p.playersOf(type).iterator();
			while (it.hasNext()) {
				Generator generator = (Generator)it.next();
				Node generatorNode = XmlUtil.findNodeWithAttribute(genNode, "id", Integer.toString(generator.index));
				if (generatorNode != null)
					generator.readXml(generatorNode);
				else
					System.out.println("no node for generator with id: " + generator.index);
			}
		}

	}

	private void addEventListener(RrHandler listener) {
		if (sequencer.dispatcher == null)
			sequencer.dispatcher = new EventDispatcher(sequencer);
		sequencer.dispatcher.listeners.add(listener);
	}

	/**
	 * Always returns true; the check can only fail inside validate.
	 */
	public final boolean checkProducer() {
		// consistency check, only run when assertions are enabled
		if (!assertionsOff)
			producer.validate();
		return true;
	}

	public final Session getSettings() {
		return settings;
	}
	
	public final void clearListeners () {
		listeners.clear();
	}

	private void addListeners(Collection c) {
		assert false : "";
		PlaybackListener l;
		for(Iterator it = c.iterator(); it.hasNext(); addListener(l))
			l = (PlaybackListener)it.next();

	}
}
