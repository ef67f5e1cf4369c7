/*
 * A command-line JDBC console: main reads flags, loads the driver, opens a connection, may set its
 * isolation level or wrap it in ConnectionAdapter, and passes it to simulate. simulate runs the
 * single statement given by -sql, or otherwise prompts on standard input until bye, quit or end of
 * input. Each statement is routed one of three ways: row-returning queries are printed as
 * tab-separated columns, "show" statements list table or column metadata, and anything else goes
 * through executeUpdate. getColumnType maps a JDBC type code to a Java type name.
 */
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

public class JQL extends VersionAdapter implements Serializable {
	/**
	 * Appends this class's revision line after the inherited version text.
	 */
	public String fetchVersion() {

		StringBuilder buffer = new StringBuilder();
		buffer.append(super.fetchVersion());
		buffer.append(JQL.class).append("=$Revision: 1.1 $\n");
		return buffer.toString();
	}

	/** report the Java type name for a JDBC column type */
	public static String getColumnType(int type) {
		// Several codes share one name; for example Types.NUMERIC and Types.DECIMAL both give
		// "BigDecimal". Any code not listed falls through to "String".
		switch (type) {
		case Types.CHAR:
			return "String";
		case Types.VARCHAR:
			return "String";
		case Types.DECIMAL:
			return "BigDecimal";
		case Types.NUMERIC:
			return "BigDecimal";
		case Types.DATE:
			return "Date";
		case Types.TIME:
			return "Time";
		case Types.TIMESTAMP:
			return "Timestamp";
		case Types.TINYINT:
			return "Integer";
		case Types.SMALLINT:
			return "Integer";
		case Types.INTEGER:
			return "Integer";
		case Types.BIGINT:
			return "Long";
		case Types.FLOAT:
			return "Float";
		case Types.REAL:
			return "Float";
		case Types.DOUBLE:
			return "Double";
		case Types.LONGVARCHAR:
			return "String";
		case Types.BIT:
			return "Boolean";
		case Types.BLOB:
			return "Blob";
		case Types.CLOB:
			return "Clob";
		case Types.LONGVARBINARY:
			return "Longvarbinary";
		}
		return "String";
	}

