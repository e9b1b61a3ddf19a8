/*
 * Models one row for an IdentifiedScale in ChordScaleManagerPanel. The constructor asks the
 * panel's selection filter whether the scale is used in the track, in segments or in mappings. The
 * selection checkbox is enabled only when none of these holds. createLabel names the scale with a
 * green border when the project context reports it placed, and yellow when it is a candidate;
 * createPlainLabel adds no border. Toggling the checkbox makes the owner refresh its scale
 * buttons.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.Border;

public final class ScaleEntry implements ActionListener {
    IdentifiedScale scale;
    private boolean authentic;
    private boolean usedInModStep;
    private boolean usedInVampStep;
    /**
     * Holds only the box from the latest createCheckBox call. actionPerformed reacts to that box
     * alone.
     */
    JCheckBox selectBox;
    boolean selectEnabled;

    final ChordScaleManagerPanel owner;

    public ScaleEntry(ChordScaleManagerPanel owner, IdentifiedScale scale) {
        this.owner = owner;

        this.scale = scale;

        authentic = owner.getSelectionFilter().isScaleUsedInTrack(this.scale);
        usedInModStep = owner.getSelectionFilter().isScaleUsedInSegments(this.scale);
        usedInVampStep = owner.getSelectionFilter().isScaleUsedInMappings(this.scale);
        // Any single use blocks selection. For example, a scale used only in mappings gets
        // selectEnabled false.
        selectEnabled = !authentic &&
                        !usedInModStep &&
                        !usedInVampStep;
    }

    public final Component createLabel(ModalTonality rule) {
        ChordChoice item;
        ChordChoice sv;
        // The ChordChoice supplies both the project context (core) and the item that is named and
        // looked up.
        item = sv = new ChordChoice(scale, owner.state);

        ProjectContext cnxt;
        cnxt = sv.core;

        String name;
        name = item.item.noteName(rule);

        JLabel label;
        label = new JLabel(name);

        Tune channelInfo;
        channelInfo = cnxt.tune;

        boolean inCSPart;
        inCSPart = cnxt.isTargetPlaced(item.item);

        // Placed wins over candidate. The candidate check runs only when the item is not placed.
        if (inCSPart) {
            Border border;
            border = SwingStyles.createBorder(java.awt.Color.green);

            label.setBorder(border);
        } else {
            boolean inCSPool;
            inCSPool = cnxt.isTargetCandidate(item.item);

            if (inCSPool) {
                Border border;
                border = SwingStyles.createBorder(java.awt.Color.yellow);

                label.setBorder(border);
            }
        }

        return label;
    }

    public final Component createPlainLabel(ModalTonality rule) {
        String name;
        name = scale.noteName(rule);

        JLabel label1;
        label1 = new JLabel(name);

        return label1;
    }

    /**
     * Each call makes a new box that replaces selectBox. The box is enabled according to the flag
     * computed in the constructor.
     */
    public final JCheckBox createCheckBox() {
        JCheckBox selectBox1;
        selectBox = selectBox1 = new JCheckBox();

        selectBox.addActionListener(this);
        selectBox.setEnabled(selectEnabled);

        return selectBox1;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        Object source;
        source = ae.getSource();

        // Only the current selectBox triggers the owner's refresh of its scale buttons.
        if (source == selectBox) {
            boolean selected;
            selected = selectBox.isSelected();

            ChordScaleManagerPanel own1;
            own1 = owner;

            own1.updateScaleButtons();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sbld;
        sbld = new StringBuilder();

        sbld.append("ScaleEntry");
        sbld.append(" [");
        sbld.append("scale=");
        sbld.append(scale);
        sbld.append(", authentic=");
        sbld.append(authentic);
        sbld.append(", usedInModStep=");
        sbld.append(usedInModStep);
        sbld.append(", usedInVampStep=");
        sbld.append(usedInVampStep);
        sbld.append(", selectEnabled=");
        sbld.append(selectEnabled);
        sbld.append("]");

        String s;
        s = sbld.toString();

        return s;
    }

    private IdentifiedScale getScale() {
        return scale;
    }
}
