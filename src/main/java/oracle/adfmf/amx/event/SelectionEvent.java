package oracle.adfmf.amx.event;

/**
 * Event raised when the selected rows of a collection component change. The keys are the stamp
 * keys the web view knows.
 */
public class SelectionEvent extends AMXEvent {
    public SelectionEvent() {
    }

    public String[] getSelectedRowKeys() {
        return _selectedRowKeys;
    }

    public void setSelectedRowKeys(String[] selectedRowKeys) {
        _selectedRowKeys = selectedRowKeys;
    }

    private String[] _selectedRowKeys;
}
