/*
 * Switches transport placement to none: if it was floating, the secondary frame is hidden and
 * disposed, then the none button is checked, none mode recorded and the panel refreshed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoneTransportListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The old mode is tested here, before it is overwritten, so the frame is torn down only
        // when it was in use.
        if ( Environment.mainWindow.placementMode == PlacementMode.floating) {
             Environment.mainWindow.secondaryFrame.setVisible(false);
             Environment.mainWindow.secondaryFrame.dispose();
        }
        TransportLocationPane.noneButton.setSelected(true);
         Environment.mainWindow.placementMode = PlacementMode.none;
         Environment.mainWindow.refreshPanel();
    }
}
