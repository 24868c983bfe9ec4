/*
 * Holds one parsed view: its id, name, reference and ordered list of rows, plus a pagination
 * message fixed when the view is constructed. RegionParser builds a View from each view element
 * and appends rows as it reads them. It then reads the pagination message back to decide whether
 * the view's last row keeps its separator.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;

public class View {
    String name;
    String reference;
    String id;
    String pagnMsg;

    public View() {
        super();
    }
    public void setPagnMsg(String pagnMsg) {
        this.pagnMsg = pagnMsg;
    }

    public String getPagnMsg() {
        return pagnMsg;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Initialized for both constructors, so getRows and addRow work even on a View made with the
     * no-argument one.
     */
    private List<Row> rowList = new ArrayList<Row> ( );

    public View(String id, String name, String reference,String _count) {
        this.id=id;
        this.name = name;
        this.reference = reference;
    
        // An empty count counts as 0, and non-numeric text makes parseInt throw. For count "120",
        // 120 > 50 gives the localized message built from 50 and "120". A count of 50 or less
        // stores the "@##@" marker that RegionParser compares against.
        final int count = (Utility.isEmpty(_count))?0:Integer.parseInt(_count);
        if (count>50){
            pagnMsg=ApprovalsUtil.getLocaleValue("LINE_DETAILS_PAGN",50,_count);            
        }else{
            pagnMsg="@##@";           
        }
    
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Row[] getRows() {        
        return rowList.toArray(new Row[rowList.size()]);
    }

    public void addRow(Row row) {
        rowList.add(row);
    }
    
    /**
     * Only the last row changes; with no rows nothing happens.
     */
    public void showSepeartorForLastRow(String show){
        int noOfRows = rowList.size();
        if (noOfRows>0)
            rowList.get(noOfRows-1).setShowSeperaor(show);
    }
}
