/*
 * A contacts provider for tests, backed by an in-memory SQLite database and registered under
 * ContactsContract.AUTHORITY by install. Contacts and their phone numbers are kept in two tables,
 * and a view named phones joins them so that each number carries its contact's display_name. query
 * chooses the table from the URI path: paths under /data/phones go to the view, and everything
 * else goes to contacts, with a numeric contacts/ID segment narrowed to that _id. Tests call
 * install, then stock or add, and afterwards read ringtone to see what the app wrote through
 * update.
 */
package com.fenberen.ishang.mine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts (the host's part under Robolectric): content://com.android.contacts/contacts[/ID]
 * (_id, display_name, custom_ringtone), their phone numbers at content://com.android.contacts/data/phones
 * (display_name, data1, contact_id) and no photos (contacts/ID/photo).
 */
public class ContactsHost extends ContentProvider {

    /**
     * Created in onCreate and held only by this provider instance, so each install starts with
     * empty tables.
     */
    private SQLiteDatabase db;

    public static ContactsHost install() {
        // setupContentProvider creates the provider, calls onCreate and registers it; the returned
        // instance is the one tests fill and inspect.
        return Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Passing null as the factory gives an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text, custom_ringtone text)");
        db.execSQL("create table numbers (_id integer primary key autoincrement, contact_id integer, data1 text)");
        // A view cannot take inserts, so phone numbers are written to numbers (see insert) and
        // read through phones.
        db.execSQL("create view phones as select n._id as _id, n.contact_id as contact_id, n.data1 as data1,"
                + " c.display_name as display_name from numbers n join contacts c on c._id = n.contact_id");
        return true;
    }

    /** A few contacts with phone numbers, as a user has them (two on 133/189). */
    public ContactsHost stock() {
        add("妈妈", "13312345678");
        add("小王", "18900001111");
        add("老张", "13800138000");
        return this;
    }

    /** Adds a contact with one phone number; its id. */
    public long add(String name, String number) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        // The auto-incremented id of the new contact becomes the number's contact_id, so the
        // phones view can join the two rows.
        long id = db.insert("contacts", null, c);
        ContentValues n = new ContentValues();
        n.put("contact_id", id);
        n.put("data1", number);
        db.insert("numbers", null, n);
        return id;
    }

    /** The contact's custom ringtone, or null. */
    public String ringtone(long contactId) {
        Cursor c = db.rawQuery("select custom_ringtone from contacts where _id=?", new String[] {String.valueOf(contactId)});
        try {
            // null when there is no such contact or it has no custom ringtone.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static String table(Uri uri) {
        // Any path beginning with /data/phones reads the view; all other paths, including
        // /contacts/5, use contacts.
        return uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
    }

    /** The caller's selection, for contacts/ID with that contact's id. */
    private static String where(Uri uri, String selection) {
        // Only two-segment paths such as contacts/7 carry an id. For contacts/7 with the selection
        // "display_name=?", the result is "_id=7 and (display_name=?)". A non-numeric last segment
        // leaves the selection unchanged.
        String id = uri.getPathSegments().size() == 2 ? uri.getLastPathSegment() : null;
        if (id == null || !id.matches("\\d+")) {
            return selection;
        }
        return "_id=" + id + (selection == null ? "" : " and (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Photo requests never reach the database: they get an empty cursor with the caller's
        // projection, so every contact appears to have no photo.
        if (uri.getPath().endsWith("/photo")) {
            return new MatrixCursor(projection);
        }
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always writes to contacts, whatever the URI, with the same id narrowing as query; for
        // example, contacts/3 with custom_ringtone sets that contact's ringtone, which ringtone(3)
        // then returns.
        return db.update("contacts", values, where(uri, selection), selectionArgs);
    }

    /** A contact (contacts) or a phone number of one (data/phones: contact_id, data1). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri).equals("phones") ? "numbers" : "contacts", null, values);
        // Returns the given URI with the new row id appended; for example, .../contacts and id 4
        // give .../contacts/4.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
