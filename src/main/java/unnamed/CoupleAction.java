/*
 * Menu check box that turns slider coupling on or off: execute copies the box's state into two
 * session settings flags and, when coupling is switched on, normalizes the slider weights.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;

public final class CoupleAction extends MenuAction {
    public JCheckBoxMenuItem coupleItem;

    public CoupleAction() {
        super("Couple", KeyEvent.VK_C);
        menuItem = coupleItem = createCheckBoxItem(name, mnemonic, accelerator);
    }

    @Override
    public final void execute() {
        boolean couple = coupleItem.isSelected();
        SessionSettings session2 = getSessionData();
        session2.coupledSliders = couple;
        session2 = getSessionData();
        session2.slidersCoupled = couple;
        if (couple) {
            session.normalizeSliderWeights();
        }
    }

    /**
     * Sets the check mark only; nothing here calls execute.
     */
    public final void setSelected(boolean selected) {
        coupleItem.setSelected(selected);
    }
}
