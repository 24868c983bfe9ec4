/*
 * Checked exception holding a code, a message and details; the details come from a caught
 * exception through AppsUtil.message or from a string that is trimmed, with null becoming empty.
 */
package oracle.apps.fnd.mobile.approvals.exception;

import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class FaultException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String details;
	
	public FaultException() {
		super();
	}
	
	public String getCode() {
		return code;
	}
	
	public FaultException(String code, String message,Exception e) {
		this.code=code;
		this.message=message;
		this.details = AppsUtil.message(e);
	}
	
	
	public FaultException(String code, String message,String details) {
		this.code=code;
		this.message=message;
		this.details = null == details ? "" : details.trim();
	}
	
	/**
	 * Returns the stored field rather than Throwable's own message, which the three-argument
	 * constructors never set.
	 */
	public String getMessage() {
		return message;
	}
	
	public String getDetails() {
		return details;
	}

	
}
