package unnamed;

/**
 * Base for theme-editor actions. Its helpers reach the tune editor of the current session.
 */
abstract class ThemeEditAction extends MenuAction
{
    ThemeEditAction(String actionName, int mnemonic)
    {
        super(actionName, mnemonic);
    }
    
    /**
     * Returns the engine's tune directly; nothing runs on another thread.
     */
    protected final Tune runInBackground()
    {
        return this.getEngine().tune;
    }
    
    protected final Context noop()
    {
        return this.getEngine().workbench.getOrchestra().zendador.producer;
    }
    
    protected final ProjectContext getEngine()
    {
        return this.getSession().tuneEditor;
    }
    
	protected final TrackEditorPanel getHost()
    {   return this.getEngine().getEditor();
	}

}
