/*
 * Builds the settings window content: a vertical box holding a tabbed pane with Misc, Midi out,
 * Players and Client apps tabs, in that order. The Players tab is added only when
 * Environment.debugLogging is false. The Midi out tab works on the workbench's midiOut2 manager,
 * the same manager ConnectionComboModel writes a new default to. refresh does nothing.
 */
package unnamed;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Used for window Settings.
 */
public final class TabbedSettingsPanel extends ItemListPanel {

    private static final long serialVersionUID = -1041051287739997670L;

    public TabbedSettingsPanel(MainFrame host, JFrame f, Workbench b) {
        this.setAlignmentX(0f);
        this.setLayout(new BoxLayout(TabbedSettingsPanel.this, BoxLayout.Y_AXIS));
        JTabbedPane tp = new JTabbedPane();
        this.add(tp);
        ConnectionsPanel connectionsPanel = new ConnectionsPanel(b.midiOut2, f, this, host);
        MiscSettingsPanel miscPanel = new MiscSettingsPanel(f, host);
        tp.add("Misc", miscPanel);
        tp.add("Midi out", connectionsPanel);
        if (!Environment.debugLogging) {
            PlayerSettingsPanel playersPanel = new PlayerSettingsPanel();
            tp.add("Players", playersPanel.panel);
        }
        b.getSessionSettings();
        ClientAppPanel clientAppPanel = new ClientAppPanel(b);
        tp.add("Client apps", clientAppPanel);
    }


    @Override
    public final void refresh() {
        // Nothing to do
    }
    


}
