/*
 * Signals a data-access failure as a ServiceException carrying a message and a cause.
 */
package com.jalnera.member.exception;

/**
 * 数据访问异常
 */
public class DaoException extends ServiceException {

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
