/*
 * Ties one MidiDeviceConnection to two ShortMessageBuffers, each created with 100, and registers
 * both as streams with the StreamPlayer. attachTimbre adds a timbre to both buffers and makes
 * inBuffer its primary sink, which Score's note methods reach, and outBuffer its secondary sink.
 */
package unnamed;

final class MidiConnection {
	MidiDeviceConnection instrument;
	// Buffers are destined for this.instrument
	ShortMessageBuffer inBuffer;
	ShortMessageBuffer outBuffer;
	private Score score;

	public MidiConnection(Score score, MidiDeviceConnection instrument, StreamPlayer router) {
		this.instrument = instrument;
		this.inBuffer = new ShortMessageBuffer(instrument, 100);
		this.outBuffer = new ShortMessageBuffer(instrument, 100);
		router.addStream(inBuffer);
		router.addStream(outBuffer);
	}

	public final MidiDeviceConnection getInstrument() {
		return instrument;
	}

	final void attachTimbre(MidiTimbreConnection timbre){
		this.inBuffer.addTimbre(timbre);
		this.outBuffer.addTimbre(timbre);
		timbre.primarySink = this.inBuffer;
		timbre.secondarySink = this.outBuffer;
	}

	private ShortMessageBuffer getInBuffer() {
		return inBuffer;
	}
	
	/**
	 * Prints only inBuffer, not outBuffer.
	 */
	public final String toString(){
		String ret = "MidiConnection: ";
		ret += this.instrument + "\n";
		ret += this.inBuffer;
		ret += "end TimbreGroup.toString";
		return ret;
	}
	
	
}
