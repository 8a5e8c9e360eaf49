/*
 * Reads audio entries from the Android media provider into Song lists and small id/name records,
 * and deletes or updates rows in the external audio table. Each song reader builds a query over
 * the same seven-column projection and hands the positioned cursor to getList. getList turns the
 * rows into Song objects and closes the cursor. getList also keeps a static cache of songs loaded
 * once from the app's own song-list table, and when a row matches a cached song it returns that
 * cached object instead of a new one. Most count methods run the same query as their list
 * counterpart and return only the row count, or -1 when there is no cursor or the query fails.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.GenresColumns;
import android.provider.MediaStore.Audio.Media;

import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.db.SongListTable;
import com.fenberen.imusicdiy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadMediaStore {
	/**
	 * Shared by every instance and filled on the first getList call with songs whose listkind is 5
	 * or 4. Once it holds a non-null list, nothing in this class reloads it, so later changes to
	 * that table are not seen here.
	 */
	private static List tableList;
	/**
	 * Returns the songs matching where/selections in the external audio table, in the provider's
	 * default sort order. An empty list comes back when the cursor is null or has no rows. null
	 * comes back when the query throws or when getList gives up on a row.
	 */
	public ArrayList<Song> readDataFromSD(Context context, String where,
			String[] selections) {
		ArrayList<Song> musicList = null;
		try {
			Cursor c = getCursor(context,
					Media.EXTERNAL_CONTENT_URI, where, selections);
			musicList = new ArrayList<Song>();
			if (c != null && c.moveToFirst()) {
				// getList takes over the cursor and closes it, so only the no-rows branch below
				// has to close it here.
				musicList = getList(c, context, false);
			} else if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			musicList = null;
		}
		return musicList;
	}
	
	/**
	 * Counts the rows matching the same filter as readDataFromSD without building songs. -1 means
	 * a null cursor or a failed query, which callers must tell apart from a real 0.
	 */
	public int readDataFromSDCount(Context context, String where,
			String[] selections) {
		Cursor c=null;
		try {
			 c = getCursor(context,
					Media.EXTERNAL_CONTENT_URI, where, selections);
			if (c!=null) {
				
				return c.getCount();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c!=null) {
				c.close();
			}
		}
		return -1;
	}
	
	/**
	 * 读取系统铃声
	 * @param context 上下文
	 */
	public ArrayList<Song> readSystemRingtones(Context context) {
		ArrayList<Song> musicList = null;
		try {
			// Filters the internal system audio table to rows flagged as ringtones, comparing the
			// flag with the string "1" through the selection argument.
			String where=Media.IS_RINGTONE + "=?";
			String[] selections={"1"};
			Cursor c = getCursor(context,
					Media.INTERNAL_CONTENT_URI, where,selections);
			musicList = new ArrayList<Song>();
			if (c != null && c.moveToFirst()) {
				// true makes getList mark every returned song with listkind 4.
				musicList = getList(c, context,true);
			} else if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			musicList = null;
		}
		return musicList;
	}
	
	/**
	 * Queries the URI of the current default ringtone rather than a whole table, so the result is
	 * limited to whatever that URI resolves to, with where/selections applied on top.
	 */
	public ArrayList<Song> readDataFromSystem(Context context, String where,
			String[] selections) {
		ArrayList<Song> musicList = null;
		try {
			Cursor c = getSystemCorsor(context, where, selections);
			musicList = new ArrayList<Song>();
			if (c != null && c.moveToFirst()) {
				musicList = getList(c, context,false);
			} else if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			musicList = null;
		}
		return musicList;
	}

	private Cursor getCursor(Context context, Uri uri, String where,
			String[] selections) {
		return context.getContentResolver().query(
				uri,
				MediaSotreString(),
				where,
				selections,
				Media.DEFAULT_SORT_ORDER);
	}

	private Cursor getSystemCorsor(Context context, String where,
			String[] selections) {
		return context.getContentResolver().query(
				RingtoneManager.getActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE), MediaSotreString(),
				where, selections, Media.DEFAULT_SORT_ORDER);
	}

	/**
	 * Column order matters because getList reads by position: 0 = _id, 1 = display name, 2 =
	 * title, 3 = duration, 4 = artist, 5 = MIME type, 6 = file path. Reordering or inserting
	 * columns here breaks every song reader.
	 */
	private String[] MediaSotreString() {
		return new String[] { "_id",
				Media.DISPLAY_NAME,
				Media.TITLE,
				Media.DURATION,
				Media.ARTIST,
				Media.MIME_TYPE,
				Media.DATA,
		};
	}
	
	/**
	 * 将Cursor游标遍历成数组
	 * @param c Cursor游标
	 * @param mContext 上下文
	 * @param issetRingTone 是否需要设置类型为铃声的标识
	 */
	private ArrayList<Song> getList(Cursor c, Context mContext,boolean issetRingTone) {
		String[] sup = mContext.getResources().getStringArray(
				R.array.support_audio_types_general);
		List<String> asList = Arrays.asList(sup);
		
		// Lazy load of the shared cache; once the query has produced a non-null list, later calls
		// skip it.
		if (tableList==null) {
			IMusicDataBase musicDB=new IMusicDataBase(mContext);
			String query="listkind=? or listkind=? ";
			String[] selectionArges={"5","4"};
			tableList=SongListTable.select(musicDB.getReadableDatabase(), query, selectionArges);
		}
		
		// Any exception on a single row aborts the whole conversion, and the method returns null
		// rather than a partial list; the outer finally still closes the cursor.
		ArrayList<Song> list = new ArrayList<Song>();
		try {
			do {
				try {
					Song song = new Song();
					song.setFileUrl(c.getString(6));
					// Keeps only the subtype of the MIME type, e.g. "audio/amr" becomes "amr". A
					// null MIME type throws here and makes the whole method return null.
					String typeName = c.getString(5);
					typeName = typeName.substring(typeName.lastIndexOf("/") + 1);
					
					// The lookup runs while only the file URL is set on song.
					int indexof = tableList.indexOf(song);
					// No cached match, so every field comes from this row. A null title or artist,
					// or one containing the lowercase text "unknown", is replaced by 未知. The check
					// is case-sensitive, so "<unknown>" is replaced but "Unknown" is kept.
					if (indexof==-1) {
						String singer="未知";
						String title="未知";
						song.setId(c.getInt(0));
						song.setFileName(c.getString(1));

						if (c.getString(2) != null && !c.getString(2).contains("unknown")) {
							song.setSongName(c.getString(2));
						}else {
							song.setSongName(title);
						}
						song.setDuration(c.getInt(3));
						if (c.getString(4)!=null && !c.getString(4).contains("unknown")) {
							song.setSinger(c.getString(4));
						}else {
							song.setSinger(singer);
						}
						// 数据库未记录amr时长时，通过播放器读取
						if (typeName.equals("amr") && song.getDuration() == 0) {
							// MediaPlayer reports the duration in milliseconds once prepared. If
							// the file fails to open or prepare, the row catch below makes the
							// whole list null; release in finally frees the player either way.
							MediaPlayer player = new MediaPlayer();
							try {
								player.reset();
								player.setDataSource(song.getFileUrl());
								player.prepare();
								song.setDuration(player.getDuration());
							} finally {
								player.release();
							}
						}
					}else {
						// Cache hit: the cached Song object itself goes into the result and gets
						// this row's _id. The change is therefore visible to every later caller
						// that receives the same object from tableList.
						song=(Song) tableList.get(indexof);
						song.setId(c.getInt(0));
					}
					
					// This also applies to cached songs, so a cached entry returned by
					// readSystemRingtones is switched to listkind 4 inside the cache as well.
					if (issetRingTone) {
						song.setListkind(4);
					}
					
					list.add(song);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			} while (c.moveToNext());
		} finally {
			if (c!=null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Builds id/name records for every artist with a non-zero _id, in the provider's artist order.
	 * Unlike readDataFromSD, a null or empty cursor returns null rather than an empty list.
	 */
	public List<Artist> readArtits(Context context) {
		List<Artist> artits = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, ArtistColumns.ARTIST },
					null, null, Artists.DEFAULT_SORT_ORDER);
			artits = new ArrayList<Artist>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Artist artist = new Artist();
					artist.setId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					String strname = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Artists.ARTIST));
					// Names containing "unknown" in any case, or made only of whitespace, become
					// 未知; a null name stays null.
					if (strname != null && strname.toLowerCase().contains("unknown")) {
						artist.setName("未知");
					}else if (strname!=null&&strname.trim().equals("")) {
						artist.setName("未知");
					}else {
						artist.setName(strname);
					}
					
					// Rows with _id 0 are dropped, so readArtitsSize can report more than this
					// list holds.
					if (artist.getId() != 0) {
						artits.add(artist);
					}
				} while (cursor.moveToNext());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return artits;
	}

	/**
	 * Raw row count of the same query as readArtits, including the _id 0 rows it drops; -1 on a
	 * null cursor or failure.
	 */
	public int readArtitsSize(Context context) {
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, ArtistColumns.ARTIST },
					null, null, Artists.DEFAULT_SORT_ORDER);
			if (cursor != null) {
				return	cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * Follows the same pattern as readArtits for albums, ordered by album key, with the same 未知
	 * substitution, _id 0 filtering and null on empty results.
	 */
	public List<Ablum> readAblum(Context context) {

		List<Ablum> ablums = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, AlbumColumns.ALBUM },
					null, null, AlbumColumns.ALBUM_KEY);
			ablums = new ArrayList<Ablum>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Ablum ablum = new Ablum();
					ablum.setId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					String strname = cursor.getString(cursor.getColumnIndexOrThrow(Artists.Albums.ALBUM));
					if (strname != null && strname.toLowerCase().contains("unknown")) {
						ablum.setName("未知");
					}else if (strname!=null&&strname.trim().equals("")) {
						ablum.setName("未知");
					}else {
						ablum.setName(strname);
					}
					
					if (ablum.getId() != 0) {
						ablums.add(ablum);
					}

				} while (cursor.moveToNext());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ablums;
	}
	
	/**
	 * Raw row count of the album query, including rows that readAblum drops for a zero _id; -1 on
	 * a null cursor or failure.
	 */
	public int readAblumSize(Context context) {
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, AlbumColumns.ALBUM },
					null, null, AlbumColumns.ALBUM_KEY);
			if (cursor != null) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Lists only genres that have at least one member song. Each genre costs an extra query plus a
	 * full getList pass through getSonglistByGenre, so the work grows with both genre and song
	 * counts. Returns null when there are no genres or anything fails.
	 */
	public List<Genres> readGenres(Context context) {
		Cursor cursor = null;
		List<Genres> genreslist = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, GenresColumns.NAME }, null,
					null, GenresColumns.NAME);
			genreslist = new ArrayList<Genres>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Genres genre = new Genres();
					genre.setId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					String strname = cursor.getString(cursor.getColumnIndexOrThrow(GenresColumns.NAME));
					if (strname != null && strname.toLowerCase().contains("unknown")) {
						genre.setName("未知");
					}else if (strname!=null&&strname.trim().equals("")) {
						genre.setName("未知");
					}else {
						genre.setName(strname);
					}
					
					// The songs serve only to decide whether to keep the genre. A null or empty
					// result, including a failed member query, drops the genre.
					List<Song> songlistByGenre = getSonglistByGenre(context, genre.getId());
					if (songlistByGenre!=null && songlistByGenre.size()>0) {
						genreslist.add(genre);
					}
					
				} while (cursor.moveToNext());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return genreslist;
	}
	
	/**
	 * Repeats readGenres in full and returns how many genres kept at least one song. The result
	 * can be 0 when genres exist but all are empty, and -1 when there are no genre rows or the
	 * query fails.
	 */
	public int readGenresSize(Context context) {
		Cursor cursor = null;
		List<Genres> genreslist = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID, GenresColumns.NAME }, null,
					null, GenresColumns.NAME);
			genreslist = new ArrayList<Genres>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Genres genre = new Genres();
					genre.setId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					String strname = cursor.getString(cursor.getColumnIndexOrThrow(GenresColumns.NAME));
					if (strname != null && strname.toLowerCase().contains("unknown")) {
						genre.setName("未知");
					}else if (strname!=null&&strname.trim().equals("")) {
						genre.setName("未知");
					}else {
						genre.setName(strname);
					}
					
					List<Song> songlistByGenre = getSonglistByGenre(context, genre.getId());
					if (songlistByGenre!=null && songlistByGenre.size()>0) {
						genreslist.add(genre);
					}
					
				} while (cursor.moveToNext());
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return genreslist.size();
	}
	
	/**
	 * Reads the member songs of one genre on the external volume through getList. Returns null
	 * when the genre has no members, the query fails, or getList gives up on a row.
	 */
	public List<Song> getSonglistByGenre(Context cx, int id) {
		Cursor cursor = null;
		try {
			cursor = cx
					.getContentResolver()
					.query(
							MediaStore.Audio.Genres.Members.getContentUri("external",
									id),
									MediaSotreString(),
									null, null, Media.DEFAULT_SORT_ORDER);
			if (cursor != null && cursor.moveToFirst()) {
				return getList(cursor, cx,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// On the normal path getList has already closed this cursor; this close covers the
			// no-rows and exception paths.
			if (cursor!=null) {
				cursor.close();
			}
		}

		return null;
	}
	
	//数据删除
	
	/**
	 * 依据条件删除sdcard音频信息
	 * @param context
	 * @param where
	 * @param selects
	 * @return 返回删除的条数
	 */
	public int deleteAudioMedia(Context context, String where,String[] selects){
		// Returns the number of rows deleted from the external audio table, or 0 when the provider
		// throws, so a failure looks the same as matching nothing.
		int delete = 0;
		try {
			 delete=context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,where,selects);
		} catch (Exception e) {
			e.printStackTrace();
			delete=0;
		}
		return delete;
	}
	
		
	
	/**
	 * 依据条件更新sdcard音频信息
	 * @param context
	 * @param values
	 * @param where
	 * @param selects
	 * @return 返回更新的条数
	 */
	public int updataAudioMedia(Context context,ContentValues values, String where,String[] selects){
		// Returns the number of rows updated, or 0 when the provider throws, so a failure cannot
		// be told apart from an update that matched no row.
		int updCount = 0;
		try {
			 updCount=context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values,where,selects);
		} catch (Exception e) {
			e.printStackTrace();
			updCount=0;
		}
		return 	updCount ;
	}
	
	
	/**
	 * A non-static inner class, so each instance holds a reference to the ReadMediaStore that
	 * created it, and outside code needs such an instance to construct one. Artist and Ablum below
	 * follow the same pattern.
	 */
	public class Genres {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	public class Artist {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	public class Ablum {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
