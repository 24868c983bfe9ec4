package oracle.adfmf.framework.event;

/**
 * An event producer whose events may be passed through filters registered by id.
 */
public interface DataChangeFilterable {
    boolean hasDataChangeEventFilter(String filterId);

    void addDataChangeEventFilter(String filterId, DataChangeFilter filter);

    void removeDataChangeEventFilter(String filterId);
}
