/*
 * Drives JQL.main end to end against a live database whose address and login come from the
 * jql.url, jql.user and jql.password system properties. Each test gets a fresh three-row jql_t
 * table from create, and drop removes it afterwards. run swaps the standard streams to feed typed
 * input and capture everything printed, and jql puts the connection options in front of a test's
 * own arguments. Tests check the printed headers, tab-separated rows, record counts and error
 * codes, and names reads the table directly to confirm writes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fs.bean.db.Version;

/** Drives JQL.main as a user does, against the MariaDB that .ci/run starts. */
public class JQLTest {
	static final String URL = System.getProperty("jql.url", "jdbc:mysql://127.0.0.1:33306/test");
	static final String USER = System.getProperty("jql.user", "root");
	static final String PASSWORD = System.getProperty("jql.password", "");
	/**
	 * The alias matters because the select test expects the header to read num, not id.
	 */
	static final String SELECT = "select id as num, name, born from jql_t order by id";

	Connection conn;

	@BeforeEach
	void create() throws Exception {
		conn = DriverManager.getConnection(URL, USER, PASSWORD);
		conn.createStatement().executeUpdate("create table jql_t (id int, name varchar(20), born date)");
		PreparedStatement ps = conn.prepareStatement("insert into jql_t values (?, ?, ?)");
		// Row 2 holds nulls on purpose: output tests expect them printed as "null", and names
		// shows the name as "-".
		Object[][] rows = { { 1, "ann", Date.valueOf("2020-01-02") }, { 2, null, null }, { 3, "cid", Date.valueOf("1999-12-31") } };
		for (Object[] row : rows) {
			// JDBC parameters are 1-based, so element i of the row binds to parameter i + 1.
			for (int i = 0; i < row.length; i++)
				ps.setObject(i + 1, row[i]);
			ps.executeUpdate();
		}
	}

	@AfterEach
	void drop() throws Exception {
		// The create statement has no "if not exists", so the next test's create would fail if
		// this drop were skipped.
		conn.createStatement().executeUpdate("drop table jql_t");
		conn.close();
	}

