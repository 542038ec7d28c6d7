/*
 * A DaoException for a failed delete, carrying a message and a cause.
 */
package com.jalnera.member.exception;

/**
 * 删除异常
 */
public class DeleteException extends DaoException {

    public DeleteException(String message, Throwable cause) {
        super(message, cause);
    }
}
