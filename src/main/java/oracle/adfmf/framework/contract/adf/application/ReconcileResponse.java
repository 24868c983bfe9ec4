package oracle.adfmf.framework.contract.adf.application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The response of a host-called method so marked carries the data change events queued while it
 * ran, so the caller can reconcile its values with them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReconcileResponse {
}
