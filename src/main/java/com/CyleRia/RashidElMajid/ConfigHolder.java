/*
 * Record of four string fields plus an entry list, tied to its ConfigRegistry owner. The strings
 * start empty, not null, and the list starts empty.
 */
package com.CyleRia.RashidElMajid;

import java.util.ArrayList;
import java.util.List;

final class ConfigHolder {
	final ConfigRegistry owner;

	String name, label, value, description;

	List entries;

	// Constructor
	private ConfigHolder(final ConfigRegistry configRegistry) {
		this.owner = configRegistry;

		this.name = "";
		this.label = "";
		this.value = "";
		this.description = "";

		this.entries = new ArrayList();
	}
	/**
	 * The byte argument is ignored; it only gives the package a way to call the private
	 * constructor.
	 */
	ConfigHolder(final ConfigRegistry configRegistry, final byte b) {
		this(configRegistry);
	}
}
