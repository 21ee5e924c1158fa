/*
 * Stores data objects with bounding volumes in an R-tree of fixed-capacity nodes and answers
 * containment searches over them. Insertion descends by least volume growth to a leaf, splits a
 * full node quadratically, and adjustTree carries box updates and splits upward, growing a new
 * root when the root splits. Removal finds the leaf through an identity map from data to leaf;
 * forceCondense then drops underfull nodes on the way to the root and reinserts their entries at
 * their old height, and a one-child root is collapsed. Searches walk from the root, reporting
 * whole subtrees when a box is inside and recursing when it intersects, and a HaltException ends a
 * walk early. Parent links and the lookup map are kept in step by setEntry, with splitNode linking
 * new siblings to their parent.
 */
package melvotra.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IContainer;
import melvotra.geometry.search.IResult;
import melvotra.util.LinkedIdentityHashMap;

/***
 * R-Tree using the quadratic split algorithm.
 ***/

public class ARTree<T, VolT extends ISearchVol> implements IContainer<T, VolT>, Serializable {
	private static final long serialVersionUID = -2674551795712987515L;

	/**
	 * Containment test that answers with an int code: 0 for inside, 1 for intersecting, and any
	 * other value for outside, as TestWrapper translates it.
	 */
	public static interface ITest<VolT> {
		int testContainment(VolT o);
	}

	/**
	 * Callback for the int-coded find; returning false from either method makes ResultWrapper
	 * throw HaltException, which ends the search.
	 */
	public static interface IRTreeTestResult<T2> {
		boolean markInside(T2 o);

		boolean markIntersecting(T2 o);
	}

	/**
	 * Default node capacities: a node holds at most DEF_MAX_FILL entries, and a non-root node
	 * below DEF_MIN_FILL is dissolved on removal.
	 */
	public static final int DEF_MIN_FILL = 2;
	public static final int DEF_MAX_FILL = 4;

	/**
	 * Starts as an empty leaf. insert replaces it with a new two-entry branch when the root
	 * splits, and remove replaces it with its only child.
	 */
	private RTreeNode<VolT> d_root;

	private int d_maxFill;

	private int d_minFill;

	/**
	 * Static, so one value is shared by every tree instance; validate resets it to -1 before each
	 * walk, and the first leaf reached sets it.
	 */
	private static int leaf_level;

	/**
	 * Maps each stored object, by identity, to the leaf holding its entry; RTreeLeaf.setEntry and
	 * buildLookupMap fill it, so remove and getBounds(T) avoid a tree search.
	 */
	private Map<T, RTreeNode<VolT>> d_nodeLookupMap;

	public ARTree() {
		this(DEF_MIN_FILL, DEF_MAX_FILL);
	}

	/**
	 * The values are stored as given; splitNode works on maxFill + 1 entries and gives each group
	 * at least minFill where it can.
	 */
	public ARTree(int minFill, int maxFill) {
		this.d_maxFill = maxFill;
		this.d_minFill = minFill;
		d_root = new RTreeLeaf<VolT>(d_maxFill);
		d_nodeLookupMap = newLookupMap();
	}

	/**
	 * Copies every leaf entry's data and box into a new identity map by walking the whole tree;
	 * the map is sized from the lookup map's entry count.
	 */
	public Map<T, VolT> getCachedBounds() {
		Map<T, VolT> r = new LinkedIdentityHashMap<T, VolT>(d_nodeLookupMap.size());
		getCachedBounds(r, d_root);
		return r;

	}

	/**
	 * Recursive helper: leaves put their entries, and branches descend into each child.
	 */
	private void getCachedBounds(Map<T, VolT> r, RTreeNode<VolT> n) {
		if (n.isLeaf()) {
			@SuppressWarnings("unchecked")
			RTreeLeaf<VolT> l = n.asLeaf();
			for (int i = 0; i < l.d_numEntries; i++) {
				@SuppressWarnings("unchecked")
				LeafEntry<T, VolT> ee = l.d_entry[i].asLeaf();
				r.put(ee.d_data, l.d_entry[i].d_box);
			}
		} else {
			@SuppressWarnings("unchecked")
			RTreeBranch<VolT> b = n.asBranch();
			for (int i = 0; i < b.d_numEntries; i++)
				getCachedBounds(r, b.d_entry[i].asBranch().d_child);
		}
	}

	/**
	 * IdentityHashMap compares keys with ==, so equal but distinct objects get separate slots.
	 */
	private Map<T, RTreeNode<VolT>> newLookupMap() {
		return new IdentityHashMap<T, ARTree.RTreeNode<VolT>>();
	}

	/**
	 * Only the root's entry count is checked.
	 */
	public boolean isEmpty() {
		return d_root.d_numEntries == 0;
	}

	public int getMinFill() {
		return d_minFill;
	}

	public int getMaxFill() {
		return d_maxFill;
	}

	/**
	 * Rebuilds this tree's nodes in r, replacing each data object with translation.get of it (null
	 * when absent) and reusing the box objects, then refills r's lookup map from the copied
	 * leaves. r's fill settings are left as they are.
	 */
	protected void clone(ARTree<T, VolT> r, Map<T, T> translation) {
		r.d_root = d_root.clone(translation);
		r.d_root.buildLookupMap(r.d_nodeLookupMap);
	}

