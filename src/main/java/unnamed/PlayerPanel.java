/*
 * Builds a scrollable grid of player controls: one list per player type and, unless read-only,
 * tempo, chord, cardinality, a New Player button, session log-level panels and percussion rows.
 * The constructor places each section on its own grid row by advancing one shared
 * GridBagConstraints object. A single ChordTable is handed to every per-type list so that mute and
 * solo colors are computed over the whole orchestra, and it is refreshed once the lists exist. New
 * players come from a modal dialog loop that validates the name, asks the workbench to create the
 * player, and appends a PlayerRow to the list panel found by name among the grid's children.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Main player view: editing panels, one list per player type, a New Player button, session log
 * levels and the percussion summary, all in one scrollable grid.
 */
public class PlayerPanel extends ItemListPanel implements ActionListener {

        private static final long serialVersionUID = 181416600179123751L;

        /**
         * Source of the workbench and frame. Every getter below reads through it at call time
         * rather than caching the objects.
         */
        private MainFrame context;

        /**
         * Rebuilt each time the creation dialog opens. Its selectedType is read on OK and whenever
         * the combo fires.
         */
        private unnamed.PlayerTypeModel typeModel;

        /**
         * Created only in editable mode, so it stays null when readOnly is true and no event can
         * match it.
         */
        private JButton newPlayerButton;

        private JLabel countLabel;

        /**
         * Replaced per dialog. actionPerformed compares the event source against it to tell a type
         * change from a button press.
         */
        private JComboBox typeCombo;

        /**
         * Holds the typed name. It is overwritten with the default name for the type whenever the
         * type changes.
         */
        private JTextField nameField;

        /**
         * The grid that holds every row. findTypePanel searches only its direct children, so the
         * type lists must be added here directly and not nested inside another panel.
         */
        private JPanel playerPanel;

        private ChordTable chordTable;

        /**
         * Passed on to each PlayerListPanel and to each PlayerRow created later, so new rows
         * follow the same mode as the panel.
         */
        private boolean readOnly;

        public PlayerPanel(final MainFrame context, final Workbench w, final boolean readOnly) {
                this.context = context;
                // The themes collection is read with an unchecked cast to Tune in the loop below.
                final Collection allToggles = w.session.themes.themes;
                this.readOnly = readOnly;
                // Scans for a checked toggle with a positive count; the result is not used.
                for (final Tune toggle : (Collection<Tune>) allToggles) {
                        if (!toggle.selected) {
                                continue;
                        }
                        if (toggle.countActiveParts() > 0) {
                                break;
                        }
                }
                // The true argument makes the panel double-buffered.
                playerPanel = new JPanel(true);
                final GridBagConstraints constraints = new GridBagConstraints();
                playerPanel.setAlignmentX(0.0f);
                playerPanel.setLayout(new GridBagLayout());
                constraints.gridy = 0;
                constraints.gridx = 0;
                // weightx 0 keeps columns at their preferred width, while weighty 1.0 spreads
                // spare vertical space over the rows. ipad adds 2 pixels inside each cell and
                // insets add 4 pixels around it.
                constraints.weightx = 0.0;
                constraints.weighty = 1.0;
                constraints.ipadx = 2;
                constraints.ipady = 2;
                constraints.insets = new Insets(4, 4, 4, 4);
                // 17 is GridBagConstraints.WEST, so each row is left-aligned.
                constraints.anchor = GridBagConstraints.WEST;
                // Read-only mode shows only the per-type player lists. Tempo, chord, cardinality,
                // the New Player button, session panels and percussion are left out.
                if (!readOnly) {
                        // Each section uses the current gridy and then advances it. In editable
                        // mode tempo is row 0, chords row 1, cardinality row 2 and the label row
                        // 3, and gridy is left at 4 for the type loop.
                        playerPanel.add(new TempoPanel(this, w).panel, constraints);
                        constraints.gridy++;
                        playerPanel.add(new ChordSequencePanel(context), constraints);
                        constraints.gridy++;
                        playerPanel.add(new CardinalityPanel(w).panel, constraints);
                        constraints.gridy++;
                        // The cardinal count is read once at construction, and the label is not
                        // updated afterwards.
                        playerPanel.add(new JLabel("Sounding players. Current cardinal: " + w.getOrchestra().cardinality.playCount),
                                        constraints);
                        constraints.gridy++;
                }
                // Uses the workbench constructor, so its entries list exists before the type lists
                // are built with it.
                chordTable = new ChordTable(w);
                // Each type list gets its own row directly inside playerPanel. findTypePanel later
                // looks these up among playerPanel's direct children by the name type.toString().
                for (final PlayerType type : PlayerType.values()) {
                        final PlayerListPanel list = new PlayerListPanel(type, context, w,
                                        chordTable, readOnly);
                        // gridx is reset so that each list starts in the first column. gridy is
                        // advanced before the add, so in read-only mode the first list lands on
                        // row 1, and in editable mode on row 5.
                        constraints.gridx = 0;
                        constraints.gridy++;
                        playerPanel.add(list, constraints);
                }
                // Runs once, after every type list has been built.
                chordTable.refreshColors();
                if (!readOnly) {
                        // The New Player row comes right after the last type list.
                        constraints.gridy++;
                        newPlayerButton = new JButton("New Player");
                        newPlayerButton.setToolTipText("Create new player");
                        final JPanel panel = new JPanel(true);
                        panel.add(newPlayerButton);
                        playerPanel.add(panel, constraints);
                        // The listener is attached so that actionPerformed sees this button as its
                        // source.
                        newPlayerButton.addActionListener(this);
                        // Session log-level panels appear only when debug logging is off.
                        if (!Environment.debugLogging) {
                                constraints.gridy++;
                                constraints.gridx = 0;
                                playerPanel.add(createSessionPanel(), constraints);
                        }
                        // Receives the same constraints object, so its rows continue below the
                        // last row added here.
                        addPercussionSection(constraints, playerPanel);
                }
                setVisible(true);
                // This component holds only the scroll pane, and the grid scrolls once it is
                // taller than the view.
                add(new JScrollPane(playerPanel));
        }

