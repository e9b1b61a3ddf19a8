/*
 * Wraps a sorted node set so that whole sets can be compared, hashed and combined. Ordering walks
 * both sets in their sorted order and lets the first differing pair of elements decide. A set that
 * is a prefix of the other comes first. equals and compareTo share that walk. intersect and union
 * return new ComparableSet instances built from the backing set's own minus and union results.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public class ComparableSet implements Comparable, Iterable {
  private SortedNodeSet backing;

  public ComparableSet(SortedNodeSet copyFrom)
  {
    backing = NodeSetFactory.copyOf( copyFrom );
  }

  public boolean equals(Object obj)
  {
    if( obj instanceof ComparableSet )
      return sameElements( (ComparableSet) obj );
    else
      return false;
  }

  /**
   * Sums element hashes, so the result does not depend on iteration order; an empty set hashes to
   * 0.
   */
  public int hashCode()
  {
    int hash = 0;
    Iterator j = backing.iterator();
    while( j.hasNext() )
      hash += j.next().hashCode();
    return hash;
  }

  public final boolean containsAll(ComparableSet other)
  {
    return other.getElements().isSubsetOf( getElements() );
  }

  public ComparableSet(Comparable[] initial)
  {
    backing = NodeSetFactory.fromArray( initial );
  }

  /**
   * Starts from an empty TreeNodeSet and then adds the other set's elements.
   */
  public ComparableSet(ComparableSet copyFrom)
  {
    this();
    backing.addAll( copyFrom.getElements() );
  }

  public ComparableSet()
  {
    backing = new TreeNodeSet();
  }

  public ComparableSet(Comparable elem)
  {
    this();
    add( elem );
  }

  public ComparableSet(Set copyFrom)
  {
    this();
    addAllFromSet( copyFrom );
  }

  public final SortedNodeSet getElements()
  {
    assert backing != null;
    return backing;
  }

  public final boolean contains(Comparable element)
  {
    return backing.contains( element );
  }

  private void removeAll(ComparableSet other)
  {
    Iterator j = other.iterator();
    while( j.hasNext() )
      backing.remove( (Comparable) j.next() );
  }

  /**
   * Example: {1, 2} against {1, 2, 3} matches two pairs, then only the other iterator has more,
   * giving -1; {1, 2, 3} against {4, 5} stops at the first pair and returns "1".compareTo("4"),
   * which is negative.
   */
  private int compareElements(ComparableSet other)
  {
    SortedNodeSet otherElements = other.getElements();

    Iterator j = otherElements.iterator();
    Iterator i = backing.iterator();

    int cmp;

    while( i.hasNext() ) {
      if( !j.hasNext() )
        return 1;
      else if( ( cmp = ( (Comparable) i.next() ).compareTo( (Comparable) j.next() ) ) != 0 )
        return cmp;
    }

    if( j.hasNext() )
      return -1;
    else
      return 0;
  }

  public final boolean sameElements(ComparableSet other)
  {
    return compareElements( other ) == 0;
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append( "{" );

    Iterator j = backing.iterator();
    while( j.hasNext() ) {
      result.append( j.next() );
      if( j.hasNext() )
        result.append( ", " );
    }
    result.append( "}" );

    return result.toString();
  }

  private static void printComparisonDemo()
  {
    ComparableSet set1a = new ComparableSet( NodeSetFactory.fromArray( new String[] {
      "1", "2", "3"
    }));
    ComparableSet set2a = new ComparableSet( NodeSetFactory.fromArray( new String[] {
      "4", "5"
    }));

    System.out.println( set1a.compareElements( set2a ) );
  }

  /**
   * Removing from this set everything not in other leaves the common elements: with {1, 2, 3} and
   * {2, 3, 4}, the inner minus gives {1} and the outer one gives {2, 3}.
   */
  public final ComparableSet intersect(ComparableSet other)
  {
    return new ComparableSet( backing.minus( backing.minus( other.getElements() ) ) );
  }

  public final int size()
  {
    return backing.size();
  }

  public final ComparableSet union(ComparableSet other)
  {
    return new ComparableSet( backing.union( other.getElements() ) );
  }

  public Iterator iterator()
  {
    return backing.iterator();
  }

  public void add(Comparable element)
  {
    backing.add( element );
  }

  public final boolean isSubsetOf(ComparableSet possibleSuperSet)
  {
    return getElements().isSubsetOf(possibleSuperSet.getElements());
  }

  public final void addAllFromSet(Set set)
  {
    Iterator j = set.iterator();
    while( j.hasNext() )
      add( (Comparable) j.next() );
  }

  private static boolean checkFlag()
  {
    assert false;
    return false;
  }

  public final Comparable first()
  {
    return (Comparable) backing.first();
  }

  public final void remove(Comparable toRemove)
  {
    backing.remove( toRemove );
  }

  /**
   * The output array must be exactly as long as the set; it is filled in iteration order.
   */
  private Comparable[] toArray(Comparable[] output)
  {
    assert output.length == backing.size();

    int i = 0;
    Iterator j = backing.iterator();
    while( j.hasNext() ) {
      output[ i ++ ] = (Comparable) j.next();
    }
    return output;
  }

  public final void addAll(ComparableSet other)

  {
    Iterator j = other.iterator();
    while( j.hasNext() ) {
      add( (Comparable) j.next() );
    }
  }

  /**
   * Any argument that is not a ComparableSet causes a ClassCastException.
   */
  public int compareTo(Object o)
  {
    return compareElements( (ComparableSet) o );
  }

}
