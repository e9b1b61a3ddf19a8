/*
 * Advances a generator's clock in fixed tick steps and, on each step, decides which of the
 * context's players sound. While active, the first step tells the sequencer a voice limit equal to
 * the number of voices then playing or ending. While inactive, each step derives a wanted count
 * from the selected themes through an accumulator, then ranks voices by state total and weight and
 * moves their statuses among Tacet, Starting, Playing and Ending. The constructor adds each
 * theme's CARDINALITY variable to a StateGroup that stepTo updates once per call, and setActive
 * clears the started flag so the limit is sent again after each activation.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SteppedPart extends Generator
{
	/** the number of voices wanted to play
	 */
	public int playCount;
	/**
	 * True once the sequencer limit has been sent for the current activation.
	 */
	private boolean started;
	private StateGroup counter = new StateGroup();
	public SteppedPart(Context context, String name)
	{
		super(context, name);
		// The context's themes must be available at construction. Each theme contributes its
		// CARDINALITY variable to the counter.
		List themes = getParts();
		for (Iterator it = themes.iterator(); it.hasNext();) {
			Tune theme = (Tune) it.next();
			Attribute rankAtt = Attribute.CARDINALITY;
			
			counter.addState(theme.getVariable(rankAtt));
		}
	}
	/** Advances the clock in tick steps up to the given tick, choosing the voices to play
	 */
	public final void stepTo(Tick tick)
	{
		counter.update(false);
		Context context = getSimulation();
		List voices = context.players;
		// Steps until the clock reaches or passes tick, so it can overshoot. From 1000 toward 1250
		// with the default step of 100, steps run at 1000, 1100 and 1200, and the clock stops at
		// 1300.
		while (clock.ticks < tick.ticks)
		{
			// An exception while sending the limit or computing the count is discarded. The step
			// still runs, with playCount left at its previous value.
			try
			{
				if (active)
				{
					if (!started)
					{
						started = true;
						int targetCount = countEndingVoices(voices);
						context.sequencer.setLimit(true, targetCount);
					}
				}
				if (!active)
					playCount = computeMaxDuration(getParts());
			}
			catch(Exception e)
			{}
			if (!active)
				chooseVoices(playCount, voices);
			clock.advance(tickStep);
		}
	}
	
	private StreamPlayer getSequencer()
	{
		Context context = getSimulation();
		return context.sequencer;
	}
	/** @return the themes of the context
	 */
	private List getParts() {
		Context context = getSimulation();
		List parts = context.themes.themes;
		return parts;
	}
	/** @return number of ending voices to tell the sequencer
	 */
	private static int countEndingVoices(List voices)
	{
		// For statuses Playing, Ending, Starting and Tacet this returns 2, leaving two voices at
		// ZendadorStop and the Starting one at Tacet.
		int count = 0;
		Iterator voiceIt = voices.iterator();
		while (voiceIt.hasNext())
		{
			SoundingMusician voice = (SoundingMusician)voiceIt.next();
			PlayerStatus status = voice.getStatus();
			// Mutates statuses as it counts. Playing and Ending voices count and go to
			// ZendadorStop, while Starting voices go back to Tacet uncounted.
			switch (status)
			{
			case Tacet:
				break;
			case Starting:
				voice.setStatus(PlayerStatus.Tacet);
				break;
			case Playing:
				++count;
				voice.setStatus(PlayerStatus.ZendadorStop);
				break;
			case Ending:
				++count;
				voice.setStatus(PlayerStatus.ZendadorStop);
				break;
			case ZendadorStop:
				assert false :
					"Should never get here";
				break;
			default:
				assert false : "Unknown status: " + status;
			}
		}
		return count;
	}
	/** @return the voices of the context
	 */
	private List getVoices() 
	{
		Context context = getSimulation();
		List voices = context.players;
		return voices;
	}
	/** @return the rounded result of the accumulator over the selected themes
	 */
	private static int computeMaxDuration(List themes)
	{
		// Runs two passes over the selected themes, the second with true and only if the first
		// left weight in the accumulator. The result is rounded half up, so 2.5 becomes 3.
		AverageAccumulator accumulator = AverageAccumulator.getList(); 
		accumulator.reset();
		for (Iterator it = themes.iterator(); it.hasNext();)
		{
			Tune theme = (Tune) it.next();
			if (theme.selected)
				theme.playInto(accumulator, false);
		}
		if (accumulator.hasWeight())
		{
			for (Iterator it = themes.iterator(); it.hasNext();)
			{
				Tune theme = (Tune) it.next();
				if (theme.selected)
					theme.playInto(accumulator, true);
			}
		}
		int duration = (int)Math.round(accumulator.describeAll());
		return duration;
	}
	/**
	 * Picks voices greedily: the highest state total wins, and a tie goes to the lower weight. At
	 * most min(maxWantedCount, number of voices with a positive total) are picked. With two wanted
	 * and voices A (total 3, weight 5), B (3, 2) and C (1, 1), B is picked first, then A.
	 */
	private void chooseVoices(int maxWantedCount
		, List voices
		)
	{
		if (maxWantedCount > 0)
		{
			int playableCount = 0;
			double maxScore = 0.0;
			double minCost = 999999.0;
			SoundingMusician maxVoice = null;
			for (Iterator it = voices.iterator(); it.hasNext();)
			{
				SoundingMusician voice = (SoundingMusician)it.next();
				voice.computeWeight();
				// Every voice's active flag is cleared here, so only this step's picks count as
				// chosen below.
				voice.active = false;
				double voiceScore = voice.getStateTotal();
				double voiceCost = voice.weight;
				if (voiceScore > 0)
				{
					++playableCount;
					if (voiceScore > maxScore || voiceScore == maxScore && voiceCost < minCost)
					{
						maxScore = voiceScore;
						maxVoice = voice;
						minCost = voiceCost;
					}
				}
			}
			int activeCount = Math.min(maxWantedCount, playableCount);
			if (activeCount > 0 && maxVoice != null)
			{
				maxVoice.active = true;
				// description of the choice, not printed
				String choice = "Chosen to play: " + maxVoice.getLabel()
					+ ", rank: " + maxVoice.weight;
				if (activeCount > 1)
				{
					// Each further pick rescans the voices still inactive, so picking k voices
					// takes k passes over the list.
					for (int index = 1; index < activeCount; ++index)
					{
						maxScore = 0.0;
						minCost = 999999.0;
						for (Iterator it = voices.iterator(); it.hasNext();)
						{
							SoundingMusician voice = (SoundingMusician)it.next();
							if (!voice.active)
							{
								double voiceScore = voice.getStateTotal();
								double voiceCost = voice.weight;
								if (voiceScore > maxScore || voiceScore == maxScore && voiceCost < minCost)
								{
									maxScore = voiceScore;
									maxVoice = voice;
									minCost = voiceCost;
								}
							}
						}
						maxVoice.active = true;
						choice = "Choosen to play: " + maxVoice.getLabel()
							+ ", rank: " + maxVoice.weight;
					}
				}
				// While a voice is soloed only soloed voices sound.
				boolean solo = false;
				for (Iterator it = voices.iterator(); it.hasNext();)
					solo |= ((SoundingMusician)it.next()).soloed;
				for (Iterator it = voices.iterator(); it.hasNext();)
				{
					SoundingMusician voice = (SoundingMusician)it.next();
					// Sounding needs a total above defaultEpsilon, which is a separate test from
					// the positive total used for picking.
					boolean playable = voice.getStateTotal() > SoundingMusician.defaultEpsilon();
					PlayerStatus status = voice.getStatus();
					// Eligible voices move from Tacet to Starting and from Ending back to Playing.
					// The rest move from Playing to Ending and from Starting to Tacet, and other
					// statuses stay as they are.
					if (voice.active && playable && !voice.muted && (voice.soloed || !solo)) 
					{
						if (status == PlayerStatus.Tacet)
							voice.setStatus(PlayerStatus.Starting);
						else if (status == PlayerStatus.Ending)
							voice.setStatus(PlayerStatus.Playing);
					} 
					else 
					{
						if (status == PlayerStatus.Playing)
							voice.setStatus(PlayerStatus.Ending);
						else if (status == PlayerStatus.Starting) 
							voice.setStatus(PlayerStatus.Tacet);
					}
				}
			}
		} 
		else 
		{
			// With no voices wanted, every voice winds down by the same transitions, without
			// checking mute or solo.
			for (Iterator it = voices.iterator(); it.hasNext();) 
			{
				SoundingMusician voice = (SoundingMusician)it.next();
				PlayerStatus status = voice.getStatus();
				if (status == PlayerStatus.Playing)
					voice.setStatus(PlayerStatus.Ending);
				else if (status == PlayerStatus.Starting) 
					voice.setStatus(PlayerStatus.Tacet);
			}
		}
	}
	private static final String tickStepTag = "tick-step";
	/**
	 * Ticks added to the clock per step in stepTo; defaults to 100 and is persisted as tick-step.
	 */
	private long tickStep = 100;
	public boolean active;
	public final void writeXml(Document doc, Element parent) {
		super.writeXml(doc, parent);
		Element tickStepElement = doc.createElement(tickStepTag);
		tickStepElement.setTextContent(Long.toString(tickStep));
		parent.appendChild(tickStepElement);
	}
	public final void readXml(Node parameters) {
		super.readXml(parameters);
		Node tickStepElement = XmlUtil.getChild(parameters, tickStepTag);
		// A missing or unparsable tick-step leaves tickStep at its current value.
		try
		{
			tickStep = Long.parseLong(tickStepElement.getTextContent());
		}
		catch (Exception e)
		{
		}
	}
	public final int getCount() {
		return playCount;
	}
	public final void setActive(boolean active)
	{
		this.active = active;
		started = false;
	}
	public final boolean isActive()
		{ return active; }
	/**
	 * Always returns true. With assertions enabled, the loop only checks that tune is not one of
	 * the context's themes.
	 */
	public final boolean handles(Tune tune) {
		boolean handled = true;
		for (Iterator it = getParts().iterator(); it.hasNext();) {
			Tune part = (Tune) it.next();
			assert part != tune;
		}
		return handled;
	}
}
