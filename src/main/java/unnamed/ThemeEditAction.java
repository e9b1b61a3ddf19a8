/*
 * Base for theme-editing menu actions, reaching the tune, editor and orchestra producer through
 * the session's tuneEditor context.
 */
package unnamed;

abstract class ThemeEditAction extends MenuAction
{
    ThemeEditAction(String actionName, int mnemonic)
    {
        super(actionName, mnemonic);
    }
    
    /**
     * Returns the engine's tune.
     */
    protected final Tune getTune()
    {
        return this.getEngine().tune;
    }
    
    protected final Context getOrchestra()
    {
        return this.getEngine().workbench.getOrchestra().zendador.producer;
    }
    
    /**
     * Every accessor walks from getSession on each call, so none of them caches a result.
     */
    protected final ProjectContext getEngine()
    {
        return this.getSession().tuneEditor;
    }
    
	protected final TrackEditorPanel getHost()
    {   return this.getEngine().getEditor();
	}

}
