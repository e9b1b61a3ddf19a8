/*
 * Builds a weighted option list with one CategoryOption for each ConsonanceCategory value, in
 * values() order, and sends each added weight both to the matching option and to the list's
 * running total.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryOptions extends OptionsList {
	private static final CategoryOptions INSTANCE = new CategoryOptions();

	public static CategoryOptions getInstance() {
		return INSTANCE;
	}
	
	public CategoryOptions() {
		super();
		ConsonanceCategory[] consArray = ConsonanceCategory.values();
		options = new ArrayList(consArray.length);
		for (ConsonanceCategory cons: consArray) {
			options.add(new CategoryOption(cons));
		}
	}
	
	public final void addWeightTo(ConsonanceCategory cons, double weight) {
		// Unison must not be passed, and this assertion only fires when assertions are enabled.
		assert !cons.isUnison() : "ConsCatOptionslist: addWeight: np is undef";
		boolean found = false;
		for (Iterator categories = options.iterator(); categories.hasNext();) {
			CategoryOption category = (CategoryOption) categories.next();
			if (category.category.equals(cons)) {
				category.addWeight(weight);
				addWeightAcc(weight);
				weightAdded = true;
				found = true;
				break;
			}
		}
		// With assertions disabled, a category that matches no option is ignored and no weight is
		// recorded.
		if (!found) {
			assert false: "Error: " + cons;
		}
	}

	private static void noOp() {
	}

	public static OptionsList getBaseInstance() {
		return INSTANCE;
	}
}
