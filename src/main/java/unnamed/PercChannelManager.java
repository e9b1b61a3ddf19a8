/*
 * Groups the PercChannelVolume channels that share one MIDI port and channel number, and drives
 * their common volume. advance asks each channel to add its volume into a shared ChannelVolume,
 * averages the result, and writes a volume message only when the rounded average changes. Messages
 * go to a ShortMessageBuffer registered with the StreamPlayer. Removing the last channel
 * unregisters the manager from its EmitterList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PercChannelManager
{
	public ShortMessageBuffer   dispatcher;
	public MidiDeviceConnection               port;
	public int                  channelNumber;
	private EmitterList           manager;
	public Tick                  lastTime;
	public List                channels = new ArrayList();
	/**  volume level of this manager */
	public int level = 0;

	public PercChannelManager( PercChannelVolume perc 	, 
			            StreamPlayer s    ,
						EmitterList n          
	)
	{
		port  = perc.midiConnection;
		channelNumber  = perc.channel;
		manager = n;
		// The buffer is registered with the stream player so that the volume messages queued in it
		// are played.
		dispatcher = new ShortMessageBuffer( port, 50 );
		s.addStream( dispatcher );
		lastTime = new Tick();
	}
	
	@Override
	public String toString()
	{
		return "PercChannelManager: " + port.describe() + ", ch" + channelNumber;
	}
	
	/**
	 * @return Returns the channels.
	 */
	public final Collection getChannels() 
	{
		return channels;
	}
	
	public ChannelVolume  accumulator = new ChannelVolume (this ) ;

	public final void advance( Tick now )
	{
		// With no channels nothing is sent, and lastTime stays where it was.
		if ( channels.size() == 0 )
			return;
		
		assert( lastTime.compareTo( now ) <= 0 ) : 
			"PercChannVolShift: now " + lastTime + ", time: " + now ;
		
		// The accumulator is reused on every call, so it is cleared before the channels add to it.
		accumulator.reset();
		for ( Iterator iter = channels.iterator(); iter.hasNext(); ) 
		{
			PercChannelVolume amds =
				(PercChannelVolume) iter.next();
			amds.sendVolume( accumulator  );
        }
	
		ChannelVolume ar = accumulator;
		    
		if ( ar .count > 0 ) 
		{
			// The average is rounded: total 250 over count 3 gives 83.
			int volShift = (int) Math.round( ar.total / ar.count );
			if ( volShift != level ) 
			{
				level = volShift;
				// The message is stamped at lastTime, one tick after the previous advance, not at
				// now.
				dispatcher.getFirstBuffer().setVolume( 
					channelNumber,
					lastTime.ticks,
					level
				);
		    }
        }
		// Moving lastTime past now means the next call's assertion holds only if time has
		// advanced.
		lastTime.ticks = 1 + now.ticks ;
		assert( lastTime.compareTo( now ) > 0 ) : "";
	}
	
   public final MidiDeviceConnection getPort()
	{
		return port;
	}

   private static String emptyLabel()
   {
   	return "";
   }

   private static void initStatic()
   {
	}

	/**
	 * @return Returns the channelNumber.
	 */
	public final int getChannelNumber()
	{
		return channelNumber;
	}
	

	/**
	 * @param n
	 */
	public final void addChannel( PercChannelVolume n )
	{
		// Duplicates are ignored, so each channel contributes to the average once.
		if ( channels.contains( n ) )
			return;
		
		channels.add( n );
	}
	
	public final void resetTime() {
		lastTime.ticks = 0;
	}
	
	/**
	 * 
	 * @return integer volume
	 */
	public final int getLevel() 
	{
		return level;
	}
	

	/**
	 * @param n2
	 */
	public final void removeChannel( PercChannelVolume n2 )
	{
		channels.remove( n2 );
		// Emptying the manager removes it from the EmitterList, which then no longer holds it.
		if ( channels.size() == 0 )
			manager.channels.remove( this );
		
		int size = n2.getTargetCount();
		System.out.println( "PercChanVol.size: " + size );
	}
}