	/** Simulate query statement */
	public static void simulate(Connection conn, int maxrows, String sql)
			throws Exception {
		// rowcounter is never reset per statement, only when a pause happens, so in interactive
		// mode a page can span more than one query; counter counts the rows of the current query
		// only.
		int rowcounter = 0, counter = 0;
		BufferedReader rd = new BufferedReader(
				new InputStreamReader(System.in));
		Statement stm = conn.createStatement();
		// When a statement came from the command line, exactly one statement runs and paging
		// pauses are skipped.
		boolean definedSQL = sql != null && sql.trim().length() > 0;
		if (!definedSQL) {
			System.out
					.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
			System.out.print("SQL>");
			sql = rd.readLine();
		}
		// readLine returns null at end of input, which ends the loop just like bye or quit.
		while (sql != null && !sql.equalsIgnoreCase("bye")
				&& !sql.equalsIgnoreCase("quit")) {
			try {
				if (sql.trim().length() > 0) {
					long st1 = System.currentTimeMillis();
					// The match is case-insensitive and looks anywhere in the text, so "INSERT
					// INTO t SELECT * FROM s" first matches here and is then turned back into an
					// update by the prefix check below.
					boolean query = sql.toLowerCase().indexOf("select") >= 0;
					if (query) {
						/*
						 * Sometimes, the query SQL is something like: INSERT
						 * INTO tablename SELECT * FROM othertablename
						 */
						query = !(sql.trim().toLowerCase().startsWith("insert") || sql
								.trim().toLowerCase().startsWith("update"));
					}
					if (query) {
						ResultSet rs = stm.executeQuery(sql);
						ResultSetMetaData met = rs.getMetaData();
						int isz = met.getColumnCount();
						// print header
						for (int i = 1; i <= isz; i++) {
							String colname = met.getColumnName(i);
							String label = met.getColumnLabel(i);
							// The label is printed instead of the column name when it is non-blank
							// and differs, so aliases show as typed.
							if (label != null && label.trim().length() > 0
									&& !colname.equals(label))
								colname = label;
							System.out.print(colname);
							System.out.print("\t");
						}
						System.out.println();
						// print displaying rows
						counter = 0;
						String breaker = null;
						while (!"Q".equalsIgnoreCase(breaker)
								&& rs.next()) {
							// print record data
							isz = met.getColumnCount();
							for (int i = 1; i <= isz; i++) {
								String colname = met.getColumnName(i);
								String label = met.getColumnLabel(i);
								if (label != null && label.trim().length() > 0
										&& !colname.equals(label))
									colname = label;
								// Values are looked up by that label or name rather than by index,
								// and DATE columns go through getDate while every other column
								// uses getString.
								if (met.getColumnType(i) == Types.DATE)
									System.out.print(rs.getDate(colname));
								else
									System.out.print(rs.getString(colname));
								System.out.print("\t");
							}
							// next row ?
							System.out.println();
							counter++;
							rowcounter++;
							// With maxrows 20, the prompt appears after the 20th row; typing Q in
							// any case stops the loop before the next rs.next(), while Enter
							// continues.
							if (!definedSQL && rowcounter >= maxrows) {
								rowcounter = 0;
								System.out
										.print("press ENTER key to continue or Q to break ...");
								breaker = rd.readLine();
							}
						}
						long st2 = System.currentTimeMillis();
						// The elapsed milliseconds start before execution, so any time spent
						// waiting at the paging prompt is included.
						System.out.println("Total " + counter
								+ " record(s), response time " + (st2 - st1));
					} else if (sql.toLowerCase().indexOf("show") >= 0) {
						ResultSet crs = null;
						int idx = sql.trim().indexOf(" ");
						String tableName = null;
						if (idx >= 0) {
							tableName = sql.trim().substring(idx + 1);
						}
						if (tableName != null) {
							DatabaseMetaData dmet = conn.getMetaData();
							crs = dmet.getColumns(conn.getCatalog(), null,
									tableName, "%");
						} else {
							DatabaseMetaData dmet = conn.getMetaData();
							crs = dmet.getTables(conn.getCatalog(), null, "%",
									null);
						}
						if (crs != null) {
							ResultSetMetaData met = crs.getMetaData();
							int isz = met.getColumnCount();
							// print header
							for (int i = 0; i < isz; i++) {
								String colname = met.getColumnName(i + 1);
								String label = met.getColumnLabel(i + 1);
								if (label != null && label.trim().length() > 0
										&& !colname.equals(label))
									colname = label;
								System.out.print(colname);
								System.out.print("\t");
							}
							System.out.println();
							// print display rows
							while (crs.next()) {
								// print record data
								isz = met.getColumnCount();
								for (int i = 0; i < isz; i++) {
									String colname = met.getColumnName(i + 1);
									String label = met.getColumnLabel(i + 1);
									if (label != null
											&& label.trim().length() > 0
											&& !colname.equals(label))
										colname = label;
									System.out.print(crs.getString(colname));
									System.out.print("\t");
								}
								System.out.println();
							}
							crs.close();
						}
					} else {
						// Every statement not routed above, including INSERT ... SELECT, is
						// executed here and its update count is printed.
						int rows = stm.executeUpdate(sql);
						long st2 = System.currentTimeMillis();
						System.out.println("Effected " + rows
								+ " record(s), response time " + (st2 - st1));
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				System.out.println("ERROR CODE : " + ex.getErrorCode());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!definedSQL) {
				System.out.print("SQL>");
				sql = rd.readLine();
			} else {
				// Forces the loop to end after the single command-line statement.
				sql = "bye";
			}
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			// command parameters
			String locale = null;
			String driver = null;
			String user = null;
			String password = null;
			String url = null;
			// A trx of -1 leaves the driver's isolation level unchanged; maxrows sets the page
			// size.
			int maxrows = 20, trx = -1;
			boolean adapter = false;
			String sql = null;
			// parameters assignment
			int isz = args.length;
			// Flags are matched case-insensitively and take the following argument as their value;
			// a flag given as the last argument is ignored.
			for (int i = 0; i < isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-driver")) {
					if (args.length > (i + 1))
						driver = args[i + 1];
				} else if (para.equalsIgnoreCase("-user")) {
					if (args.length > (i + 1))
						user = args[i + 1];
				} else if (para.equalsIgnoreCase("-password")) {
					if (args.length > (i + 1))
						password = args[i + 1];
				} else if (para.equalsIgnoreCase("-url")) {
					if (args.length > (i + 1))
						url = args[i + 1];
				} else if (para.equalsIgnoreCase("-row")) {
					if (args.length > (i + 1))
						maxrows = Integer.parseInt(args[i + 1]);
				} else if (para.equalsIgnoreCase("-trx")) {
					if (args.length > (i + 1))
						trx = Integer.parseInt(args[i + 1]);
				} else if (para.equalsIgnoreCase("-adapter")) {
					adapter = true;
					// A bare -adapter means true; a following argument that does not start with
					// '-' is parsed as a boolean, so "-adapter false" gives false.
					if (args.length > (i + 1) && args[i + 1].charAt(0) != '-')
						adapter = Boolean.parseBoolean(args[i + 1]);
				} else if (para.equalsIgnoreCase("-locale")) {
					if (args.length > (i + 1))
						locale = args[i + 1];
				} else if (para.equalsIgnoreCase("-sql")) {
					if (args.length > (i + 1))
						sql = args[i + 1];
				}
			}
			// run connection and query test
			try {
				// assign Locale
				if (locale != null && locale.trim().length() > 0) {
					// The value is compared with each locale's country code, and the first match
					// becomes the default; with no match the default is left as it was.
					Locale[] locales = Locale.getAvailableLocales();
					for (int i = 0; i < locales.length; i++)
						if (locale.equals(locales[i].getCountry())) {
							Locale.setDefault(locales[i]);
							break;
						}
				}
				// display default locale
				System.out.println("Default locale is " + Locale.getDefault());
				// load JDBC Driver
				if (driver != null)
					Class.forName(driver);
				// try connect to DB
				long t1 = System.currentTimeMillis();
				Connection conn = DriverManager.getConnection(url, user,
						password);
				// The numbers shown in the usage text are the isolation levels passed straight to
				// the driver.
				if (trx >= 0)
					conn.setTransactionIsolation(trx);
				if (adapter)
					conn = new ConnectionAdapter(conn);
				long t2 = System.currentTimeMillis();
				System.out.println("Get connection usage " + (t2 - t1)
						+ " msecs.");
				// simulate transaction
				simulate(conn, maxrows, sql);
			} catch (SQLException ex) {
				ex.printStackTrace();
				System.out.println("ERROR CODE : " + ex.getErrorCode());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no arguments at all, only this usage text is printed and no connection is made.
			System.out.println("USAGE: " + JQL.class);
			System.out.println("\t-driver JDBC Driver");
			System.out.println("\t-user user's name privileged");
			System.out.println("\t-password user's password");
			System.out.println("\t-url URL to be access");
			System.out.println("\t-sql query statement");
			System.out.println("\t-row number of rows displaying");
			System.out.println("\t-adapter\tuse adapter or not (true/false)");
			System.out.println("\t-trx transaction isolation");
			System.out.println("\t\t0 = NONE");
			System.out.println("\t\t1 = READ_UNCOMMITTED");
			System.out.println("\t\t2 = READ_COMMITTED");
			System.out.println("\t\t4 = REPEATABLE_READ");
			System.out.println("\t\t8 = SERIALIZABLE");
		}
	}
}