	/** runs JQL.main with the typed input and returns what it printed */
	static String run(String input, String... args) {
		// The real streams are kept so the finally block can restore them even when main throws;
		// otherwise later output would land in a stale buffer.
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		// Out and err share one capture, so normal output and error messages appear in one string
		// in the order they were printed.
		System.setErr(capture);
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		try {
			JQL.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		return buffer.toString();
	}

	static String jql(String input, String... args) {
		// For example, with args {"-sql", "show"} the array has 8 slots: six connection options,
		// then the two given ones.
		String[] all = new String[args.length + 6];
		System.arraycopy(new String[] { "-url", URL, "-user", USER, "-password", PASSWORD }, 0, all, 0, 6);
		System.arraycopy(args, 0, all, 6, args.length);
		return run(input, all);
	}

	/** the names of the table's rows in id order, as the database holds them */
	String names() throws Exception {
		// For the seeded rows this returns "ann,-,cid".
		ResultSet rs = conn.createStatement().executeQuery("select group_concat(ifnull(name, '-') order by id) from jql_t");
		rs.next();
		return rs.getString(1);
	}

	@Test
	void usage() {
		String out = run("");
		assertTrue(out.startsWith("USAGE: class JQL"), out);
		assertTrue(out.contains("-driver") && out.contains("-adapter") && out.contains("8 = SERIALIZABLE"), out);
	}

	@Test
	void connect() {
		Locale saved = Locale.getDefault();
		try {
			// Usage lists 8 as SERIALIZABLE, so the isolation query must print that value. The
			// locale is restored in finally so other tests keep the original default.
			String out = jql("", "-driver", "com.mysql.cj.jdbc.Driver", "-locale", "TH", "-trx", "8", "-sql", "select @@tx_isolation");
			assertEquals("TH", Locale.getDefault().getCountry());
			assertTrue(out.contains("Default locale is " + Locale.getDefault()) && out.contains("Get connection usage"), out);
			assertTrue(out.contains("\nSERIALIZABLE\t"), out);
		} finally {
			Locale.setDefault(saved);
		}
		// MySQL code 1045 is the access-denied error for a bad password.
		String out = run("", "-url", URL, "-user", USER, "-password", PASSWORD + "wrong");
		assertTrue(out.contains("ERROR CODE : 1045"), out);
	}

	@Test
	void select() {
		String out = jql("", "-row", "1", "-sql", SELECT);
		// Even with a page size of 1, a query given by -sql prints all three rows without the
		// paging prompt.
		assertTrue(out.contains("num\tname\tborn\t\n1\tann\t2020-01-02\t\n2\tnull\tnull\t\n3\tcid\t1999-12-31\t\nTotal 3 record(s)"), out);
		assertFalse(out.contains("press ENTER"), out);
		out = jql("", "-sql", "select name from jql_t where id = 1 for update");
		assertTrue(out.contains("name\t\nann\t\nTotal 1 record(s)"), out);
	}

	@Test
	void update() throws Exception {
		String out = jql("", "-sql", "update jql_t set name = 'bob' where id = 2");
		assertTrue(out.contains("Effected 1 record(s)"), out);
		assertEquals("ann,bob,cid", names());
		// The insert-select copies the three rows under ids 11 to 13, so names lists each name
		// twice.
		out = jql("", "-sql", "insert into jql_t select id + 10, name, born from jql_t");
		assertTrue(out.contains("Effected 3 record(s)"), out);
		assertEquals("ann,bob,cid,ann,bob,cid", names());
	}

	@Test
	void show() {
		assertTrue(jql("", "-sql", "show").contains("\tjql_t\tTABLE"));
		String out = jql("", "-sql", "show jql_t");
		assertTrue(out.contains("\tjql_t\tid\t") && out.contains("\tjql_t\tname\t") && out.contains("\tjql_t\tborn\t"), out);
		// the driver's information-schema metadata matches the patterns exactly as given
		String infoSchema = URL + "?useInformationSchema=true";
		assertTrue(jql("", "-url", infoSchema, "-sql", "show").contains("\tjql_t\tTABLE"));
		assertTrue(jql("", "-url", infoSchema, "-sql", "show jql_t").contains("\tjql_t\tborn\t"));
	}

	@Test
	void prompt() throws Exception {
		// The script runs an insert, a blank line, a select on an unknown column (code 1054), a
		// valid select, Quit, and a select that must not run.
		String out = jql("insert into jql_t values (4, 'dan', null)\n\nselect nope from jql_t\nselect name from jql_t where id = 4\nQuit\nselect 1\n");
		assertTrue(out.contains("Effected 1 record(s)") && out.contains("ERROR CODE : 1054"), out);
		// Splitting on the marker and subtracting one counts its occurrences, so exactly one error
		// is printed and the blank line causes none.
		assertEquals(1, out.split("ERROR CODE").length - 1, out);
		// The output must end at the prompt after Quit, which shows that the trailing "select 1"
		// was never run.
		assertTrue(out.matches("(?s).*SQL>name\t\ndan\t\nTotal 1 record\\(s\\), response time \\d+\nSQL>"), out);
		assertFalse(jql("bye\n" + SELECT + "\n").contains("Total"));
	}

	@Test
	void paging() {
		String page = "2\tnull\tnull\t\npress ENTER key to continue or Q to break ...";
		// With -row 2 the prompt appears after the second row. Enter continues to row 3, while Q
		// stops the listing at a total of 2.
		String out = jql(SELECT + "\n\n", "-row", "2");
		assertTrue(out.contains(page + "3\tcid\t1999-12-31\t\nTotal 3 record(s)"), out);
		out = jql(SELECT + "\nQ\n", "-row", "2");
		assertTrue(out.contains(page + "Total 2 record(s)"), out);
	}

	@Test
	void adapter() {
		// The pattern strips elapsed times, so runs with and without -adapter can be compared as
		// equal text.
		String input = SELECT + "\nshow jql_t\n", times = "\\d+ msecs|time \\d+";
		String adapted = jql(input, "-adapter");
		assertTrue(adapted.contains("Total 3 record(s)") && adapted.contains("\tjql_t\tborn\t"), adapted);
		assertEquals(jql(input).replaceAll(times, ""), adapted.replaceAll(times, ""));
	}

	@Test
	void columnType() {
		assertEquals("BigDecimal", JQL.getColumnType(Types.DECIMAL));
		assertEquals("Long", JQL.getColumnType(Types.BIGINT));
		assertEquals("Date", JQL.getColumnType(Types.DATE));
		// Types with no mapping, and unknown codes such as 12345, fall back to String.
		assertEquals("String", JQL.getColumnType(Types.ARRAY));
		assertEquals("String", JQL.getColumnType(12345));
	}

	@Test
	void versions() {
		String version = new Version().fetchVersion(), definition = new Version().fetchDefinition();
		// Version appends its own line after the VersionAdapter line, in base-then-subclass order.
		assertTrue(version.matches("class com.fs.dev.version.VersionAdapter=\\$Revision: .+ \\$\nclass com.fs.bean.db.Version=\\$Revision: FS-20171121-140000 \\$\n"), version);
		assertTrue(definition.startsWith("class com.fs.dev.version.VersionAdapter\nclass com.fs.bean.db.Version\nFS-20150909-144400"), definition);
		assertTrue(new JQL().fetchVersion().endsWith("\nclass JQL=$Revision: 1.1 $\n"));
	}
}
