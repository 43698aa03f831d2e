/*
 * Checks under Robolectric that the helper opens a database named nagagg.db holding the
 * notification and navigation tables, and that onUpgrade rebuilds both empty. Two small helpers
 * read the database directly: one counts rows, the other lists column names. Together they check
 * the schema and the data loss that follows an upgrade.
 */
package idn.dewa.wlb2c.nagagg.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * count(*) always yields exactly one row, so moveToFirst cannot fail here; the cursor is
     * closed by try-with-resources.
     */
    private static long rows(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * A select over an empty table still reports its column names, so this works before any
     * insert.
     */
    private static List<String> columns(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select * from " + table, null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }

    @Test
    public void createsBothTablesAndUpgradeRebuildsThem() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals("nagagg.db", helper.getDatabaseName());
        // Only requires the listed columns to be present, not their order.
        assertTrue(columns(db, "notification").containsAll(Arrays.asList(
                "_id", "messageId", "target", "title", "body", "webbody", "isLink", "LinkURI",
                "type", "imgntf", "NotifMessage", "isRead", "date")));
        // Navigation is checked exactly, in creation order, so any added column fails this line.
        assertEquals(Arrays.asList("_id", "title", "LinkURI"), columns(db, "navigation"));

        // One row goes into each table so that the zero counts after onUpgrade show the data was
        // discarded, not just that the tables exist.
        db.execSQL("insert into notification (title) values (?)", new Object[]{"Promo"});
        db.execSQL("insert into navigation (title) values (?)", new Object[]{"Home"});
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, rows(db, "notification"));
        assertEquals(0, rows(db, "navigation"));
        assertEquals(Arrays.asList("_id", "title", "LinkURI"), columns(db, "navigation"));
        helper.close();
    }
}
