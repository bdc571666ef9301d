/*
 * Checks that the code-and-arguments constructors of both exception types leave the message null.
 */
package com.belsatec;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TCExceptionTest {

	@Test
	public void codeAndArgumentsConstructorsLeaveTheMessageNull() {
		assertNull(new TCException("TC007", new Object[] { "x" }).getMessage());
		assertNull(new TCRuntimeException("TC007", new Object[] { "x" }).getMessage());
	}
}
