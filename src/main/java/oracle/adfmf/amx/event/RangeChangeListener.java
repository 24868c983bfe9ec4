package oracle.adfmf.amx.event;

/**
 * Listener told when a collection needs its next range of rows.
 */
public interface RangeChangeListener {
    void rangeChange(RangeChangeEvent event);
}
