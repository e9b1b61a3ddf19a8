/*
 * Lets the user pick sections, and Generators within them, from a StateRampEvent for a split or
 * merge, laying out one SectionRow per section side by side. A checked all box in a row marks that
 * section as selected. This panel listens only to the all boxes; in SPLIT mode, checking one
 * clears the other rows, while each row handles its own item boxes by reading the mode field.
 * Callers read the choice through getSelectedSection, getSelection and countSelected, and check it
 * with hasValidSelection.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SectionSelectPanel extends JPanel implements ActionListener {
	
	
    /**
     * Read by each SectionRow to choose its own checkbox behavior.
     */
    OperationType mode;
    private List rows;
    private static final long serialVersionUID = -1820074987693119952L;

    public SectionSelectPanel(StateRampEvent event, OperationType mode, ColorStore colors) {
        super(true);
        rows = new ArrayList();
        this.mode = mode;
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 2147483647D;
        constraints.weighty = 2147483647D;
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // Only SPLIT gets a heading label, which pushes the rows down to grid row 1.
        if(mode == OperationType.SPLIT) {
            add(new JLabel("Choose players from one section for the split"), constraints);
            constraints.gridy++;
        }
        for (Iterator i = event.iterator(); i.hasNext();) {
            ResponseSection section = (ResponseSection) i.next();
            SectionRow row = new SectionRow(this, this, section, colors);
            rows.add(row);
            add(row, constraints);
            // gridx advances while gridy stays fixed, so the rows sit in one horizontal line.
            constraints.gridx++;
        }

    }
    private SectionRow findFirstSelectedRow() {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            SectionRow row = (SectionRow) i.next();
            if(row.allBox.isSelected())
                return row;
        }

        return null;
    }
    
    /**
     * Returns the section of the first row, in event order, whose all box is checked, or null when
     * none is checked.
     */
    public final ResponseSection getSelectedSection() {
        SectionRow row = null;
        for (Iterator i = rows.iterator(); i.hasNext();) {
            SectionRow _row = (SectionRow) i.next();
            if(_row.allBox.isSelected()) {
                row =_row;
                break;
            }
        }
        
        if(row != null) {
            return row.section;
        }
        return null;
    }

    /**
     * Collects the checked item boxes of every row, whether or not that row's all box is checked;
     * each loop stops at its iterator's end and maps boxes to Generators by index.
     */
    public final SortedNodeSet getSelection() {
        SortedNodeSet set = new TreeNodeSet();
        Iterator i = rows.iterator();
        do
        {
            if(!i.hasNext())
                break;
            SectionRow row = (SectionRow)i.next();
            SortedNodeSet rowSet = new TreeNodeSet();
            Iterator j = row.itemBoxes.iterator();
            do
            {
                if(!j.hasNext())
                    break;
                JCheckBox box = (JCheckBox)j.next();
                if(box.isSelected())
                    rowSet.add((Generator)row.items.get(row.itemBoxes.indexOf(box)));
            } while(true);
            set.addAll(rowSet);
        } while(true);
        return set;
    }

    public final void clearSelections() {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            SectionRow row = (SectionRow) i.next();
            row.clearSelection();
        }

    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JCheckBox box = (JCheckBox) e.getSource();
        if (mode == OperationType.SPLIT) {
            if (box.isSelected()) {
                for (Iterator i1 = rows.iterator(); i1.hasNext();) {
                    SectionRow row = (SectionRow) i1.next();
                    if (box != row.allBox)
                        row.clearSelection();
                }

                return;
            }
            for (Iterator i = rows.iterator(); i.hasNext();) {
                SectionRow row = (SectionRow) i.next();
                if (box == row.allBox)
                    row.clearSelection();
            }

            return;
        }
        if (mode == OperationType.MERGE)
            return;
        else
            return;
    }

    /**
     * Two or more checked rows are always valid; with zero or one, only MERGE is rejected. For
     * example, one checked row gives false for MERGE and true for SPLIT.
     */
    public final boolean hasValidSelection(OperationType operation) {
        int countSelected = 0;
        for (Iterator i = rows.iterator(); i.hasNext();) {
            SectionRow row = (SectionRow) i.next();
            if (row.allBox.isSelected())
                countSelected++;
        }

        if (countSelected > 1)
            return true;
        return !operation.equals(OperationType.MERGE);
    }

    /**
     * Counts the same rows as hasValidSelection: those whose all box is checked.
     */
    public int countSelected() {
        int countSelected = 0;
        for (Iterator i = rows.iterator(); i.hasNext();) {
            SectionRow row = (SectionRow) i.next();
            if (row.allBox.isSelected())
                countSelected++;
        }

        return countSelected;
    }

    /**
     * Each MERGE call adds another label at grid cell (0, 2), below the rows in grid row 0, so it
     * should be called only once.
     */
    public final void showModeHint(OperationType operation) {
        if(operation.equals(OperationType.MERGE)) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            add(new JLabel("Select at least two sections"), constraints);
        }
    }
}
