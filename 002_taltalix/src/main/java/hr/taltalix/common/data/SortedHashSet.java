package hr.taltalix.common.data;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Kolekcija koja je bazirana na HashSet-u koja osigurava neduplikamnost sadržanih elemenata
 * i uz to vodi sortiranu listu elemenata.
 *
 * @param <E> the element type
 */

public class SortedHashSet<E> extends HashSet<E> {
	/**
	 * Keeps a sorted snapshot list next to the set, so elements can be read by index.
	 */
	private Comparator<E> comparator = null;
    List<? extends E> lista;

    public SortedHashSet() {
        super();
    }

    public SortedHashSet(final Collection<? extends E> kolekcija) {
        this(kolekcija, null);
    }

    public SortedHashSet(final Collection<? extends E> kolekcija, final Comparator<E> comparator) {
        super(kolekcija);
        this.comparator = comparator;
        // Without a comparator the list only copies the HashSet iteration order.
        sortList();
    }

    public void setComparator(final Comparator<E> c) {
        comparator = c;
        sortList();
    }

    private void sortList() {
        lista = new LinkedList<E>(this);
        if (comparator != null) {
            Collections.sort(lista, comparator);
        }
    }

    /**
     * Each change rebuilds and resorts the whole list, costing O(n log n).
     */
    public boolean add(final E element) {
        final boolean add = super.add(element);
        sortList();
        return add;
    }

    public boolean remove(final Object o) {
        final boolean rem = super.remove(o);
        sortList();
        return rem;
    }

    /**
     * Removal through the iterator (also used by removeAll, retainAll and removeIf) rebuilds the list too.
     */
    public Iterator<E> iterator() {
        final Iterator<E> it = super.iterator();
        return new Iterator<E>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public E next() {
                return it.next();
            }

            public void remove() {
                it.remove();
                sortList();
            }
        };
    }

    public void clear() {
        super.clear();
        // lista is still null when nothing has been added yet
        if (lista != null) {
            lista.clear();
        }
    }

    /**
     * Only the list is indexed; if nothing has been added yet, the list is null.
     */
    public E get(final int i) {
        return lista.get(i);
    }

    public int indexOf(final E e) {
        return lista.indexOf(e);
    }
}
