package hr.taltalix.common.data;

/**
 * If the underlying Collection has Comparator available, 
 * this interface can be used to change sort order
 */
public interface Sortable {

    /**
     * Order values are signs that may be used as multipliers on a comparison result.
     */
    public static final int ASC_ORDER = 1;
    public static final int DESC_ORDER = -1;

    public void sort(int order);

    public void sort(int columnOderId, int order);
}
