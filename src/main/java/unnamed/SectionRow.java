/*
 * Shows one section's row of checkboxes in a SectionSelectPanel: an all box for the section plus
 * one box per Generator from the section's collected parts, framed by a border in the section's
 * color from the ColorStore. itemBoxes and items are parallel lists, so a box's index gives its
 * Generator, which getSelection uses to return the checked generators. actionPerformed keeps the
 * boxes consistent with the parent panel's mode. Because allBox also reports to the listener
 * panel, clicks on it are handled both here and by the panel.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class SectionRow extends JPanel implements ActionListener{

    JCheckBox allBox;
    List itemBoxes;
    ResponseSection section;
    List items;
    private SectionSelectPanel parent;
    private static final long serialVersionUID = 6303718065255041724L;

    SectionRow(SectionSelectPanel parentPanel, SectionSelectPanel listenerPanel, ResponseSection section, ColorStore colors) {
        super(true);
        itemBoxes = new ArrayList();
        items = new ArrayList();
        parent = parentPanel;
        this.section = section;
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // The same very large weight on every cell makes all cells share extra space equally.
        constraints.weightx = 2147483647D;
        constraints.weighty = 2147483647D;
        constraints.gridy = 0;
        constraints.gridx = 0;
        allBox = new JCheckBox();
        add(allBox, constraints);
        allBox.addActionListener(listenerPanel);
        // allBox reports to both the listener panel, which coordinates the rows, and this row,
        // which syncs its own boxes.
        allBox.addActionListener(this);
        // Item boxes go in column 1, stacked from row 0 downward beside allBox.
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        ComparableSet sectionCollection = section.collectParts();
        setBorder(BorderFactory.createLineBorder(colors.lookup(sectionCollection)));
        for (Iterator i = sectionCollection.iterator(); i.hasNext();) {
            Generator gen = (Generator) i.next();
            JCheckBox box = new JCheckBox(gen.getLabel());
            box.addActionListener(this);
            // Added to itemBoxes and items in the same step, so the two lists stay index-aligned.
            itemBoxes.add(box);
            items.add(gen);
            add(box, constraints);
            constraints.gridy++;
        }

    }

    public final SortedNodeSet getSelection() {
        SortedNodeSet rowSet = new TreeNodeSet();
        for (Iterator j = itemBoxes.iterator(); j.hasNext();) {
            JCheckBox box = (JCheckBox) j.next();
            if (box.isSelected())
                rowSet.add((Generator) items.get(itemBoxes.indexOf(box)));
        }

        return rowSet;
    }

    public final ResponseSection getSection() {
        return section;
    }

    public final boolean isAllSelected() {
        return allBox.isSelected();
    }

    /**
     * setSelected fires no ActionEvent, so clearing does not trigger the mode logic in either
     * listener.
     */
    public final void clearSelection() {
        allBox.setSelected(false);
        for (Iterator i = itemBoxes.iterator(); i.hasNext();) {
            JCheckBox box = (JCheckBox) i.next();
            box.setSelected(false);
        }

    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JCheckBox box = (JCheckBox) e.getSource();
        if(parent.mode == OperationType.SPLIT) {
            if ((box.isSelected()) && (!allBox.isSelected())) {
                // doClick fires its action synchronously, so both listeners run before this
                // return.
                allBox.doClick();

                return;
            }
        } else
        if(parent.mode == OperationType.MERGE) {
            if (box == allBox) {
                for (Iterator i = itemBoxes.iterator(); i.hasNext();) {
                    JCheckBox childBox = (JCheckBox) i.next();
                    childBox.setSelected(box.isSelected());
                }

                return;
            }
            if (box.isSelected() != allBox.isSelected()) {
                allBox.doClick();
                return;
            }
        }
    }
}