	public void pauseCondensing() {
	}

	public void resumeCondensing() {
	}

	/**
	 * An invalid position is refused with false. Otherwise the entry goes into the leaf chosen by
	 * chooseLeaf, and a full leaf is split, with adjustTree carrying the split upward. A non-null
	 * result from adjustTree means the root itself split, so a new branch root with exactly two
	 * entries is built above the old root and its new sibling. Inserting the same object twice
	 * leaves two entries, and the lookup map points at the leaf of the later one.
	 */
	public boolean insert(VolT position, T data) {
		if (!position.isValid())
			return false;

		LeafEntry<T, VolT> newLeafEntry = new LeafEntry<T, VolT>(position, data);

		RTreeNode<VolT> node = chooseLeaf(newLeafEntry);

		// setEntry records the object's leaf in the lookup map before adjustTree widens the boxes
		// above.
		if (node.d_numEntries < d_maxFill) {
			node.setEntry(node.d_numEntries++, newLeafEntry, d_nodeLookupMap);
			adjustTree(node, null);
		} else {
			// splitNode leaves one group in node and returns the other as a new node whose parent
			// is node's parent, but which is not yet entered there.
			RTreeNode<VolT> splitted = splitNode(node, newLeafEntry);
			RTreeNode<VolT> second = adjustTree(node, splitted);
			if (second != null) {
				VolT newRectBoxAll1 = calcBox(d_root);
				VolT newRectBoxAll2 = calcBox(second);
				RTreeNode<VolT> n = new RTreeBranch<VolT>(d_maxFill);
				n.setEntry(0, new BranchEntry<VolT>(newRectBoxAll1, d_root), d_nodeLookupMap);
				n.setEntry(1, new BranchEntry<VolT>(newRectBoxAll2, second), d_nodeLookupMap);
				n.d_numEntries = 2;
				d_root = n;
			}
		}

		return true;
	}

	/**
	 * Returns false for an object not in the lookup map. The map yields the leaf directly, and the
	 * entry is found by identity among that leaf's entries and removed; forceCondense then repairs
	 * the path to the root.
	 */
	public boolean remove(T data) {
		RTreeNode<VolT> n = d_nodeLookupMap.remove(data);
		if (n == null)
			return false;
		// IdentityHashMap does not shrink when entries are removed, so a fresh map drops a table
		// that grew while the tree was large.
		if (d_nodeLookupMap.isEmpty())
			d_nodeLookupMap = newLookupMap();

		int i;
		for (i = 0; i < n.d_numEntries; i++)
			if (n.d_entry[i].asLeaf().d_data == data)
				break;

		// removeEntry shifts the later entries left, keeping the entries packed at the front.
		n.removeEntry(i);
		condenseTree(n);

		/** shorten tree**/
		if (n != d_root && d_root.d_numEntries == 1) {
			// A branch root left with a single child is replaced by that child, which loses its
			// parent link, and the old root is emptied. At most one level is removed per call.
			RTreeNode<VolT> oldroot = d_root;
			d_root = ((RTreeBranch<VolT>) d_root).getChild(0);
			d_root.d_parent = null;
			oldroot.d_entry[0] = null;
			oldroot.d_numEntries = 0;
			oldroot = null;
		}
		return true;
	}

	public void clear() {
		d_root = new RTreeLeaf<VolT>(d_maxFill);
		d_nodeLookupMap = newLookupMap();
	}

	/**
	 * Adapts the int-coded test and the boolean callback to the search interfaces and runs the
	 * same search.
	 */
	public void find(ITest<VolT> test, IRTreeTestResult<? super T> result) {
		find(new TestWrapper<VolT>(test), new ResultWrapper<>(result));
	}

	/**
	 * HaltException serves as a stop signal raised from a result callback, so catching it here
	 * ends the walk with the results marked so far.
	 */
	@Override
	public void find(melvotra.geometry.search.ITest<VolT> test, IResult<? super T> result) {
		try {
			search(d_root, test, result);
		} catch (HaltException e) {
			// we can safely eat this exception
		}
	}

	/**
	 * Tests each entry box of n. INSIDE on a leaf marks the object inside; on a branch it marks
	 * every object of the subtree inside with no further tests. INTERSECTS marks a leaf object as
	 * intersecting or recurses into the child. OUTSIDE entries are skipped, which prunes their
	 * subtrees.
	 */
	private static <T, VolT extends ISearchVol> void search(RTreeNode<VolT> n, melvotra.geometry.search.ITest<VolT> test, IResult<? super T> result) throws HaltException {
		for (int i = 0; i < n.d_numEntries; i++) {
			Containment c = test.test(n.d_entry[i].d_box);
			switch (c) {
			case INSIDE:
				if (n.isLeaf()) {
					@SuppressWarnings("unchecked")
					LeafEntry<T, VolT> ee = n.d_entry[i].asLeaf();
					result.mark(ee.d_data, Containment.INSIDE);
				} else
					getAllObjects(n.d_entry[i].asBranch().d_child, result);
				break;
			case INTERSECTS:
				if (n.isLeaf()) {
					@SuppressWarnings("unchecked")
					LeafEntry<T, VolT> ee = n.d_entry[i].asLeaf();
					result.mark(ee.d_data, Containment.INTERSECTS);
				} else
					search(n.d_entry[i].asBranch().d_child, test, result);
				break;
			}

		}
	}

