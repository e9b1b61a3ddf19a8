/*
 * Builds a trail of linked points from one MIDI track. The constructor finds the track's channel,
 * then buildTrail walks the events in track order and classifies each one with eventType. Note-on
 * and note-off events become points with onset and offset ticks and pitch lists, while program
 * change, controller 7 and track-name meta events set the instrument, volume and name. After the
 * walk, buildTrail pads the last point out to the tune length, closes the loop and runs two
 * derivation passes over all points. Only then does the constructor read the start, end and loop
 * ticks, and any failure inside the build is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

public class MidiTrail extends PartOTrail {
	
	/**
	 * Channel of the first short message in the track as found by findChannel, 0..15, or 0 when
	 * the track has none; it is not the filter that buildTrail applies.
	 */
	public int channel = 0 ;
	
	/**
	 * Last program number seen in a program-change event, whatever the filter; stays 0 until one
	 * appears.
	 */
	private int instrument = 0 ;
	/**
	 * Channel volume from controller 7, clamped to 0..127 by setVolume; stays 100 when the track
	 * has no such controller.
	 */
	private int volume = 100 ;
	/**
	 * Text of the last type 0x03 meta event, or null if the track has none.
	 */
	public String trackName ;

	
	
	/**
	 * whichEvent is handed to buildTrail as its event filter: a note event passes when its first
	 * data byte equals it, or always when it is ANY_CHANNEL. The channel field is found separately
	 * and does not affect the build.
	 */
	public MidiTrail(Tune scoreInfo,RhythmPart part,EventTypeTable types,int whichEvent,int trackIndex) {
		super(scoreInfo,part,types) ;
		
		Track track = scoreInfo.getTrack(trackIndex) ;
		this.channel = findChannel(track) ;
		
		assert (part != null) : "no part" ;

		boolean buildMode = true ;
		if (buildMode) {
			assert (getTrack() != null) : "no inpart" ;
			buildTrail(scoreInfo.getLength(),track,whichEvent,trackIndex) ;
			
			if (this.size()==0) LOG("built OTrail, size: "+this.size()) ;
			
			// Read only after buildTrail, so these reflect the points it appended, including the
			// padding point up to the tune length.
			startTick = minGap() ; 
			endTick = maxGap() ;
			loopTick = minTickGap() ;
		}
		
	}
	
	public MidiTrail(Tune scoreInfo,int trackIndex,RhythmPart part) {
		// Passes ANY_CHANNEL (-1) as the filter, so every note-on and note-off in the track is
		// taken.
		this(scoreInfo,part,new EventTypeTable(),ANY_CHANNEL,trackIndex) ; // coalescing constructor
    
	}
	
	/** Logs a build message at FINE on the trail's logger. */
	private void LOG(String message) {
		getLogger().fine(message) ;
	}
	
	public final int getChannel() {
		return channel ;
		
	}
	
	
	
	public int getInstrument() {
		return instrument ;
	}
	

	
	/**
	 * Status bytes 0xF0 and above are matched directly; meta messages report status 0xFF, which
	 * equals SYSTEM_RESET, so they come out as RESET_EVENT. Any other status falls to default,
	 * where the message is cast to ShortMessage and its command nibble picks the code: status 0x93
	 * with data2 64 has command 0x90 and gives NOTE_ON_EVENT (20).
	 */
	public static int eventType(MidiEvent event) {
		int answer ;
		MidiMessage message = event.getMessage() ;
		switch (message.getStatus()) {
		case ShortMessage.START : answer = START_EVENT ; break ;
		case ShortMessage.STOP : answer = STOP_EVENT ;  break ;
		case ShortMessage.CONTINUE : answer = CONTINUE_EVENT ;  break ;
		case ShortMessage.SYSTEM_RESET : answer = RESET_EVENT ;  break ;
		

		case ShortMessage.END_OF_EXCLUSIVE : answer = END_SYSEX_EVENT ;  break ;
		case ShortMessage.ACTIVE_SENSING : answer = NOTE_OFF_TYPE_SYSEX_ACTIVE_SENSING ;  break ;
		case ShortMessage.TIMING_CLOCK : answer = TIMING_CLOCK_EVENT ; break ;
	
		case ShortMessage.SONG_POSITION_POINTER : answer = SONG_POSITION_EVENT ;  break ;
		case ShortMessage.SONG_SELECT : answer = SONG_SELECT_EVENT ;  break ;
		case ShortMessage.TUNE_REQUEST : answer = TUNE_REQUEST_EVENT ; break ;
		case ShortMessage.MIDI_TIME_CODE : answer = TIME_CODE_EVENT ;  break ;
		case SysexMessage.SYSTEM_EXCLUSIVE : answer = SYSEX_EVENT ;  break ;
		
			default : answer = OTHER_EVENT ;
				ShortMessage shorty = (ShortMessage) message ;
				final ShortMessage shortMessage = shorty ; 
				switch (shorty.getCommand()) {
				case ShortMessage.NOTE_ON :
				if (shortMessage.getData2() == 0) // means a NOTE_OFF message in fact
					answer = NOTE_OFF_EVENT ; 
				else
					answer = NOTE_ON_EVENT ; 
				break ;
				case ShortMessage.NOTE_OFF : answer = NOTE_OFF_EVENT ;  break ;
				case ShortMessage.CONTROL_CHANGE : answer = CONTROL_CHANGE_EVENT ;  break ;
				case ShortMessage.PITCH_BEND : answer = PITCH_BEND_EVENT ; break ;
				case ShortMessage.PROGRAM_CHANGE : answer = PROGRAM_CHANGE_EVENT ; break ;
				case ShortMessage.POLY_PRESSURE : answer = POLY_PRESSURE_EVENT ;break ;
				case ShortMessage.CHANNEL_PRESSURE : answer = CHANNEL_PRESSURE_EVENT ; break ;
				default : answer = OTHER_EVENT ; break ;
				}
			break ;
		}
		return answer ;
	}
	
	/**
	 * Same command-nibble mapping as the inner switch of eventType(MidiEvent), for a message
	 * already known to be a ShortMessage.
	 */
	private static int eventType(ShortMessage shorty) {
		int answer ; 
		final ShortMessage shortMessage = shorty ; 
		switch (shorty.getCommand()) {
		case ShortMessage.NOTE_ON :
		if (shortMessage.getData2() == 0) // means a NOTE_OFF message in fact
			answer = NOTE_OFF_EVENT ; 
		else
			answer = NOTE_ON_EVENT ; 
		break ;
		case ShortMessage.NOTE_OFF : answer = NOTE_OFF_EVENT ;  break ;
		case ShortMessage.CONTROL_CHANGE : answer = CONTROL_CHANGE_EVENT ;  break ;
		case ShortMessage.PITCH_BEND : answer = PITCH_BEND_EVENT ; break ;
		case ShortMessage.PROGRAM_CHANGE : answer = PROGRAM_CHANGE_EVENT ; break ;
		case ShortMessage.POLY_PRESSURE : answer = POLY_PRESSURE_EVENT ;break ;
		case ShortMessage.CHANNEL_PRESSURE : answer = CHANNEL_PRESSURE_EVENT ; break ;
		default : answer = OTHER_EVENT ; break ;
		}
	return answer ;
	}

	
	public final int getVolume() {
		// setVolume clamps every stored value into 0..127 and the field starts at 100, so this
		// holds for values set through this class.
		assert (volume >= 0) : "getVolume: "+getScoreName()+", "+ getTrack().getLabel();
		return volume;
		
	}

	
	/**
	 * Each note-on either joins the tail point when it shares the tail's onset tick or starts a
	 * new point, with a filler point inserted when the tail's offset stops short of the tick. Each
	 * note-off closes the tail's offset or opens a filler point.
	 */
	private void buildTrail(long length,Track track, int channel,  int trackIndex)
	{
		try {
		int trackSize = track.size() ;
		// Added to every note number, so pitch lists hold transposed values while the filter still
		// compares the untransposed data byte.
		int transposition = this.score.transpose;

		LOG("build, trackNumber: "+trackIndex+", trackSize: "+trackSize);
		for (int i = 0 ; i < trackSize ; i++) {
			
			final MidiEvent event = track.get(i);
			final int eventType = eventType(event) ;
			final TrailPoint tail = getTail() ;
			
			long tick = event.getTick() ;
			
			// Only ticks strictly greater than length are rejected here; two note-on paths below
			// also reject a tick equal to length.
			if (tick > length) // bounds check
				throw new PitchSetException(
					"Events out of bounds",
					score.toString()+" track: "+trackIndex+":<br>"+
					"Events out of admin track bounds:"+"<br>"+
					MidiFormatter.eventToString(event)
				);
			
			// Literal labels are needed because NOTE_OFF_EVENT, NOTE_ON_EVENT and
			// PROGRAM_CHANGE_EVENT are not final and so cannot be case labels; the literals must
			// stay equal to those fields.
			switch (eventType) {
				case 19 : // NOTE_OFF_EVENT
				{
						
					final ShortMessage message = (ShortMessage) event.getMessage() ;
				
					int code = message.getData1() ;
					// A note-off before any point exists is ignored, since there is no tail to
					// carry its offset.
					if (tail != null && (code == channel || channel == ANY_CHANNEL)) {
						
					  TrailPoint cursor = null ;
					  
					  // When the tail's offset is still undefined and this earlier point's offset
					  // already covers the tick, the release is booked on the earlier point
					  // instead.
					  TrailPoint nextTail = tail.getPrevPoint() ;
					  
					  OffsetPosition  offset = OffsetPosition.fromSegment(tail) ;
					  OffsetPosition lastOffset = null ;
					  if (nextTail != null) 
						  lastOffset = OffsetPosition.fromSegment(nextTail) ;
					  cursor = tail ;
					  // PART 1, check tick, offsets
					  
					  if (offset.isUndef()) { // Empty node
						  if (lastOffset != null && lastOffset.containsTick(tick))
							  cursor = nextTail ;
						  else 
							  offset.shift(tick) ;
					  }
					  else if (!offset.containsTick(tick)) {
						  // The tail's offset does not contain this tick, so a new point is opened
						  // from that offset to the tick: a tail ending at 480 and a release at
						  // 720 give a point spanning 480 to 720.
						  TrailPoint tail2 = new TrailPoint(copyTypes()) ;
						  OnsetPosition.fromSegment(tail2).addFrom(offset) ;
						  
						  OffsetPosition offset2 = OffsetPosition.fromSegment(tail2) ;
						  offset2.shift(tick) ;
						  
						  appendPoint(tail2) ;
						  cursor = tail2 ;
					  }
					  
					  // Part 2, pitches at the cursor
					  int pitch = message.getData1()+transposition;
					  // This local is the note-off velocity and shadows the field; it never
					  // reaches setVolume.
					  int volume = message.getData2() ;
					  PitchList pitchList = PitchList.fromSegment(cursor) ;
					  // If the cursor point already holds the pitch, only its mark is set to the
					  // release velocity; otherwise the pitch is added with that velocity and
					  // carried backwards.
					  if (pitchList.containsPitchValue(pitch))
						  pitchList.setPitchMark(pitch, volume);
					  else {
						pitchList.pitches.add(new MidiNote(pitch,-1,volume));
						
						// walk back over the preceding points until one already holds the pitch
						TrailPoint tail3 = cursor.getPrevPoint() ;
						// Each earlier point lacking the pitch gets it with -1 markers, so the
						// held note appears at every point between start and release. The walk
						// stops at the first point holding the pitch or at one with no prev link,
						// and clearMark is applied to that point.
						while (tail3.prev != null && !PitchList.fromSegment(tail3).containsPitchValue(pitch))  {
							PitchList.fromSegment(tail3).pitches.add(new MidiNote(pitch,-1,-1));
							tail3 = tail3.getPrevPoint() ;
						}
						PitchList.fromSegment(tail3).clearMark(pitch); 
						
			
					  }
	
					}
				  
				} // NOTE_OFF
				
				break;
				
				
				case 20 : // NOTE_ON_EVENT
				{
					final ShortMessage message = (ShortMessage) event.getMessage() ;
					
					
					int code = message.getData1() ;
					if (code == channel || channel == ANY_CHANNEL) {
						TrailPoint cursor = null ;
					  
						OnsetPosition onset ;
						// On the first point of the trail, a note at tick 480 first creates a
						// filler point from 0 to 480, then a point with onset 480 that takes the
						// pitch; a note at tick 0 skips the filler.
						if (tail == null) {
							if (tick > 0) {
								TrailPoint tail1 = new TrailPoint(copyTypes()) ;
								
								onset = OnsetPosition.fromSegment(tail1) ;
								onset.shift(0L) ;
								
								OffsetPosition offset2 = OffsetPosition.fromSegment(tail1) ;
								offset2.shift(tick) ;
								
								appendPoint(tail1) ;
							}
							TrailPoint tail2 = new TrailPoint(copyTypes()) ;
							appendPoint(tail2) ;
							OnsetPosition.fromSegment(tail2).shift(tick) ;
							cursor = tail2 ;
							
						} // end tail == null
						else {

							OnsetPosition onset2 = OnsetPosition.fromSegment(tail);
														
							// check if event coincides with onset time, then cursor refers to final node
							if (onset2.ticks.isAt(tick)) {
							    // Same onset tick as the tail means a chord, so the pitch joins
							    // the existing tail point and nothing is appended.
							    cursor = getTail() ;
							}
							else {
								// offset from tail
								OffsetPosition offset2 = OffsetPosition.fromSegment(tail) ;
								
								if (offset2.isUndef()) 
							    {
								  if (tick >= length) 
									  throw new PitchSetException(
										"Title",
										 score.toString()+" track: "+trackIndex+":"+
										" event out of bounds (3.1): "+
										 MidiFormatter.eventToString(event)
										);
								  
								  // An open tail is closed at this tick, ending the previous point
								  // where the new one starts.
								  offset2.shift(tick) ;
							    }
							    // offset does not reach the tick, add a node to fill the gap
								else if (!offset2.containsTick(tick)) {
									// The tail's offset stops before the tick, so a gap point from
									// that offset to the tick is appended ahead of the new note
									// point.
									TrailPoint tail2 = new TrailPoint(copyTypes()) ;
									
									OnsetPosition.fromSegment(tail2).addFrom(offset2) ;
									
									if (tick >= length) 
										throw new PitchSetException(
											"Event out-of-bounds",
											score.toString()+", "+ getTrack().getLabel()+" track: "+trackIndex+":"+
											" <br>events out of bounds (3.2): <br>"+ MidiFormatter.eventToString(event)
											) ;
									
									OffsetPosition.fromSegment(tail2).shift(tick) ;
									
									appendPoint(tail2) ;
								}

								// Only the onset is set here; the offset comes from a later
								// note-off, a later note-on or the padding after the loop.
								TrailPoint tail3 = new TrailPoint(copyTypes()) ;
								OnsetPosition.fromSegment(tail3).shift(tick) ;
								appendPoint(tail3) ;
								cursor = tail3 ;
							}
							
						} // end else
						
						// FINAL Part 2, add the pitch unless already present
						PitchList pitchList = PitchList.fromSegment(cursor) ;
						assert (eventType(event) == NOTE_ON_EVENT) : "PitchList: addOn: not an on event: "+MidiFormatter.eventToString(event) ;
						int pitch = message.getData1()+transposition ;
						// When removeOffPitch returns true nothing is added; only a false result
						// appends the pitch with velocity data2.
						if (!pitchList.removeOffPitch(new Interval(pitch)))
							pitchList.pitches.add(new MidiNote(pitch,message.getData2())) ;
									
					}
					
				} // end NOTE_ON
				
				break;
				
				// Program and controller events skip the filter, so with several channels in one
				// track the last such event of any channel wins.
				case 16 : // PROGRAM_CHANGE_EVENT
				final ShortMessage message = (ShortMessage) event.getMessage();

					int actual = message.getData1();
					setInstrument(actual);
					
					break;
	
				case CONTROL_CHANGE_EVENT:

					final ShortMessage msg = (ShortMessage) event.getMessage();
					int control = msg.getData1();
					int value = msg.getData2();
				      // Only controller 7 is used; every other controller number is ignored.
				      switch (control) {
			     		// channel volume (MSB)
			            case 7: setVolume(value);
	
			            break ;
			            default :
			            	
			      }
			      break ;
	         default:
	        	 // Events of other codes reach here, including meta messages that eventType
	        	 // reports as RESET_EVENT; only track-name meta events are used.
	        	 MidiMessage mm = event.getMessage(); 
	        	  if (mm instanceof MetaMessage) {
                      MetaMessage m=(MetaMessage)mm;
                      int type=m.getType(); 
                      if (type==0x03) { // 0x03 is track name 
                    	  // Decodes the name bytes with the platform default charset.
                    	  String name = new String(m.getData());
                    	  setTrackName(name);
                     }
                  }	

		      
			}  // eventType switch

			} // for each event
			
			 if (size() > 0) {
				 OffsetPosition tail1 = OffsetPosition.fromSegment(getTail()) ;
				 Tick last = tail1.ticks ;
				 // Pads to the tune length: with length 1920 and the tail ending at 1440, a point
				 // from 1440 to 1920 is appended; nothing is added when the tail already reaches
				 // length.
				 if ((length - last.ticks) > 0) {
					 
					 TrailPoint tail2 = new TrailPoint(copyTypes()) ;
					 
					  OnsetPosition.fromSegment(tail2).shift(last.ticks) ;
					  OffsetPosition.fromSegment(tail2).shift(length) ;
					  appendPoint(tail2);
				 }
				 closeLoop() ;
				 
				 // Two separate passes: every point gets its Duration and Strike before any point
				 // gets its LongSegment and its segment length against the total length.
				 for(TrailPoint node : (Iterable<TrailPoint>) this) {
					 Duration.from(node).buildTrailPoint(node) ;
					 Strike.strikeAt(node).buildTrailPoint(node) ;

				 }
				 for(TrailPoint node : (Iterable<TrailPoint>) this) {
					
					 LongSegment.fromSegment(node).buildTrailPoint(node) ;
					 Segment.segmentAt(node).computeLength(node,length) ;

				 }
				 
			 }
		} catch (Throwable thrown) {
			// Rethrows the caught object itself, checked or not; sneakyThrow never returns, and
			// the throw keyword only tells the compiler this path ends.
			throw sneakyThrow(thrown) ;
		}
			
		}

		
	
	
	private void setTrackName(String track) {
		trackName = track ;
		
	}

	/**
	 * Skips meta and sysex messages; an empty track, or one without short messages, gives 0, which
	 * cannot be told apart from channel 0.
	 */
	public static int findChannel(Track collabInput)
	{
		MidiEvent event ;
		MidiMessage message ;
		
		ShortMessage shortMessage ;
		
		int channel;
		for (int i = 0 ; i < collabInput.size() ; i++)
		{
			event = collabInput.get(i) ;
			message = event.getMessage() ;
			if (message instanceof ShortMessage)
			{
				shortMessage = (ShortMessage) message ;
				channel =shortMessage.getChannel();
				return channel ;
			}
		}
		return 0 ;
	}
	

	

	private void setInstrument(int i) {
		instrument = i ;
		
	}
	
    private void setVolume(int actual) {
		// Clamps to the MIDI data range, so a value of 130 would be stored as 127.
		if (actual < 0)
		   actual = 0 ;
	   else if (127 < actual) 
		   actual = 127 ;
		volume = actual ;
	}


	private static int unsetMarker = -99 ;
	
	
	private static final int NOTE_OFF_TYPE_SYSEX_ACTIVE_SENSING = 4 ; // active sensing
	
	// sys common, RT

	private static final int CONTINUE_EVENT = 5 ;
	private static final int TIME_CODE_EVENT = 6 ;
	private static final int SONG_POSITION_EVENT = 7 ;
	private static final int SONG_SELECT_EVENT = 8 ;
	private static final int START_EVENT = 9 ;
	private static final int STOP_EVENT = 10 ;
	private static final int RESET_EVENT = 11 ;
	private static final int TIMING_CLOCK_EVENT = 12 ;
	private static final int TUNE_REQUEST_EVENT = 13 ;
	private static final int END_SYSEX_EVENT = 14 ;
	private static int SYSEX_EVENT = 15 ;
	private static int PROGRAM_CHANGE_EVENT  = 16 ;
	private static int CHANNEL_PRESSURE_EVENT  = 18 ;
	private static int NOTE_OFF_EVENT  = 19 ;
	private static int NOTE_ON_EVENT  = 20 ;
	private static final int CONTROL_CHANGE_EVENT = 21 ; 
	private static int PITCH_BEND_EVENT = 22 ;
	private static int POLY_PRESSURE_EVENT = 23 ;
	private static int OTHER_EVENT = 24 ;
	
	
	private static int defaultEventType = SONG_POSITION_EVENT ;
	/**
	 * Wildcard filter value that lets every note event through in buildTrail.
	 */
	private static int ANY_CHANNEL = -1 ;

	
	/**
	 * Velocity-0 note-on counts too, since eventType reports it as NOTE_OFF_EVENT.
	 */
	public static boolean isNoteEvent(MidiEvent event) {
		final int eventType = eventType(event) ;
		if (eventType == NOTE_ON_EVENT || eventType == NOTE_OFF_EVENT)
			return true;
		else 
			return false ;

	}
	
	public final String getTrackName() {
		return trackName ;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original throwable is thrown without wrapping.
		throw (T) thrown ;
	}
	 
}
