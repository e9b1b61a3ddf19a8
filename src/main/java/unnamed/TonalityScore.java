/*
 * Scores how well a modal tonality fits a track by averaging tonality.degreeWeight over every
 * strike pitch of every chord, multiplying by 100 and truncating to int. Instances sort from
 * highest score to lowest.
 */
package unnamed;

import java.util.Iterator;

public final class TonalityScore implements Comparable {

	ModalTonality tonality;
	private int score;

	public TonalityScore(ModalTonality tonality, ScaleChordTrack track) {
		super();
		this.tonality = tonality;
		
		float accum = 0;
		int count = 0;
		for (Iterator iterator = track.iterator(); iterator.hasNext();) {
			TrailPoint chord = (TrailPoint) iterator.next();
			PitchList pitchList = PitchList.fromSegment(chord);
			int degreeWeight;
			for (int pitch: pitchList.strikePitches()) {
				degreeWeight = tonality.degreeWeight(pitch);
				accum += degreeWeight;
				count++;
			}
		}
		
		// For example, accum 7 over count 4 gives 1.75 and a score of 175; with no pitches, 0/0 is
		// NaN in float, and the cast turns that into 0.
		float output = accum / count;
		score = (int) (output * 100);
	}

	public final int compareTo(Object object) {
		return scoreDifference((TonalityScore) object);
	}

	private int scoreDifference(TonalityScore that) {
		return that.score - this.score;
	}
	
	public final String toString() {
		return tonality.describe(false) + ":" + score;
	}

	public final ModalTonality getTonality() {
		return tonality;
	}
}
