// Stand-in sound card: not part of the program. These machines have no audio device, so the JDK's
// Gervill synthesizer and the Real Time Sequencer can't open a line. This MixerProvider offers one
// mixer whose SourceDataLine takes audio at the pace of real time and appends it to the WAV file
// named by the system property "soundcard.wav" (without it the audio is discarded).
package standin.soundcard;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

	private static final StandInMixer MIXER = new StandInMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(MIXER.getMixerInfo())) {
			return MIXER;
		}
		throw new IllegalArgumentException("no such mixer: " + info);
	}
}