        /**
         * Changes the caller's constraints in place. The header and every channel row each advance
         * gridy by one before they are added.
         */
        private void addPercussionSection(GridBagConstraints constraints, final JPanel panel) {
                final Context track = getTrack();
                final EmitterList percussion;
                // One header row, then one row per percussion channel manager.
                constraints.gridy++;
                constraints.gridx = 0;
                // The emitter list is iterated through an unchecked cast, so each element must be
                // a PercChannelManager.
                percussion = track.emitterList;
                // The size shown is that of the emitter list's channels collection.
                panel.add(new JLabel("Percussion channel volume, size "
                                + percussion.channels.size()), constraints);
                for (final PercChannelManager manager : (Iterable<PercChannelManager>)percussion) {
                        constraints.gridy++;
                        // For example, port "P", channelNumber 9 and level 100 give the text "P,
                        // ch 10, vol 100. ", trailing space included.
                        final StringBuffer text = new StringBuffer();
                        // Channel numbers are shown 1-based: channel 0 is displayed as "ch 1".
                        text.append(manager.port.toString() + ", ch " +  (manager.channelNumber + 1) + ", vol " + manager.level + ". ");
                        for (final Object entry : manager.channels) {
                        }
                        panel.add(new JLabel(text.toString()), constraints);
                }
        }

        /**
         * Three label and logger pairs in the panel's default flow order. Each LoggerFactory pairs
         * one Loggable with the current workbench.
         */
        private Component createSessionPanel() {
                final JPanel panel = new JPanel(true);
                panel.add(new JLabel("Session"));
                // "Session" is followed by the workbench session.
                panel.add(new LoggerFactory(getSession(), getSong()).panel);
                panel.add(new JLabel("StreamPlayer"));
                // "StreamPlayer" is followed by the sequencer's sequencer, from getProducer.
                panel.add(new LoggerFactory(getProducer(), getSong()).panel);
                panel.add(new JLabel("Producer"));
                // "Producer" is followed by the sequencer's producer, from getTrack.
                panel.add(new LoggerFactory(getTrack(), getSong()).panel);
                return panel;
        }

        private Loggable getSession() {
                return getSong().session;
        }

        private Workbench getSong() {
                return context.workbench;
        }

        /**
         * The context used for default names and for the percussion list.
         */
        private Context getTrack() {
                return context.workbench.getSequencer().producer;
        }

        private Loggable getProducer() {
                return context.workbench.getSequencer().sequencer;
        }

        private void setCount(final int count) {
              final JLabel sessionField = null;
              sessionField.setText(Integer.toString(count));
        }

        /**
         * Does nothing. Rows are added in the constructor and by the creation dialog, not by a
         * refresh.
         */
        @Override
        public final void refresh() {}

