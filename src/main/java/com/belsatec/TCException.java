package com.belsatec;

import java.text.MessageFormat;

/**
 * Checked exception in the BelsaTec exception hierarchy.
 */
public class TCException extends Exception {

	private static final long serialVersionUID = -2514968943482941818L;
	
	private Object[] args;
	private String code;
	/**
	 * Kept separately from Throwable's own cause, so only getCause() reports it; initCause() and
	 * the superclass field stay unset.
	 */
	private Throwable cause;

	public TCException() {
	}
	
	public TCException(final String code, final Object[] args){
		this.code=code;
		this.args=args;
	}

	/**
	 * @param code the error code
	 */
	public TCException(final String code) {
		this.code = code;
	}

	/**
	 * @param message the error message
	 * @param code the error code
	 */
	public TCException(final String message, final String code) {
		super(message);
		this.code = code;
	}

	/**
	 * @param message the error message pattern
	 * @param code the error code
	 * @param args the arguments for the message pattern
	 */
	public TCException(final String message, final String code, final Object[] args) {
		super(message);
		this.code = code;
		this.args = args;
	}

	public TCException(final String message, final String code, final Throwable cause) {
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
	public TCException(final String message, final String code, final Object[] args, final Throwable cause) {
		super(message);
		this.code = code;
		this.args = args;
		this.cause = cause;
	}

	public TCException(final Throwable cause) {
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
	 * Overridden so the cause handed to the constructors is what callers see, because the
	 * constructors never pass it to super.
	 */
	@Override
	public Throwable getCause() {
		return this.cause;
	}

	@Override
	public String getMessage() {
		final String msg = super.getMessage();
		// With args set, the message is treated as a MessageFormat pattern, so a literal
		// apostrophe or brace in it must be quoted; a null message stays null.
		return args!=null && msg!=null?MessageFormat.format(msg, args):msg;
	}

}
