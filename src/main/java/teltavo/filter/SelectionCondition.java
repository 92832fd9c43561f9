package teltavo.filter;

/**
 * Condition that selects objects.
 * @param <T> type of the objects tested
 */
public interface SelectionCondition<T> {

    /**
     * @param object the object to test
     * @return true if the object is selected
     */
    boolean matches(T object);
}
