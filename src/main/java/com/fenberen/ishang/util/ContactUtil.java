/*
 * Reads the device's phone contacts from the Android contacts provider and wraps each phone-number
 * row in a Contactor. getPhoneContacts does the query on the calling thread and can look up each
 * contact's custom ringtone. aysncQueryContacts and aysncQueryRingTone run the same queries
 * through AsyncQueryHandler and hand results to a listener. Ringtone names come from getRingTone
 * and getRingtoneName, which return null when a contact has no custom ringtone or uses the system
 * default one.
 */
package com.fenberen.ishang.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.telmerex.net.imusic.element.Ring;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactUtil {

	/**
	 * Column order fixes the three INDEX constants below, so change them together.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	
	/**
	 * CUSTOM_RINGTONE must stay first, because every ringtone reader takes column 0.
	 */
	private static final String[] CONTACTS_PROJECTION = new String[] { 
		Contacts.CUSTOM_RINGTONE, Contacts.DISPLAY_NAME ,Contacts._ID};

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	private static final int PHONES_CONTACT_ID_INDEX = 2;
	

	/**
	 * One Contactor per phone row, so a contact with two numbers appears twice; rows with an empty
	 * number are skipped. With getRingTone set, each row costs one more provider query on this
	 * thread.
	 */
	public static ArrayList<Contactor> getPhoneContacts(Context mContext, boolean getRingTone) {
		ArrayList<Contactor> contactors = new ArrayList<Contactor>();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 号码为空则不添加到联系人列表中
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				// The contact id is shared by all of a contact's phone rows and is the key for the
				// ringtone lookup.
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				Contactor c = new Contactor();
				c.phoneNumber = phoneNumber;
				c.contactorName = contactName;
				c.contactId = contactid;
				if (getRingTone) {
					c.ringName = getRingTone(mContext, String.valueOf(contactid));
				}
				c.firstPy = firstPy(contactName);
				contactors.add(c);
			}
			phoneCursor.close();
		}
		return contactors;
	}

	/**
	 * The spelling of the name's first character, then its first letter, upper-cased in the
	 * default locale. A contact without a name gets "#".
	 */
	private static String firstPy(String contactName) {
		if (TextUtils.isEmpty(contactName)) {
			return "#";
		}
		return PinYinUtil.getInstance().getSpelling(contactName.substring(0, 1)).substring(0, 1)
				.toUpperCase(Locale.getDefault());
	}
	
	
	public interface OnQueryCompleteListener{
		void onQueryComplete(List<Contactor> contactors);
	}
	
	public interface OnRingToneQueryCompleteListener{
		void onQueryComplete(Contactor contactor);
	}
	
	/**
	 * AsyncQueryHandler delivers the result on the thread that created it, which needs a Looper.
	 * No ringtones are fetched here, and a null cursor means the listener is never called.
	 */
	public static void aysncQueryContacts(Context mContext, OnQueryCompleteListener listener){
		BackgroundQuery query = new BackgroundQuery(mContext.getContentResolver(), listener);
		query.startQuery(0, null, Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
	}
	
	/**
	 * A null contactor shows a toast and returns without calling the listener.
	 */
	public static void aysncQueryRingTone(Context mContext, Contactor contactor, OnRingToneQueryCompleteListener listener){
		if (contactor == null) {
			ToastUtil.showToast("没有找到联系人数据，无法获取铃声!");
			return;
		}
		RingToneBackgroundQuery query = new RingToneBackgroundQuery(mContext, contactor, listener);
		query.startQuery(0, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION, "_id=?", 
				new String[]{String.valueOf(contactor.contactId)}, null);
	}
	
	/**
	 * Returns null when no contact row matches, the contact has no custom ringtone, or that
	 * ringtone is the system default.
	 */
	public static String getRingTone(Context context,String contactId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Contacts.CONTENT_URI,
				CONTACTS_PROJECTION, "_id=?", new String[] { contactId }, null);
		String ringName = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String ringTone = cursor.getString(0);
				if (!TextUtils.isEmpty(ringTone)) {
					ringName = getRingtoneName(context, Uri.parse(ringTone));
				}
			}
			cursor.close();
		}
		return ringName;
	}

	public static String getRingtoneName(Context context, Uri ringtone) {
		String name = null;
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// A ringtone equal to the default ringtone URI yields null, so callers treat it like
		// having no custom ringtone.
		if (!uri.equals(ringtone)) {
			Ringtone rt = RingtoneManager.getRingtone(context, ringtone);
			if (rt != null) {
				name = rt.getTitle(context);
			}
		}
		return name;
	}
	
	private static class BackgroundQuery extends AsyncQueryHandler {

		private OnQueryCompleteListener listener;
		
		public BackgroundQuery(ContentResolver resolver, OnQueryCompleteListener listener) {
			super(resolver);
			this.listener = listener;
		}


		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The listener is called only when a cursor arrives; it receives an empty list if no
			// row has a number.
			if (cursor != null) {
				ArrayList<Contactor> contactors = new ArrayList<Contactor>();
				while (cursor.moveToNext()) {
					String phoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					// 得到联系人名称
					String contactName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
					Long contactid = cursor.getLong(PHONES_CONTACT_ID_INDEX);
					Contactor c = new Contactor();
					c.phoneNumber = phoneNumber;
					c.contactorName = contactName;
					c.contactId = contactid;
					c.firstPy = firstPy(contactName);
					contactors.add(c);
				}
				cursor.close();
				if (listener != null) {
					listener.onQueryComplete(contactors);
				}
			}
		}
	}
	
	private static class RingToneBackgroundQuery extends AsyncQueryHandler {

		/**
		 * The contactor passed in is filled in place and is the same object handed to the
		 * listener.
		 */
		private Contactor contactor;
		
		private Context cr;
		private OnRingToneQueryCompleteListener listener;
		
		
		public RingToneBackgroundQuery(Context cr, Contactor contactor, OnRingToneQueryCompleteListener listener) {
			super(cr.getContentResolver());
			this.cr = cr;
			this.contactor = contactor;
			this.listener = listener;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String ringTone = cursor.getString(0);
					// An empty ringtone column leaves any earlier ringName unchanged instead of
					// clearing it.
					if (!TextUtils.isEmpty(ringTone)) {
						contactor.ringName = getRingtoneName(cr, Uri.parse(ringTone));
					}
				}
				cursor.close();
				if (listener != null) {
					listener.onQueryComplete(contactor);
				}
			}
		}
	}
	
	public static class Contactor implements Serializable {

		private static final long serialVersionUID = 1L;
		public static final int TYPE_ITEM_NORMAL = 4;
		public static final int TYPE_ITEM_TITLE_PY = 3;
		public static final int TYPE_STAR_ITEM_TITLE = 1;
		public static final int TYPE_STAR_ITEM = 2;
		/**
		 * Starts as TYPE_ITEM_NORMAL; the other type constants are not set anywhere in this class.
		 */
		public int type = TYPE_ITEM_NORMAL;
		public long contactId;
		public String contactorName;
		public String firstPy;
		public String phoneNumber;
		public String ringName;
		public Ring ring;
		public boolean isTelecom;
		
		/**
		 * Copies every field except type and isTelecom, so the copy has TYPE_ITEM_NORMAL and
		 * false; ring refers to the same object.
		 */
		public Contactor clone(){
			Contactor cc = new Contactor();
			cc.contactId = this.contactId;
			cc.contactorName = this.contactorName;
			cc.firstPy = this.firstPy;
			cc.phoneNumber = this.phoneNumber;
			cc.ringName = this.ringName;
			cc.ring = this.ring;
			return cc;
		}
	}
}
