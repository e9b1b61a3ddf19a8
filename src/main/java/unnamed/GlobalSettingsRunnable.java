/*
 * Runs later on the Swing event thread: builds a fresh tabbed settings panel from the
 * application's frame and workbench, shows it titled "Global settings", calls updateTuneColors
 * with a null tune, then reports onClose to the manager.
 */
package unnamed;

final class GlobalSettingsRunnable implements Runnable {
    private GlobalSettingsAction action;

    GlobalSettingsRunnable(GlobalSettingsAction action) {
        this.action = action;
    }

    @Override
    public final void run() {
        MainFrame controller = MenuAction.getApplication();
        TabbedSettingsPanel globals2 = new TabbedSettingsPanel(controller, controller.frame, controller.workbench);
        controller.showPanel("Global settings", true, false, controller.menuBar, globals2, true, null, null, true);
        controller.updateTuneColors((Tune) null);
        MenuAction.manager.onClose();
    }
}