	/**
	 * Reports every stored object as INSIDE and stops early in the same way as find.
	 */
	@Override
	public void getAll(IResult<? super T> result) {
		try {
			getAllObjects(d_root, result);
		} catch (HaltException e) {
			// safe to eat this
		}
	}

	/**
	 * Depth-first walk that marks every leaf entry INSIDE.
	 */
	private static <T, VolT extends ISearchVol> void getAllObjects(RTreeNode<VolT> n, IResult<? super T> result) throws HaltException {
		if (n.isLeaf())
			for (int i = 0; i < n.d_numEntries; i++) {
				@SuppressWarnings("unchecked")
				LeafEntry<T, VolT> ee = n.d_entry[i].asLeaf();
				result.mark(ee.d_data, Containment.INSIDE);
			}
		else
			for (int i = 0; i < n.d_numEntries; i++)
				getAllObjects(n.d_entry[i].asBranch().d_child, result);
	}

	/**
	 * Widens the caller's volume with each root entry box, which together cover the whole tree.
	 * The result therefore includes whatever result held on entry, and an empty tree returns it
	 * unchanged.
	 */
	public VolT getBounds(VolT result) {
		if (d_root == null)
			return result;
		for (int i = 0; i < d_root.d_numEntries; i++)
			result.add(d_root.d_entry[i].d_box);
		return result;
	}

	public VolT getBoundingBox(VolT result) {
		return getBounds(result);
	}

	/**
	 * Returns the stored box object itself, not a copy, or null when the object is not in the
	 * tree.
	 */
	public VolT getBounds(T data) {
		RTreeNode<VolT> n = d_nodeLookupMap.get(data);
		if (n == null)
			return null;
		for (int i = 0; i < n.d_numEntries; i++) {
			@SuppressWarnings("unchecked")
			LeafEntry<T, VolT> ee = n.d_entry[i].asLeaf();
			if (ee.d_data == data) {
				return ee.d_box;
			}
		}
		return null;
	}

	/**
	 * Counts parent links up to the root, so the root is level 0.
	 */
	private static <VolT extends ISearchVol> int getlevel(RTreeNode<VolT> n) {
		int level = 0;
		RTreeNode<VolT> p = n.d_parent;
		while (p != null) {
			level++;
			p = p.d_parent;
		}
		return level;
	}

	/**
	 * Returns 1 when the walk finishes. The checks are asserts, so with assertions disabled only
	 * the parent-link test can give 0.
	 */
	public int validate() {
		leaf_level = -1; /** pseudoglobal: holds first encountered leaf level **/
		return validate(d_root, 0);
	}

	/**
	 * Checks that each node's level from its parent chain matches its depth, that all leaves sit
	 * at one level, and that each child links back to its branch.
	 */
	private static <VolT extends ISearchVol> int validate(RTreeNode<VolT> n, int lvup) {
		int l = getlevel(n);

		/** is level equal to upwards level **/
		assert (l == lvup);

		if (n.isLeaf()) {
			if (leaf_level == -1)
				leaf_level = l;

			assert (l == leaf_level);
			return 1;
		} else
			for (int i = 0; i < n.d_numEntries; i++) {
				if (n.asBranch().getChild(i).d_parent != n) {
					assert (false);
					return 0;
				}
				int status = validate(n.asBranch().getChild(i), lvup + 1);
				if (status == 0)
					return 0;
			}
		return 1;
	}

	public int count() {
		return count(d_root);
	}

	/**
	 * Sums the entry counts of all leaves, which is the number of stored objects.
	 */
	private static int count(RTreeNode n) {
		if (n.isLeaf())
			return n.d_numEntries;

		int count = 0;
		@SuppressWarnings("unchecked")
		RTreeBranch<?> nb = n.asBranch();
		for (int i = 0; i < n.d_numEntries; i++)
			count += count(nb.getChild(i));

		return count;
	}

	public int countNodes() {
		return countNodes(d_root);
	}

	/**
	 * Counts the node and all its descendants, leaves included.
	 */
	private static int countNodes(RTreeNode n) {
		if (n.isLeaf())
			return 1;

		int count = 1;
		@SuppressWarnings("unchecked")
		RTreeBranch<?> nb = n.asBranch();
		for (int i = 0; i < n.d_numEntries; i++)
			count += countNodes(nb.getChild(i));

		return count;
	}

	// //////////////////////////////////////////////////////////////////////
	// Descriptions : Search through the RTree to find the Leaf to insert the new entry
	//
	// Preconditions : the entry's box must be valid
	// Postconditions: the chosen leaf node is returned
	// //////////////////////////////////////////////////////////////////////
	private RTreeNode<VolT> chooseLeaf(RTreeEntry<VolT> e) {
		RTreeNode<VolT> n = d_root;

		while (!n.isLeaf()) {
			double minvolumeincrease = Double.MAX_VALUE;
			RTreeEntry<VolT> nominvolincrc = null;

			for (int i = 0; i < n.d_numEntries; i++) {
				// Cloned because add widens its receiver, which would otherwise alter the stored
				// box.
				VolT rcoord = (VolT) n.d_entry[i].d_box.clone();
				rcoord.add(e.d_box);

				double rcV = rcoord.volumeEps();
				// Volume growth if this entry had to cover the new box; the entry with the least
				// growth is followed.
				double volumeincrease = rcV - n.d_entry[i].d_box.volumeEps();

				// On equal growth, the choice switches to this entry when its widened volume rcV
				// is below the chosen entry's box volume.
				if (volumeincrease < minvolumeincrease) {
					minvolumeincrease = volumeincrease;
					nominvolincrc = n.d_entry[i];
				} else if ((volumeincrease == minvolumeincrease) && (rcV < nominvolincrc.d_box.volumeEps()))
					nominvolincrc = n.d_entry[i];

			}
			// Descend one level; the loop stops at the first leaf reached.
			n = nominvolincrc.asBranch().d_child;
		}
		return n;
	}

