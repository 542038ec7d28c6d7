/*
 * A DaoException for a failed update, carrying a message and a cause.
 */
package com.jalnera.member.exception;

/**
 * 更新异常
 */
public class UpdateException extends DaoException {

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
