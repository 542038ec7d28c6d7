/*
 * A DaoException for a failed insert, carrying a message and a cause.
 */
package com.jalnera.member.exception;

/**
 * 插入异常
 */
public class InsertException extends DaoException {

    public InsertException(String message, Throwable cause) {
        super(message, cause);
    }
}
