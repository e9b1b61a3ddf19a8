/*
 * Creates a tune from a MIDI file the user picks: playback is stopped, a chooser opens in the
 * session directory, and the file becomes a new Tune under a unique theme name. The tune is added
 * to the session, the GUI lists are refreshed and the editor opens; cancelling returns to the play
 * view. With assertions enabled, state consistency is checked before and after.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

public final class NewTuneAction extends MenuAction {
    public NewTuneAction() {
        super("New tune", KeyEvent.VK_T);
    }

    @Override
    public final void execute() {
        Workbench controller = getSession();
        // consistency check, only run when assertions are enabled
        if (Workbench.class.desiredAssertionStatus()) {
            controller.checkStateConsistency();
        }
        boolean playing = controller.getSequencer().isPlaying();
        // Playback stopped here is not restarted by this method.
        if (playing) { controller.stopPlayback(); }
        MainFrame controller2 = controller.gui;
        SessionSettings session = controller.getSessionSettings();
        File file = controller2.chooseMidiFile(null, session.directory);
        boolean ok = false;
        if (file != null) {
            
            ThemeManager themeManager = controller.getTuneList();
            String name = file.getName();
            // Strips the last extension: "song.mid" gives "song", "a.b.mid" gives "a.b", and a
            // name without a dot is kept whole.
            String trackName = name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name;
            String theme = trackName;
            int i = 1;
            // Appends a counter until the name is free: if "song" and "song 1" exist, the tune is
            // named "song 2".
            while (themeManager.findThemeByName(theme) != null) {
                theme = trackName + " " + (i++);
            }
            Tune tune = new Tune(controller.getTuneList(), file, controller.getEventSource(), controller.getSessionSettings(), theme);
            controller.session.addTheme(tune, controller);

            if (controller.gui != null) {
                controller.gui.updateEventList(controller.session.themes.themes);
                if (controller.gui.mainPanel != null) {
                    List themes = controller.session.themes.themes;
                    // Sorts the session's own theme list in place, since themes refers to it,
                    // before handing it to the main panel.
                    themes.sort(new TrackNameComparator());
                    controller.gui.mainPanel.setTunes(themes);
                }
            }
            
            // select the newly created track
            if (tune.isReady()) { tune.setSelected(true); }
            controller.gui.editTune(tune);
            controller.gui.onClose();
            ok = true;
            controller.getSessionSettings().setModified(true);
            System.out.println("End of block that created new tune. Valid: " + tune.isReady());
        }

        if (!ok) {
            controller.gui.showPlayView(false);
        }
    
        if (Workbench.class.desiredAssertionStatus()) {
            controller.checkStateConsistency();
        }
    }
}
