/*
 * Switches transport placement to floating: packs and shows the secondary frame, records floating
 * mode, checks the floating button and refreshes the main panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FloatingTransportListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
         Environment.mainWindow.secondaryFrame.pack();
         Environment.mainWindow.secondaryFrame.setVisible(true);
         Environment.mainWindow.placementMode = PlacementMode.floating;
         TransportLocationPane.floatingButton.setSelected(true);
         Environment.mainWindow.refreshPanel();
    }
}
