/*
 * JUnit tests checking that Bag compares elements by identity rather than equals: distinct Integer
 * objects of equal value are separate elements, adding the same instance twice is refused, and
 * removal leaves the other instance reachable. Other tests grow the table through several rehashes
 * and check that iteration visits every element. The last two time the same 500K-object sequence
 * on Bag and on IdentityHashSet, printing the times and asserting only results.
 */
package melvotra.util;

import java.util.Collection;

import junit.framework.TestCase;

public class BagTest extends TestCase
{
    /**
     * new Integer always makes a fresh object, so these two are equal by equals but not the same
     * instance, which the identity tests need.
     */
    private final Integer ONEa = new Integer (1);
    private final Integer ONEb = new Integer (1);

    private Collection d_bag;

    public void setUp() {
        d_bag = new Bag();
    }

    public void test_containsFunctionUsingTwoDifferentInstancesOfTheSameInteger()
    {
        assertTrue  (d_bag.add      (ONEa));
        assertTrue  (d_bag.contains (ONEa));
        // ONEb equals ONEa but is a different instance, and Bag's find compares with !=, so it is
        // not found.
        assertFalse (d_bag.contains (ONEb));
        assertEquals (1, d_bag.size());
    }

    public void test_addTheSameInstanceOfAnIntegerTwice()
    {
        assertTrue  (d_bag.add      (ONEa));
        // add checks contains first, so the second add of the same instance returns false and the
        // size stays at 1.
        assertFalse (d_bag.add      (ONEa));
        assertTrue  (d_bag.contains (ONEa));
        assertEquals (1, d_bag.size());
    }

    public void test_twoDifferentInstancesOfTheSameInteger()
    {
        assertTrue (d_bag.add      (ONEa));
        // Both have hash 1, so ONEa takes slot 1 of 17 and ONEb probes on to (1+1)%17 = 2.
        assertTrue (d_bag.add      (ONEb));
        assertTrue (d_bag.contains (ONEa));
        assertTrue (d_bag.contains (ONEb));
        assertEquals (2, d_bag.size());

    }

    public void test_add100Integers() {
        // Growth trace: the table rehashes when size exceeds 49% of its length, on the 10th, 20th,
        // 40th and 81st adds, going 17, 37, 79, 163, 331.
        for (int i = 0;  i < 100;  i++) {
            assertTrue (d_bag.add (Integer.valueOf (i)));
        }
        assertEquals (100, d_bag.size());
    }

    public void test_addTwoDifferntInstancesOfTheSameIntegerThenRemove() {
        assertTrue (d_bag.add (ONEa));
        assertTrue (d_bag.add (ONEb));
        assertEquals (2, d_bag.size());

        assertTrue  (d_bag.remove (ONEa));
        // ONEa's slot now holds the remove marker, which never equals ONEa, so the probe ends at
        // an empty slot and returns false.
        assertFalse (d_bag.remove (ONEa));
        // Starting at slot 1, find passes over the non-null marker and reaches ONEb at slot 2.
        assertTrue  (d_bag.contains (ONEb));
        assertEquals (1, d_bag.size());

        assertTrue  (d_bag.remove (ONEb));
        assertFalse (d_bag.remove (ONEb));
        assertEquals (0, d_bag.size());
    }

    public void test_add100RandomIntegersThenPrintThemOut()
    {
        for (int j = 0; j < 100; j ++)
        {
            // Values repeat within 0 to 99, but each new Integer is a distinct instance, so all
            // 100 adds succeed.
            assertTrue (d_bag.add (new Integer ((int) (100.0 * Math.random()))));
        }
        assertEquals (d_bag.size(), 100);

        int count = 0;
        // The iterator skips empty slots and remove markers, so exactly the 100 live elements are
        // visited.
        for (Object o : d_bag) {
            count ++;
            assertTrue (d_bag.contains (o));
            System.out.println (o);
        }
        assertEquals (100, count);
    }

    public void test_performanceOf500KObjects()
    {
        long start = System.nanoTime();
        for (int i = 0; i < 500000; i++)
        {
            d_bag.add (new Object());
        }
        long elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 500K Objects added in :" + (double)elapsedTime / 1000000.0 +" ms");

        start = System.nanoTime();
        Object somewhere = null;
        int i = 0;
        // Iteration follows table slot order, so this picks whichever object sits at position
        // 250000 in the table, not the 250000th one added.
        for (Object o : d_bag) {
            if (i == 250000) {
                somewhere = o;
                break;
            }
            i ++;
        }
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 250Kth Object found in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test contains on 250Kth object */
        start = System.nanoTime();
        assertTrue (d_bag.contains (somewhere) );
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 250Kth Object contains test in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test removal of 250Kth object */
        start = System.nanoTime();
        assertTrue (d_bag.remove (somewhere));
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 250Kth Object removed in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* do a reverse contains test */
        start = System.nanoTime();
        assertFalse (d_bag.contains (somewhere));
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 250Kth Object (not) contains test in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test clear */
        start = System.nanoTime();
        // clear swaps in a new 17-slot array rather than emptying the old one slot by slot.
        d_bag.clear();
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[Bag] 499999 Objects cleared in: " + (double)elapsedTime / 1000000.0 + " ms");
        System.out.println ();
    }
    
    public void test_performanceOf500KObjectsOnIdentityHashSet()
    {
        // Same steps as the Bag timing test, so the two printed timings can be compared.
        IdentityHashSet s = new IdentityHashSet();
        
        long start = System.nanoTime();
        for (int i = 0; i < 500000; i++)
        {
            s.add (new Object());
        }
        long elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 500K Objects added in :" + (double)elapsedTime / 1000000.0 +" ms");

        start = System.nanoTime();
        Object somewhere = null;
        int i = 0;
        for (Object o : s) {
            if (i == 250000) {
                somewhere = o;
                break;
            }
            i ++;
        }
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 250Kth Object found in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test contains on 250Kth object */
        start = System.nanoTime();
        assertTrue (s.contains (somewhere) );
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 250Kth Object contains test in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test removal of 250Kth object */
        start = System.nanoTime();
        assertTrue (s.remove (somewhere));
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 250Kth Object removed in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* do a reverse contains test */
        start = System.nanoTime();
        assertFalse (s.contains(somewhere) );
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 250Kth Object (not) contains test in: " + (double)elapsedTime / 1000000.0 + " ms");

        /* test clear */
        start = System.nanoTime();
        s.clear();
        elapsedTime = System.nanoTime() - start;
        System.out.println ("[theHashSet] 499999 Objects cleared in: " + (double)elapsedTime / 1000000.0 + " ms");

        System.out.println ();   
    }   
}
