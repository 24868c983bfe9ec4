package oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered request parameters of a list service, with the names of the paging parameters.
 */
public class Params {
    public static final String BLOCK_SIZE = "Block Size";
    public static final String BLOCK_SEQ = "Block Sequence";
    private List<Param> params = new ArrayList<Param>();

    public Params() {
    }

    public void addParam(Param param) {
        params.add(param);
    }

    /**
     * The parameter of that name, or null.
     */
    public Param getParam(String name) {
        for (Param param : params) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Name and value pairs in the form ApprovalsUtil.constructPayload takes.
     */
    public String[][] toArray() {
        String[][] data = new String[params.size()][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new String[] { params.get(i).getName(), params.get(i).getValue() };
        }
        return data;
    }
}
