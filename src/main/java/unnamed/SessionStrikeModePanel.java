/*
 * Lets the user pick the session's strike mode, heaviest or random, with two grouped radio
 * buttons. The constructor stores the session on the owner and selects the button that matches the
 * session's current mode. After that, each click sets and applies the chosen mode through
 * owner.session.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class SessionStrikeModePanel implements ActionListener {

    JPanel panel;
    private JRadioButton heaviestButton;
    private JRadioButton randomButton;
    private SessionSettingsPanel owner;

    public SessionStrikeModePanel(final SessionSettingsPanel owner, final Workbench session) {
        super();
        this.owner = owner;
        this.heaviestButton = null;
        this.randomButton = null;
        // The session is written into the shared owner, and actionPerformed reads it back from
        // there. Whatever owner.session holds at click time is the session that receives the
        // change.
        this.owner.session = session;
        this.panel = new JPanel(true);
        this.panel.setBorder(BorderFactory.createTitledBorder("Strike mode"));
        heaviestButton = new JRadioButton("Heaviest");
        randomButton = new JRadioButton("Random");
        StrikeMode mode = session.getStrikeMode();
        // When the mode is neither HEAVIEST nor RANDOM, both buttons start unselected.
        heaviestButton.setSelected(mode == StrikeMode.HEAVIEST);
        randomButton.setSelected(mode == StrikeMode.RANDOM);
        panel.add(heaviestButton);
        panel.add(randomButton);

        // The group makes the two buttons exclusive, so selecting one clears the other.
        ButtonGroup strikeMode = new ButtonGroup();
        strikeMode.add(randomButton);
        strikeMode.add(heaviestButton);
        randomButton.addActionListener(this);
        heaviestButton.addActionListener(this);

        this.randomButton.setToolTipText("Strike/no strike is determined by weighted random selection");
        this.heaviestButton.setToolTipText("Strike/no strike is determined by the heaviest option");
    }

    public final Component getPanel() {
        return this.panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        Object obj = evt.getSource();
        // The source is compared by identity with the two buttons; any other source does nothing.
        if (obj == heaviestButton) {
            this.owner.session.setStrikeModeAndApply(StrikeMode.HEAVIEST);
        } else if (obj == randomButton) {
            this.owner.session.setStrikeModeAndApply(StrikeMode.RANDOM);
            assert owner.session.getStrikeMode() == StrikeMode.RANDOM : "What the hell!! " + owner.session.getStrikeMode();
        }
    }
}
