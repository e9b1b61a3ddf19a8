package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The producer, or orchestra, under one Zendador. It holds the shared generators (chord sequence,
 * tempo pacer and player cardinality), the players and the stream player, and its thread steps
 * every generator ahead of the stream player by leadMilliseconds.
 */
public class Context implements Runnable, TestableLoggable {

	/** true while the producer thread is inside run() */
	public volatile boolean running;
	/** set by Zendador.play before the producer thread starts */
	public volatile boolean started;
	public Thread producerThread;
	public Stopwatch stopwatch = new Stopwatch();
	public long leadMilliseconds = 200;
	public BeatPosition beatPosition = BeatPosition.OLD;
	/** the next generator index, taken by each Generator constructor */
	public int generatorCount;

	public Zendador zendador;
	public ThemeManager themes;
	public Tempo tempo;
	public StreamPlayer sequencer;
	public TempoPacer tempoPacer;
	public TcsGenerator tcs;
	public SteppedPart cardinality;
	public EmitterList emitterList;
	/** the cardinality variables of the active tunes */
	public StateGroup qualifier = new StateGroup();
	public SessionController controller;

	/** the registered generators, stepped by the producer thread */
	public List generators = new ArrayList();
	/** every player of the orchestra, with parts or without */
	public List<SoundingMusician> players = new ArrayList<SoundingMusician>();
	public List tMelGenerators = new ArrayList();

	private Logger logger = LoggerFactory.createLogger(this);

	public Context(ThemeManager themes, Zendador zendador, SessionController controller) {
		this.themes = themes;
		this.zendador = zendador;
		this.controller = controller;
		themes.setProject(this);
		tempo = new Tempo(themes);
		sequencer = new StreamPlayer(zendador, tempo);
		tempoPacer = new TempoPacer(this, tempo, sequencer);
		tcs = new TcsGenerator(this, sequencer);
		cardinality = new SteppedPart(this, Attribute.CARDINALITY.toString());
		emitterList = new EmitterList(this);
		// The parts' trails must be built before the players step over them.
		tcs.loadTracks(controller);
		createPlayers();
	}

	/**
	 * One player for each player name that the parts of the themes use, of the type of the part
	 * list it stands in; melody parts, which have no player type, get a melody generator.
	 */
	private void createPlayers() {
		for (Tune theme : themes.themes) {
			createPlayers(theme.melodyParts, null);
			createPlayers(theme.chordPlayerParts, PlayerType.Polyphonic);
			createPlayers(theme.bassParts, PlayerType.Bass);
			createPlayers(theme.percussionParts, PlayerType.Percussion);
		}
	}

	private void createPlayers(List parts, PlayerType type) {
		for (Iterator it = parts.iterator(); it.hasNext();) {
			String name = ((SonPart) it.next()).getPlayerName();
			if (containsPlayerName(name))
				continue;
			if (type == null)
				addPlayer(new TMelGenerator(this, themes, tcs, name, sequencer));
			else switch (type) {
			case Polyphonic:
				addPlayer(new PolyPlayer(this, themes, tcs, name, sequencer));
				break;
			case Bass:
				addPlayer(new BassPlayer(this, themes, tcs, name, sequencer));
				break;
			case Percussion:
				addPlayer(new PercussionPlayer(this, themes, tcs, name));
				break;
			}
		}
	}

	/**
	 * The producer loop: starts the stream player, then keeps every generator stepped up to
	 * leadMilliseconds ahead of it, until the stream player ends.
	 */
	public void run() {
		running = true;
		try {
			Tick now = new Tick(0);
			zendador.producerTick = 0;
			stopwatch.restart();
			sequencer.start();
			while (sequencer.running) {
				long lead = Math.max(1, tempo.millisToTicks(leadMilliseconds));
				long target = sequencer.getTick() + lead;
				if (target <= now.ticks) {
					sequencer.getMonitor().close();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
					continue;
				}
				now.ticks = target;
				stepAll(now);
				// every tick below producerTick is produced
				zendador.producerTick = now.ticks + 1;
				sequencer.getMonitor().open();
			}
		} finally {
			running = false;
		}
	}

	private void stepAll(Tick now) {
		tempoPacer.stepTo(now);
		tcs.stepTo(now);
		cardinality.stepTo(now);
		for (Generator g : copyGenerators())
			g.stepTo(now);
		emitterList.advanceTo(now);
	}

	private List<Generator> copyGenerators() {
		synchronized (generators) {
			return new ArrayList<Generator>(generators);
		}
	}

	/** Called once both threads have ended: every generator goes back to the start. */
	public void stop() {
		started = false;
		zendador.producerTick = 0;
		tempoPacer.stop();
		tcs.stop();
		cardinality.stop();
		for (Generator g : copyGenerators())
			g.stop();
		emitterList.resetTimes();
	}

	/** Consistency checks; they run only with assertions enabled. */
	public void validate() {
		assert verify();
		assert verifyPlayers();
		assert verifyParts();
	}

	/** True when every registered generator is one of the players or a melody generator. */
	public boolean verify() {
		for (Generator g : copyGenerators()) {
			if (!players.contains(g) && !tMelGenerators.contains(g))
				return false;
		}
		return true;
	}

	/** True when the players with parts are exactly the registered players. */
	public boolean verifyPlayers() {
		for (SoundingMusician p : players) {
			if ((p.getPartCount() > 0) != generators.contains(p))
				return false;
		}
		return true;
	}

