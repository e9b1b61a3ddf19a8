/*
 * Drives a shared tempo stream from the weighted tempos of registered tunes. The constructor adds
 * a TempoStream to the given StreamPlayer and registers each theme's tempo and TEMPO state
 * variable; addSource and removeSource keep tempoSources and stateGroup in step. stepTo, and the
 * private generateUntil with the same loop, walk the clock in tickTime steps. Each step recomputes
 * the weighted target tempo and acceleration, moves currentRate toward the target by a bounded
 * ratio, writes changes into the stream and tells the ScalingListeners. updateRate instead sets
 * the target in one step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

public class TempoPacer extends TempoComponent
{
	/**
	 * ScalingListeners told of each rate change through notifyListeners.
	 */
	public List listeners = new ArrayList();

	/**
	 * Step length shared by every instance; each constructor replaces it.
	 */
	private static Tick tickTime;
	/**
	 * Rate last sent to the stream: updateRate sets it to the target at once, while stepTo and
	 * generateUntil scale it step by step.
	 */
	private double currentRate = 0;
	/**
	 * Power applied to the averaged per-tick acceleration when scaling the rate; the constructor
	 * sets it to 10.
	 */
	private double accelExponent = 0;

	private TempoStream tempoBucket;
	private Tempo tempoValue;

 	public Collection tempoSources;

	public TempoPacer(Context acxt, Tempo aTempo, StreamPlayer aPlayer)
	{
		super(acxt, Attribute.TEMPO.toString());

		tempoValue = aTempo;
		tempoBucket = new TempoStream(100, aTempo);
		// The stream joins aPlayer, and the setTempo calls below write into its first buffer.
		aPlayer.addStream(tempoBucket);

		stateGroup = new StateGroup();
		List tunes = acxt.themes.themes;
		tempoSources = new ArrayList();
		// Each theme adds its tempo to tempoSources and its TEMPO variable to stateGroup, the same
		// pair that addSource adds.
		for(Tune theme : (List<Tune>)tunes)
		{
			tempoSources.add(theme.tempo);
			stateGroup.addState(theme.getVariable(Attribute.TEMPO));
		}

		accelExponent = 10;
		// The step Tick is built from the integer part of accelExponent, so both come from the
		// same value, 10.
		int al = ((int)(accelExponent));

		tickTime = new Tick(al);
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final void addSource(Tune aTheme)
	{
		tempoSources.add(aTheme.tempo);
		stateGroup.addState(aTheme.getVariable(Attribute.TEMPO));
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final void removeSource(Tune aTheme)
	{
		tempoSources.remove(aTheme.tempo);
		stateGroup.removeState(aTheme.getVariable(Attribute.TEMPO));
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final void updateRate()
	{
		double totalTempo;
		double totalWeight;

		// The state group is updated first so the weights read below are current.
		stateGroup.update(false);

		totalTempo = totalWeight = 0;

		for(ThemeTempo at : (Collection<ThemeTempo>)tempoSources)
		{
			double weight = at.getStateVariable().value;
			totalTempo += at.tempo * weight;
			totalWeight += weight;
		}

		// Weighted mean of the source tempos: tempos 100 and 130 with weights 1 and 2 give (100 +
		// 260) / 3 = 120.
		double targetTempo = totalTempo / totalWeight;

		tempoBucket.getFirstBuffer().setTempo(clock.ticks, targetTempo);
		currentRate = targetTempo;

		// Unlike stepTo, this moves straight to the target and advances the clock one step; it is
		// the only method in this class that writes tempoValue.bpm.
		clock.addTicks(tickTime);

                tempoValue.bpm = targetTempo;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final void addListener(ScalingListener  aList)
	{
		listeners.add(aList);
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void resetClock() { clock.ticks = 0; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final String describeStates() { return ""; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private void notifyListeners(double rate, double acc)
	{
		try
		{
			// Every listener gets the rate and the acceleration; an exception, such as one from a
			// concurrent change to the list, ends the round without reaching the caller.
			for(Object aList : listeners)
			{
				ScalingListener l = (ScalingListener)aList;
				assert(l != null);

				l.setScaleScaling(rate);
				l.setChordScaling(acc);
			}
		}
		catch (ConcurrentModificationException x) {}
		catch (Exception x) {}

	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private void generateUntil(long t)
	{
		// Same stepping as stepTo, run up to a tick count instead of a Tick.
		stateGroup.update(false);
		double totalTempo;
		double totalWeight;
		double totalAcc;

		while(clock.ticks < t)
		{
			totalTempo = totalWeight = totalAcc = 0;

			for(ThemeTempo at : (Collection<ThemeTempo>)tempoSources)
			{
				double weight = at.getStateVariable().value;
				totalTempo += at.tempo * weight;
				totalAcc += at.maxAccPerTick * weight;
				totalWeight += weight;
			}

			double targetTempo = totalTempo / totalWeight;
			double targetAcc = totalAcc / totalWeight;
			
			
			new StringBuilder(String.valueOf("generateUntil")).append(", targets bpm: ").append(targetTempo).append(", maxAccPerTick: ").append(targetAcc);

			// move the rate towards the target, limited by the accelerating factor
			double dif = targetTempo - currentRate;
			double newRate;

			if (dif < 0)
			{
		     		double factor =
	                		(Math.pow(1.0 / targetAcc, accelExponent));
	                	newRate = Math.max(currentRate * factor, targetTempo);
	            		}
	            		else if (dif > 0)
	            		{
	                		double factor =
	                	    		Math.pow(targetAcc, accelExponent);
	                	newRate = Math.min(currentRate * factor, targetTempo);
	            		}
	            		else newRate = currentRate;

			// Only a changed rate is written at the present clock tick and passed to the
			// listeners.
			if (newRate != currentRate)
			{
				tempoBucket.getFirstBuffer().setTempo(clock.ticks, newRate);
				currentRate = newRate;
				notifyListeners(currentRate, targetAcc);
			}

			clock.addTicks(tickTime);
		}

		assert(clock.ticks >= t) : "TPacer, now " + clock + ", until t: " + t;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final void removeListener(ScalingListener aList)
	{
		listeners.remove(aList);
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private static void printTestPower()
	{
		// print some test values
		DebugUtil.log(Double.toString(Math.pow(2.0, 3.0)));
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void playEvent(SessionController ac) { }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public final Collection getSources() { return tempoSources; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final boolean handles(Tune theme)
	{
            // Asserts that no remaining source is owned by theme, then accepts any theme.
            for(ThemeTempo at : (Collection<ThemeTempo>)tempoSources)
            {
            	assert(at.owner != theme) : "still here: " + theme.getLabel();
            }

            return true;
        }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final List getParts() { return null; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final long shortestStrike()
	{
		assert(false) : "don't call";
		return 0;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final long longestStrike()
	{
		assert(false) : "Don't call";
		return 0;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void stepTo(Tick tm)
	{
		double totalTempo;
		double totalWeight;

		long t = tm.ticks;
		stateGroup.update(false);
		double totalAcc;

		// Each pass averages tempo and maxAccPerTick over the sources by weight, moves currentRate
		// one bounded step and advances the clock by tickTime.
		while(clock.ticks < t)
		{
			totalTempo = totalWeight = totalAcc = 0;

			for(ThemeTempo at : (Collection<ThemeTempo>)tempoSources)
			{
				double weight = at.getStateVariable().value;
				totalTempo += at.tempo * weight;
				totalAcc += at.maxAccPerTick * weight;
				totalWeight += weight;
			}

			double targetTempo = totalTempo / totalWeight;
			double targetAcc = totalAcc / totalWeight;
			new StringBuilder(String.valueOf("generateUntil")).append(", targets bpm: ").append(targetTempo).append(", maxAccPerTick: ").append(targetAcc);

			double dif = targetTempo - currentRate;
			double newRate;

			// Worked step: currentRate 100, target 120 and targetAcc 1.01 give a factor of 1.01^10
			// ≈ 1.105 and a rate of 110.5. The next step would reach about 122, so min caps it at
			// 120. A falling rate uses (1/targetAcc)^10, with max as the cap.
			if (dif < 0)
			{
		     		double factor =
	                		(Math.pow(1.0 / targetAcc, accelExponent));
	                	newRate = Math.max(currentRate * factor, targetTempo);
	            		}
	            		else if (dif > 0)
	            		{
	                		double factor =
	                	    		Math.pow(targetAcc, accelExponent);
	                	newRate = Math.min(currentRate * factor, targetTempo);
	            		}
	            		else newRate = currentRate;

			if (newRate != currentRate)
			{
				tempoBucket.getFirstBuffer().setTempo(clock.ticks, newRate);
				currentRate = newRate;
				notifyListeners(currentRate, targetAcc);
			}

			clock.addTicks(tickTime);
		}

		// The clock moves in whole tickTime steps, so it can end past t.
		assert(clock.ticks >= t) : "TPacer, now " + clock + ", until t: " + t;
	}

}
