package oracle.adfmf.framework.message;

import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;

/**
 * Something that answers an application request.
 */
public interface ApplicationRequestHandler {
    AdfResponse handle(AdfApplicationRequest request);
}
