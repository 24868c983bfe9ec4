package oracle.adfmf.metadata.page;

import java.util.ResourceBundle;

/**
 * A binding that offers UI hints (label, format, ...) drawn from the page definition.
 */
public interface HintsProvider {
  Object getHints();

  ResourceBundle getResourceBundle();
}
