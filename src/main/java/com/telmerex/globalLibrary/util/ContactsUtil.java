/*
 * Builds a list of every contact from the contacts provider, with its id, display name, phone
 * numbers and decoded photo. getAllContacts walks the contact rows and runs one phone query and
 * one photo query for each, so a list of N contacts costs 1 + 2N provider queries.
 */
package com.telmerex.globalLibrary.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <b>联系人工具类</b>
 * </pre>
 */
public final class ContactsUtil {

    private ContactsUtil() {
    }

    /**
     * 手机中的所有联系人
     */
    public static List<ContactsInfo> getAllContacts(Context context) {
        List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
        ContentResolver resolver = context.getContentResolver();
        // Only the id and display name are projected, with no selection and no sort order.
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            int count = cursor.getCount();
            ContactsInfo contactsInfo;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                contactsInfo = new ContactsInfo();

                contactsInfo.id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
                contactsInfo.name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                // Each contact costs two more queries here: one for its phones and one for its
                // photo.
                contactsInfo.phones = getPhoneNumber(context, contactsInfo.id);
                contactsInfo.photo = getPhoto(context, contactsInfo.id);

                contacts.add(contactsInfo);
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * 获取联系人的所有电话号码
     */
    private static List<String> getPhoneNumber(Context context, int contactId) {
        List<String> phones = new ArrayList<String>();
        ContentResolver resolver = context.getContentResolver();
        // The int id is joined into the selection text, so the clause holds only a number.
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + "="
                + contactId, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is NUMBER, the only projected column; a contact with no phones gets an
                // empty list.
                phones.add(cursor.getString(0));
            }
            cursor.close();
        }
        return phones;
    }

    /**
     * 获取联系人的头像
     */
    private static Bitmap getPhoto(Context context, int contactId) {
        Bitmap photo = null;
        Uri photoUri = null;
        // The photo URI is the contact's id URI with the photo directory appended.
        photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] photoBytes = cursor.getBlob(0);
                // A missing row, a null blob or an empty blob leaves photo null; decodeByteArray
                // also returns null for bytes it cannot decode.
                if (photoBytes != null && photoBytes.length > 0) {
                    photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                }
            }
            cursor.close();
        }
        return photo;
    }

    /**
     * Plain holder filled by getAllContacts. phones starts as an empty list and is then replaced,
     * and photo may be null.
     */
    public static class ContactsInfo {
        public int id;
        public String name;
        public Bitmap photo;
        public List<String> phones = new ArrayList<String>();
    }
}
