/*
 * Prints sample Formatter output to standard out: integer padding, sign and grouping,
 * floating-point precision and alignment, a French-locale number, the current date and time, and
 * one fixed-width record line.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;

public final class FormatDemo {
	private static void printFormats() {

		System.out.format("%d%n", Long.valueOf(461012));
		// With 461012, %08d gives 00461012, %+6d gives +461012 because width never truncates, and
		// %,8d pads the grouped digits to eight.
		System.out.format("%08d%n", Long.valueOf(461012));
		System.out.format("%+6d%n", Long.valueOf(461012));
		System.out.format("%,8d%n", Long.valueOf(461012));
		System.out.format("%+,8d%n%n", Long.valueOf(461012));
		System.out.format("%f%n", Double.valueOf(3.14159265358979323));
		System.out.format("%.3f%n", Double.valueOf(3.14159265358979323));
		System.out.format("%10.3f%n", Double.valueOf(3.14159265358979323));
		System.out.format("%-10.3f%n", Double.valueOf(3.14159265358979323));
		System.out.format(Locale.FRANCE, "%-10.4f%n%n", Double.valueOf(
				3.14159265358979323));

		Calendar cal = Calendar.getInstance();
		System.out.format("%tB %te, %tY%n", cal, cal, cal);
		System.out.format("%tl:%tM %tp%n", cal, cal, cal);
		System.out.format("%tD%n", cal);

		String accountNumber = "1234567890";
		Integer ssnnmbr = Integer.valueOf(345);
		System.out.format("SEKO0000%10.10s%-24.24s%04d0000%10.10s0000000000",
				accountNumber, "Karin Holm", Long.valueOf(34570), ssnnmbr);
	}
}
