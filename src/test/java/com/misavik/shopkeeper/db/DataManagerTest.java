/*
 * Robolectric test for DataManager's search history: saving a list of entries, querying them in
 * insertion order, deleting one by the object query returned, and closing the database.
 */
package com.misavik.shopkeeper.db;

import static org.junit.Assert.assertEquals;

import com.misavik.shopkeeper.vo.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Test
	public void searchHistoryIsSavedListedAndDeleted() {
		DataManager manager = new DataManager(RuntimeEnvironment.getApplication());
		History first = new History();
		first.name = "奶粉";
		History second = new History();
		second.name = "面膜";
		manager.add(Arrays.asList(first, second));

		List<History> saved = manager.query();
		assertEquals(2, saved.size());
		assertEquals("奶粉", saved.get(0).name);

		// The object passed in is the one query() returned, not the unsaved History built above.
		manager.deleteByid(saved.get(0));
		List<History> left = manager.query();
		assertEquals(1, left.size());
		assertEquals("面膜", left.get(0).name);
		manager.closeDB();
	}
}
