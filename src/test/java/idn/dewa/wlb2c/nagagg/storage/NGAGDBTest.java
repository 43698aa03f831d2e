package idn.dewa.wlb2c.nagagg.storage;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NGAGDBTest {

    private Context ctx;
    private NGAGDB ngag;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ngag = new NGAGDB(ctx);
    }

    private static String first(Cursor c, String column) {
        try (c) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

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
        assertEquals(0, ngag.get(id + 1).size());
    }
}
