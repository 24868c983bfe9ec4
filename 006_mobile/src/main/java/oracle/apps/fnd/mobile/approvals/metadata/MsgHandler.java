/*
 * Turns a service message of type WARNING, VALIDATION_ERROR, RUNTIME_ERROR or INFO into a display
 * style and display text. Unknown types map to the error style and a localized generic error.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;

public class MsgHandler {
    
    String type;
    String code;
    String message;
    String details;
    
	
    public MsgHandler() {
    }
	
    /**
     * The first argument is stored as the type, which drives both getType and getMessage; code
     * stays null until getMessage extracts it.
     */
    public MsgHandler(String code,String message,String details) {
    	this.type=code;
    	this.message=message;
    	this.details=details;
    }

	public String getType() {
		
    	if("WARNING".equals(type))
            return "warning";    		
    	else if("VALIDATION_ERROR".equals(type))
    		return "error";    		
    	else if("INFO".equals(type))
            return "info";    		
    	else    		    		
    		return "error";
    	
    }

	public String getDetails() {
		return details;
	}

	/**
	 * For VALIDATION_ERROR, "E1:Bad" gives "Bad(E1)" and stores E1 as code. For RUNTIME_ERROR, the
	 * text after an ORA-number colon up to the next newline is returned; without that, a leading
	 * code before a colon gives a localized message carrying that code. Empty messages of either
	 * type fall through to the generic error.
	 */
	public String getMessage() {

		if("WARNING".equals(type))
			return message;
		else if("VALIDATION_ERROR".equals(type)){

			if (!Utility.isEmpty(message)) {

				//check for ':' and extract the error txt before this :
				int indexOfColon = message.indexOf(":");

				if (indexOfColon != -1) {
					this.code = message.substring(0, indexOfColon);
					return message.substring(indexOfColon + 1) + "(" + code + ")";
				} else {
					return message;
				}
			}
		}		

		else if("RUNTIME_ERROR".equals(type)){
			if (!Utility.isEmpty(message)) {
				Pattern pattern = Pattern.compile("ORA-[0-9]*:(.*?)(?=\n)");
				Matcher matcher = pattern.matcher(message);
				if (matcher.find())
					return matcher.group(1);
				else {
					int indexOfColon = message.indexOf(":");

					if (indexOfColon != -1) {
						// extract the error code
						code = message.substring(0, indexOfColon);

						return ApprovalsUtil.getLocaleValue("GENERIC_ERROR_WITH_CODE", code);
					}
				}
			}
		}
		else if("INFO".equals(type))
			return message;

		return ApprovalsUtil.getLocaleValue("GENERIC_ERROR");
				
        
	}
	
	@Override
	public String toString(){
		return type+":"+message;
	}

}
