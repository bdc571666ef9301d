/*
 * Base exception of the repository layer. It carries a message, an error code and either
 * placeholder params, a cause or both, all passed to TCException. Callers write {0}-style
 * placeholders that match the params.
 */
package com.belsatec.repository;

import com.belsatec.TCException;

public class RepositoryException extends TCException {

	public RepositoryException(String message, String errorCode, Object[] params) {
		super(message, errorCode, params);
	}

	public RepositoryException(String message, String errorCode,
			Object[] params, Throwable cause) {
		super(message, errorCode, params, cause);
	}

	public RepositoryException(String message, String errorCode, Throwable cause) {
		super(message, errorCode, cause);
	}

	private static final long serialVersionUID = 2792088394057353646L;

}