	// //////////////////////////////////////////////////////////////////////
	// Descriptions : Split one full node in two
	//
	// Preconditions : node is full
	// Postconditions: node keeps the first group; a new sibling node holding
	// the second group is returned
	// //////////////////////////////////////////////////////////////////////

	private RTreeNode splitNode(RTreeNode node, RTreeEntry entry) {
		RTreeNode n2;
		/** [0]: all candidate entries, [1]: first group, [2]: second group **/
		RTreeEntry[] splitgroups[] = new RTreeEntry[][] { new RTreeEntry[d_maxFill + 1], new RTreeEntry[d_maxFill], new RTreeEntry[d_maxFill] };
		// 0 marks a candidate still unplaced and 1 a placed one; only the seeds and the entries
		// placed by cost get marked.
		int assigned[] = new int[d_maxFill + 1];

		// node must hold exactly d_maxFill entries, so the candidates are those plus the new
		// entry, d_maxFill + 1 in all.
		assert (node.d_numEntries == d_maxFill);

		/** collect the entries of the node and the new entry **/
		int i;
		for (i = 0; i < d_maxFill; i++) {
			splitgroups[0][i] = node.d_entry[i];
			assigned[i] = 0;
		}

		splitgroups[0][d_maxFill] = entry;
		assigned[d_maxFill] = 0;

		/** split **/
		int a = 0;
		int b = 0;

		/** initialize entries **/
		int seeds[] = QpickSeeds(splitgroups[0]);

		// Each group starts from one seed; newRectAll1 and newRectAll2 hold the seed boxes used to
		// price later placements.
		splitgroups[1][a++] = splitgroups[0][seeds[0]];
		assigned[seeds[0]] = 1;
		VolT newRectAll1 = (VolT) splitgroups[0][seeds[0]].d_box;
		splitgroups[2][b++] = splitgroups[0][seeds[1]];
		assigned[seeds[1]] = 1;
		VolT newRectAll2 = (VolT) splitgroups[0][seeds[1]].d_box;

		// Runs until all d_maxFill + 1 candidates are placed. If a group needs every remaining
		// candidate to reach d_minFill, they all go to it at once, which ends the loop. Example
		// with min 2 and max 4: five candidates, one seed in each group; after two more go to
		// group 1 (a = 3, b = 1), one remains and 2 − 1 ≥ 1, so it goes to group 2, giving groups
		// of 3 and 2.
		while (a + b < d_maxFill + 1) {
			/*** if all remaining rectangles have to be assigned to reach minfill ***/
			if (d_minFill - a >= (d_maxFill + 1) - a - b) {
				for (i = 0; i < (d_maxFill + 1); i++)
					if (assigned[i] == 0)
						splitgroups[1][a++] = splitgroups[0][i];
			} else if (d_minFill - b >= (d_maxFill + 1) - a - b) {
				for (i = 0; i < (d_maxFill + 1); i++)
					if (assigned[i] == 0)
						splitgroups[2][b++] = splitgroups[0][i];
			}

			/** calculate which insertion costs least **/
			/** pick next to insert **/
			else {
				// QpickNext takes the unplaced candidate with the strongest preference; it joins
				// the group whose box grows less, and a tie sends it to group 2.
				i = QpickNext(splitgroups[0], assigned, newRectAll1, newRectAll2);
				VolT rcoordall1 = (VolT) newRectAll1.clone();
				rcoordall1.add(splitgroups[0][i].d_box);
				VolT rcoordall2 = (VolT) newRectAll2.clone();
				rcoordall2.add(splitgroups[0][i].d_box);
				double costgr1 = rcoordall1.volumeEps() - newRectAll1.volumeEps();
				double costgr2 = rcoordall2.volumeEps() - newRectAll2.volumeEps();

				if (costgr1 < costgr2) /** calc cost **/
					splitgroups[1][a++] = splitgroups[0][i];
				else
					splitgroups[2][b++] = splitgroups[0][i];

				/** mark as assigned **/
				assigned[i] = 1;
			}
		}

		// Group 1 overwrites node's entries from index 0; setEntry updates the lookup map or the
		// child parent links for the moved entries.
		i = 0;

		for (; i < a; i++)
			/** copy first group **/
			node.setEntry(i, splitgroups[1][i], d_nodeLookupMap);

		// Slots past group 1 are nulled so the node stays packed and no stale entry remains.
		for (; i < node.d_entry.length; i++)
			node.d_entry[i] = null; /** clear rest **/

		node.d_numEntries = a;

		/** insert second group **/
		n2 = null;
		if (node.isLeaf())
			n2 = new RTreeLeaf<VolT>(d_maxFill);
		else
			n2 = new RTreeBranch<VolT>(d_maxFill);

		// The sibling gets node's parent so adjustTree can enter it there; its entries then point
		// to it through setEntry.
		n2.d_parent = node.d_parent;
		for (i = 0; i < b; i++)
			n2.setEntry(i, splitgroups[2][i], d_nodeLookupMap);

		n2.d_numEntries = b;
		return n2;
	}

