package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shifts the volumes of a player's timbres with the weights of their targets. When several
 * timbres (streams) sound together, their combined volume is raised by getRatio, less so the more
 * unevenly the weights are spread. advance re-applies the last shift at the new time, so volumes
 * follow weights that change between notes.
 */
public class TimbreShifter implements Loggable
{
	private Logger logger = LoggerFactory.getLogger( this, false );
	private Score lastScore;
	private Tick now = new Tick( 0 );

	/**
	 * The extra share of volume that n streams of even weight get together: sqrt(n) - 1, so that
	 * each of n even streams sounds with 1/sqrt(n) of the total and the summed power stays the same.
	 */
	public static double getRatio( int streams )
	{
		return streams <= 1 ? 0.0d : Math.sqrt( streams ) - 1.0d;
	}

	/**
	 * One over the largest deviation that n weights summing to 1 can have, sqrt(n / (n - 1)), so
	 * that a single stream holding all the weight gets no extra volume.
	 */
	public static double getInvSqrt( int streams )
	{
		return streams <= 1 ? 0.0d : Math.sqrt( (double) streams / ( streams - 1 ) );
	}

	/** Sets each assigned timbre's volume at clock from the weights of its targets. */
	public void shiftScore( Score score, Tick clock )
	{
		this.lastScore = score;
		this.now = new Tick( clock );
		List<MidiTimbreConnection> timbres = new ArrayList<MidiTimbreConnection>();
		for ( int i = 0; i < score.timbreCount(); i++ )
		{
			MidiTimbreConnection timbre = score.timbreAt( i );
			if ( timbre.isAssigned() )
				timbres.add( timbre );
		}
		int streams = timbres.size();
		double normFactor = 0.0d;
		double weightedVolume = 0.0d;
		for ( MidiTimbreConnection timbre : timbres )
		{
			normFactor += timbre.updateStateSum();
			weightedVolume += timbre.getWeightedSum();
		}
		if ( normFactor <= 0.0d )
		{
			logger.fine( "no weight to shift for " + score.getPlayerName() );
			return;
		}
		double average = 1.0d / streams;
		double deviation = 0.0d;
		for ( MidiTimbreConnection timbre : timbres )
			deviation += Math.pow( timbre.getNormalizedSum( false ) / normFactor - average, 2.0d );
		deviation = Math.sqrt( deviation );
		double combUpScale = weightedVolume / normFactor
			* ( 1.0d + getRatio( streams ) * ( 1.0d - getInvSqrt( streams ) * deviation ) );
		for ( MidiTimbreConnection timbre : timbres )
			timbre.updateVolume( combUpScale, normFactor, false, this.now );
		logger.finer( "shifted " + streams + " timbres at " + this.now.ticks + ", scale " + combUpScale );
	}

	/** Moves to now and shifts the last score again there. */
	public void advance( Tick now )
	{
		if ( now.ticks <= this.now.ticks )
			return;
		this.now = new Tick( now );
		if ( lastScore != null )
			shiftScore( lastScore, this.now );
	}

	@Override
	public void setLogLevel( Level level )
	{
		logger.setLevel( level );
	}

	@Override
	public Level getLogLevel()
	{
		return logger.getLevel();
	}

	@Override
	public Logger getLogger()
	{
		return logger;
	}
}