	/** True when every player's parts match its state group. */
	public boolean verifyParts() {
		for (SoundingMusician p : players) {
			if (!p.verifyParts())
				return false;
		}
		return true;
	}

	/** The chord sequence is built again from the themes, and the players follow its cycle. */
	public void regenerate() {
		tcs.loadTracks(controller);
		for (SoundingMusician p : players) {
			if (p.getPartCount() > 0)
				p.resetStepperFromScore();
		}
	}

	/** Every player takes its parts and stepper again from the themes. */
	public void rebuild() {
		for (SoundingMusician p : players)
			p.resetClock();
		regenerate();
	}

	/** The shared generators and every registered generator, ordered by index. */
	public ComparableSet getGenerators() {
		TreeSet all = new TreeSet();
		all.add(tcs);
		all.add(tempoPacer);
		all.add(cardinality);
		all.addAll(copyGenerators());
		return new ComparableSet(all);
	}

	public List<SoundingMusician> playersOf(PlayerType type) {
		List<SoundingMusician> result = new ArrayList<SoundingMusician>();
		for (SoundingMusician p : players) {
			if (p.getOutput() == type)
				result.add(p);
		}
		return result;
	}

	/** The parts of every player of this type. */
	public List getPartsFor(PlayerType type) {
		List result = new ArrayList();
		for (SoundingMusician p : playersOf(type))
			result.addAll(p.getParts());
		return result;
	}

	/** The players that have parts. */
	public List<SoundingMusician> getActivePlayers() {
		List<SoundingMusician> result = new ArrayList<SoundingMusician>();
		for (SoundingMusician p : players) {
			if (p.getPartCount() > 0)
				result.add(p);
		}
		return result;
	}

	/** Adds the player; a player with parts is registered for stepping at once. */
	public SoundingMusician addPlayer(SoundingMusician player) {
		if (!players.contains(player))
			players.add(player);
		if (player.getPartCount() > 0)
			registerGenerator(player);
		return player;
	}

	public boolean containsPlayerName(String name) {
		for (SoundingMusician p : players) {
			if (p.getLabel().equals(name))
				return true;
		}
		return false;
	}

	/** The type's name with the lowest number that no player has yet: "Bass 1", "Bass 2"... */
	public String defaultNameFor(PlayerType type) {
		String base = type.name();
		int n = 1;
		while (containsPlayerName(base + " " + n))
			n++;
		return base + " " + n;
	}

	public TcsGenerator getTcsGenerator() {
		return tcs;
	}

	/** The generator with this name, shared or registered, or null. */
	public Generator getGenerator(String name) {
		for (Iterator it = getGenerators().iterator(); it.hasNext();) {
			Generator g = (Generator) it.next();
			if (g.getLabel().equals(name))
				return g;
		}
		return null;
	}

	/** Selects, in every theme, the parts that have this name. */
	public void selectPartNamed(String name) {
		for (Tune theme : themes.themes) {
			for (Iterator it = theme.parts.iterator(); it.hasNext();) {
				SonPart part = (SonPart) it.next();
				if (name.equals(part.getLabel()))
					part.setSelected(true);
			}
		}
	}

	/** Registers the generator for stepping; false if it was registered already. */
	public boolean registerGenerator(Generator g) {
		synchronized (generators) {
			if (generators.contains(g))
				return false;
			generators.add(g);
		}
		if (g instanceof TMelGenerator && !tMelGenerators.contains(g))
			tMelGenerators.add(g);
		return true;
	}

	public void removeGenerator(Generator g) {
		synchronized (generators) {
			generators.remove(g);
		}
		tMelGenerators.remove(g);
	}

	/** A new theme adds its tempo to the pacer. */
	public void registerTune(Tune theme) {
		tempoPacer.addSource(theme);
	}

	/** The theme leaves the pacer, and every player drops its parts. */
	public void removeTune(Tune theme) {
		tempoPacer.removeSource(theme);
		for (SoundingMusician p : players) {
			RhythmPart part;
			while ((part = p.findPartFor(theme)) != null)
				p.removePart((SonPart) part);
		}
	}

	/** True when no generator handles the theme any more. */
	public boolean discardTune(Tune theme) {
		for (Iterator it = getGenerators().iterator(); it.hasNext();) {
			Generator g = (Generator) it.next();
			if (g instanceof SoundingMusician && g.handles(theme))
				return false;
		}
		return true;
	}

	/** The names of the players that are not Tacet, one a line. */
	public StringBuilder nonStoppedPlayers() {
		StringBuilder sb = new StringBuilder();
		for (SoundingMusician p : players) {
			if (p.getStatus() != PlayerStatus.Tacet)
				sb.append(p.getLabel()).append(": ").append(p.getStatus()).append('\n');
		}
		return sb;
	}

	/** True when no player is sounding. */
	public boolean hasNoPlayers() {
		for (SoundingMusician p : players) {
			if (p.isActive() && p.getStatus() != PlayerStatus.Tacet)
				return false;
		}
		return true;
	}

	@Override
	public String getLabel() {
		return "Producer";
	}

	@Override
	public String getSummary() {
		return getLabel() + ", " + players.size() + " players, " + generators.size() + " generators";
	}

	@Override
	public void setLogLevel(Level level) {
		logger.setLevel(level);
	}

	@Override
	public Level getLogLevel() {
		return logger.getLevel();
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
}
