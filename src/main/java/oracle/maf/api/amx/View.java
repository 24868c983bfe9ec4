package oracle.maf.api.amx;

/**
 * The view of a feature: the loaded AMX page and its node tree.
 */
public interface View {

    /**
     * Returns the key sent to the web view for a row key of the model.
     *
     * @param rowKey The key of the row in the model
     * @return The stamp key representing the row key
     */
    Object getStampKey(Object rowKey);
}