	// //////////////////////////////////////////////////////////////////////
	// Descriptions : Propagate a change of n (and an optional split sibling
	// cc) up to the root
	//
	// Preconditions : n and cc are nodes in the tree
	// Postconditions: covering boxes from n up to the root are updated and
	// splits are propagated; if the root was split, the new sibling of the
	// root is returned, otherwise null
	// //////////////////////////////////////////////////////////////////////
	private RTreeNode<VolT> adjustTree(RTreeNode<VolT> n, RTreeNode<VolT> cc) {
		/** adjust covering rectangle in parent entry **/
		VolT newRectBoxAll;

		// c walks from n toward the root, and nn is the split sibling of c still to be entered in
		// c's parent.
		RTreeNode<VolT> c = n;
		RTreeBranch<VolT> p;

		RTreeNode<VolT> nn = cc;

		// At each level, the parent entry pointing to c gets c's freshly computed box; then the
		// pending sibling is entered, which may split the parent too.
		while (c != d_root) {
			newRectBoxAll = calcBox(c);

			p = c.d_parent.asBranch();

			for (int i = 0; i < p.d_numEntries; i++)
				if (p.getChild(i) == c)
					p.d_entry[i].d_box = newRectBoxAll;

			/** if no split below **/
			RTreeNode<VolT> temp = null;
			// Sibling nn needs a new parent entry covering its box.
			if (nn != null) {
				/** child was split **/

				newRectBoxAll = calcBox(nn);
				BranchEntry<VolT> e = new BranchEntry<VolT>(newRectBoxAll, nn);
				// Direct append, since splitNode already set nn's parent to p. A full p is split
				// with the new entry among the candidates, and the resulting sibling becomes
				// pending for the next level.
				if (p.d_numEntries < d_maxFill)
					p.d_entry[p.d_numEntries++] = e;
				else
					temp = splitNode(p, e);
			}

			c = p;
			nn = temp;
		}

		// Null unless the split reached the root; in that case the root's new sibling is returned
		// for the caller to join under a new root.
		return nn;
	}

