/*
 * Runs DB's query and update helpers against two configured pools, pim and Openfire, which hold
 * separate tables. Pools are defined once for the JVM, so each test creates its own table name to
 * stay clear of the others. Covers row, single-value and map reads, batch and multi-threaded
 * updates with their counts, a thread timeout, rollback of a failed batch, InsertMany, IdManager's
 * id blocks, Openfire passwords and aliases naming no pool.
 */
package com.landerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landerex.util.db.Alias;
import com.landerex.util.db.DBProvider;
import com.landerex.util.db.InsertMany;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBFunctionsTest {

	@BeforeClass
	public static void pools() throws Exception {
		TestPools.define();
	}

	/**
	 * Inclusive range of {id, "n"+id} rows; rows(1, 3) gives three arrays.
	 */
	private static ArrayList<Object> rows(int from, int to) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int id = from; id <= to; id++) {
			list.add(new Object[] { id, "n" + id });
		}
		return list;
	}

	/**
	 * Pool databases outlive each test, so a name used twice would fail on the second CREATE.
	 */
	private static void table(String name) {
		DB.update("CREATE TABLE " + name + " (id INT PRIMARY KEY, name VARCHAR(20))", null);
	}

	@Test
	public void readsThePimPool() {
		table("r");
		assertEquals(1, DB.update("INSERT INTO r VALUES (?, ?)", new Object[] { 1, "one" }));
		// Parameters may be strings even for the INT column.
		assertEquals(1, DB.update("INSERT INTO r VALUES (?, ?)", new String[] { "2", "two" }));
		assertEquals(2, DB.db("SELECT id, name FROM r ORDER BY id").size());
		// Every value comes back as a string, numbers included.
		assertArrayEquals(new String[] { "2", "two" }, DB.db("SELECT id, name FROM r WHERE id=?", 2).get(0));
		assertEquals("one", DB.dbOne("SELECT name FROM r WHERE id=?", 1));
		// No matching row gives null rather than an exception.
		assertNull(DB.dbOne("SELECT name FROM r WHERE id=?", 9));
		assertArrayEquals(new String[] { "1", "one" }, DB.dbOneRow("SELECT id, name FROM r WHERE name=?", "one"));
		// Keys are the first column and each value holds the remaining columns.
		Map<String, String[]> map = DB.dbMap("SELECT id, name FROM r", null);
		assertArrayEquals(new String[] { "two" }, map.get("2"));
		// With one selected column each value is an empty array.
		assertEquals(0, DB.dbMap("SELECT id FROM r", null).get("1").length);
		assertEquals(2, DB.getCount("SELECT COUNT(*) FROM r", null));
	}

	@Test
	public void theOpenfirePoolIsAnotherDatabase() {
		DB.updateOpenfire("CREATE TABLE o (id INT, name VARCHAR(20))", null);
		assertEquals(1, DB.updateOpenfire("INSERT INTO o VALUES (?, ?)", new ArrayList<Object>(Arrays.asList(5, "five"))));
		assertEquals("five", DB.dbOpenfireOne("SELECT name FROM o WHERE id=?", 5));
		assertEquals(1, DB.dbOpenfire("SELECT * FROM o", null).size());
		assertEquals(1, DB.getSQLCountOpenfire("SELECT COUNT(*) FROM o", null));
		// The Openfire table is not visible through pim: the query is empty and the count 0 rather
		// than an error.
		assertEquals(0, DB.db("SELECT * FROM o", null).size());
		assertEquals(0, DB.getCount("SELECT COUNT(*) FROM o", null));
	}

	@Test
	public void updateBatchReturnsTheNumberOfStatements() {
		table("b");
		assertEquals(3, DB.updateBatch("INSERT INTO b VALUES (?, ?)", rows(1, 3)));
		assertEquals(3, DB.getCount("SELECT COUNT(*) FROM b", null));
	}

	@Test
	public void updateThreadWritesEveryRow() {
		table("t1");
		// Ten rows spread over three threads still add up to 10 written rows.
		assertEquals(10, DB.updateThread("INSERT INTO t1 VALUES (?, ?)", rows(1, 10), 3));
		assertEquals(10, DB.getCount("SELECT COUNT(*) FROM t1", null));
		// Rows may be bare values instead of arrays when the SQL has one placeholder.
		assertEquals(2, DB.updateThread("UPDATE t1 SET name='x' WHERE id=?", new ArrayList<Object>(Arrays.asList(1, 2)), 1));

		table("t2");
		assertEquals(11, DB.updateThreadBatch("INSERT INTO t2 VALUES (?, ?)", rows(1, 11), 4));
		assertEquals(11, DB.getCount("SELECT COUNT(*) FROM t2", null));
	}

	@Test
	public void updateThreadTakesEachRowsSqlByIndex() {
		table("v");
		DB.updateBatch("INSERT INTO v VALUES (?, ?)", rows(1, 4));
		ArrayList<String> sqlList = new ArrayList<String>(Arrays.asList("UPDATE v SET name=? WHERE id=?", "DELETE FROM v WHERE name<>? AND id=?"));
		// Row n runs sqlList[sqlIdx[n]]: ids 1 and 4 are renamed to u, while ids 2 and 3 still
		// named n2, n3 differ from u and are deleted, leaving two rows both named u.
		ArrayList<Integer> sqlIdx = new ArrayList<Integer>(Arrays.asList(0, 1, 1, 0));
		ArrayList<Object> params = new ArrayList<Object>();
		for (int id = 1; id <= 4; id++) {
			params.add(new Object[] { "u", id });
		}
		assertEquals(4, DB.updateThread(sqlList, sqlIdx, params, 2));
		assertEquals(2, DB.getCount("SELECT COUNT(*) FROM v WHERE name='u'", null));
		assertEquals(2, DB.getCount("SELECT COUNT(*) FROM v", null));
		sqlIdx.remove(0);
		// With one index fewer than parameter rows nothing is run and 0 comes back.
		assertEquals(0, DB.updateThread(sqlList, sqlIdx, params, 2));
	}

	@Test
	public void updateThreadReturnsAfterItsTimeout() throws Exception {
		table("w");
		DB.updateBatch("INSERT INTO w VALUES (?, ?)", rows(1, 2));
		int timeout = DBFunctions.updateThreadTimeout;
		// A separate uncommitted connection holds the update on every row of w, so the threads
		// below cannot finish.
		try (Connection lock = DriverManager.getConnection("jdbc:h2:mem:pim", "sa", "")) {
			lock.setAutoCommit(false);
			lock.createStatement().executeUpdate("UPDATE w SET name='held'");
			// The timeout is static and shared, so the finally restores it for the other tests.
			DBFunctions.updateThreadTimeout = 200;
			long start = System.currentTimeMillis();
			// Blocked threads give up after the timeout and report 0 rows, well inside the
			// five-second bound.
			assertEquals(0, DB.updateThread("UPDATE w SET name='x' WHERE id=?", new ArrayList<Object>(Arrays.asList(1, 2)), 2));
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			DBFunctions.updateThreadTimeout = timeout;
		}
	}

	@Test
	public void aFailedStatementLeavesNothingBehind() {
		table("f");
		// A write provider keeps its connection until close, hence the finally.
		DBProvider db = DB.getDBWriteProvider();
		try {
			assertNotNull(db.getPreparedStatement("SELECT 1"));
			// Bad SQL yields null instead of throwing.
			assertNull(db.getPreparedStatement("SELEC 1"));
			ArrayList<Object> twice = rows(1, 2);
			twice.addAll(rows(1, 1));
			// The repeated id 1 breaks the batch; it answers 0 and the count below shows none of
			// its rows stayed.
			assertEquals(0, db.updateBatch("INSERT INTO f VALUES (?, ?)", twice));
			// The same provider still works after the failed batch.
			assertEquals(1, db.update("INSERT INTO f VALUES (?, ?)", new Object[] { 3, "n3" }));
			assertEquals(1, DB.getCount("SELECT COUNT(*) FROM f", null));
		} finally {
			db.close();
		}
	}

	@Test
	public void insertManyInsertsEveryRow() {
		table("m");
		assertEquals(120, new InsertMany().insert("INSERT INTO m VALUES (?, ?)", rows(1, 120)));
		assertEquals(120, DB.getCount("SELECT COUNT(*) FROM m", null));
		assertEquals(-1, new InsertMany().insert("INSERT INTO m VALUES (?, 'a')", rows(200, 201)));
		assertEquals(-1, new InsertMany().insert("INSERT INTO m VALUES (?, ?)", new ArrayList<Object>()));
	}

	@Test
	public void idManagerTakesBlocksOfIds() {
		// Type 7 takes ids three at a time: 1 to 3 come from the first block, 4 starts the next
		// block 4 to 6, so the stored row holds 7.
		IdManager.setBlockSize(7, 3);
		for (long id = 1; id <= 4; id++) {
			assertEquals(id, IdManager.nextID(7));
		}
		assertEquals("7", DB.dbOne("SELECT id FROM ID WHERE idType=?", 7));
		// Each type counts on its own, so type 8 starts again at 1.
		assertEquals(1L, IdManager.nextID(8));
		assertEquals(2L, IdManager.nextID(8));
		// With the ID table gone no block can be fetched and nextID throws IllegalStateException;
		// the finally renames it back for later tests.
		DB.update("ALTER TABLE ID RENAME TO ID_OFF", null);
		try {
			IdManager.nextID(9);
			fail("an id with no block");
		} catch (IllegalStateException e) {
		} finally {
			DB.update("ALTER TABLE ID_OFF RENAME TO ID", null);
		}
	}

	@Test
	public void openfirePasswordComesFromOfUser() {
		DB.updateOpenfire("INSERT INTO ofUser VALUES (?, ?)", new String[] { "ann", "Secret" });
		assertEquals("Secret", OpenfireUserProvider.getOpenfirePassword("ann"));
		// An unknown user gives null.
		assertNull(OpenfireUserProvider.getOpenfirePassword("bob"));
	}

	@Test
	public void anAliasWithNoPoolAnswersEmpty() {
		Alias none = new Alias("nopool");
		// An alias naming no pool answers with empty results and zero counts instead of throwing.
		assertTrue(DB._db("SELECT 1", null, none).isEmpty());
		DBProvider db = new DBProvider(none);
		assertEquals(0, db.update("CREATE TABLE z (id INT)", null));
		assertEquals(0, db.getCount("SELECT 1", null));
		db.close();
		// In a comma list a later name answers when the first has no pool.
		assertEquals("1", DB._db("SELECT 1", null, new Alias("nopool, pim")).get(0)[0]);
	}
}
