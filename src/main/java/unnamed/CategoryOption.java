/*
 * Wraps its own copy of a ConsonanceCategory as a weighted option, and both ordering and equality
 * are decided by the category's compareLevel.
 */
package unnamed;

public final class CategoryOption extends Option implements Comparable {
	public ConsonanceCategory category = null;
	
	public CategoryOption(ConsonanceCategory category) {
		super();
		this.category = new ConsonanceCategory(category);
	}

	public CategoryOption() {
		super();
		category = new ConsonanceCategory();
	}

	public final int compareTo(Object o) {
		// Because of this cast, calling equals with an argument that is not a CategoryOption
		// throws ClassCastException instead of returning false.
		CategoryOption that = (CategoryOption) o;
		return this.category.compareLevel(that.category);
	}
	
	public final boolean equals(Object o) {
		if (compareTo(o) == 0) {
			return true;
		}
		return false;
	}

	public final String describeValue() {
		return category.toString();
	}

	public final ConsonanceCategory getDescription() {
		return category;
	}

	private static void weightString() {
		
	}
}
