/*
 * Exercises NGAGDB under Robolectric against a new instance built before each test. Two groups of
 * calls are covered. The per-user inbox is created with CreateNotifDb and then filled, counted,
 * paged, opened and marked read. The pushed notifications are written by insertData and filtered
 * by the user last set through the static NGAGDB.getUser(String). Counters, known users,
 * fingerprint records and raw open/close are also tested. Cursor helpers close every cursor they
 * read.
 */
package idn.dewa.wlb2c.nagagg.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NGAGDBTest {

    private Context ctx;
    private NGAGDB ngag;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ngag = new NGAGDB(ctx);
    }

    /**
     * The inbox must be created before inserting. It gets ids 1 to 3 with message ids m-1 to m-3,
     * and only id 2 is a link, with flag "1" and a URL.
     */
    private void fillInbox(String user) throws Exception {
        ngag.CreateNotifDb(ctx, user);
        for (int id = 1; id <= 3; id++) {
            ngag.InsertNotif(ctx, user, id, "Title " + id, "Content " + id,
                    id == 2 ? "1" : "0", id == 2 ? "https://example.test/2" : "", "m-" + id);
        }
    }

    /**
     * Collects one column from every row, in cursor order; the cursor is closed even if a lookup
     * throws.
     */
    private static List<String> all(Cursor c, String column) {
        List<String> values = new ArrayList<>();
        try (c) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    /**
     * Returns null for an empty cursor instead of throwing.
     */
    private static String first(Cursor c, String column) {
        try (c) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    /**
     * Fills all twelve insertData fields from the title, e.g. title "One" gives message id "m-One"
     * and image "img-One.png", unread "0", and returns the new row id.
     */
    private long push(String target, String title, String date) {
        return ngag.insertData("m-" + title, target, title, "Body " + title, "", "0", "", "promo",
                "img-" + title + ".png", "", "0", date);
    }

    @Test
    public void openOneNotification() {
        long id = push("budi", "Promo", "2026-12-01 10:00:00");
        assertEquals("Promo", first(ngag.loadnotification(id), "title"));

        ContentValues values = ngag.get(id);
        assertEquals(id, (long) values.getAsLong("id"));
        assertEquals("Promo", values.getAsString("title"));
        assertEquals("Body Promo", values.getAsString("message"));
        assertEquals("img-Promo.png", values.getAsString("imageurl"));
        assertEquals("2026-12-01 10:00:00", values.getAsString("date"));
        // An id with no row yields an empty ContentValues, not null.
        assertEquals(0, ngag.get(id + 1).size());
    }

    @Test
    public void inboxRefusesRepeatedMessageIdAndKeepsUsersApart() throws Exception {
        // The user name contains a backtick; the inbox must still work, and the second m-1 must be
        // rejected with a constraint error without changing the count of 3.
        fillInbox("o`neil");
        assertThrows(SQLiteConstraintException.class, () -> ngag.InsertNotif(ctx, "o`neil", 4,
                "Again", "Content", "0", "", "m-1"));
        assertEquals(3, ngag.CountAllNotif(ctx, "o`neil"));

        ngag.CreateNotifDb(ctx, "budi");
        assertEquals(0, ngag.CountAllNotif(ctx, "budi"));
    }

    @Test
    public void inboxFigures() throws Exception {
        ngag.CreateNotifDb(ctx, "budi");
        assertTrue(ngag.isNotifEmpty(ctx, "budi"));
        // An empty inbox reports 0 as its last id.
        assertEquals(0, ngag.getlastidnotif(ctx, "budi"));

        fillInbox("budi");
        // All three rows are unread at this point, so the unread and total counts agree.
        assertEquals(3, ngag.CountNotif(ctx, "budi"));
        assertEquals(3, ngag.CountAllNotif(ctx, "budi"));
        assertFalse(ngag.isNotifEmpty(ctx, "budi"));
        assertEquals(3, ngag.getlastidnotif(ctx, "budi"));
    }

    @Test
    public void inboxPagesNewestFirst() throws Exception {
        fillInbox("budi");
        // Newest first with a limit of 2 gives ids 3 then 2. Columns 0 to 5 are id, title,
        // content, link flag, URL and read flag, and a seventh column is only required to be
        // non-null.
        List<String[]> page = ngag.readNotif(ctx, "budi", 2);
        assertEquals(2, page.size());
        assertEquals("3", page.get(0)[0]);
        String[] second = page.get(1);
        assertArrayEquals(new String[]{"2", "Title 2", "Content 2", "1", "https://example.test/2", "0"},
                Arrays.copyOf(second, 6));
        assertNotNull(second[6]);

        // Continuing past the first two of three rows leaves only id 1.
        List<String[]> next = ngag.nextNotif(ctx, "budi", 2, 2);
        assertEquals(1, next.size());
        assertEquals("1", next.get(0)[0]);
    }

    @Test
    public void openInboxEntryAndMarkItRead() throws Exception {
        fillInbox("budi");
        assertArrayEquals(new String[]{"Title 2", "Content 2", "1", "https://example.test/2"},
                ngag.loadnotif(ctx, "budi", 2));
        ngag.readednotif(ctx, "budi", 2);
        assertEquals(2, ngag.CountNotif(ctx, "budi"));
        // Three rows newest first put id 2 at index 1, and its read flag at column 5 is now "1".
        assertEquals("1", ngag.readNotif(ctx, "budi", 3).get(1)[5]);
    }

    @Test
    public void pushedNotificationsOfTheCurrentUserAndBroadcastNewestFirst() {
        push("Budi", "Old", "2026-12-01 10:00:00");
        push("", "All", "2026-12-03 10:00:00");
        push("sari", "Other", "2026-12-02 10:00:00");
        push("budi", "New", "2026-12-04 10:00:00");
        // The user match ignores case, so "Budi" and "budi" both match while "sari" does not; the
        // empty target counts as a broadcast. Ordering by date descending gives New, All, Old.
        NGAGDB.getUser("Budi");
        assertEquals(List.of("New", "All", "Old"), all(ngag.getData(), "title"));
    }

    @Test
    public void markPushedNotificationsRead() {
        long one = push("budi", "One", "2026-12-01 10:00:00");
        long two = push("budi", "Two", "2026-12-02 10:00:00");
        assertEquals(1, ngag.readnotification(one, "1"));
        assertEquals("1", first(ngag.loadnotification(one), "isRead"));
        assertEquals("0", first(ngag.loadnotification(two), "isRead"));

        // Two rows change, including "One", which was already read.
        assertEquals(2, ngag.readallnotification("1"));
        assertEquals("1", first(ngag.loadnotification(two), "isRead"));
    }

    @Test
    public void deletePushedNotifications() {
        long one = push("budi", "One", "2026-12-01 10:00:00");
        long two = push("budi", "Two", "2026-12-02 10:00:00");
        ngag.delete(one);
        assertEquals(0, ngag.loadnotification(one).getCount());
        assertEquals(1, ngag.loadnotification(two).getCount());

        ngag.deleteAll();
        assertEquals(0, ngag.loadnotification(two).getCount());
    }

    @Test
    public void unreadCounters() {
        long id = ngag.insertCount(5, "Budi");
        ngag.insertCount(2, "");
        // Setting "BUDI" still finds the counter stored for "Budi"; getCountNull reads the row
        // with an empty user.
        NGAGDB.getUser("BUDI");
        assertEquals("5", first(ngag.getCount(), "count"));
        assertEquals("2", first(ngag.getCountNull(), "count"));

        assertEquals(1, ngag.updateCount(id, 7, "Budi"));
        assertEquals("7", first(ngag.getCount(), "count"));
    }

    @Test
    public void knownUsers() {
        ngag.insertUser("Budi");
        ngag.insertUser("Sari");
        NGAGDB.getUser("BUDI");
        // Names are stored lower-cased; getUser() returns only the current user's row, while
        // getAllUser() returns everyone.
        assertEquals(List.of("budi"), all(ngag.getUser(), "username"));
        assertEquals(List.of("budi", "sari"), all(ngag.getAllUser(), "username"));
    }

    @Test
    public void fingerprintRecords() {
        int id = (int) ngag.insertFingerprint("Budi", "secret", "1", "pixel");
        // Lookups match "BUDI" and "budi" alike, and an unknown user gives an empty cursor.
        assertEquals("secret", first(ngag.getUserFingerPrint("BUDI"), "password"));
        assertEquals("pixel", first(ngag.getUserFingerPrint("budi"), "device"));

        assertEquals(1, ngag.updateFingerprint(id, "BUDI", "0"));
        assertEquals("0", first(ngag.getUserFingerPrint("budi"), "status"));
        assertEquals(0, ngag.getUserFingerPrint("nobody").getCount());
    }

    @Test
    public void openAndCloseNotificationDatabase() {
        ngag.openDatabase();
        // dbase is read directly, so this relies on that field being visible to the package.
        assertTrue(ngag.dbase.isOpen());
        ngag.close();
        assertFalse(ngag.dbase.isOpen());
    }
}
