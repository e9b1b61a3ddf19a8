/*
 * Base for objects placed on the score grid: a subclass supplies its Position, and getX and getY
 * read back its order and index.
 */
package unnamed;

public abstract class Positioned {

	public Positioned() {
		super();
	}

	public final int getX() {
		// Checked only when assertions are enabled.
		assert getPosition() != null : "No pos in "+getClass().getName();
		return getPosition().order;
	}

	public final int getY() {
		return getPosition().index;
	}
	public final Position newPosition(int order, int index) {
		return new Position(this, order, index);
	}

	abstract public Position getPosition(); // must be implemented by anyone

	public String getLabel() {
		return "getLabel NI in "+getClass().getName();
	}
	/**
	 * Appends each element's toString plus "; ", so [a, b] gives "a; b; "; a null array gives an
	 * empty string.
	 */
	public static String joinToString(Object[] pa) {
		String s;
		s = "";
		if (pa !=null) {
			for (int n = 0; n<pa.length; n++) {
				s = s + pa[n].toString() + "; ";
			}
		}
		return s;
	}
	public static String joinClassNames(Object[] pa) {
		String s;
		s = "";
		if (pa !=null) {
			for (int n = 0; n<pa.length; n++) {
				s = s + pa[n].getClass().getSimpleName()+"; ";
			}
		}
		return s;
	}
}
