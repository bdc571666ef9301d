/*
 * Subtype of RepositoryException raised when a record lookup by id does not find exactly the
 * record asked for; both constructors pass everything on unchanged.
 */
package com.belsatec.repository;

public class RecordNotFoundException extends RepositoryException {

	private static final long serialVersionUID = 5771536233405384678L;

	public RecordNotFoundException(String message, String errorCode,
			Object[] params) {
		super(message, errorCode, params);
	}

	public RecordNotFoundException(String message, String errorCode,
			Object[] params, Throwable cause) {
		super(message, errorCode, params, cause);
	}

}
