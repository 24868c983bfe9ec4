/*
 * Wraps the workflow notification services and the RegionParser that reads their replies. Each
 * call builds a name-value payload, invokes a named service, and replaces the shared parser with
 * one over the new response. The accessors read whichever parser was built last, so a loading
 * method must run first. The two detail methods catch every exception and pass it, with the raw
 * response, to ApprovalsUtil.handleException. They return an empty result if that call returns.
 */
package oracle.apps.fnd.mobile.approvals;

import java.util.HashMap;
import java.util.List;

import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.Action;
import oracle.apps.fnd.mobile.approvals.metadata.Region;
import oracle.apps.fnd.mobile.approvals.metadata.View;
import oracle.apps.fnd.mobile.approvals.parser.RegionParser;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;

public class RegionHelper {
    /**
     * Null until loadRegions, getViews or getThirdLevelDetails runs, and replaced by each of them.
     */
    RegionParser parser = null;
    /**
     * Fetches the full notification body for getRegions and getBodyRegions. Service and parser
     * exceptions are not caught here.
     */
    public void loadRegions(String notificationId) throws ParsingException,
                                                         FaultException {
        String payload =
            ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationId } });
        String response =
            ApprovalsUtil.invokeService("WF_WL_SERVICE_NTF_FULLBODY", payload);
        parser = new RegionParser(response, false);
    }

    public List<Region> getRegions() {
        return parser.getHeader();
    }

    public List<Region> getBodyRegions() {
        return parser.getBody();
    }

    /**
     * Builds the parser with the flag true, unlike the other two loads. Only the first body
     * region's views are returned, and an empty body gives an empty array.
     */
    public View[] getViews(String notificationId,
                           String regionId) throws ParsingException,
                                                   FaultException {
         String response = null;
        try {
            String payload =
                ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationId },
                                                                { "Region Details Id", regionId } });
            
            response =
                    ApprovalsUtil.invokeService("WF_WL_SERVICE_DETAILS", payload);
            // Overwrites the parser from loadRegions, so getActions and the control-attribute
            // checks now read this details response.
            parser = new RegionParser(response, true);

            List<Region> bodyRegions = parser.getBody();
            if (bodyRegions.isEmpty()) {
                return new View[0];
            } else {
                return bodyRegions.get(0).getViews();
            }
        } catch (Exception e) {
            // response is still null here if building the payload or calling the service failed.
            ApprovalsUtil.handleException(response, e);
            return new View[0];
        }
    }

    /**
     * True only when #HIDE_MOREINFO is "Y" in either letter case.
     */
    public boolean hideRequestInfo() {
        return "Y".equalsIgnoreCase(parser.getControlAttribute("#HIDE_MOREINFO"));
    }
    
    /**
     * Buttons are hidden when the signature policy starts with PSIG or PKCS7X509, so "PSIG_ONLY"
     * hides them. An empty policy keeps them shown.
     */
    public boolean isHideRespondButtons() {
        String sigPolicy = parser.getControlAttribute("#WF_SIG_POLICY");
        if(Utility.isEmpty(sigPolicy)) {
            return false;
        }
        return sigPolicy.startsWith("PSIG") || sigPolicy.startsWith("PKCS7X509");
    }


    /**
     * The region, view, view reference and parameters come from page flow scope, so the page sets
     * them first. Returns the first body region, or a new empty Region when the body is empty or
     * handleException returns.
     */
    public Region getThirdLevelDetails(String notificationId) throws ParsingException,
                                                             FaultException {
        String response = null;
        try {
            String regionId = ApprovalsUtil.getELString("#{pageFlowScope.RegionId}");
            String ViewId = ApprovalsUtil.getELString("#{pageFlowScope.ViewId}");
            String ViewReference = ApprovalsUtil.getELString("#{pageFlowScope.ViewReference}");
            String Params = ApprovalsUtil.getELString("#{pageFlowScope.Params}");

            String payload =
                ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationId },
                                                                { "ViewReferencen Id", ViewReference },
                                                                { "Region Details Id", regionId },
                                                                { "View Id", ViewId },
                                                                { "Params", Params }});
            response =
                    ApprovalsUtil.invokeService("WF_WL_SERVICE_DETAILS", payload);
           
            parser = new RegionParser(response, false);
            List<Region> bodyRegions = parser.getBody();
            if (bodyRegions.isEmpty()) {
                return new Region();
            } else {
                return bodyRegions.get(0);
            }
        } catch (Exception e) {
            ApprovalsUtil.handleException(response, e);
            return new Region();
        }
    }
    
    public int noOfAttachments() {
        return parser.noOfAttachments();
    }

    public List<Action> getActions() {
        return parser.getActions();
    }

    public HashMap<String, Action> getResults() {
        return parser.getResults();
    }

}
