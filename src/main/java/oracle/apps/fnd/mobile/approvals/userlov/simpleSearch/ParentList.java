/*
 * Keeps a growing list of rows fetched block by block from a server service and signals bound UI
 * through provider refresh events. initList and searchGeneric restart at block 1, while
 * listRangeScan asks for the block after the one stored in the Block Sequence parameter. All three
 * go through loadBlock, which rewrites that parameter, posts the parameters, parses the reply into
 * rows and appends them. The URL, element names, row class, parameters and provider key must be
 * set before the first load, and restParams must hold a Block Sequence parameter.
 */
package oracle.apps.fnd.mobile.approvals.userlov.simpleSearch;

import java.util.ArrayList;

import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters.Param;
import oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters.Params;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.EBSXML;
import oracle.apps.fnd.mobile.common.utils.AppLogger;

/**
 * A list loaded by blocks from a server service. The reply holds a list element (VO name) with a
 * count attribute and one row element (VO row name) per row, mapped onto the row class. Subclasses
 * set the service, the element names, the row class and the parameters.
 */
public class ParentList {
    protected String inputSearchString = "";
    private String voName;
    private String voRowName;
    private Class rowClass;
    private String providerKey;
    private String urlRequest;
    private Params restParams;
    /**
     * This is a raw list, so it can hold whatever row class is configured.
     */
    private ArrayList list = new ArrayList();
    private boolean moreListItemsAvailable;
    private boolean noListItemsAvailable;
    /**
     * Transient, so it is left out when the bean is serialized.
     */
    private transient ProviderChangeSupport providerChangeSupport = new ProviderChangeSupport(this);

    public ParentList() {
        super();
    }

    /**
     * Loads the first block for the search string in the parameters.
     */
    public void initList() throws FaultException {
        // Clearing first means the first block replaces earlier results instead of extending them.
        list.clear();
        loadBlock(1);
    }

    /**
     * Runs a new search: the list restarts with the first block.
     */
    public void searchGeneric() throws FaultException {
        initList();
    }

    /**
     * Appends the next block to the list.
     */
    public void listRangeScan() throws FaultException {
        Param seq = restParams.getParam(Params.BLOCK_SEQ);
        // The stored sequence must parse as an integer; after block 2 has loaded, this requests
        // block 3.
        loadBlock(Integer.parseInt(seq.getValue()) + 1);
    }

    private void loadBlock(int blockSeq) throws FaultException {
        Param seqParam = restParams.getParam(Params.BLOCK_SEQ);
        String prevSeq = seqParam.getValue();
        // The new sequence is written before the request because the payload is built from
        // restParams.
        seqParam.setValue(String.valueOf(blockSeq));
        ArrayList rows = new ArrayList();
        EBSXML xml;
        boolean loaded = false;
        try {
            String response = ApprovalsUtil.invokeService(urlRequest, ApprovalsUtil.constructPayload(restParams.toArray()));
            xml = new EBSXML(response, voName, voRowName, rowClass);
            try {
                xml.EBSListXMLToListBean(rows);
            } catch (Exception e) {
                AppLogger.logException(ParentList.class, "loadBlock", e);
                // Parse failures are logged and turned into a FaultException carrying the
                // localized GENERIC_ERROR text.
                throw new FaultException("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), e);
            }
            loaded = true;
        } finally {
            // On any failure the previous sequence is restored, so a later listRangeScan asks for
            // the same block again instead of skipping one.
            if (!loaded) {
                seqParam.setValue(prevSeq);
            }
        }
        list.addAll(rows);
        // More rows exist only if this block was not empty and the list is still short of the
        // reply's count. With a count of 45 and blocks of 20, the flag stays true at 20 and 40
        // rows and turns false at 45; an empty block ends paging even if the count is larger.
        moreListItemsAvailable = !rows.isEmpty() && list.size() < xml.getRowCount();
        noListItemsAvailable = list.isEmpty();
        // Listeners reload the provider named by providerKey.
        providerChangeSupport.fireProviderRefresh(providerKey);
    }

    public ArrayList getList() {
        return list;
    }

    public boolean getMoreListItemsAvailable() {
        return moreListItemsAvailable;
    }

    public boolean isNoListItemsAvailable() {
        return noListItemsAvailable;
    }

    public void clearList() {
        // Both flags are reset too, so neither one reports a state left over from the previous
        // search.
        list.clear();
        moreListItemsAvailable = false;
        noListItemsAvailable = false;
        providerChangeSupport.fireProviderRefresh(providerKey);
    }

    public void clearSearch() {
        setInputSearchString("");
        clearList();
    }

    public void setInputSearchString(String inputSearchString) {
        this.inputSearchString = inputSearchString;
    }

    public String getInputSearchString() {
        return inputSearchString;
    }

    /** Nothing reads the setting: the next block loads on request. */
    public void setScanSupport(boolean scanSupport) {
    }

    public void setVOName(String voName) {
        this.voName = voName;
    }

    public void setVORowName(String voRowName) {
        this.voRowName = voRowName;
    }

    public void setRowClass(Class rowClass) {
        this.rowClass = rowClass;
    }

    public void setProviderKey(String providerKey) {
        this.providerKey = providerKey;
    }

    public void setURLRequest(String urlRequest) {
        this.urlRequest = urlRequest;
    }

    public void setRestParams(Params restParams) {
        this.restParams = restParams;
    }

    public void addProviderChangeListener(ProviderChangeListener l) {
        providerChangeSupport.addProviderChangeListener(l);
    }

    public void removeProviderChangeListener(ProviderChangeListener l) {
        providerChangeSupport.removeProviderChangeListener(l);
    }
}
