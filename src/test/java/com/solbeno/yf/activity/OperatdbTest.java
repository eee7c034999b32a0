/*
 * Exercises Operatdb's static SQL helpers on a Robolectric SQLite file: the table check, a raw
 * create, inserts, an insert into an unknown table, searches and a delete. The static calls are
 * made only after an Operatdb has been constructed with the context and file name.
 */
package com.solbeno.yf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperatdbTest {

	@Test
	public void addSearchAndDeleteRows() throws Exception {
		Operatdb db = new Operatdb(RuntimeEnvironment.getApplication(), "test.db", "");
		assertFalse(db.tabbleIsExist("sign"));
		Operatdb.Update("create table sign (id integer primary key, name text, sign text)");
		// The table name is matched even with spaces around it.
		assertTrue(db.tabbleIsExist(" sign "));

		assertTrue(Operatdb.Add("insert into sign values (1, '张三', 'a.png')"));
		assertTrue(Operatdb.Add("insert into sign values (2, '李四', 'b.png')"));
		// A failing statement is reported as false, not thrown.
		assertFalse(Operatdb.Add("insert into missing values (3, 'x', 'y')"));

		// A second argument of 1 leaves index 0 null and starts the rows at 1, so two rows give
		// length 3; with 0 the rows start at index 0. Column values come back as strings, so id 1
		// reads as "1".
		JSONArray rows = Operatdb.Search("select id, name, sign from sign order by id", 1);
		assertEquals(3, rows.length());
		assertTrue(rows.isNull(0));
		assertEquals("1", rows.getJSONObject(1).getString("id"));
		assertEquals("张三", rows.getJSONObject(1).getString("name"));
		assertEquals("b.png", rows.getJSONObject(2).getString("sign"));

		assertTrue(Operatdb.delete("delete from sign where id = 1"));
		rows = Operatdb.Search("select * from sign", 0);
		assertEquals(1, rows.length());
		assertEquals("李四", rows.getJSONObject(0).getString("name"));
	}
}
