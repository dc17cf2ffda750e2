// Stand-in for the AMap location SDK (not served by any registry): the error of a fix, 0 for none.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_FAILURE_LOCATION = 33;
	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
