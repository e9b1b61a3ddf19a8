/*
 * Maps a pitch number to a degree within one octave, relative to a tonic and shifted by a mode;
 * demo prints sample degrees for several tonic and mode pairs. The counter constants are built by
 * adding steps of 2 and 1, giving 0, 2, 4, 5, 7 and 9, and demo uses them as pitch inputs.
 */
package unnamed;

public final class PitchClass2{

    private static final int ZERO_VALUE = 0;
    private static final int TWO_VALUE = 2;
    private static final int NINE_VALUE = 9;

    private static int ZERO_COUNTER = 0;
    /**
     * Each counter adds its step to the previous one, so after static initialisation TWO is 2,
     * FOUR 4, FIVE 5, SEVEN 7 and NINE 9.
     */
    private static int TWO_COUNTER = ZERO_COUNTER + TWO_VALUE;
    private static int FOUR_COUNTER = TWO_COUNTER + TWO_VALUE;
    private static int FIVE_COUNTER = FOUR_COUNTER + 1;
    private static int SEVEN_COUNTER = FIVE_COUNTER + TWO_VALUE;
    private static int NINE_COUNTER = SEVEN_COUNTER + TWO_VALUE;

    private int tonic;
    private int mode;

    private PitchClass2(int tonic, int mode)
    {
        this.tonic = tonic;
        this.mode = mode;
    }

    /**
     * Delegates to the int constructor with the numeric value of the given PitchClass.
     */
    private PitchClass2(PitchClass tonic, int mode)
    {
        this(tonic.getValue(), mode);
    }

    // degree of a pitch relative to the tonic, shifted by the mode, within one octave

    private int degreeOf(int pitch)
    {
        // Adding 12 keeps the sum non-negative when pitch plus mode falls below tonic by up to 12,
        // and the modulo folds larger pitches into 0 to 11; e.g. tonic 9, mode 9, pitch 7 gives (7
        // - 9 + 9 + 12) % 12 = 7, and tonic 7, mode 7, pitch 60 gives 72 % 12 = 0.
        return (pitch - this.tonic + this.mode + 12) % 12;
    }

    private int degreeOfPitch(PitchClass pitch)
    {
        return degreeOf(pitch.getValue());
    }

    private static void demo()
    {
        PitchClass2 allInOne = new PitchClass2(ZERO_VALUE, ZERO_VALUE);
        PitchClass2 dDorian = new PitchClass2(TWO_VALUE, TWO_VALUE);
        PitchClass2 dMinor = new PitchClass2(PitchClass.D, NINE_VALUE);
        PitchClass2 eMinor = new PitchClass2(PitchClass.E, NINE_VALUE);
        PitchClass2 aMinor = new PitchClass2(NINE_VALUE, NINE_VALUE);
        PitchClass2 gMinor = new PitchClass2(PitchClass.G, NINE_VALUE);
        PitchClass2 gMixolydian = new PitchClass2(PitchClass.G, SEVEN_COUNTER);
        PitchClass2 cMixolydian = new PitchClass2(PitchClass.C, SEVEN_COUNTER);

        System.out.println(new StringBuilder("GT pitch of g in C-major: ").append(allInOne.degreeOf(SEVEN_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of g in a-minor: ").append(aMinor.degreeOf(SEVEN_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of g in g-minor: ").append(gMinor.degreeOf(SEVEN_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of a in a-minor: ").append(aMinor.degreeOf(NINE_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of d in a-minor: ").append(aMinor.degreeOf(TWO_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of c in d-minor: ").append(dMinor.degreeOf(ZERO_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of d in d-dorian: ").append(dDorian.degreeOf(TWO_COUNTER)));
        System.out.println(new StringBuilder("GT pitch of e in e-minor: ").append(eMinor.degreeOf(FOUR_COUNTER)));

        // Pitch 60 is passed as is and the modulo in degreeOf reduces it into one octave.
        System.out.println(new StringBuilder("GT pitch of c in g-mixolydian: ")
                .append(gMixolydian.degreeOf(60)));

        System.out.println(new StringBuilder("GT pitch of c in c-mixolydian: ")
                .append(cMixolydian.degreeOf(60)));

        System.out.println(
                new StringBuilder("GT pitch of ef in c-mixolydian: ").append(cMixolydian.degreeOf(PitchClass.E_FLAT.getValue())));
    }
}
