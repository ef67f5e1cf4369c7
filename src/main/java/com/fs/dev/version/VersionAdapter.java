package com.fs.dev.version;

/** Base of the version classes: subclasses append their own lines after these. */
public class VersionAdapter {

	public String fetchVersion() {
		return new StringBuilder().append(VersionAdapter.class).append("=$Revision: 1.1 $\n").toString();
	}

	public String fetchDefinition() {
		return new StringBuilder().append(VersionAdapter.class).append("\n").toString();
	}
}