	/**
	 * Delegates to forceCondense.
	 */
	private void condenseTree(RTreeNode<VolT> n) {
		forceCondense(n);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Procedure : ForceCondense
	//
	// Descriptio : maintain balance through the rTree
	//
	// Preconditions : n is the Leaf from which an entry has been discarded
	// Postcondition: underfull nodes from n up to the root are removed and their
	// entries are reinserted at their level; other covering boxes are adjusted
	// //////////////////////////////////////////////////////////////////////////////

	private void forceCondense(RTreeNode<VolT> n) {
		// Nodes taken out of the tree, each with its level, kept so their entries can be
		// reinserted after the walk.
		List<EliminatedNode<VolT>> reInsert = new ArrayList<EliminatedNode<VolT>>();

		/** walk trough the tree from n to root **/
		RTreeNode<VolT> c = n;
		RTreeBranch<VolT> parent;

		// Height above the leaf level: 0 for the leaf n, 1 for its parent, and so on. It tells
		// insert where to place reinserted entries.
		int level = 0;
		assert (n.isLeaf());

		// The root itself is never tested for underfill; only nodes below it are removed.
		for (; c != d_root; level++) {
			parent = (RTreeBranch<VolT>) c.d_parent;
			int i;
			for (i = 0; i < parent.d_numEntries; i++)
				if (parent.getChild(i) == c)
					break;

			// A node below d_minFill is unlinked from its parent; otherwise the parent's box for
			// it is recomputed to fit the remaining entries.
			if (c.d_numEntries < d_minFill) {
				parent.removeEntry(i);

				reInsert.add(new EliminatedNode<VolT>(c, level));
			} else
				parent.d_entry[i].d_box = calcBox(c);

			// Continue with the parent, which may itself have just lost an entry.
			c = parent;
		}

		/** reinsert the elements of the eliminated nodes **/
		for (EliminatedNode<VolT> x : reInsert)
			for (int i = 0; i < x.Node.d_numEntries; i++)
				insert(x.Node.d_entry[i], x.Level);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Procedure : insert
	//
	// Description : Insert an entry on the specified level of the R-Tree
	//
	// Preconditions : Level is valid, e is intialized
	// Postconditions: e is inserted at the prescribed level
	// //////////////////////////////////////////////////////////////////////////////

	private void insert(RTreeEntry<VolT> e, int toplevel) {
		// Used by forceCondense: places e toplevel steps above the leaf level, so leaf entries go
		// to leaves and branch entries go to branches of their former height.
		RTreeNode<VolT> n, n2 = null;
		RTreeNode<VolT> nn;
		VolT newRectAll1;
		VolT newRectAll2;

		/** choose subtree **/
		n = chooseLeaf(e); /* returns node with entry with least volume increase */
		/** climb up in tree and find subtree **/
		for (int i = 0; i < toplevel; i++)
			n = n.d_parent;

		// chooseLeaf descends by least growth to a leaf, then the loop climbs toplevel parents, so
		// the tree must be at least toplevel + 1 levels high.
		assert (n != null);

		/** insert entry **/
		if (n.d_numEntries < d_maxFill) { /** if room in node **/
			/** first check to avoid splitting **/
			n.setEntry(n.d_numEntries++, e, d_nodeLookupMap);
			adjustTree(n, null);
		} else {
			/** should split **/
			nn = splitNode(n, e);
			n2 = adjustTree(n, nn);
		}

		/** if d_root was split **/
		if (n2 != null) {
			// Same root growth as in the public insert: the old root and its new sibling become
			// the two entries of a fresh branch root.
			newRectAll1 = calcBox(d_root);
			newRectAll2 = calcBox(n2);

			/** add new d_root **/

			nn = new RTreeBranch<VolT>(d_maxFill);
			nn.d_parent = null;
			nn.setEntry(0, new BranchEntry<VolT>(newRectAll1, d_root), d_nodeLookupMap);
			nn.setEntry(1, new BranchEntry<VolT>(newRectAll2, n2), d_nodeLookupMap);
			nn.d_numEntries = 2;

			d_root = nn;
		}
	}

	/**
	 * Union of all entry boxes of n, built on a clone of the first so no stored box changes; n
	 * must have at least one entry.
	 */
	private static <VolT extends ISearchVol> VolT calcBox(RTreeNode<VolT> n) {
		assert (n.d_numEntries > 0);
		VolT newBox = (VolT) n.d_entry[0].d_box.clone();

		for (int i = 1; i < n.d_numEntries; i++)
			newBox.add(n.d_entry[i].d_box);
		return newBox;
	}

	/**
	 * Quadratic seed choice: over all ordered pairs of the d_maxFill + 1 candidates, takes the
	 * pair whose joint box wastes the most volume, that is, the covering volume minus both boxes'
	 * volumes. With d_maxFill 4 that is 20 pairs.
	 */
	private int[] QpickSeeds(RTreeEntry[] g1) {
		int a, b;

		int result[] = new int[2];
		double xx, max = -1;

		/** choose the most wasteful pair **/
		for (a = 0; a < (d_maxFill + 1); a++)
			for (b = 0; b < (d_maxFill + 1); b++)
				if (a != b) {
					VolT rcoord = (VolT) g1[a].d_box.clone();
					rcoord.add(g1[b].d_box);

					xx = rcoord.volumeEps() - g1[a].d_box.volumeEps() - g1[b].d_box.volumeEps();
					// -1 marks that no pair has been seen yet, so the first pair is always taken,
					// even when its waste is negative.
					if (max == -1) {
						max = xx;
						result[0] = a;
						result[1] = b;
					} else if (xx > max) {
						max = xx;
						result[0] = a;
						result[1] = b;
					}
				}

		return result;
	}

	/**
	 * Among unplaced candidates, returns the index of the one whose cost of joining one group
	 * differs most from its cost of joining the other. Only the absolute difference counts, so
	 * which seed box is paired with which cost variable does not affect the choice. Returns 0 if
	 * no candidate is unplaced.
	 */
	private int QpickNext(RTreeEntry[] g1, int[] assigned, VolT newRectAll1, VolT newRectAll2) {
		double costgr1, costgr2, diff;
		int maxdiffIndex = 0;
		double maxdiff = -1;

		for (int a = 0; a < (d_maxFill + 1); a++)
			if (assigned[a] == 0) {
				/** calc anticipated cost **/
				VolT rc = (VolT) g1[a].d_box.clone();
				rc.add(newRectAll2);
				costgr1 = rc.volumeEps() - newRectAll2.volumeEps();
				VolT rci = (VolT) g1[a].d_box.clone();

				rci.add(newRectAll1);
				costgr2 = rci.volumeEps() - newRectAll1.volumeEps();

				// Same -1 sentinel as in QpickSeeds: the first unplaced candidate is taken and
				// then replaced only by a strictly larger difference, so ties keep the lowest
				// index.
				if (maxdiff == -1) {
					maxdiff = Math.abs(costgr2 - costgr1);
					maxdiffIndex = a;
				} else if ((diff = Math.abs(costgr2 - costgr1)) > maxdiff) {
					maxdiff = diff;
					maxdiffIndex = a;
				}
			}

		return maxdiffIndex;
	}

	// /////////////////////////////////////////////////////////////////
	// RTreeNode
	//
	// Root node class all others inherit from
	// /////////////////////////////////////////////////////////////////

	private abstract static class RTreeNode<VolT extends ISearchVol> implements Serializable {
		private static final long serialVersionUID = -1528907801002008435L;

		/**
		 * Null for the root. It is set by RTreeBranch.setEntry, splitNode and remove, and read by
		 * getlevel, adjustTree and forceCondense.
		 */
		public RTreeNode<VolT> d_parent;
		/**
		 * Entries occupy d_entry[0 .. d_numEntries - 1], and later slots are null.
		 */
		public int d_numEntries;
		/**
		 * Fixed length d_maxFill; the extra candidate of a split is held outside the node.
		 */
		public RTreeEntry<VolT>[] d_entry;

		public RTreeNode(int maxfill) {
			d_entry = new RTreeEntry[maxfill];
			d_parent = null;
			d_numEntries = 0;
		}

		public abstract boolean isLeaf();

		// convenience functions to avoid casting directly
		@SuppressWarnings("unchecked")
		public RTreeLeaf<VolT> asLeaf() {
			return (RTreeLeaf<VolT>) this;
		}

		@SuppressWarnings("unchecked")
		public RTreeBranch<VolT> asBranch() {
			return (RTreeBranch<VolT>) this;
		}

		/**
		 * Puts each object below this node into map, pointing at its leaf.
		 */
		protected abstract <T> void buildLookupMap(Map<T, RTreeNode<VolT>> map);

		/**
		 * Deep copy of the subtree, with data objects replaced through translation.
		 */
		protected abstract <T> RTreeNode<VolT> clone(Map<T, T> translation);

		// custom put index i
		public <T> void setEntry(int i, RTreeEntry<VolT> ent, Map<T, RTreeNode<VolT>> nodeLookupMap) {
			// Only stores the entry; the leaf and branch overrides also update the lookup map or
			// the child's parent link.
			d_entry[i] = ent;
		}

		/**
		 * Shifts later entries down one slot and clears the last used slot. Example: entries A B C
		 * with idx 1 give A C and a null third slot.
		 */
		public void removeEntry(int idx) {
			d_entry[idx] = null;

			for (; idx < d_numEntries - 1; idx++)
				d_entry[idx] = d_entry[idx + 1];

			d_entry[idx] = null;

			d_numEntries--;
		}

		/**
		 * Accepts a node whose non-null count equals d_numEntries and whose entries form a packed
		 * prefix, each valid in turn; for branches, that check covers the child subtree.
		 */
		public boolean isValid() {
			int testEntries = 0;
			for (int i = 0; i < d_entry.length; ++i)
				if (d_entry[i] != null) {
					testEntries++;
				}

			if (testEntries != d_numEntries)
				return false;

			int i;
			for (i = 0; i < d_entry.length; ++i) {
				if (d_entry[i] == null)
					break;
				if (!d_entry[i].isValid())
					return false;
			}
			for (++i; i < d_entry.length; ++i) {
				if (d_entry[i] != null)
					return false;
			}
			return true;
		}
	}

	// /////////////////////////////////////////////////////////////////
	// RTreeLeaf
	//
	// Used to distinguish between leaves and branches
	// /////////////////////////////////////////////////////////////////

	private static class RTreeLeaf<VolT extends ISearchVol> extends RTreeNode<VolT> implements Serializable {
		private static final long serialVersionUID = -1528907801002008437L;

		public RTreeLeaf(int fill) {
			super(fill);
		}

		/**
		 * Registers each of this leaf's objects as held by this leaf.
		 */
		@Override
		protected <T> void buildLookupMap(Map<T, RTreeNode<VolT>> map) {
			for (int i = 0; i < d_numEntries; ++i) {
				@SuppressWarnings("unchecked")
				LeafEntry<T, VolT> ee = d_entry[i].asLeaf();
				map.put(ee.d_data, this);
			}
		}

		@Override
		public boolean isLeaf() {
			return true;
		}

		/**
		 * The copy has no parent until a branch clone sets it, and each box object is shared with
		 * the source entry.
		 */
		@Override
		protected <T> RTreeNode<VolT> clone(Map<T, T> translation) {
			RTreeLeaf<VolT> n = new RTreeLeaf<VolT>(d_entry.length);
			n.d_numEntries = d_numEntries;
			for (int i = 0; i < d_numEntries; i++) {
				@SuppressWarnings("unchecked")
				LeafEntry<T, VolT> ee = d_entry[i].asLeaf();
				T od = translation.get(ee.d_data);
				n.d_entry[i] = new LeafEntry<T, VolT>(ee.d_box, od);
			}
			return n;
		}

		/**
		 * Records the entry's object as held by this leaf, replacing any earlier leaf for the same
		 * object.
		 */
		@Override
		public <T> void setEntry(int i, RTreeEntry<VolT> ent, Map<T, RTreeNode<VolT>> nodeLookupMap) {
			super.setEntry(i, ent, nodeLookupMap);

			@SuppressWarnings("unchecked")
			LeafEntry<T, VolT> ee = ent.asLeaf();
			nodeLookupMap.put(ee.d_data, this);
		}
	}

	// /////////////////////////////////////////////////////////////////
	// RTreeBranch
	//
	// Used to distinguish between leaves and branches
	// /////////////////////////////////////////////////////////////////

	private static class RTreeBranch<VolT extends ISearchVol> extends RTreeNode<VolT> implements Serializable {
		private static final long serialVersionUID = -1528907801002008436L;

		public RTreeBranch(int fill) {
			super(fill);
		}

		/**
		 * Delegates to every child, so the map ends up with the objects of all leaves below.
		 */
		@Override
		protected <T> void buildLookupMap(Map<T, RTreeNode<VolT>> map) {
			for (int i = 0; i < d_numEntries; ++i) {
				@SuppressWarnings("unchecked")
				BranchEntry<VolT> be = d_entry[i].asBranch();
				be.d_child.buildLookupMap(map);
			}
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

		/**
		 * Copies children first, links each copy's parent to the new branch, and reuses the
		 * original boxes.
		 */
		@Override
		public <T> RTreeNode<VolT> clone(Map<T, T> translation) {
			RTreeBranch<VolT> n = new RTreeBranch<VolT>(d_entry.length);
			n.d_numEntries = d_numEntries;
			for (int i = 0; i < d_numEntries; i++) {
				@SuppressWarnings("unchecked")
				BranchEntry<VolT> be = d_entry[i].asBranch();
				RTreeNode<VolT> c = be.d_child.clone(translation);
				c.d_parent = n;
				n.d_entry[i] = new BranchEntry<VolT>(be.d_box, c);
			}
			return n;
		}

		/**
		 * Child node under entry i; i must be below d_numEntries.
		 */
		public RTreeNode<VolT> getChild(int i) {
			return d_entry[i].asBranch().d_child;
		}

		/**
		 * Makes this branch the parent of the child, which is what moves a subtree when splitNode
		 * redistributes entries.
		 */
		@Override
		public <T> void setEntry(int i, RTreeEntry<VolT> ent, Map<T, RTreeNode<VolT>> nodeLookupMap) {
			super.setEntry(i, ent, nodeLookupMap);

			@SuppressWarnings("unchecked")
			BranchEntry<VolT> be = d_entry[i].asBranch();
			be.d_child.d_parent = this;
		}
	}

	// /////////////////////////////////////////////////////////////////
	// RTreeEntry
	//
	// Wrapper for a box and its data or child node
	// /////////////////////////////////////////////////////////////////

	private static abstract class RTreeEntry<VolT extends ISearchVol> implements Serializable {
		private static final long serialVersionUID = -8218641300778690290L;

		public RTreeEntry(VolT d_box) {
			this.d_box = d_box;
		}

		/**
		 * Covering box: for a branch entry it spans the boxes in the child, and for a leaf entry
		 * it is the position given at insert.
		 */
		public VolT d_box;

		// convenience functions to avoid casting directly
		@SuppressWarnings("unchecked")
		public <T> LeafEntry<T, VolT> asLeaf() {
			return (LeafEntry<T, VolT>) this;
		}

		public BranchEntry<VolT> asBranch() {
			return (BranchEntry<VolT>) this;
		}

		/**
		 * Leaf entries always pass, while BranchEntry checks its child node.
		 */
		public boolean isValid() {
			return true;
		}

	};

	private static class BranchEntry<VolT extends ISearchVol> extends RTreeEntry<VolT> implements Serializable {
		private static final long serialVersionUID = -3018167839772030290L;

		/**
		 * Final, so attaching a node under a parent means making a new BranchEntry, as adjustTree
		 * and root growth do.
		 */
		public final RTreeNode<VolT> d_child;

		public BranchEntry(VolT d_box, RTreeNode<VolT> child) {
			super(d_box);
			d_child = child;

		}

		public boolean isValid() {
			return d_child.isValid();
		}
	}

	/**
	 * Holds one stored object and the position given at insert.
	 */
	private static class LeafEntry<T, VolT extends ISearchVol> extends RTreeEntry<VolT> implements Serializable {
		private static final long serialVersionUID = -1604564689350726465L;
		public final T d_data;

		public LeafEntry(VolT d_box, T d_data) {
			super(d_box);
			this.d_data = d_data;
		}
	}

	/**
	 * Turns a false reply from the boolean callback into HaltException.INSTANCE, which find
	 * catches; OUTSIDE marks are ignored.
	 */
	private static class ResultWrapper<T2> implements IResult<T2>, Serializable {
		private static final long serialVersionUID = -1528907801002008439L;

		private final IRTreeTestResult<T2> d_base;

		public ResultWrapper(IRTreeTestResult<T2> result) {
			this.d_base = result;
		}

		@Override
		public void mark(T2 data, Containment c) throws HaltException {
			switch (c) {
			case INSIDE:
				if (!d_base.markInside(data))
					throw HaltException.INSTANCE;
				break;
			case INTERSECTS:
				if (!d_base.markIntersecting(data))
					throw HaltException.INSTANCE;
			}
		}
	}

	private static class TestWrapper<VolT> implements melvotra.geometry.search.ITest<VolT>, Serializable {
		private static final long serialVersionUID = -1528907801002008438L;

		private final ARTree.ITest<VolT> d_base;

		public TestWrapper(ARTree.ITest<VolT> test) {
			this.d_base = test;
		}

		/**
		 * Maps the int code: 0 to INSIDE, 1 to INTERSECTS, and anything else to OUTSIDE.
		 */
		@Override
		public Containment test(VolT testVol) {
			switch (d_base.testContainment(testVol)) {
			case 0:
				return Containment.INSIDE;
			case 1:
				return Containment.INTERSECTS;
			default:
				return Containment.OUTSIDE;
			}
		}
	}

	/**
	 * A node dissolved by forceCondense and its height above the leaf level, used as insert's
	 * toplevel.
	 */
	private static class EliminatedNode<VolT extends ISearchVol> implements Serializable {
		private static final long serialVersionUID = -6295586569639947296L;
		private final RTreeNode<VolT> Node;
		private final int Level;

		public EliminatedNode(RTreeNode<VolT> n, int l) {
			Node = n;
			Level = l;
		}
	}
}
