package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Holds the timbres of one player. Timbres sharing a midiChannel instance share one
 * MidiConnection.
 */
public class Score implements Iterable, Matcher {
	protected Logger logger;
	protected List<MidiTimbreConnection> timbres;
	private StreamPlayer router;
	private ArrayList connections;
	public SoundingMusician player;

	public Score(StreamPlayer router, SoundingMusician player) {
		this.logger = Logger.getAnonymousLogger();
		this.timbres = new ArrayList<MidiTimbreConnection>();

		assert router != null;
		this.router = router;
		this.connections = new ArrayList();
		
		assert player != null;
		this.player = player;
	}
	
	/* For every part there should be at most one source (a player)
	 * for every target/part*/
	private boolean checkTargetUniqueness(){
		boolean isUnique = true;
		Set parts = new HashSet();
		for (MidiTimbreConnection mc : timbres) {
			parts.addAll(mc.getVoices());
		}
		Iterator iparts = parts.iterator();
		while (iparts.hasNext()){
			RhythmPart part = (RhythmPart)iparts.next();
			// The check runs only with assertions enabled, and the method always returns true.
			assert findTargets(part).size() == 1;
		}
		return isUnique;
	}
	
	/**
	 * find MidiTargets for RhythmPart
	 * @param part
	 * @return List of MidiTargets
	 */
	public final List findTargets(RhythmPart part){
		MidiTarget mt;
		List targetList = new ArrayList();
		for (MidiTimbreConnection mc : this.timbres) {
			if ((mt = mc.findTarget(part)) != null)
				targetList.add(mt);
		}
		return targetList;
	}
	
	private Set collectTargets(){
		Set targets = new HashSet();
		for (MidiTimbreConnection mc : this.timbres){
			targets.addAll(mc.getVoices());
		}
		return targets;
	}
	

	/**
	 * connectionFor
	 * Return the MidiConnection for the instrument of the given timbre.
	 * If there is no connection already, create it.
	 * @param ti
	 * @return MidiConnection that implements this timbre's instrument
	 */
	private MidiConnection connectionFor(MidiTimbreConnection ti) {
		MidiConnection tc = null;
		// Search for existing connection that implems instrument number
		for (Iterator it = connections.iterator(); it.hasNext();){
			tc = (MidiConnection)it.next();
			// The comparison is by identity, so an equal but distinct channel object gets its own
			// connection.
			if (ti.midiChannel == tc.getInstrument())
				return tc;
		}
		// Reached once per channel instance; the constructor registers two buffers with the
		// router.
		tc = new MidiConnection(this, ti.midiChannel, this.router);
		connections.add(tc);
		return tc;
	}

	public String toString() {
		String ret = 
				"Score.tostring: for player " + this.player.getLabel() +
						"\ntimbres\n";
		for (MidiTimbreConnection ti : timbres) {
			ret += ti.toString() + "\n";
		}
		ret += "\nend Score.toString\n";
		return ret;
	}

	/* Send note on to every assigned timbre */
	public final void noteOn(Tick tick, int pitch, int velocity) {
		for (MidiTimbreConnection ti : this.timbres) {
			if (ti.isAssigned()) {
				// primarySink is set by attachTimbre in addTarget, so only timbres added through
				// addTarget can receive notes.
				ti.primarySink.getFirstBuffer().noteOn(
										ti.count(),
										tick.ticks, 
										pitch, velocity);
			}
		}
	}
	
	public final void noteOff(Tick tick, int pitch, int velocity) {
		long ms = tick.ticks;
		sendNoteOff(ms, pitch, velocity);
	}
	
	public final void sendNoteOff(long ms, int pitch, int velocity){
		for (MidiTimbreConnection ti : this.timbres) {
			if (ti.isAssigned()) {
				ti.primarySink.getFirstBuffer().noteOff(
										ti.count(),  
										ms, 
										pitch, velocity);
			}
		}
	}
	
	public final int timbreCount() {
		return timbres.size();
	}

	/**
	 * timbreAt
	 * @param i index 
	 * @return timbre at index i 
	 */
	public final MidiTimbreConnection timbreAt(int i){
		return timbres.get(i);
	}
	
	public Iterator iterator(){
		return this.timbres.iterator();
	}
	
	/**
	 * distinctInstruments
	 * @return array of the distinct instruments used by the timbres.
	 */
	
	private MidiDeviceConnection[] distinctInstruments() {
		Set instruments = new HashSet();
		for (MidiTimbreConnection ti : this.timbres) {
			instruments.add(ti.midiChannel);
		}
		return (MidiDeviceConnection[]) instruments.toArray(new MidiDeviceConnection[instruments.size()]);
	}
	

	private void processEvent(Tick tt) {
		for (MidiTimbreConnection ti : this.timbres) {
			if (ti.getProgram() != -1) {
				ti.sendStepWithProgram(tt);
			}
			if (ti.count() != -1) {
				ti.sendStep(tt);
			}
		}
	}
	
