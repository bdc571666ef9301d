package com.belsatec.domain;

import java.io.Serializable;

/**
 * A tag of a record, known by its name.
 */
public class TCTag implements Serializable {

	/**
	 * Kept fixed so that serialized tags stay readable between builds.
	 */
	private static final long serialVersionUID = 3186474932580137905L;

	/**
	 * Set once, so a tag's name never changes.
	 */
	private final String name;

	public TCTag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
