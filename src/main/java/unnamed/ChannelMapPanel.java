package unnamed;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * displays a list of check-boxes for controlling the channels that are mapped to a
 * connection.
 */

public final class ChannelMapPanel extends JPanel {

    private static final long serialVersionUID = 7528403777203826153L;

    public JCheckBox[] channelBoxes = null;

    public ChannelMapPanel(final MidiDeviceConnection connection) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The array always has 16 slots. Boxes are created only for indices below
        // MidiDeviceConnection.countChannels().
        channelBoxes = new JCheckBox[16];
        add(new JLabel("Set mapped channels for " + connection.describe()));
        for (int i = 0; i < MidiDeviceConnection.countChannels(); ++i) {
            channelBoxes[i] = new JCheckBox("channel " + (i + 1));
            add(channelBoxes[i]);
            channelBoxes[i].setSelected(connection.isChannelActive(i));
        }
    }

    /**
     * channel is zero-based while the label is one-based, e.g. index 0 returns the box labelled
     * "channel 1".
     */
    public final AbstractButton getChannelBox(final int channel) {
        return channelBoxes[channel];
    }
}
