/*
 * Reorders parts with a JList and Move up and Move down buttons. The list and its TrackListModel
 * share the caller's items list. A button press reads the selected part and passes it with a step
 * of -1 or +1 to ProjectContext.moveTrack. The pane then fires a full model change, moves the
 * selection so it follows the part, and re-enables the buttons to match. The caller places the
 * list and buttons through the getters and reads isDirty afterwards.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class TrackOrderPane implements ActionListener, ListSelectionListener {
    private TrackListModel model;

    JList list;

    JButton moveUpButton;

    JButton moveDownButton;

    private List items;

    /**
     * Set on every button action and never cleared in this class.
     */
    boolean dirty;

    private static boolean ASSERTIONS_DISABLED = !ProjectContext.class.desiredAssertionStatus();

    private ProjectContext controller;


    public TrackOrderPane(ProjectContext controller, List items) {
        super();
        this.controller = controller;
        this.items = items;
        model = new TrackListModel(controller, items);

        list = new JList(model);
        list.addListSelectionListener(this);
        moveUpButton = new JButton("Move up");
        moveDownButton = new JButton("Move down");
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);

        // Runs before any selection exists, which disables both buttons. Selecting index 0 below
        // fires valueChanged, and that updates them again.
        updateButtons();

        if (items.size() > 0) {
            list.setSelectedIndex(0);
        }
    }

    /**
     * With 4 rows and index 3, Move up is enabled and Move down is disabled. With no selection
     * (-1), both are disabled.
     */
    private void updateButtons() {
        int selectedIndex = list.getSelectedIndex();
        int count = model.getSize();
        moveUpButton.setEnabled(selectedIndex > 0);
        moveDownButton.setEnabled((selectedIndex >= 0) && (selectedIndex < (count - 1)));
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        updateButtons();

    }

    public final JList getList() {
        return list;
    }

    public final Component getMoveUpButton() {
        return moveUpButton;
    }

    public final Component getMoveDownButton() {
        return moveDownButton;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int selectedIndex = list.getSelectedIndex();
        // The buttons are enabled only for a valid selection, so the index is in range when a
        // button fires.
        SonPart movingItem = ((SonPart) items.get(selectedIndex));
        if (source == moveUpButton) {
            System.out.println("Up " + selectedIndex);

            ProjectContext.moveTrack(controller, movingItem, selectedIndex, -1);

            // The selected index follows the moved part, so index 2 moved up becomes 1.
            --selectedIndex;
        } else if (source == moveDownButton) {
            System.out.println("Down " + selectedIndex);
            ProjectContext.moveTrack(controller, movingItem, selectedIndex, 1);
            ++selectedIndex;

        } else if (source == list) {
            if (!ASSERTIONS_DISABLED)
                throw new AssertionError();
        }

        dirty = true;
        // Fired after moveTrack so that the list rereads its rows before the selection is set.
        model.fireContentsChanged();
        list.setSelectedIndex(selectedIndex);
        updateButtons();
    }

    public final boolean isDirty() {
        return dirty;

    }

}
