/*
 * Exercises DatabaseHelper on the CameraDB1 database: saving and finding cameras by DID, updating
 * and deleting rows, swapping two rows' settings, upgrading old schema versions, per-DID queries
 * with their defaults, and the PIN table. Rows are added with StubCameraSession.saveCamera, and
 * raw SQL through the helper's db field reads column values directly. Each test closes the cursors
 * and helpers it opens, and the upgrade test deletes the file so that every version starts from
 * nothing.
 */
package com.lorsatec.sdk.database;

import static com.lorsatec.sdk.p2p.device.StubCameraSession.saveCamera;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * Flattens all rows into one string, with columns joined by commas and each row ended by a
     * semicolon, then closes the cursor. For example, rows (1,a) and (2,b) give "1,a;2,b;", and a
     * null column shows as the text null.
     */
    private static String rows(Cursor cur) {
        StringBuilder sb = new StringBuilder();
        while (cur.moveToNext())
            for (int i = 0; i < cur.getColumnCount(); i++)
                sb.append(cur.getString(i)).append(i + 1 < cur.getColumnCount() ? "," : ";");
        cur.close();
        return sb.toString();
    }

    /** The files of this process open on the camera database; other tests' threads don't count. */
    private static int openDatabaseFiles() throws IOException {
        // Counts this process's open file descriptors whose resolved path names the database, so a
        // lookup that leaves a handle open raises the count.
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().contains("CameraDB1"))
                n++;
        return n;
    }

    @Test
    public void savesFindsAndDeletesByEncodedDid() throws IOException {
        assertEquals("=IUQ", DatabaseHelper.encodeString("AB"));
        String did = "ABCD-123456-XYZ";
        // After the name and DID, saveCamera takes column-value pairs; here view_pwd is stored
        // already encoded.
        int id = saveCamera(c, "Door", did, "view_pwd", DatabaseHelper.encodeString("pw"));
        assertTrue(DatabaseHelper.isDID_ExistInDatabase(c, did));
        // The count is taken after a found DID and compared after a missing one, so a cursor left
        // open on the not-found path fails the test.
        int open = openDatabaseFiles();
        assertFalse(DatabaseHelper.isDID_ExistInDatabase(c, "ABCD-000000-XYZ"));
        assertEquals("database files left open", open, openDatabaseFiles());
        ContentValues v = new ContentValues();
        v.put("cam_name", "Gate");
        // update returns the number of rows changed, which is 1 for the saved id and 0 for an id
        // with no row.
        assertEquals(1, DatabaseHelper.update(c, "TabCameras", v, id));
        assertEquals(0, DatabaseHelper.update(c, "TabCameras", v, id + 1));
        v.put("no_such_column", 1);
        // An unknown column makes insert report -1 rather than throw.
        assertEquals(-1, DatabaseHelper.insert(c, "TabCameras", v));

        DatabaseHelper db = new DatabaseHelper(c);
        assertEquals("Gate", db.querySystemName(did));
        Cursor cur = db.loadSpecificDivice(did);
        assertTrue(cur.moveToFirst());
        // Column 5 of loadSpecificDivice is the view_pwd value, still encoded, so it is decoded
        // before comparing.
        assertEquals("pw", DatabaseHelper.decodeString(cur.getString(5)));
        cur.close();
        DatabaseHelper.delete(c, id);
        // Deleting the only row leaves the table empty.
        assertEquals(0, db.getCount());
        db.close();
    }

    @Test
    public void swapMovesTheCameraSettingsButNotDevId() {
        int a = saveCamera(c, "A", "DID-A", "view_pwd", "pa", "snapshot", new byte[] {1}, "system_type_num", 3,
                "intercom_amp", 1.5f, "talking_volume_switch", 0, "door_chime_unlock_index", 4, "dev_id", "xa");
        int b = saveCamera(c, "B", "DID-B", "view_pwd", "pb", "snapshot", new byte[] {2}, "system_type_num", 7,
                "intercom_amp", 2.5f, "talking_volume_switch", 1, "door_chime_unlock_index", 6, "dev_id", "xb");
        // swap exchanges every listed column between rows a and b except dev_id, so xa and xb stay
        // on their rows; hex(snapshot) shows the blobs {1} and {2} as 01 and 02.
        DatabaseHelper.swap(c, a, b);
        DatabaseHelper db = new DatabaseHelper(c);
        assertEquals("B,pb,02,7,2.5,1,6,xa;A,pa,01,3,1.5,0,4,xb;", rows(db.db.rawQuery("SELECT cam_name, view_pwd,"
                + " hex(snapshot), system_type_num, intercom_amp, talking_volume_switch, door_chime_unlock_index,"
                + " dev_id FROM TabCameras ORDER BY _id", null)));
        db.close();
    }

    @Test
    public void upgradesEachVersionFromThreeToEight() {
        String[] added = {"system_type_num INTEGER", "wakeup_pattern VARCHAR", "intercom_amp REAL DEFAULT 2.0",
                "talking_volume_switch NUMERIC DEFAULT 1"};
        // The current create statement is cut before system_type_num, and for version v the first
        // v-4 later columns are added back. For example, v=6 gives system_type_num and
        // wakeup_pattern, while v=3 and v=4 get none.
        String create = DatabaseHelper.sql_create_tabcamera;
        create = create.substring(0, create.indexOf(",system_type_num"));
        for (int v = 3; v <= 8; v++) {
            final String sql = create + (v > 4 ? "," + String.join(",", java.util.Arrays.copyOf(added, v - 4)) : "") + ")";
            // A plain helper at version v writes the old-format file with one row keyed by the
            // encoded DID in dev_id1, and its empty onUpgrade leaves that file untouched.
            SQLiteOpenHelper old = new SQLiteOpenHelper(c, "CameraDB1", null, v) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(sql);
                    db.execSQL("INSERT INTO TabCameras(cam_name, dev_id1) VALUES(?, ?)",
                            new Object[] {"Old", DatabaseHelper.encodeString("DID-OLD")});
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int from, int to) {
                }
            };
            old.getWritableDatabase();
            old.close();

            // Opening DatabaseHelper on the old file brings it to version 9. The old row must
            // still be found by DID, and the three later columns must hold 2.0, 1 and -1, with
            // each comparison yielding 1.
            DatabaseHelper db = new DatabaseHelper(c);
            assertEquals("Old", db.querySystemName("DID-OLD"));
            assertEquals(9, db.db.getVersion());
            assertEquals("1,1,1;", rows(db.db.rawQuery("SELECT intercom_amp = 2.0, talking_volume_switch = 1,"
                    + " door_chime_unlock_index = -1 FROM TabCameras", null)));
            db.close();
            // Deleting the file makes the next version's helper create it afresh.
            c.deleteDatabase("CameraDB1");
        }
    }

    @Test
    public void perDidQueriesTakeFirstRowElseDefaults() {
        // Two rows share DID-1, and every per-DID query must return the first row's values, not
        // the second row's amp of 3.5.
        saveCamera(c, "First", "DID-1", "wakeup_pattern", "p1", "intercom_amp", 1.5f, "talking_volume_switch", 0,
                "door_chime_unlock_index", 3);
        saveCamera(c, "Second", "DID-1", "intercom_amp", 3.5f);
        // Explicit nulls, absent columns and an unknown DID all give the same defaults: null
        // pattern, amp 2.0, switch on and unlock index -1.
        saveCamera(c, "Nulls", "DID-2", "intercom_amp", null, "talking_volume_switch", null,
                "door_chime_unlock_index", null);
        saveCamera(c, "Defaults", "DID-3");
        DatabaseHelper db = new DatabaseHelper(c);
        assertEquals("First", db.querySystemName("DID-1"));
        assertEquals("p1", db.queryWakeupPattern("DID-1"));
        assertEquals(1.5f, db.queryIntercomAmp("DID-1"), 0f);
        assertFalse(db.queryTalkingVolumeSwitch("DID-1"));
        assertEquals(3, db.queryDoorChimeUnlockIndex("DID-1"));
        assertNull(db.querySystemName("DID-9"));
        for (String did : new String[] {"DID-2", "DID-3", "DID-9"}) {
            assertNull(did, db.queryWakeupPattern(did));
            assertEquals(did, 2.0f, db.queryIntercomAmp(did), 0f);
            assertTrue(did, db.queryTalkingVolumeSwitch(did));
            assertEquals(did, -1, db.queryDoorChimeUnlockIndex(did));
        }
        db.close();
    }

    @Test
    public void pinTableStartsEmptyAndUpdatesItsRecord() {
        DatabaseHelper db = new DatabaseHelper(c);
        // TabPara has no row until the empty record is inserted, after which tabPara_update fills
        // the row with _id 1.
        assertEquals(0, db.tabPara_getCount());
        db.db.execSQL(DatabaseHelper.sql_insert_tabpara_emptyrec);
        ContentValues v = new ContentValues();
        v.put("pin_code", "1234");
        assertEquals(1, DatabaseHelper.tabPara_update(c, "TabPara", v, 1));
        // The third column was never set, so it reads back as null through rows.
        assertEquals("1,1234,null;", rows(db.tabPara_load()));
        db.close();
    }
}
