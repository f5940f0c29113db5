package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.SparseArray;

import com.beldario.appid1670.database.RoutePointsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserDbTest {

    /** A route's points come back in my_order, as the route map reads them, and one can be removed. */
    @Test
    public void routePointsKeepTheirOrderAndCanBeDeleted() {
        RoutePointsTable table = new RoutePointsTable(RuntimeEnvironment.getApplication());
        String[] names = {"Museum", "Bridge", "Castle"};
        int[] orders = {2, 0, 1};
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put("name", names[i]);
            values.put("latitude", 50.0 + i);
            values.put("longitude", 14.0 + i);
            values.put("map_id", "7");
            values.put("my_order", orders[i]);
            assertTrue(table.insert(values) > 0);
        }
        String[] columns = {"name", "my_order"};
        SparseArray<HashMap<String, String>> points = table.select(columns, "map_id=?", new String[]{"7"}, null, null, "my_order ASC", null);
        assertEquals("Bridge", points.get(0).get("name"));
        assertEquals("Castle", points.get(1).get("name"));
        assertEquals("Museum", points.get(2).get("name"));

        assertEquals(1, table.delete("name=?", new String[]{"Castle"}));
        points = table.select(columns, "map_id=?", new String[]{"7"}, null, null, "my_order ASC", null);
        assertEquals(2, points.size());
        assertEquals("Museum", points.get(1).get("name"));
        table.closeDatabase();
    }
}
