/*
 * Drives the steps area of a ModulationsPanel. showInterval swaps in a step editor for a given
 * modulation interval, or a placeholder label when there is none, under a header that names the
 * interval and its source and target tonalities. refreshState refills the panel's chord display,
 * shows again the interval currently selected in its modulation editor, refreshes the bridge list
 * and repacks the frame. The static intervalName turns a signed semitone count into a short
 * interval label with any extra octaves appended.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class IntervalController
{
    private ProjectContext context;
    public ModulationsPanel panel;
    private static int slot0 = 0;
    private static int slot1 = 1;
    private static int slot2 = 2;
    private static int slot3 = 3;
    private static int slot4 = 4;
    private static int slot5 = 5;
    private static int slot6 = 6;
    private static int slot7 = 7;
    private static int slot8 = 8;
    private static int slot9 = 9;
    private static int slot10 = 10;
    private static int slot11 = 11;
    private static int slot12 = 12;
    private static int slot13 = 13;
    private static int slot14 = 14;
    private static int slot15 = 15;
    private static int slot16 = 16;

    IntervalController(final ProjectContext context, final ModulationsPanel panel)
    {
        this.context = context;
        this.panel = panel;
    }

    /**
     * Example header for an interval of 7: "Modulation steps 7 semitones (P5) up: " followed by
     * the editor's pitch names, " --> ", and the tune's tonality, both from describe(false).
     */
    public final void showInterval(final ModulationInterval interval)
    {
        PlacementController placer = new PlacementController(context);
        JComponent stepsContent;
        String header = "Modulation steps ";
        if (interval != null)
        {
            ModulationStepEditor view = new ModulationStepEditor(interval, null, placer, false);
            JComponent body = view.panel;
            int extent = interval.interval;
            ModalTonality target = context.tune.csPart.tonality;
            // The source tonality comes from the editor just built; the target comes from the
            // tune's chord sequence part.
            ModalTonality source = view.pitchNames;
            header += extent
                    + " semitones "
                    + "(" + intervalName(extent) + ") " + "up: "
                    + source.describe(false) + " --> " 
                    + target.describe(false);
            stepsContent = body;
        }
        else
        {
            JLabel noModLabel = new JLabel("<html><p align=center>No modulation " 
                    + "<br>interval selected</html>");
            stepsContent = noModLabel;
        }
        // Replaces both the steps content and the border title; setStepsContent also repacks the
        // whole frame.
        panel.setStepsContent(stepsContent, header);
    }

    public final void refresh()
    {
        panel.repack();
    }

    /**
     * Refresh steps for example when a transposition event occurred.
     */
    public final void refreshState()
    {
    	
        // Refills the chord panel from the steps panel's own song, then shows again whichever
        // interval the modulation editor has selected; a null selection shows the placeholder
        // label.
        panel.stepsPanel.fillChordPanel(panel.stepsPanel.song,
                panel.stepsPanel.chordPanel);
        showInterval(panel.bridgesPanel.selectedStep);
        // In table mode the bridge list refreshes through its table model; otherwise its rows are
        // rebuilt into the steps container.
        if (panel.bridgeListPanel.useTable)
        {
        	panel.bridgeListPanel.tableModel.fireTableDataChanged();
        }
        else
        {
        	panel.bridgeListPanel.buildRows(panel.bridgeListPanel.stepsContainer);
        }
        this.panel.repack();
    }
    /**
     * Translate an integer to interval qualification.
     * @param i
     * @return The interval name, prefixed with "- " for negative values and
     * followed by the number of extra octaves
     */
    public static String intervalName(final int i)
    {
        String result = "";
        String prefix = "";
        if (i < 0)
        {
            prefix = "- ";
        }
        // Folds the absolute value down by 12 while it exceeds 12, counting octaves, so exactly 12
        // stays P8. Examples: 19 gives act 7 and extra 1, "P5 + 1 octave"; 24 gives act 12 and
        // extra 1, "P8 + 1 octave"; -14 gives "- M2 + 1 octave".
        int extra = 0;
        int act = Math.abs(i);
        boolean loop = true;
        while(loop)
        {
            if (act <= 12)
            {
                break;
            }
            else
            {
                act -= 12;
                extra++;
            }
        }
        // After folding, act lies between 0 and 12, so every value reaches a case that sets
        // result.
        switch (act)
        {
        case 0:
        {
            result ="P1";
        }
        break;
        case 1:
        {
            result ="m2";
        }
        break;
        case 2:
        {
            result ="M2";
        }
        break;
        case 3:
        {
            result ="m3";
        }
        break;
        case 4:
        {
            result ="M3";
        }
        break;
        case 5:
        {
            result ="P4";
        }
        break;
        case 6:
        {
            result ="D5";
        }
        break;
        case 7:
        {
            result ="P5";
        }
        break;
        case 8:
        {
            result ="m6";
        }
        break;
        case 9:
        {
            result ="M6";
        }
        break;
        case 10:
        {
            result ="m7";
        }
        break;
        case 11:
        {
            result ="M7";
        }
        break;
        case 12:
        {
            result ="P8";
        }
        }
        String oct = "";
        result = prefix + result;
        if (extra == 1)
        {
            oct = " + 1 octave";
            result += oct;
        }
        else if (extra > 1)
        {
            oct = " + " + Integer.toString(extra) + " octaves";
            result += oct;
        }
        return result;
    }
	
    /**
     * Logs the interval names for a range of semitone values.
     */
    private static void printIntervals()
    {
        // Covers -12 through 29 semitones.
        for (int i = -12; i < 30; i++)
        {
            DebugUtil.log(i + " " + intervalName(i));
        }
    }
	
    /**
     * 
     * @param semitones
     * @param fifthsIndex not used
     * @return
     */
    public static int fifthsIndex(final int semitones, final int fifthsIndex) 
    {
        // Adds 5 (that is, 12 - 7) modulo 12, so 7 maps to 0 and 0 maps to 5. Java's remainder
        // keeps the sign, so semitones below -5 give negative results; for example, -7 gives -2.
        int result = (semitones + 12 - 7) % 12;
        return result;
    }

    /**
     * Leaves context and panel null, so showInterval and the refresh methods need the two-argument
     * constructor.
     */
    public IntervalController()
    {
    }
}
