/*
 * Holds a partition of comparable values as a sorted set of ComparableSet blocks, which are meant
 * to be non-empty and disjoint. Constructors assert these rules through isValid, so they are
 * checked only when assertions are enabled. refineBy splits this partition by each block of
 * another partition in turn through splitBy, which intersects the matching blocks and then merges
 * in the argument's blocks. blockOf, elements, largestBlock and contains answer queries by
 * scanning the blocks linearly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Partition implements Iterable {

	/**
	 * Equality walks these blocks in iteration order, so it depends on the set's ordering.
	 */
	public SortedNodeSet blocks;

	private static int counter = 1;

	/**
	 * Builds one block per row; an empty row makes the validity assertion fail.
	 */
	private Partition(Comparable[][] comparables) {
		this.blocks = new TreeNodeSet();
		for (Comparable[] comparables2 : comparables) {
			ComparableSet locals = new ComparableSet(comparables2);
			this.blocks.add(locals);
		}
		assert (this.isValid());
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Partition))
			return false;
		Partition localPar = (Partition) other;
		SortedNodeSet localBlocks = localPar.blocks;
		if (this.blocks.size() != localBlocks.size())
			return false;
		Iterator iter1 = this.iterator();
		Iterator iter2 = localPar.iterator();
		while (iter1.hasNext()) {
			ComparableSet set = (ComparableSet) iter1.next();
			ComparableSet set2 = (ComparableSet) iter2.next();
			if (!(set.sameElements(set2))) {
				System.out.println("non equal: " + set + ", " + set2);
				return false;
			}
		}
		return true;
	}

	/**
	 * A partition can only consist of disjoint non-empty sets that cover all the values in the partition.
	 * @return true if the partition satisfies these invariants.
	 */
	private boolean isValid() {
		return this.hasNoEmptyBlocks() && this.hasDisjointBlocks()
				&& this.coversAll(this.elements());
	}

	/**
	 * Will check against the invariant that there are no empty blocks.
	 * @return true if no empty sets, false if there are empty sets.
	 */
	private boolean hasNoEmptyBlocks() {
		for (Object obj : this.blocks) {
			ComparableSet block = (ComparableSet) obj;
			if (block.size() == 0) {
				System.out.println("Found empty block in partition: " + this);
				return false;
			}
		}
		return true;
	}

	/**
	 * Will check against the invariant that the blocks in the partition are disjoint.
	 * @return true if the blocks in the partition are disjoint, false if they are not.
	 */
	private boolean hasDisjointBlocks() {
		// For every element of every block, all blocks are scanned, so the cost grows with the
		// number of elements times the number of blocks.
		for (Object obj : this.blocks) {
			ComparableSet block1 = (ComparableSet) obj;
			SortedNodeSet nodes = block1.getElements();
			for (Object elem : nodes) {
				ComparableSet block2;
				int count = 0;
				for (Object localBlock : this.blocks) {
					block2 = (ComparableSet) localBlock;
					if (block2.contains((Comparable) elem)) {
						count++;
					}
				}
				if (count > 1) {
					System.out.println("Element in more than one block: " + elem.toString() + " in partition " + this);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates a new, empty partition.
	 * 
	 */
	public Partition() {
		this.blocks = new TreeNodeSet();
		assert (this.isValid());
	}

	/**
	 * Shared by the copy constructor, so the copy gets its own set of blocks built through
	 * NodeSetFactory.
	 */
	private Partition(SortedNodeSet locals) {
		this.blocks = NodeSetFactory.copyOf(locals);
		assert (this.isValid());
	}

	/**
	 * Copy constructor. 
	 * 
	 * @param copy
	 *            the partition to copy.
	 */
	private Partition(Partition copy) {
		this(copy.blocks);
		assert (this.isValid());
	}

	/**
	 * Creates a partition with one single block with the supplied elements.
	 * 
	 * @param block
	 *            the supplied elements.
	 */
	public Partition(ComparableSet block) {
		this();
		// An empty block is not stored, so an empty set yields an empty partition and no empty
		// block ever appears.
		if (block.size() != 0) {
			// Copy the provided block.
			ComparableSet localSet = new ComparableSet(block);
			this.blocks.add(localSet);
		}
		assert (this.isValid());
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("{");
		for (Iterator iter = this.blocks.iterator(); iter.hasNext();) {
			result.append(iter.next());
			if (iter.hasNext()) {
				result.append(", ");
			}
		}
		result.append("}");
		return result.toString();
	}

	private static void runExample() {
		String[][] partString = { { "1", "2", "5", "6", "7" }, { "3" },
				{ "4" } };
		Partition partition1 = new Partition(partString);
		String[] set2String = { "1", "2", "3", "4", "8", "6", "9", "10" };
		ComparableSet set2 = new ComparableSet(set2String);
		Partition partition2 = new Partition(set2);
		System.out.println("Before: " + partition1);
		System.out.println("Adding: " + set2);
		// Both orders of the eight strings lead to the same pieces: before the final merge, this
		// holds {1,2,6}, {5,7}, {3}, {4}, and the argument holds {1,2,6}, {3}, {4}, {8,9,10}.
		partition1.splitBy(partition2);
		System.out.println("After: " + partition1);
	}

	private Partition meet(Partition partition) {
		// Works on copies, so neither this partition nor the argument is changed; the second
		// copy's blocks are added to the result at the end.
		Partition firstPartition = new Partition(this);
		Partition secondPartition = new Partition(partition);
		Iterator elemIter = firstPartition.elements().iterator();
		while (elemIter.hasNext()) {
			Comparable elem = (Comparable) elemIter.next();
			ComparableSet block1 = firstPartition.blockOf(elem);
			ComparableSet block2 = secondPartition.blockOf(elem);
			if (block2 != null) {
				ComparableSet intersection = block2.intersect(block1);
				if (intersection.size() > 0) {
					firstPartition.removeBlock(block1);
					secondPartition.removeBlock(block2);
					firstPartition.addBlock(intersection);
					secondPartition.addBlock(intersection);
					ComparableSet blockDiff1 = block1.union(intersection);
					if (blockDiff1.size() > 0) {
						firstPartition.addBlock(blockDiff1);
					}
					ComparableSet blockDiff2 = block2.union(intersection);
					if (blockDiff2.size() > 0) {
						secondPartition.addBlock(blockDiff2);
					}
				}
			}
			// After each element the working copy must still hold every element of this partition.
			assert (firstPartition.coversAll(this.elements()));
		}
		firstPartition.addAll(secondPartition);
		return firstPartition;
	}

	private void addAll(Partition partition) {
		this.blocks.addAll(partition.blocks);
	}

	private void addBlock(ComparableSet block) {
		this.blocks.add(block);
	}

	/**
	 * Each block is wrapped in its own fresh partition built from a copy of the block, because
	 * splitBy needs exactly one block and rewrites the blocks of its argument.
	 */
	public final void refineBy(Partition partition) {
		Iterator partIter = partition.iterator();
		while (partIter.hasNext()) {
			ComparableSet set = (ComparableSet) partIter.next();
			Partition part = new Partition(set);
			this.splitBy(part);
		}
	}

	/**
	 * Splits the blocks of this partition by the single block of the given
	 * partition, then adds the remaining blocks of that partition.
	 */
	private void splitBy(Partition partition) {
		assert (partition.blocks.size() == 1);
		Iterator segIter;
		// The loop iterates the original block, which stays intact while the argument's block set
		// is rewritten around it.
		ComparableSet set = (ComparableSet) partition.blocks.first();
		segIter = set.iterator();
		while (segIter.hasNext()) {
			Comparable elem = (Comparable) segIter.next();
			ComparableSet block1 = this.blockOf(elem);
			ComparableSet block2 = partition.blockOf(elem);
			if (block2 != null) {
				// Elements missing from this partition are skipped here, but they still join
				// through the final addAll.
				if (block1 != null) {
					ComparableSet intersection = block2.intersect(block1);
					if (intersection.size() > 0) {
						// The old blocks are removed before the pieces are added, so an element is
						// never held in two blocks at once.
						this.removeBlock(block1);
						partition.removeBlock(block2);
						this.addBlock(intersection);
						partition.addBlock(intersection);
						ComparableSet blockDiff1 = difference(block1, intersection);
						if (blockDiff1.size() > 0) {
							this.addBlock(blockDiff1);
						}
						ComparableSet blockDiff2 = difference(block2, intersection);
						if (blockDiff2.size() > 0) {
							partition.addBlock(blockDiff2);
						}
					}
				}
			}
		}
		// Adds the argument's remaining blocks, including pieces holding elements that this
		// partition lacked.
		this.addAll(partition);
	}

	private void removeBlock(ComparableSet block) {
		this.blocks.remove(block);
	}

	/**
	 * Builds a new set of the elements of set that are not in other; neither input is changed.
	 */
	private static ComparableSet difference(ComparableSet set, ComparableSet other) {
		ComparableSet result = new ComparableSet(new Comparable[0]);
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Comparable elem = (Comparable) iter.next();
			if (!other.contains(elem)) {
				result.add(elem);
			}
		}
		return result;
	}

	/**
	 * Returns the first block holding the element, or null if there is none; with disjoint blocks
	 * at most one can match.
	 */
	public final ComparableSet blockOf(Comparable element) {
		ComparableSet result;
		Iterator iter = this.blocks.iterator();
		while (iter.hasNext()) {
			result = (ComparableSet) iter.next();
			if (result.contains(element)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Stops at the first element not found in any block and prints it.
	 */
	private boolean coversAll(SortedNodeSet elementSet) {
		Iterator valueIter = elementSet.iterator();
		while (valueIter.hasNext()) {
			Comparable elem = (Comparable) valueIter.next();
			boolean found = false;
			Iterator blockIter = this.blocks.iterator();
			while (blockIter.hasNext()) {
				ComparableSet localSet = (ComparableSet) blockIter.next();
				if (localSet.contains(elem)) {
					found = true;
				}
			}
			if (!found) {
				System.out.println(elem + " is missing!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Flattens all blocks into one new sorted set; duplicate elements collapse there.
	 */
	public final SortedNodeSet elements() {
		SortedNodeSet result = new TreeNodeSet();
		Iterator setIter = this.blocks.iterator();
		while (setIter.hasNext()) {
			ComparableSet localSet = (ComparableSet) setIter.next();
			for (Iterator elemIter = localSet.iterator(); elemIter.hasNext();) {
				Comparable next = (Comparable) elemIter.next();
				result.add(next);
			}
		}
		return result;
	}

	private SortedNodeSet getBlocks() {
		return blocks;
	}

	/**
	 * Blocks are placed in iteration order.
	 */
	public final Object[] toArray() {
		Object[] result = new Object[this.blocks.size()];
		int count = 0;
		for (Object currentStage : this.blocks) {
			ComparableSet set1 = (ComparableSet) currentStage;
			result[count++] = set1;
		}
		return result;
	}

	public final int size() {
		return blocks.size();
	}

	@Override
	public Iterator iterator() {
		return this.blocks.iterator();
	}

	private Collection findProperSubsets(ComparableSet superBlock) {
		ArrayList result = new ArrayList();
		for (Iterator iter = this.iterator(); iter.hasNext();) {
			ComparableSet currentBlock = (ComparableSet) iter.next();
			// The cheap size test runs first; a smaller set that is also a subset is a proper
			// subset.
			if (currentBlock.size() < superBlock.size()) {
				if (currentBlock.getElements().isSubsetOf(superBlock.getElements())) {
					System.out.println(currentBlock + " is a proper subset of "
							+ superBlock);
					result.add(currentBlock);
				}
			}
		}
		return result;
	}

	public final void addElement(Comparable elem) {
		// An empty partition gets a new single-element block; an element that is already present
		// is left where it is.
		if (this.blocks.size() == 0) {
			this.blocks.add(new ComparableSet(elem));
		} else {
			ComparableSet block = this.blockOf(elem);
			if (block == null) {
				// A new element joins the largest block, so with blocks {1,2} and {3}, adding 4
				// gives {1,2,4}.
				ComparableSet big = this.largestBlock();
				big.add(elem);
			}
		}
	}

	/**
	 * Returns null when there are no blocks; the strict comparison keeps the first of several
	 * equally large blocks.
	 */
	public final ComparableSet largestBlock() {
		ComparableSet result = null;
		for (Object currentStage : this.blocks) {
			ComparableSet local = (ComparableSet) currentStage;
			if ((result == null) 
					|| (result.size() < local.size())) {
				result = local;
			}
		}
		return result;
	}

	public final boolean contains(Comparable elem) {
		ComparableSet result = this.blockOf(elem);
		if (result != null) {
			return true;
		} else {
			return false;
		}
	}

}
