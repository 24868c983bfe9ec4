package oracle.adfmf.amx.event;

/**
 * Event raised when more rows of a collection are wanted: from the web view (fetch size and last
 * loaded row key) or from an iterator asking its data control for the next range.
 */
public class RangeChangeEvent extends AMXEvent {
    public RangeChangeEvent() {
    }

    public RangeChangeEvent(String iteratorId, Object lastLoadedRowKey, int fetchSize, String providerKey,
                            String keyAttribute, boolean dataExhausted) {
        _iteratorId = iteratorId;
        _lastLoadedRowKey = lastLoadedRowKey;
        _fetchSize = fetchSize;
        _providerKey = providerKey;
        _keyAttribute = keyAttribute;
        _dataExhausted = dataExhausted;
    }

    public Object getLastLoadedRowKey() {
        return _lastLoadedRowKey;
    }

    public void setLastLoadedRowKey(Object lastLoadedRowKey) {
        _lastLoadedRowKey = lastLoadedRowKey;
    }

    public int getFetchSize() {
        return _fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        _fetchSize = fetchSize;
    }

    public String getProviderKey() {
        return _providerKey;
    }

    public String getKeyAttribute() {
        return _keyAttribute;
    }

    public boolean isDataExhausted() {
        return _dataExhausted;
    }

    public void setAccessorName(String accessorName) {
        _accessorName = accessorName;
    }

    private String _iteratorId;
    private Object _lastLoadedRowKey;
    private int _fetchSize;
    private String _providerKey;
    private String _keyAttribute;
    private boolean _dataExhausted;
    private String _accessorName;
}
