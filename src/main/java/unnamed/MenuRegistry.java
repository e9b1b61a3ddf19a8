package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of menu actions that are switched together when something happens in the program: a
 * session is loaded or closed, or the State view is shown. An action added to a group starts
 * disabled and is enabled when the group fires; an inverse action is disabled when it fires.
 */
public final class MenuRegistry {

	public static final MenuRegistry sessionLoad = new MenuRegistry();
	public static final MenuRegistry sessionClose = new MenuRegistry();
	public static final MenuRegistry state = new MenuRegistry();
	public static final MenuRegistry players = new MenuRegistry();

	private final List<MenuAction> targets = new ArrayList<MenuAction>();
	private final List<MenuAction> inverseTargets = new ArrayList<MenuAction>();

	public void add(MenuAction action) {
		if (!targets.contains(action))
			targets.add(action);
		action.setEnabled(false);
	}

	public void addInverse(MenuAction action) {
		if (!inverseTargets.contains(action))
			inverseTargets.add(action);
	}

	/**
	 * With on true the actions are enabled and the inverse ones disabled; with on false the other
	 * way round.
	 */
	public void fire(boolean on) {
		for (MenuAction action : targets)
			action.setEnabled(on);
		for (MenuAction action : inverseTargets)
			action.setEnabled(!on);
	}
}
