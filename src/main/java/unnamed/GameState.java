package unnamed;

/**
 * The phases of a Pointy game, in the order they follow each other.
 */
public enum GameState {
	A_BEFORE_PLAY, B_PLAY, C_DIE, D_APPROACH, E_DANCE, F_LEAVE, G_RESURRECT;
}
