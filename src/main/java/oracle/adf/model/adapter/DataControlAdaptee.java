package oracle.adf.model.adapter;

/**
 * What a data control adapter serves; it names the adapter class that serves it.
 */
public interface DataControlAdaptee {
  String getDataControlAdapterClassName();
}
