package unnamed;

/**
 * The circling state of a foe ball in the Pointy game.
 */
public enum Turn {
	moveIn, moveOut, turnLeft, turnRight, turnRound, polarTurn, leave;
}
