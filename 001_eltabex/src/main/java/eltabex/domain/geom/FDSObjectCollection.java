/*
 * Gives a read-only, type-filtered view over a collection of FDSObjects. When deep, iteration
 * descends into every nested group and yields only non-group objects of the requested type.
 * Otherwise it filters the direct members only. Membership tests search nested groups recursively
 * when deep.
 */
package eltabex.domain.geom;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import melvotra.util.FilteredIterator;

public class FDSObjectCollection<T extends FDSObject> extends AbstractCollection<T> {

	private final boolean d_deep;
	private final Collection<? extends FDSObject> d_objs;
	private final Class<T> d_type;
	/**
	 * Cached element count; -1 means not yet counted.
	 */
	private int d_size = -1;
	
	public FDSObjectCollection(Collection<? extends FDSObject> set, Class<T> type) {
		this(set, true, type);
	}
	
	public FDSObjectCollection(Collection<? extends FDSObject> set, boolean deep, Class<T> type) {
		d_deep = deep;
		d_objs = set;
		d_type = type;
	}
	
	public Iterator<T> iterator() {
		Iterator<?> rM = d_deep ?
			new DeepIterator((Collection<FDSObject>)d_objs, false) :
			d_objs.iterator();
		return (Iterator<T>)new FilteredIterator(rM, d_type);
	}

	/**
	 * Counted once by a full iteration on first call and cached afterwards.
	 */
	public int size() {
		if (d_size == -1) {
			d_size = 0;
			Iterator<?> i = iterator();
			while (i.hasNext()) {
				d_size += 1;
				i.next();
			}
		}
		return d_size;
	}
	
	public boolean isEmpty() {
		// Checks only for a first element, avoiding a full count.
		return !iterator().hasNext();
	}
	
	public boolean contains(Object o) {
		return contains(d_objs, o, d_deep);
	}
	
	/**
	 * Checks this level first, then each group's direct members, then recurses into that group's
	 * contents.
	 */
	private static boolean contains(Collection<? extends FDSObject> objs, Object o, boolean deep) {
		boolean rM;
		
		if (objs.contains(o))
			rM = true;
		else {
			if (deep) {
				rM = false;
				Iterator<? extends FDSObject> i = objs.iterator();
				rm_loop:
				while (i.hasNext()) {
					FDSObject obj = (FDSObject)i.next();
					if (obj instanceof FDSComposite) {
						FDSComposite g = (FDSComposite)obj;
						if (g.contains((FDSObject)o)) {
							rM = true;
							break rm_loop;
						} else if (contains(g.toCollection(), o, deep)) {
							rM = true;
							break rm_loop;
						}
					}
				}
			} else
				rM = false;
		}
		
		return rM;
	}
	
	public boolean containsAll(Collection<?> data) {
		boolean rM = true;
		Iterator<?> i = data.iterator();
		while (i.hasNext())
			if (!contains(i.next())) {
				rM = false;
				break;
			}
		return rM;
	}
	
	// *************************************************
	
	private static class DeepIterator implements Iterator<FDSObject> {
		
		private final boolean d_includeNodes;
		private final Stack<Iterator<? extends FDSObject>> d_iteratorStack;
		private FDSObject d_nextObj;
		
	    /**
	     * Keeps one iterator per open group level on a stack; includeNodes decides whether groups
	     * themselves are returned or only descended into.
	     */
	    public DeepIterator(Collection<? extends FDSObject> collection,
				boolean includeNodes) {
			super();
			d_includeNodes = includeNodes;
			d_iteratorStack = new Stack<Iterator<? extends FDSObject>>();
			d_iteratorStack.push(collection.iterator());
			// Prefetching keeps the next object ready, so hasNext only has to test for an empty
			// stack.
			prefetchNext();
		}

		/**
		 * Advances to the next object, pushing a group's member iterator on entry and popping each
		 * exhausted level until a returnable object is found or the stack empties.
		 */
		private void prefetchNext() {
			rm_loop:
		    while (!d_iteratorStack.isEmpty()) {
		      Iterator<? extends FDSObject> it = d_iteratorStack.peek();
		      while (it.hasNext()) {
		        d_nextObj = it.next();
		        if (d_nextObj instanceof FDSComposite) {
		          FDSComposite g = (FDSComposite) d_nextObj;
		          it = g.getMembers().iterator();
		          d_iteratorStack.push(it);
		          if (d_includeNodes)
		        	  break rm_loop;
		        } else
		          break rm_loop;
		      }
		      // if we got here we reached the end of the iteration
		      d_iteratorStack.pop();
		    }
		  }
		
		@Override
		public boolean hasNext() {
			return !d_iteratorStack.isEmpty();
		}

		@Override
		public FDSObject next() {
			FDSObject rM = d_nextObj;
			prefetchNext();
			return rM;
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	};
	
}
