/*
 * Checked exception that stores an integer code given to its private constructor.
 */
package unnamed;

/** carries a code. */
public final class CodeException2 extends Exception {
	private static final long serialVersionUID = -918983116236149013L;
	private int code;

	private int getCode() {
		return code;
	}

	private CodeException2(
		int code) 
	{
		this.code = code;
	}
}
