/*
 * Serializable value type whose constructor takes a count of minutes.
 */
package com.belsatec.domain;

import java.io.Serializable;

public class TCDuration implements Serializable {

	private static final long serialVersionUID = -7440379919307902579L;

	public TCDuration(int minutes) {
	}

}
