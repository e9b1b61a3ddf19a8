/*
 * Pairs a Chord with the ModalTonality used to spell its symbol, and builds a label for it. The
 * label's border shows whether the project context reports the chord as placed (green), as a
 * candidate (yellow), or neither (no border). Two entries are equal only when both the chord and
 * the tonality are equal.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.border.Border;

public class ChordEntry {
    public Chord chord;

    private ModalTonality root;

    private ProjectContext appContext;

    public ChordEntry(Chord chord, ModalTonality root, ProjectContext appContext) {
        this.appContext = appContext;

        // These null checks run only when assertions are enabled.
        assert null != chord;
        assert null != root;

        this.chord = chord;
        this.root = root;

        assert null != root;
    }

    /**
     * Returns false for null or any non-ChordEntry. Otherwise it requires equal chords and equal
     * tonalities.
     */
    @Override
    public boolean equals(Object o1) {
        if (!(o1 instanceof ChordEntry)) {
            return false;
        }
        ChordEntry other;
        other = (ChordEntry)o1;

        boolean sameChords;
        sameChords = chord.equals(other.chord);

        boolean ans;
        ans = (sameChords && root.equals(other.root));

        return ans;
    }

    @Override
    public String toString() {
        String str;
        // The same chord can read differently under another tonality, because the symbol is
        // spelled against root.
        str = chord.toSymbol(root);

        return str;
    }

    public final Chord getChord() {
        return chord;
    }

    public final Component createLabel() {
        String s;
        s = toString();

        JLabel label0;
        label0 = new JLabel(s);

        ChordEntry ce;
        ce = this;
        ProjectContext appContext;
        appContext = ce.getAppContext();

        boolean inCSPart;
        inCSPart = appContext.isChordPlaced(this.chord);

        // A placed chord gets green even if it is also a candidate. The candidate check runs only
        // when the chord is not placed.
        if (inCSPart) {
            Border border1;
            border1 = SwingStyles.createBorder(java.awt.Color.green);

            label0.setBorder(border1);
        } else {
            boolean inCSPool;
            inCSPool = this.getAppContext().isChordCandidate(chord);

            if (inCSPool) {
                Border border2;
                border2 = SwingStyles.createBorder(java.awt.Color.yellow);

                label0.setBorder(border2);
            }
        }

        return label0;
    }

    private ProjectContext getAppContext() {
        return appContext;
    }

}
