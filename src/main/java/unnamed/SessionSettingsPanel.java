/*
 * Builds a titled settings panel that shows and edits one session's options: the producer lead
 * time, strike mode, beat position, two chord-sequence filter flags and the client application
 * with its three launch flags. The constructor reads current values from the Workbench's settings,
 * orchestra context and ApplicationManager into widgets and registers this panel as the listener
 * on each of them. actionPerformed picks the widget by event-source identity, writes the new value
 * back into SessionSettings or its chord stepper and marks the settings modified. The
 * ApplicationManager serves directly as the combo-box model, so attachToFrame and refresh change
 * the list the combo shows.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SessionSettingsPanel
extends ItemListPanel
implements NumericFieldListener, ActionListener {

    private static final long serialVersionUID = 2986499824434479266L;

    /**
     * Package-private because SessionStrikeModePanel reads and assigns it through its owner reference.
     */
    Workbench session;
    /**
     * Lead-time field in milliseconds; its edits reach valueChanged because this panel registers
     * as its listener.
     */
    private NumericField producerLead;
    private JComboBox clientCombo;
    /**
     * The session's own ApplicationManager, used directly as the combo model, so a selection made
     * in the combo is stored on this shared object and read back from selectedApplication.
     */
    private ApplicationManager clientModel;
    private MainFrame controller;
    private JCheckBox startClientCheck;
    private JCheckBox launchClientCheck;
    private JCheckBox startStopWithOrchestraCheck;
    private JCheckBox heaviestOnlyCheck;
    private JCheckBox sameBarExclusiveCheck;

    /**
     * Order matters here: session must be assigned before getOrchestra and SessionStrikeModePanel
     * use it. The orchestra panel goes in row 0 of the main grid and the client panel in row 1,
     * both filling their cells with equal weight.
     */
    public SessionSettingsPanel(final Workbench session, final MainFrame gui) {
        this.session = session;
        clientModel = session.getApplicationManager();
        setLayout(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainConstraints.gridy = 0;
        mainConstraints.gridx = 0;
        mainConstraints.ipadx = 5;
        mainConstraints.ipady = 5;
        mainConstraints.weightx = 1;
        mainConstraints.weighty = 1;
        mainConstraints.fill = GridBagConstraints.BOTH;
        mainConstraints.insets = new Insets(5, 5, 5, 5);
        setBorder(BorderFactory.createTitledBorder("Session settings"));

        JPanel orchestraPanel = new JPanel(true);
        orchestraPanel.setBorder(BorderFactory.createTitledBorder("Orchestra"));
        orchestraPanel.setLayout(new GridBagLayout());
        GridBagConstraints orchestraConstraints = new GridBagConstraints();
        orchestraConstraints.anchor = GridBagConstraints.NORTHWEST;
        orchestraConstraints.gridx = 0;
        orchestraConstraints.gridy = 0;
        orchestraConstraints.weightx = 1;
        orchestraConstraints.weighty = 1;
        orchestraConstraints.insets = new Insets(10, 10, 5, 0);
        JPanel leadPanel = new JPanel(true);
        leadPanel.add(new JLabel("Producer lead: "));
        // Lower bound 5; the Ctrl, Shift and Alt setters give step sizes 10, 100 and 1000. The
        // field starts at the orchestra's current leadMilliseconds.
        this.producerLead = new NumericField()
            .setColumns(4).setMin(5).setCtrlStep(10).setShiftStep(100).setAltStep(1000);
        Context orchestra = this.session.getOrchestra();
        producerLead.setValue(orchestra.leadMilliseconds);
        leadPanel.add(producerLead.textField);
        producerLead.addListener(this);
        leadPanel.add(new JLabel("ms"));
        orchestraPanel.add(leadPanel, orchestraConstraints);
        orchestraConstraints.gridx = 0;
        orchestraConstraints.gridy++;
        // SessionStrikeModePanel assigns this panel's session field from its own argument, so it must
        // get the same session passed here.
        orchestraPanel.add(new SessionStrikeModePanel(this, session).getPanel(), orchestraConstraints);

        // The row counter is advanced inside the branch, so no empty row is left when the panel is
        // skipped. With debug logging off the rows are 0 lead, 1 strike mode, 2 beat position, 3
        // chord; with it on, the chord panel moves up to row 2.
        if (!Environment.debugLogging) {
            orchestraConstraints.gridy++;
            orchestraPanel.add(
                new BeatPositionPanel(session).createComponent(),
                orchestraConstraints);
        }
        orchestraConstraints.gridy++;

        JPanel chordPanel = new JPanel(true);
        chordPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 1;
        chordPanel.setBorder(BorderFactory.createTitledBorder("Chord sequence"));
        // The stepper label is read once here and is not refreshed if the stepper changes later.
        chordPanel.add(new JLabel("Stepper: "
            + (session.getSessionSettings().producer.producer.tcs)
                .getLabel()), c);
        c.gridy++;
        // Mirrors the stepper's modulateByHeaviestOnly flag; toggling it writes the flag back in
        // actionPerformed.
        heaviestOnlyCheck = new JCheckBox("Modulate by heaviest only");
        heaviestOnlyCheck.setSelected(
            (session.getSessionSettings().producer.producer
                .tcs).modulateByHeaviestOnly);
        heaviestOnlyCheck.addActionListener(this);
        chordPanel.add(heaviestOnlyCheck, c);
        c.gridy++;

        sameBarExclusiveCheck = new JCheckBox("Same-Bar-Exclusive Strike/new chord rhytmic filter");
        sameBarExclusiveCheck.setSelected(
            (session.getSessionSettings().producer.producer
                .tcs).sameBarGroupExclusiveStrike);
        sameBarExclusiveCheck.addActionListener(this);
        chordPanel.add(sameBarExclusiveCheck, c);

        orchestraPanel.add(chordPanel, orchestraConstraints);
        add(orchestraPanel, mainConstraints);
        mainConstraints.gridy++;

        add(createClientPanel(session), mainConstraints);
    }

    /**
     * Two-column grid: a header spanning both columns, then a label and the combo side by side,
     * then three launch-flag boxes, each spanning both columns on its own row.
     */
    private Component createClientPanel(final Workbench w) {
        JPanel jpClient = new JPanel(true);

        jpClient.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 10;
        c.weighty = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        jpClient.setBorder(BorderFactory.createTitledBorder("Client application"));
        jpClient.add(
            new JLabel("<html>Connect client applications to the workbench at <br>"
                + "View > Global Settings > Client apps"), c);

        c.gridy++;
        c.gridwidth = 1; // One column
        jpClient.add(new JLabel("Client application: "), c);
        c.gridx++;
        ApplicationEntry client = w.getSessionSettings().clientApplication;
        // Selecting on the model before wrapping it makes the combo box open on the session's
        // current client. The new combo box is not attached yet, so no event reaches it.
        clientModel.setSelectedItem(client);
        this.clientCombo = new JComboBox(clientModel);
        jpClient.add(this.clientCombo, c);
        clientCombo.addActionListener(this);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        launchClientCheck = new JCheckBox("Launch client at session-open");
        // A box shows checked only when a client is chosen and its stored flag is true; with no
        // client (null) all three appear unchecked even if the flags are still true in the
        // settings.
        launchClientCheck.setSelected(client != null && this.getSessionState().launchClientAtSessionOpen);
        launchClientCheck.addActionListener(this);
        jpClient.add(launchClientCheck, c);

        c.gridy++;
        startClientCheck = new JCheckBox("Start client at client launch");
        startClientCheck.setSelected(client != null && this.getSessionState().startAtLaunch);
        startClientCheck.addActionListener(this);
        jpClient.add(startClientCheck, c);
        c.gridy++;

        startStopWithOrchestraCheck = new JCheckBox("Start and stop client with orchestra");
        startStopWithOrchestraCheck.setSelected(client != null && this.getSessionState().startClientAtOrchestraPlay);
        startStopWithOrchestraCheck.addActionListener(this);
        jpClient.add(startStopWithOrchestraCheck, c);

        return jpClient;
    }

    private SessionSettings getSessionState() {
        return session.getSessionSettings();
    }

    /**
     * Returns the client stored in the settings, not the combo's current selection.
     */
    private ApplicationEntry getSelectedClient() {
        return session.getSessionSettings().clientApplication;
    }

    /**
     * Reads the client from the settings rather than the combo, so it must run after the settings
     * have been updated, as actionPerformed does.
     */
    private void pushClientSelection() {
        ApplicationEntry client = session.getSessionSettings().clientApplication;
        session.gui.themeView.setClientApplication(client);
    }

    /**
     * Dispatches on reference equality with the widget fields, so each branch only matches the
     * widget instance currently held in that field.
     */
    @Override
    public void actionPerformed(final ActionEvent arg0) {
        Object source = arg0.getSource();
        if (source == this.clientCombo) {
            ApplicationEntry clientApp = this.clientModel.selectedApplication;
            SessionSettings session2 = session.getSessionSettings();
            // Reference comparison: the settings are marked modified only when a different entry
            // is picked, so re-selecting the current client leaves them clean.
            if (clientApp != session2.clientApplication) {
                session2.clientApplication = clientApp;
                session2.setModified(true);
            }
            // Runs even when the choice is unchanged, so the theme view is refreshed on every
            // combo action.
            this.pushClientSelection();
        } else if (source == this.startClientCheck) {
            this.getSessionState().startAtLaunch = this.startClientCheck.isSelected();
            this.getSessionState().setModified(true);
        } else if (source == this.launchClientCheck) {
            this.getSessionState().launchClientAtSessionOpen = this.launchClientCheck.isSelected();
            this.getSessionState().setModified(true);
        } else if (source == this.startStopWithOrchestraCheck) {
            this.getSessionState()
                .startClientAtOrchestraPlay = this.startStopWithOrchestraCheck.isSelected();
            this.getSessionState().setModified(true);
        } else if (source == this.heaviestOnlyCheck) {
            (this.getSession()
                .getSessionSettings().producer.producer.tcs)
                .modulateByHeaviestOnly = heaviestOnlyCheck.isSelected();
            getSession().getSessionSettings().setModified(true);
        } else if (source == this.sameBarExclusiveCheck) {
            (this.getSession()
                .getSessionSettings().producer.producer.tcs)
                .sameBarGroupExclusiveStrike = sameBarExclusiveCheck.isSelected();
            getSession().getSessionSettings().setModified(true);
        } else {
            // With assertions disabled, an event from any other source is silently ignored.
            assert false : ("unknown source: " + source);
        }
    }

    /**
     * The frame argument is not used. Inserting null at index 0 lets the shared model, and
     * therefore the combo, offer a no-client choice.
     */
    @Override
    public final void attachToFrame(final JFrame theFrame) {
        // a leading null entry stands for no client application
        clientModel.applications.add(0, null);
    }

    /**
     * Removes the model's first entry; after attachToFrame that entry is the inserted null.
     */
    @Override
    public final void refresh() {
        clientModel.removeApplication(0);
    }

    /**
     * Intentionally empty; edits take effect through valueChanged as they happen, not on commit.
     */
    @Override
    public final void valueCommitted() {
    }

    /**
     * Each change of the lead field passes its long value to the session's setStartTime.
     */
    @Override
    public final void valueChanged(final NumericField source) {
        getSession().setStartTime(source.getLongValue());
    }

    /**
     * Builds the same orchestra grid as the constructor but returns it instead of adding it. It
     * reassigns producerLead, heaviestOnlyCheck and sameBarExclusiveCheck, so after a call
     * actionPerformed matches only the new widgets' events.
     */
    private JPanel createOrchestraPanel(Workbench session) {
        JPanel orchestraPanel = new JPanel(true);
        orchestraPanel.setBorder(BorderFactory.createTitledBorder("Orchestra"));
        orchestraPanel.setLayout(new GridBagLayout());
        GridBagConstraints orchestraConstraints = new GridBagConstraints();
        orchestraConstraints.anchor = GridBagConstraints.NORTHWEST;
        orchestraConstraints.gridx = 0;
        orchestraConstraints.gridy = 0;
        orchestraConstraints.weightx = 1;
        orchestraConstraints.weighty = 1;
        orchestraConstraints.insets = new Insets(10, 10, 5, 0);
        JPanel leadPanel = new JPanel(true);
        leadPanel.add(new JLabel("Producer lead: "));
        this.producerLead = new NumericField()
            .setColumns(4).setMin(5).setCtrlStep(10).setShiftStep(100).setAltStep(1000);
        Context orchestra = this.session.getOrchestra();
        producerLead.setValue(orchestra.leadMilliseconds);
        leadPanel.add(producerLead.textField);
        producerLead.addListener(this);
        leadPanel.add(new JLabel("ms"));
        orchestraPanel.add(leadPanel, orchestraConstraints);
        orchestraConstraints.gridx = 0;
        orchestraConstraints.gridy++;
        orchestraPanel.add(new SessionStrikeModePanel(this, session).getPanel(), orchestraConstraints);

        if (!Environment.debugLogging) {
            orchestraConstraints.gridy++;
            orchestraPanel.add(
                new BeatPositionPanel(session).createComponent(),
                orchestraConstraints);
        }
        orchestraConstraints.gridy++;

        JPanel chordPanel = new JPanel(true);
        chordPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 1;
        chordPanel.setBorder(BorderFactory.createTitledBorder("Chord sequence"));
        chordPanel.add(new JLabel("Stepper: "
            + (this.session.getSessionSettings().producer.producer.tcs)
                .getLabel()), c);
        c.gridy++;
        heaviestOnlyCheck = new JCheckBox("Modulate by heaviest only");
        heaviestOnlyCheck.setSelected(
            (this.session.getSessionSettings().producer.producer
                .tcs).modulateByHeaviestOnly);
        heaviestOnlyCheck.addActionListener(this);
        chordPanel.add(heaviestOnlyCheck, c);
        c.gridy++;

        sameBarExclusiveCheck = new JCheckBox("Same-Bar-Exclusive Strike/new chord rhytmic filter");
        sameBarExclusiveCheck.setSelected(
            (this.session.getSessionSettings().producer.producer
                .tcs).sameBarGroupExclusiveStrike);
        sameBarExclusiveCheck.addActionListener(this);
        chordPanel.add(sameBarExclusiveCheck, c);

        orchestraPanel.add(chordPanel, orchestraConstraints);

        return orchestraPanel;
    }

    /**
     * Builds just the chord-sequence grid, reading the label and flags through getStepperLabel and
     * getChordState; like the constructor, it replaces the two chord check-box fields.
     */
    private Component createChordSequencePanel() {
        JPanel chordPanel = new JPanel(true);
        chordPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 1;
        chordPanel.setBorder(BorderFactory.createTitledBorder("Chord sequence"));
        chordPanel.add(new JLabel("Stepper: "
            + this.getStepperLabel()), c);
        c.gridy++;
        heaviestOnlyCheck = new JCheckBox("Modulate by heaviest only");
        heaviestOnlyCheck.setSelected(
            this.getChordState().modulateByHeaviestOnly);
        heaviestOnlyCheck.addActionListener(this);
        chordPanel.add(heaviestOnlyCheck, c);
        c.gridy++;

        sameBarExclusiveCheck = new JCheckBox("Same-Bar-Exclusive Strike/new chord rhytmic filter");
        sameBarExclusiveCheck.setSelected(
            this.getChordState().sameBarGroupExclusiveStrike);
        sameBarExclusiveCheck.addActionListener(this);
        chordPanel.add(sameBarExclusiveCheck, c);

        return chordPanel;
    }

    private String getStepperLabel() {
        return session.getSessionSettings().producer.producer.tcs
            .getLabel();
    }

    /**
     * The stepper whose two flags the chord check boxes edit.
     */
    private TcsGenerator getChordState() {
        return session.getSessionSettings().producer.producer.tcs;
    }

    /**
     * Builds only the lead row in a default JPanel layout and replaces the producerLead field,
     * with the same bounds and steps as in the constructor.
     */
    private Component createProducerPanel() {
        JPanel jp = new JPanel(true);
        jp.add(new JLabel("Producer lead: "));
        this.producerLead = new NumericField()
            .setColumns(4).setMin(5).setCtrlStep(10).setShiftStep(100).setAltStep(1000);
        Context orchestra = session.getOrchestra();
        producerLead.setValue(orchestra.leadMilliseconds);
        jp.add(producerLead.textField);
        producerLead.addListener(this);
        jp.add(new JLabel("ms"));
        return jp;
    }

    private Workbench getSession() {
        return session;
    }
}
