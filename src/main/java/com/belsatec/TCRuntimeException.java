package com.belsatec;

import java.text.MessageFormat;

/**
 * Runtime exception in the BelsaTec exception hierarchy.
 */
public class TCRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 8281217500625835955L;
	
	/**
	 * Same layout as TCException: args turn the message into a MessageFormat pattern, and cause is
	 * held here rather than in the superclass.
	 */
	private Object[] args;
	private String code;
	private Throwable cause;

	public TCRuntimeException() {
	}
	
	public TCRuntimeException(final String code, final Object[] args){
		this.code=code;
		this.args=args;
	}

	/**
	 * @param code the error code
	 */
	public TCRuntimeException(final String code) {
		this.code = code;
	}

	/**
	 * @param message the error message
	 * @param code the error code
	 */
	public TCRuntimeException(final String message, final String code) {
		super(message);
		this.code = code;
	}

	/**
	 * @param message the error message pattern
	 * @param code the error code
	 * @param args the arguments for the message pattern
	 */
	public TCRuntimeException(final String message, final String code, final Object[] args) {
		super(message);
		this.code = code;
		this.args = args;
	}

	public TCRuntimeException(final String message, final String code, final Throwable cause) {
		super(message);
		this.code = code;
		this.cause = cause;
	}

	/**
	 * @param message the error message pattern
	 * @param code the error code
	 * @param args the arguments for the message pattern
	 * @param cause the cause of the error
	 */
	public TCRuntimeException(final String message, final String code, final Object[] args, final Throwable cause) {
		super(message);
		this.code = code;
		this.args = args;
		this.cause = cause;
	}

	public TCRuntimeException(final Throwable cause) {
		super();
		this.cause = cause;
	}

	/**
	 * @return The code of the Exception
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Returns the locally stored cause, because no constructor passes it to RuntimeException, so
	 * the standard chain would otherwise be empty.
	 */
	@Override
	public Throwable getCause() {
		return this.cause;
	}

	@Override
	public String getMessage() {
		final String msg = super.getMessage();
		// Formatting happens on every call, so a pattern with an apostrophe or brace has to be
		// quoted; a null message stays null.
		return args!=null && msg!=null?MessageFormat.format(msg, args):msg;
	}

}