        @Override
        public void actionPerformed(final ActionEvent event) {
                final Object source = event.getSource();
                if (source == newPlayerButton) {
                        // A fresh dialog body is built on every press, which replaces the
                        // typeModel, typeCombo and nameField of any earlier dialog.
                        final JPanel mainPane = new JPanel(true);
                        mainPane.add(new JLabel("Type: "));
                        typeModel = new PlayerTypeModel(this);
                        typeCombo = new JComboBox(typeModel);
                        // The combo reports to this panel, so picking another type replaces
                        // whatever name was typed with the new default.
                        typeCombo.addActionListener(this);
                        mainPane.add(typeCombo);
                        mainPane.add(new JLabel("Name: "));
                        nameField = new JTextField(10);
                        mainPane.add(nameField);
                        final PlayerType t = typeModel.selectedType;
                        // Prefills the name for the model's initial selectedType, so the user can
                        // accept it as it stands.
                        nameField.setText(getTrack().defaultNameFor(t));
                        boolean inputIsValid = false;
                        while (!inputIsValid) {
                                // Asked on each pass, so the name field requests focus again when
                                // the dialog is re-shown after a rejected name.
                                nameField.requestFocusInWindow();
                                final int returnValue;
                                // OK_OPTION is returned only for OK. Cancel or
                                // closing the dialog skips the checks.
                                if ((returnValue = JOptionPane
                                                .showOptionDialog(context.frame, (Object) mainPane,
                                                                "Create new Player", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null,
                                                                "Cancel")) == JOptionPane.OK_OPTION) {
                                        // The type comes from the model, not from the combo's
                                        // selected item.
                                        final PlayerType type = typeModel.selectedType;
                                        final String name = nameField.getText();
                                        // The duplicate check runs before the length check. An
                                        // invalid name re-shows the same dialog with the typed
                                        // values kept.
                                        if (context.workbench.session.producer.producer.containsPlayerName(name)) {
                                                JOptionPane
                                                                .showMessageDialog(getParent(),
                                                                                (Object) ("There is already a player by the name of \""
                                                                                                + name + "\". \nChoose another name."),
                                                                                "Invalid input", JOptionPane.WARNING_MESSAGE);
                                                continue;
                                        }
                                        else if (name == null || name.length() < 2) {
                                                JOptionPane
                                                                .showMessageDialog(
                                                                                getParent(),
                                                                                (Object) "Every player must have a name at least two characters "
                                                                                                + "long!",
                                                                                "Invalid input", JOptionPane.WARNING_MESSAGE);
                                                continue;
                                        }
                                        else {
                                                inputIsValid = true;
                                                // The cast throws ClassCastException if the created
                                                // player is not a SoundingMusician.
                                                final SoundingMusician musician = (SoundingMusician) context.workbench.createPlayer(
                                                                type, name);
                                                // Looked up by type name among the grid's direct
                                                // children, the same lists the constructor added.
                                                final PlayerListPanel panel = findTypePanel(type);
                                                // With assertions disabled, a missing list panel
                                                // fails with NullPointerException on the next line.
                                                assert panel != null;
                                                final Workbench song = context.workbench;
                                                panel.constraints.gridx = 0;
                                                // The new row goes below the existing rows of that
                                                // type's list, and pack() grows the frame to fit it.
                                                panel.constraints.gridy++;
                                                // The row shares the list's window and group and the
                                                // panel's readOnly flag. The list's own constraints
                                                // place it.
                                                panel.add(new PlayerRow(musician, panel.window, song, panel.group, readOnly),
                                                                panel.constraints);
                                                context.frame.pack();
                                        }
                                }
                                // Reached after a successful creation or a cancel, so the loop
                                // ends. Only the two continue branches ask again.
                                inputIsValid = true;
                        }
                }
                else if (source == typeCombo) {
                        // Fired by the combo while the dialog is open. It resets the name to the
                        // new type's default.
                        final PlayerType t = typeModel.selectedType;
                        nameField.setText(getTrack().defaultNameFor(t));
                }
                else {
                        // Any other source trips this only when assertions are enabled. Otherwise
                        // it is ignored.
                        assert false;
                }
        }

