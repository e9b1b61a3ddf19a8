/*
 * Reduces a group of pitch numbers to a normal form and keeps three results: the root, which is
 * the class of the lowest pitch; the first pitch class of the chosen rotation; and the rotation
 * transposed to start at 0. The pitches are folded to sorted distinct classes modulo 12. The
 * distinct gaps between neighbouring classes are handed to SequenceSignature as a reference
 * pattern before one signature per rotation is built. bestOffset then picks the rotation. All of
 * this runs once in the private constructor, and the private getters and runDemo only read the
 * fields it set.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * An immutable reader of a single set of pitches, holding its normal form,
 * its root and the pitch class on which the normal form starts. */
public class NormalFormPitchClassSet
{
    private PitchClassArray normalForm = null;
    private PitchClass firstPitch = null;
    private PitchClass root = null;

    /**
     * The array must be non-null and non-empty, but this is checked only by the assert, so only
     * when assertions are enabled.
     */
    private NormalFormPitchClassSet(int[] pitches) throws PitchSetException
    {
        assert pitches != null && pitches.length > 0: "PitchClassSetReader: no content";

        // Find root
        int lowest = 1000;
        for (int i = 0; i < pitches.length; ++i)
        {
            if (lowest > pitches[i])
            {
                lowest = pitches[i];
            }
        }

        // For {14, 2, 5, 4} the lowest pitch is 2, so the root is class 2 even though 14 comes
        // first.
        root = new PitchClass(lowest % 12);

        // Build reduced pitch class array
        int[] pitchClasses;
        {
            // The TreeSet drops octave duplicates, so 2 and 14 both become the single class 2; the
            // array may be shorter than the input.
            TreeSet pitchClassTree = new TreeSet();
            for (int i = 0; i < pitches.length; ++i)
            {
                pitchClassTree.add(new Integer(pitches[i] % 12));
            }

            pitchClasses = new int[pitchClassTree.size()];
            {
                int i = 0;
                for (Iterator it = pitchClassTree.iterator(); it.hasNext(); ++i)
                {
                    pitchClasses[i] = ((Integer) it.next()).intValue();
                }
            }

            Arrays.sort(pitchClasses);
        }

        // Calculate intervals between consecutive tones within the octave
        int[] intervals = null;
        int noIntervals = pitchClasses.length;
        {
            TreeSet intervalList = new TreeSet();

            // intervals for all pitches in this set
            {
                for (int i = 0; i < noIntervals; ++i)
                {
                    // The index wraps so that the last class pairs with the first, and the added
                    // 12 keeps the difference non-negative. For classes {2, 4, 5} the gaps are 2,
                    // 1 and 9, leaving {1, 2, 9}. A single class gives only the gap 0.
                    intervalList.add(new Integer((pitchClasses[(i + 1) % noIntervals] +
                        12 - pitchClasses[i]) % 12));
                }
            }

            // sorted array of the distinct intervals
            intervals = new int[intervalList.size()];
            {
                int e = 0;
                for (Iterator it = intervalList.iterator(); it.hasNext(); ++e)
                {
                    intervals[e] = ((Integer) it.next()).intValue();
                }
            }
            Arrays.sort(intervals);
        }

        SequenceSignature[] signatures = new SequenceSignature[noIntervals];
        // The pattern is passed through a static call before any signature is built, so it must be
        // set first for this set's signatures.
        SequenceSignature.setReferencePattern(intervals);

        {
            for (int i = 0; i < noIntervals; ++i)
            {
                signatures[i] = new SequenceSignature(pitchClasses,
                    i);
            }
        }

        // Rotate the pitch classes to the offset chosen from the signatures.
        int offset = SequenceSignature.bestOffset(signatures);

        int[] rotatedClasses = new int[noIntervals];
        for (int i = 0; i < noIntervals; ++i)
        {
            // For classes {2, 4, 5} and offset 1 the rotation is {4, 5, 2}.
            rotatedClasses[i] = pitchClasses[(i + offset) % noIntervals];
        }

        // Find first pitch and reposition beginning
        int firstPitchValue = rotatedClasses[0];
        firstPitch = new PitchClass(firstPitchValue);
        for (int i = 0; i < noIntervals; ++i)
        {
            // Subtracting the first class, with 12 added to stay non-negative, turns {4, 5, 2}
            // into {0, 1, 10}. firstPitch keeps the 4 needed to undo this.
            rotatedClasses[i] = (rotatedClasses[i] - firstPitchValue + 12) % 12;
        }

        normalForm = new PitchClassArray(rotatedClasses);
    }

    private static String formatArray(int[] pitches)
    {
        String out = "{";
        int count = pitches.length;
        for (int i = 0; i < count; ++i)
        {
            out += pitches[i];
            if (i < count - 1)
            {
                out += ", ";
            }
        }

        out += "}";
        return out;
    }

    /**
     * @return the normal form of this set */
    private PitchClassArray getNormalForm()
    {
        return normalForm;
    }

    /**
     * what first pitch of the set of pitch corresponds to the normal form */
    private PitchClass getFirstPitch()
    {
        return firstPitch;
    }

    private PitchClass getRoot()
    {
        return root;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder("PitchClassSetReader: \n");
        builder.append(normalForm.toString() + "\n");
        builder.append("root: " + root + "\n");
        builder.append("Fpc: " + firstPitch);
        return builder.toString();
    }
    private static void runDemo() throws PitchSetException
    {
        // The inputs mix pitches beyond one octave and repeated classes to exercise folding and
        // rotation.
        int[][] pitchData = new int[][]{{0, 2}, {1, 3, 5, 6, 8, 10, 12, 13}, {2, 4,
                            6, 7, 9, 11, 13, 14}, {14, 2, 5, 4}, {0, 34, 82,
                            17, 4}};
        for (int i = 0; i < 5; ++i)
        {
            String intervals = "";
            DebugUtil.log("Raw: " + SortedPitchClassSet.formatPitches(pitchData[i]));

            for (int p = 0; p < pitchData[i].length; ++p)
            {
                intervals += Interval.nameOf(pitchData[i][p]) + ", ";
            }

            DebugUtil.log(intervals);


            NormalFormPitchClassSet PSR = new NormalFormPitchClassSet(pitchData[i]);
            SetIndexer.indexOf(PSR.normalForm);
            DebugUtil.log("NPitchClassSet.toString: " + PSR.toString());
            DebugUtil.log("firstNote: " + PSR.firstPitch);
            DebugUtil.log("Root: " + PSR.root);

            // Checks the thirteen pitch numbers from 60 to 72 against the normal form anchored at
            // firstPitch and logs those it contains.
            for (int j = 60; j < 73; ++j)
            {
                if (PSR.normalForm.containsPitchClass(PSR.firstPitch, j))
                {
                    DebugUtil.log(Interval.nameOf(j) + ", ");
                }
            }

            DebugUtil.log("\n");
            DebugUtil.log("\n");
        }
    }
}
