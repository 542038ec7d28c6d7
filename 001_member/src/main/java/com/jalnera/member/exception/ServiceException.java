/*
 * Unchecked exception carrying three values: a numeric code defaulting to 2, an errorCode
 * defaulting to 50001, and errorMsg mirroring the message; each constructor overrides only the
 * values it is given.
 */
package com.jalnera.member.exception;

/**
 * 服务异常
 *
 */
public class ServiceException extends RuntimeException {

    public int code = 2;

    public Integer errorCode = 50001;

    public String errorMsg = "";

    public ServiceException(Integer errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorMsg = message;
    }

    public ServiceException(int code, Integer errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.code = code;
        this.errorMsg = message;
    }

    /**
     * Keeps all defaults, so getMessage returns null while errorMsg stays empty.
     */
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
        this.errorMsg = message;
    }

    /**
     * errorMsg stays empty here, even though Throwable derives its own message from the cause.
     */
    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
        this.errorMsg = message;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
