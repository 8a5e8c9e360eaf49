/*
 * Runs library helpers against in-process copies of the phone's stores. RingUtil works on the
 * media store installed by MediaStoreHost, ContactsUtil on the contacts store from ContactsHost,
 * and PhoneListener on Robolectric's telephony shadow. Getui's DownloadService runs against the
 * Downloads table registered under com.igexin.download. Table gives each provider an in-memory
 * SQLite table named t, with URIs that end in a row id narrowed to that row, and Downloads
 * supplies that table's schema. A fresh server per test serves the file the download test fetches.
 */
package com.telmerex.globalLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.media.RingtoneManager;
import android.telephony.TelephonyManager;

import com.fenberen.ishang.mine.ContactsHost;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.igexin.download.DownloadService;
import com.telmerex.globalLibrary.util.ContactsUtil;
import com.telmerex.globalLibrary.util.RingUtil;
import com.telmerex.globalLibrary.util.TelephoneListener.PhoneListener;
import com.telmerex.model.PlayModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The library's device helpers (ring setting, contacts, call state, the Getui download service):
 * library calls nothing in the app makes, each run against the phone's own stores.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /** One SQLite table behind a content authority, as the phone's providers keep theirs. */
    public abstract static class Table extends ContentProvider {
        /**
         * Set in onCreate and null until the provider is created, so the other methods rely on
         * Robolectric creating the provider first.
         */
        SQLiteDatabase db;

        /**
         * Returns the CREATE TABLE statement, which must create the table that table() names.
         */
        abstract String create();

        /**
         * Every URI maps to the single table t, whatever its path.
         */
        String table(Uri uri) {
            return "t";
        }

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so rows last only as long
            // as this provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL(create());
            return true;
        }

        /**
         * A final path segment made only of digits is taken as a row id. For example, …/download/5
         * with "status=200" becomes "_id=5 AND (status=200)". The parentheses stop an OR in the
         * caller's selection from escaping the id filter. Any other URI passes the selection
         * through unchanged, and a null selection matches all rows.
         */
        private String where(Uri uri, String selection) {
            String id = uri.getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                return "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
            }
            return selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            // Notifies observers registered on the URI, so anyone watching the table hears of the
            // new row.
            getContext().getContentResolver().notifyChange(uri, null);
            // db.insert returns -1 on failure, which would be appended to the URI as the id.
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = db.update(table(uri), values, where(uri, selection), args);
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Unlike insert and update, delete sends no change notification.
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The Getui SDK's download table. */
    public static class Downloads extends Table {
        @Override
        String create() {
            // The integer and text columns are listed in one string. data_1 to data_9 are appended
            // below as TEXT, while data_10 is INTEGER and so is written out here.
            StringBuilder sql = new StringBuilder("CREATE TABLE t (_id INTEGER PRIMARY KEY, uri TEXT, no_integrity INTEGER,"
                    + " hint TEXT, _data TEXT, mimetype TEXT, destination INTEGER, visibility INTEGER, control INTEGER,"
                    + " status INTEGER, numfailed INTEGER, method INTEGER, lastmod INTEGER, createmod INTEGER, extras TEXT,"
                    + " cookiedata TEXT, useragent TEXT, referer TEXT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT,"
                    + " data_10 INTEGER, iswebicon INTEGER, scanned INTEGER");
            for (int i = 1; i <= 9; i++) {
                sql.append(", data_").append(i).append(" TEXT");
            }
            // Closes the column list opened in the first string.
            return sql.append(")").toString();
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, stopped in tearDown.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A file on the phone's storage (/sdcard). */
    private File file(String name, byte[] data) throws Exception {
        // Writes under external storage, creating missing parent folders, and overwrites any
        // existing file of that name.
        File f = new File(android.os.Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void ringtoneIsWrittenAndReadBack() throws Exception {
        MediaStoreHost.install();
        // Both files hold 417 zero bytes. Only known gets a media-store row, so the two differ
        // just in whether the store knows them.
        String known = file("known.mp3", new byte[417]).getAbsolutePath();
        String fresh = file("fresh.mp3", new byte[417]).getAbsolutePath();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, known);
        ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        assertTrue(RingUtil.setDefaultRing(ctx, known));
        assertTrue(RingUtil.isDefault(ctx, known));
        assertFalse(RingUtil.isDefault(ctx, fresh));

        // a file the media store does not know yet is added to it first, then set
        assertFalse(RingUtil.setDefaultRing(ctx, fresh));
        // The PlayModel supplies the title of the row added for the unknown file, which is checked
        // below as TITLE 新铃声.
        PlayModel model = new PlayModel();
        model.musicName = "新铃声";
        assertTrue(RingUtil.setDefaultRing(ctx, fresh, model));
        // Reads back the system default ringtone URI and queries that media row, checking that it
        // is fresh's path, carries the given title and is flagged as a ringtone.
        Uri ring = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = ctx.getContentResolver().query(ring, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(fresh, c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals("新铃声", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        }
        // Setting fresh replaced known as the default, and an empty path matches no ringtone.
        assertFalse(RingUtil.isDefault(ctx, known));
        assertFalse(RingUtil.isDefault(ctx, ""));
    }

    @Test
    public void contactsAreReadWithTheirNumbers() {
        ContactsHost.install();
        ContentValues c = new ContentValues();
        c.put("display_name", "妈妈");
        // The new contact's id is parsed from the returned URI so that its phone rows can point to
        // it.
        long mum = ContentUris.parseId(ctx.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, c));
        for (String number : new String[]{"13800000000", "02112345678"}) {
            ContentValues p = new ContentValues();
            // contact_id links the phone row to 妈妈, and data1 holds the number.
            p.put("contact_id", mum);
            p.put("data1", number);
            ctx.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);
        }
        // The same ContentValues is reused, so overwriting display_name makes the second contact
        // 小王.
        c.put("display_name", "小王");
        ctx.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, c);

        // Expects contacts in insert order: 妈妈 with both numbers in insert order, and 小王 with an
        // empty list, not null.
        List<ContactsUtil.ContactsInfo> all = ContactsUtil.getAllContacts(ctx);
        assertEquals(2, all.size());
        assertEquals("妈妈", all.get(0).name);
        assertEquals(new ArrayList<>(java.util.Arrays.asList("13800000000", "02112345678")), all.get(0).phones);
        assertEquals("小王", all.get(1).name);
        assertTrue(all.get(1).phones.isEmpty());
    }

    @Test
    public void callStateReachesTheHandler() {
        final List<Integer> seen = new ArrayList<>();
        PhoneListener listener = new PhoneListener();
        // The handler runs on the main looper, so messages reach it only when that looper is idled
        // (after the states are set).
        listener.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen.add(msg.what);
            }
        });
        listener.regist(ctx);
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000000");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // After unregistering, the RINGING set next must not reach the handler.
        listener.unregist(ctx);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last three entries are compared, so anything sent before these states is
        // ignored. If the RINGING set after unregist had arrived, the tail would read OFFHOOK,
        // IDLE, RINGING and the test would fail.
        assertEquals(java.util.Arrays.asList(PhoneListener.CALL_RINGING, PhoneListener.CALL_OFFHOOK, PhoneListener.CALL_IDLE),
                seen.subList(seen.size() - 3, seen.size()));
    }

    @Test
    public void queuedDownloadFinishesIntoItsFile() throws Exception {
        Robolectric.setupContentProvider(Downloads.class, "com.igexin.download");
        Uri table = Uri.parse("content://com.igexin.download/download");
        File target = new File(ctx.getExternalFilesDir(null), "ring600004.mp3");
        ContentValues row = new ContentValues();
        row.put("uri", server.url().replace("/ishang", "/files/ring/600004.mp3"));
        row.put("_data", target.getAbsolutePath());
        row.put("mimetype", "audio/mpeg");
        // The row starts with status 190, and the loop below waits for 200, which the test treats
        // as finished.
        row.put("status", 190);
        // The remaining integer columns are written as 0 so they hold numbers rather than null.
        for (String zero : new String[]{"no_integrity", "destination", "visibility", "control", "numfailed", "method",
                "lastmod", "createmod", "total_bytes", "current_bytes", "data_10", "iswebicon", "scanned"}) {
            row.put(zero, 0);
        }
        long id = ContentUris.parseId(ctx.getContentResolver().insert(table, row));

        // startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        int status = 0;
        // Polls for up to 10 seconds. Each round runs pending main-looper work, sleeps 50 ms so
        // other threads can progress, and re-reads the row's status. It stops at 200 or at the
        // deadline, and the assertion then reports the last status seen.
        long end = System.currentTimeMillis() + 10000;
        while (status != 200 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            try (Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(table, id), null, null, null, null)) {
                c.moveToFirst();
                status = c.getInt(c.getColumnIndexOrThrow("status"));
            }
        }
        assertEquals(200, status);
        // Fetches the same file straight from the server and compares bytes, so a partial or
        // altered download fails.
        byte[] served = new java.net.URL(server.url().replace("/ishang", "/files/ring/600004.mp3")).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        service.destroy();
    }
}
