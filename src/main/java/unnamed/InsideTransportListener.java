/*
 * Moves the transport into the main window: if it was floating, the secondary frame is hidden and
 * disposed, then the inside button is checked, inside mode recorded and the panel refreshed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class InsideTransportListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The old mode is tested here, before it is overwritten, so the frame is torn down only
        // when it was in use.
        if ( Environment.mainWindow.placementMode == PlacementMode.floating) {
             Environment.mainWindow.secondaryFrame.setVisible(false);
             Environment.mainWindow.secondaryFrame.dispose();
        }
        TransportLocationPane.insideButton.setSelected(true);
         Environment.mainWindow.placementMode = PlacementMode.inside;
         Environment.mainWindow.refreshPanel();
    }
}
