/*
 * A DaoException for a failed query, carrying a message and a cause.
 */
package com.jalnera.member.exception;

/**
 * 查询异常
 */
public class QueryException extends DaoException {

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