	/** Add target: search for the timbre that already matches this target,
	 * or create a new one and attach it to the connection for its instrument.
	 * 
	 * @param ta
	 * @return MidiTimbreConnection which implements this target ta
	 * @throws LoadException 
	 */
	public final MidiTimbreConnection addTarget(MidiTarget ta) 
			throws LoadException {
		assert ta != null : "no ta";
		MidiTimbreConnection timbre = null;
		timbre = findTimbre(ta);
		if (timbre == null) {
			// Percussion targets are tested first; any other target gets a plain timbre.
			if (ta instanceof PercussionWriteTarget)
				timbre = createNoteTimbre(ta);
			else if (ta instanceof MidiTarget)
				timbre = createTimbre(ta);
			// Each new timbre is listed and attached to its connection, which sets its sinks,
			// before it is returned.
			timbres.add(timbre);
			MidiConnection tc = this.connectionFor(timbre);
			tc.attachTimbre(timbre);
		}
		// This keeps a target from being added twice to the same timbre.
		if (!timbre.hasTarget(ta)) {
			timbre.addTarget(ta);
		}
		// This runs on every call, including for an already existing timbre, so the target always
		// carries its timbre's count.
		ta.setChannelNumber(timbre.count());
		
		return timbre;
	}
	

	/**
	 * createNoteTimbre
	 * @param ta target defining the type and parameters of the new timbre
	 * @return MidiTimbreConnection corresponding to target
	 * @throws LoadException 
	 */
	private MidiTimbreConnection createNoteTimbre(MidiTarget ta) throws LoadException {
		assert this.getSession() != null;
		// getSession casts the player, so a non-percussion player throws ClassCastException here.
		final PercussionNote msTimb = new PercussionNote(this.getSession(), (PercussionWriteTarget)ta, this);
		msTimb.sendAssignment();
		return msTimb;
	}
	
	private final PercussionPlayer getSession(){
		assert this.getPlayer() != null;
		return (PercussionPlayer)this.getPlayer();
	}

	private MidiTimbreConnection createTimbre(MidiTarget ta) throws LoadException {
		final MidiTimbreConnection msTimb = new MidiTimbreConnection(this.getPlayer(), ta, this);
		msTimb.sendAssignment();
		return msTimb;
	}
	
	private SoundingMusician getPlayer(){
		return this.player;
	}

	private MidiTimbreConnection findTimbre(MidiTarget ta) {
		assert !timbres.contains(ta) : "already present!";
		for (Iterator it = timbres.iterator(); it.hasNext();) {
			MidiTimbreConnection ti = (MidiTimbreConnection) it.next();
			if (ti.matchesTarget(ta)) {
				return ti;
			}
		}
		return null;
	}

	@Override
	public final boolean matches(MidiTimbreConnection ti) {
		// This has a side effect: it removes the timbre, and returns true only if the timbre was
		// present.
		synchronized (timbres) {
			return timbres.remove(ti);
		}
	}

	public final String getPlayerName() {
		return this.player.getLabel();
	}


	public final boolean containsTarget(MidiTarget ta) {
		for (Iterator iterator = this.timbres.iterator(); iterator.hasNext();) {
			MidiTimbreConnection objectTimbreInfo = (MidiTimbreConnection) iterator.next();
			if (objectTimbreInfo.hasTarget(ta))
				return true;
		}
		return false;
	}


	/**
	 * Returns the first match in timbre order, or null.
	 */
	public final Object findTargetFor(RhythmPart plane) {
		MidiTarget mt = null;
		for (Iterator it = this.timbres.iterator(); it.hasNext();){
			MidiTimbreConnection ti = (MidiTimbreConnection)it.next();
			mt = ti.findTarget(plane);
			if (mt != null)
				return mt;
		}
		return null;
	}

	/**
	 * startAt
	 * Send signal to the first timbre's buffer to start playing at time "offset".
	 * @param offset
	 */
	public final void startAt(long offset) {
		// With no timbres this throws IndexOutOfBoundsException.
		MidiTimbreConnection ti = timbres.get(0);
		ti.primarySink.getFirstBuffer().endPlayer(offset, ti.count());
	}

	/**
	 * applyParameter
	 * When assertions are enabled, pass the tune to each timbre's check.
	 * @param parameter the tune
	 * @return always true
	 */
	public final boolean applyParameter(Tune parameter) {
		for (Iterator it = this.timbres.iterator(); it.hasNext();){
			MidiTimbreConnection ti = (MidiTimbreConnection)it.next();
			// evaluated only with assertions enabled; the result is ignored
			assert ti.checkNotPresent(parameter) || true;
		}
		return true;
	}

	/**
	 * timbreIdsFor
	 * Return id's of the timbres playing on device
	 * @param device MidiDeviceConnection
	 * @return List of ids corresponding to each timbre for device
	 */
	public final List timbreIdsFor(MidiDeviceConnection device) {
		List gotRids = new ArrayList();
		for (MidiTimbreConnection ti : this.timbres ) {
			// The match is by identity, not equals.
			if (ti.midiChannel == device)
				gotRids.add(ti.count());
		}
		return gotRids;
	}

	public final List timbreStartsFor(MidiDeviceConnection device) {
		List gotRids = new ArrayList();
		for (MidiTimbreConnection ti : this.timbres ) {
			if (ti.midiChannel == device)
				gotRids.add(ti.getProgram());
		}
		// Programs are sorted ascending as Integers, so any -1 entries come first.
		Collections.sort(gotRids);
		return gotRids;
	}

}
