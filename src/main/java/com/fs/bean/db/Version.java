/*
 * Reports version information for this package: fetchVersion adds this class's revision line to
 * the inherited version text, and fetchDefinition adds this class's change log after the inherited
 * definition text.
 */
package com.fs.bean.db;

import com.fs.dev.version.VersionAdapter;

public class Version extends VersionAdapter {

	@Override
	public String fetchVersion() {
		return new StringBuilder().append(super.fetchVersion()).append(Version.class).append("=$Revision: FS-20171121-140000 $\n")
				.toString();	// Component Bean version
	}
	
	@Override
	public String fetchDefinition() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append(Version.class).append("\n");
		buffer.append("FS-20150909-144400 : New com.fs.bean.db.Version class.\n");
		buffer.append("FS-20150911-100000 : Refactor again.\n");
		buffer.append("FS-20160707-102000 : Refactor class, using StringBuilder concatinate string objects.\n");
		buffer.append("FS-20160822-121200 : Support Crate.IO.\n");
		buffer.append("FS-20160913-153000 : com.fs.bean.hikari.DBConnection set user & password into configuration.\n");
		buffer.append("FS-20161006-085900 : ExecuteStatement add API create statement and setCompile(boolean).\n");
		buffer.append("FS-20171121-140000 : Fixed bug on set default locale with invoke connection and add class DBLocale.\n");
		// The inherited definition comes first and this class's entries are appended after it.
		return super.fetchDefinition().concat(buffer.toString());
	}
}
