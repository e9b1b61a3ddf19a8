package unnamed;

import java.util.Iterator;

public class BassPart extends PitchRange implements BassPartListener
{

	public BassPart(Tune tune, SoundingBassPart part, int track) throws PitchSetException
	{
		super(tune, part, new RccDimensionList(), track);
		Iterator it = this.iterator();
		while (it.hasNext())
		{
			TrailPoint pn = (TrailPoint) it.next();
			// Every point gets its onset index before the note count check, so a rejected track
			// still has its points updated.
			OnRccDimension.updateFromChord(pn, this);
		}

		// Zero or one note passes; more than one rejects the track.
		if (maxPitchCount() > 1)
		{
			throw new PitchSetException("To many notes in track",
				"Cannot build bass part from track " + track
				+ "\nBass can only play one note at a time");
		}

		mergeNonStrikes();
		mergeNonStrikes();
	}

	public BassPart(Tune tune, MelodyPart melody, int track)  throws PitchSetException
	{
		super(tune, melody, new CopyableState(), track);
		if (maxPitchCount() > 1)
		{
			throw new PitchSetException(tune,
				"Cannot build melody part from track " + track
				+ ".\nMelody parts play only one note at a time");
		}
	}

	/** The state weight, the player and the player's score of the part this trail is built for. */
	public final StateVariable getStateData()
	{
		return getTrack().getStateWeightHolder();
	}

	public final Player getGenerator()
	{
		return getTrack().getStrikeGenerator();
	}

	public final Score getPlayerMap()
	{
		// null until the orchestra has given the part a player
		return getGenerator() == null ? null : ((SoundingMusician) getGenerator()).getPlayerMap();
	}

	private static void noOp()
	{
	}
}