        /**
         * Same creation flow as the New Player branch of actionPerformed.
         */
        private void showNewPlayerDialog() {
                final JPanel mainPane;
                (mainPane = new JPanel(true)).add(new JLabel("Type: "));
                this.typeModel = new PlayerTypeModel(this);
                this.typeCombo = new JComboBox(this.typeModel);
                this.typeCombo.addActionListener(this);
                mainPane.add(this.typeCombo);
                mainPane.add(new JLabel("Name: "));
                this.nameField = new JTextField(10);
                mainPane.add(this.nameField);
                final PlayerType t = this.typeModel.selectedType;
                this.nameField.setText(this.getTrack().defaultNameFor(t));
                boolean inputIsValid = false;
                // Each pass shows the dialog again with the type and the typed name kept. Only the
                // two continue branches reach a further pass.
                while (!inputIsValid) {
                        this.nameField.requestFocusInWindow();
                        final int returnValue;
                        if ((returnValue = JOptionPane
                                        .showOptionDialog((Component) this.context.frame,
                                                        (Object) mainPane, "Create new Player", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null,
                                                        "Cancel")) == JOptionPane.OK_OPTION) {
                                final PlayerType type = this.typeModel.selectedType;
                                final String name = this.nameField.getText();
                                // The duplicate test uses containsPlayerName of the session
                                // producer's context, not hasPlayerNamed below.
                                if (this.context.workbench.session.producer.producer.containsPlayerName(name)) {
                                        JOptionPane
                                                        .showMessageDialog(
                                                                        (Component) this.getParent(),
                                                                        (Object) ("There is already a player by the name of \""
                                                                                        + name + "\". \nChoose another name."),
                                                                        "Invalid input", JOptionPane.WARNING_MESSAGE);
                                        continue;
                                }
                                else if (name == null || name.length() < 2) {
                                        JOptionPane
                                                        .showMessageDialog(
                                                                        (Component) this.getParent(),
                                                                        (Object) "Every player must have a name at least two characters "
                                                                                        + "long!",
                                                                        "Invalid input", JOptionPane.WARNING_MESSAGE);
                                        continue;
                                }
                                else {
                                        inputIsValid = true;
                                        final SoundingMusician musician = (SoundingMusician) this.context.workbench
                                                        .createPlayer(type, name);
                                        // The new row goes into the list panel that findTypePanel
                                        // finds by the type's name.
                                        final PlayerListPanel panel = this.findTypePanel(type);
                                        assert panel != null;
                                        final Workbench song = this.context.workbench;
                                        panel.constraints.gridx = 0;
                                        panel.constraints.gridy++;
                                        panel.add(new PlayerRow(musician, panel.window, song, panel.group, this.readOnly),
                                                        panel.constraints);
                                        this.context.frame.pack();
                                }
                        }
                        inputIsValid = true;
                }
        }

        /**
         * Searches only the direct children of playerPanel. Returns null when none is named after
         * the type.
         */
        private PlayerListPanel findTypePanel(final PlayerType type) {
                // Prints the type and the name of each child it checks to standard output.
                System.out.println("getTypePanel: " + type);
                for (final Component c : this.playerPanel.getComponents()) {
                        System.out.println("Component name: " + c.getName());
                        // Matches the exact string type.toString() against the component's name,
                        // and the cast assumes that the named component is a PlayerListPanel.
                        if (type.toString().equals(c.getName())) {
                                return (PlayerListPanel) c;
                        }
                }
                return null;
        }

        /**
         * Exact, case-sensitive match on generator labels. It checks all generators first, then
         * the players of each type.
         */
        private boolean hasPlayerNamed(final String name) {
                // The same context that the creation dialog uses for its duplicate check.
                final Context track = this.context.workbench.session.producer.producer;
                final Iterator<Generator> iterator = track.generators.iterator();
                while (iterator.hasNext()) {
                        // The first generator whose label matches returns true, so the per-type
                        // loop runs only when no generator matches.
                        if (iterator.next().getLabel().equals(name)) {
                                return true;
                        }
                }
                PlayerType[] values;
                // Walks the types in declaration order and stops at the first type whose players
                // include the name.
                for (int length = (values = PlayerType.values()).length, i = 0; i < length; ++i) {
                        final PlayerType type = values[i];
                        boolean contains = false;
                        // The inner loop breaks at the first match, and the flag carries that
                        // result out to the type loop.
                        for (final Generator generator : track.playersOf(type)) {
                                if (generator.getLabel().equals(name)) {
                                        contains = true;
                                        break;
                                }
                        }
                        if (contains) {
                                return true;
                        }
                }
                // Reached only when no generator and no player of any type has this exact label.
                return false;
        }
}
