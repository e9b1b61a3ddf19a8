/*
 * Static registry that stores each distinct ComparisonKey once, in registration order, plus a grid
 * of ChordIcons for every ordered pair of registered keys at each of 12 offsets. addScaleChord
 * uses ComparisonKey.equals to skip keys already present, initializes and indexes each new key,
 * and then rebuilds the grid for the enlarged set. getTransitionWeight and findBestPitch read the
 * ratio field of grid cells chosen by the keys' indices. All of this state is static and shared by
 * every caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

// Registry of the scale chords and of the transition grid between them

public class NameTable
{
    private static boolean assertionsDisabled = !NameTable.class.desiredAssertionStatus();

    private static IndexComparator tuning = new IndexComparator();

    // the different scaleChords
    private static ArrayList scaleChords = new ArrayList();

    // source index -> target index -> pitch class offset -> ChordIcons
    private static ArrayList transitionGrid = new ArrayList();

    // Registers the scale chord if it is new and returns its index
    public static int addScaleChord(ComparisonKey sc) {
        int res = 0;
        if (NameTable.scaleChords == null) {
            NameTable.scaleChords = new ArrayList();
        }
        if (!NameTable.assertionsDisabled && (NameTable.scaleChords == null)) {
            throw new AssertionError("no scList");
        }

        // indexOf relies on ComparisonKey.equals, so a key with the same chord and scale returns
        // the existing index and is not initialized again.
        res = NameTable.scaleChords.indexOf(sc);

        if (res < 0) {
            // initialize runs before the key is stored and before any ChordIcons is built from it.
            sc.initialize();
            res = NameTable.scaleChords.size();
            sc.setIndex(res);

            NameTable.scaleChords.add(sc);

            final int tt = NameTable.scaleChords.size();

            // Adds the outer row for the new key so that row tt - 1 exists for the loop below.
            NameTable.transitionGrid.add(new ArrayList());

            int i;
            int k1;
            int k2;

            // Every registration rebuilds all cells: with 3 keys already present, a fourth leads
            // to 4 * 4 * 12 = 192 new ChordIcons.
            for (i = 0; i < tt; i++) {
                ((ArrayList) NameTable.transitionGrid.get(i)).add(new ArrayList());
                for (k1 = 0; k1 < tt; k1++) {

                    ((ArrayList) NameTable.transitionGrid.get(i)).add(k1, new ArrayList());

                    for (k2 = 0; k2 < 12; k2++) {
                        ((ArrayList) ((ArrayList) NameTable.transitionGrid.get(i)).get(k1)).add(k2,
                                new ChordIcons((ComparisonKey) NameTable.scaleChords.get(i),
                                        (ComparisonKey) NameTable.scaleChords.get(k1), k2));
                    }
                }
            }

            // Confirms that every cell below tt for all 12 offsets is present; the null checks
            // throw only when assertions are enabled.
            NameTable.verifyGrid(tt);
        }

        return res;
    }

    private static void verifyGrid(int tt) {
        int i;
        int k1;
        int k2;
        for (i = 0; i < tt; i++) {
            final ArrayList fsk3 = (ArrayList) NameTable.transitionGrid.get(i);
            if (!NameTable.assertionsDisabled && (fsk3 == null)) {
                throw new AssertionError("null at " + i);
            }
            for (k1 = 0; k1 < tt; k1++) {
                final ArrayList fsk2 =
                        (ArrayList) ((ArrayList) NameTable.transitionGrid.get(i)).get(k1);
                if (!NameTable.assertionsDisabled && (fsk2 == null)) {
                    throw new AssertionError("null at " + i + ", " + k1);
                }
                for (k2 = 0; k2 < 12; k2++) {
                    final ChordIcons fsk1 =
                            (ChordIcons) ((ArrayList) ((ArrayList) NameTable.transitionGrid.get(i)).get(k1)).get
                            (k2);
                    if (!NameTable.assertionsDisabled && (fsk1 == null)) {
                        throw new AssertionError("null at " + i + ", " + k1 + ", " +
                                k2);
                    }
                }
            }
        }
    }

    private static IndexComparator getTuning() {
        return NameTable.tuning;
    }

    public static ComparisonKey getScaleChord(int index) {
        return (ComparisonKey) NameTable.scaleChords.get(index);
    }

    private static void displayAll(ComparisonKey[] scArray) {
        DebugUtil.log("RelScaleChordManager display:");
        for (int i = 0; i < scArray.length; i++) {
            DebugUtil.log(scArray[i].toString());
        }
        DebugUtil.stop();
    }

    public static double getTransitionWeight(ScaleIndex srcIndex, ScaleIndex dstIndex,
            RelPitchClass p)
    {
        // The offset must lie in 0..11, since each innermost list holds exactly 12 ChordIcons.
        int scalePitch = p.getPitchClass();

        return ((ChordIcons) ((ArrayList) ((ArrayList) NameTable.transitionGrid.get(srcIndex.index))
                .get(dstIndex.index)).get(scalePitch)).ratio;
    }

    // Offset with the highest ratio between the two scale chords
    public static int findBestPitch(ScaleIndex a, ScaleIndex z) {
        int pitch = 0;
        int srcIndex = a.index;
        int dstIndex = z.index;
        double resultValue = 0;
        double value;
        for (int i = 0; i < 12; i++) {
            // Strict > keeps the first offset with the highest ratio; if no ratio is above 0,
            // offset 0 is returned.
            if ((value =
                    ((ChordIcons) ((ArrayList) ((ArrayList) NameTable.transitionGrid.get(srcIndex))
                            .get(dstIndex)).get(i)).ratio) > resultValue)
            {
                pitch = i;
                resultValue = value;
            }
        }
        return pitch;
    }

    public static List getScaleChords() {
        // Returns the registry list itself, so callers see later registrations.
        return NameTable.scaleChords;
    }

    private static void dumpScaleChords() {
        String s = "";
        for (int i = 0; i < NameTable.scaleChords.size(); i++) {
            s += ((ComparisonKey) NameTable.scaleChords.get(i)).toString() + "\n";
        }
        DebugUtil.log(s);
    }
}
