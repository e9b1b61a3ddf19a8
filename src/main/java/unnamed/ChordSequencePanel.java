/*
 * Shows a chord row: a "Chordsequence: " label on the first grid row, then the chord control and
 * one TuneButton per rhythm part side by side on the second row. The chord control is a plain
 * label while Environment.debugLogging is set and otherwise a button handled by this panel's
 * actionPerformed. The button opens a modal dialog showing the panel of a LoggerFactory built from
 * the orchestra's tcs and the workbench.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class ChordSequencePanel extends JPanel implements ActionListener {

        private static final long serialVersionUID = 1002635430581493741L;

        private MainFrame context;

        private JComponent actionControl;

        /**
         * The single GridBagConstraints object is reused for every add, so each gridx or gridy
         * change moves the next component one cell; the chord control sits at (0,1) and the tune
         * buttons follow at (1,1), (2,1) and so on.
         */
        public ChordSequencePanel(final MainFrame context) {
                super(true);
                this.context = context;

                this.setLayout(new GridBagLayout());
                final GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridy =0;
                constraints.gridx =0;
                add(new JLabel("Chordsequence: "), constraints);
                constraints.gridy++;

                actionControl = createChordButton();
                add(actionControl, constraints);
                constraints.gridx++;
                final SessionSettings session = context.workbench.getSessionSettings();
                final Zendador musi = session.producer;
                final Context song = musi.producer;
                // Parts come from the session producer's producer, so the number of tune buttons
                // is fixed when the panel is built. Example: three parts fill columns 1 to 3 of
                // the second row.
                for (final RhythmPart part : (List<RhythmPart>) song.tcs.getParts()) {
                        add(new TuneButton(part, context), constraints);
                        constraints.gridx++;
                }
        }

        /**
         * The label returned in debug mode gets no listener, so actionPerformed can only ever be
         * reached through the button.
         */
        private JComponent createChordButton() {
                final String name = "CHORDS";
                if (Environment.debugLogging) {
                        return new JLabel(name + ":");
                }
                else {
                        final JButton button = new JButton(name);
                        button.addActionListener(this);
                        return button;
                }
        }

        @Override
        public final void actionPerformed(final ActionEvent event) {
                final Object source = event.getSource();
                // Identity comparison with the stored control, so events from any other source are
                // ignored.
                if (source == actionControl) {
                        final Object[] options = { "Close" };
                        final JComponent parent = actionControl;
                        // A new LoggerFactory is built on each click. The dialog's "Close" choice
                        // is not read, because editing happens inside the shown panel.
                        final LoggerFactory panel = new LoggerFactory(getStream(), getSong());
                        // The custom options array replaces the default buttons, so only "Close" is shown.
                        JOptionPane.showOptionDialog(parent,
                                        panel.panel, "Edit Chord Sequence generator", JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.PLAIN_MESSAGE, null, options, "Close");
                }
        }

        private Workbench getSong() {
                return context.workbench;
        }

        /**
         * Reached through the workbench's orchestra, not through the session producer chain used
         * by the constructor.
         */
        private Loggable getStream() {
                final Context orchestra = getSong().getOrchestra();
                return orchestra.tcs;
        }

}
