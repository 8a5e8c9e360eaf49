/*
 * Wraps the server's DIY ringtone commands for the app's screens. Each request method starts a new
 * thread, fills a command object's request fields and passes it to NetworkManager with a
 * QuietHandler. That handler's networkEnd and networkError callbacks turn the reply into a Message
 * for the caller's Handler, or, in one DiyOpenCheck overload, into calls on a
 * CallBackIsOpenDataImpl. Most methods post success as what 0 and failure as what 1, but several
 * use other codes, so each caller must match its own method. A lazily created shared instance
 * keeps the last recommend, search and hot-word lists, a static list lets exitAllActivity finish
 * every registered activity, and makeRingtoneFilename builds a free file name on the caller's own
 * thread.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.CmdCrDiyCancelOrder;
import com.telmerex.net.imusic.CmdCrDiyCustomConfig;
import com.telmerex.net.imusic.CmdCrDiyEditSave;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdCrDiyRecommendList;
import com.telmerex.net.imusic.CmdCrDiyRecordUploadSave;
import com.telmerex.net.imusic.CmdCrDiyRingTTS;
import com.telmerex.net.imusic.CmdCrDiySendListen;
import com.telmerex.net.imusic.CmdCrDiySendZan;
import com.telmerex.net.imusic.CmdCrDiySmsSubscrible;
import com.telmerex.net.imusic.CmdCrDiySpeaks;
import com.telmerex.net.imusic.CmdCrDiyTTSSave;
import com.telmerex.net.imusic.CmdCrDiyUpdateName;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetCatalogByIshang;
import com.telmerex.net.imusic.CmdGetCatalogList;
import com.telmerex.net.imusic.CmdGetDIYCatalogResList;
import com.telmerex.net.imusic.CmdGetDIYLyricShowCatalogResList;
import com.telmerex.net.imusic.CmdGetIshangCatalogList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdGetRingByIshang;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DIYManager {

	/**
	 * Set by getInstance on its first call. The class declares no constructor, so the default
	 * public one also compiles; an object made that way shares only the static activity list with
	 * the getInstance object.
	 */
	private static DIYManager instance;
	/**
	 * getDIYCuttingList and getSearchList replace this with a new empty list before sending. A
	 * recommend-list reply then sets it to that response's list. Writes come from the worker
	 * thread and from the network callbacks.
	 */
	private List<Ring> diyRingList;
	/**
	 * Holds the resource list from the last successful getSearchList reply; the same list object
	 * is also posted to the handler.
	 */
	private List<ResBase> searchList;
	/**
	 * getSearchBoxList resets this to an empty list before each query and replaces it with the
	 * hot-word result list when the reply arrives.
	 */
	private List<String> searchKeyList;

	public static interface CallBackLocalView {
		public void CallBack();
	}

	public static interface CallBackOnlineView {
		public void CallBack();
	}

	public static interface BackgoundPlayCallBack {
		public void CallBack(String name, String url);
	}



	/**
	 * Returns the shared instance, creating it on the first call. Later calls return the same
	 * object, so the list fields keep their values from one request to the next.
	 */
	public static DIYManager getInstance() {
		if (instance == null) {
			instance = new DIYManager();
		}
		return instance;
	}

	/**
	 * Requests the first page, up to 20 entries of resType 32, of a fixed catalog. On success the
	 * whole command object is posted as what 0; on a network error an empty what 1 is posted. The
	 * app's package name selects one of two command classes and resource ids, and a null handler
	 * drops both outcomes.
	 */
	public void getDIYCuttingCatalogList(final Context context,
			 final Handler handler) {
		// The network call runs off the caller's thread, so the method returns at once and the
		// result arrives only through the handler.
		new Thread() {
			public void run() {
				try {
					// On this branch the alternative command class is sent, so msg.obj holds a
					// CmdGetCatalogByIshang, not a CmdGetCatalog. A handler that casts it must
					// check its type first.
					if("com.fenberen.ishang".equals(context.getPackageName())){
						CmdGetCatalogByIshang cmdGetCatalog = new CmdGetCatalogByIshang();
						cmdGetCatalog.request.resId = 90033734L;
						cmdGetCatalog.request.resType = 32;
						cmdGetCatalog.request.pageNum = 1;
						cmdGetCatalog.request.maxRows = 20;
		
						// connector takes the command and the QuietHandler. The reply comes back
						// through networkEnd and a failure through networkError, each given the
						// command object.
						NetworkManager.getInstance().connector(context,
								cmdGetCatalog, new QuietHandler(context) {
		
									@Override
									protected void networkEnd(Object result) {
										// A reply of any other type posts nothing, so the caller's
										// handler is never told about it.
										if (result instanceof CmdGetCatalogByIshang) {
											if (handler != null) {
												// The command object itself is the payload, and the
												// receiver reads its response fields directly.
												handler.obtainMessage(0, result)
														.sendToTarget();
											}
										}
									}
		
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										if (handler != null) {
											// The failure message carries no obj, so the server's
											// reason text does not reach the caller on this path.
											handler.obtainMessage(1).sendToTarget();
										}
									}
								});
					}else{
						CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
						if("com.fenberen.iting".equals(context.getPackageName())){
							cmdGetCatalog.request.resId = 63830932L;
						}else{
							cmdGetCatalog.request.resId = 63830932L;
						}
						cmdGetCatalog.request.resType = 32;
						cmdGetCatalog.request.pageNum = 1;
						cmdGetCatalog.request.maxRows = 20;
		
						NetworkManager.getInstance().connector(context,
								cmdGetCatalog, new QuietHandler(context) {
		
									@Override
									protected void networkEnd(Object result) {
										if (result instanceof CmdGetCatalog) {
											if (handler != null) {
												handler.obtainMessage(0, result)
														.sendToTarget();
											}
										}
									}
		
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										if (handler != null) {
											handler.obtainMessage(1).sendToTarget();
										}
									}
								});
					}
				}catch (Exception e) {
					// An exception thrown while the request is built or sent is only printed, and
					// the handler then gets no message at all. For example, a null context throws
					// at getPackageName.
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Pages through the songs (resType 5) of the catalog resId. pageNum and maxRows are passed to
	 * the request unchanged. The reply reaches the handler as in getDIYCuttingCatalogList: the
	 * CmdGetCatalog itself as what 0, or an empty what 1 on error.
	 */
	public void getDIYCuttingCatalogSongs(final Context context,
			final Handler handler, final long resId, final int maxRows,
			final int pageNum) {
		new Thread() {
			public void run() {
				try {
					CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
					cmdGetCatalog.request.resId = resId;
					cmdGetCatalog.request.resType = 5;
					cmdGetCatalog.request.pageNum = pageNum;
					cmdGetCatalog.request.maxRows = maxRows;
					// The parent id is fixed for every call; only resId, pageNum and maxRows
					// change with the arguments.
					cmdGetCatalog.request.parentId = 63831042;

					NetworkManager.getInstance().connector(context,
							cmdGetCatalog, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									if (result instanceof CmdGetCatalog) {
										if (handler != null) {
											handler.obtainMessage(0, result)
													.sendToTarget();
										}
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (handler != null) {
										handler.obtainMessage(1).sendToTarget();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Fetches one page of the recommended DIY list. On success the response's ring list is stored
	 * in diyRingList and posted as what 0, so the field and msg.obj point to the same list object.
	 * There is no null check on handler here, so a null handler raises an exception that the
	 * callback's catch prints.
	 */
	public void getDIYCuttingList(final Context context, final int pageNum,
			final int maxRows, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Cleared before the request goes out, so while it is in flight, and after a
					// failure, the field holds an empty list instead of the previous page.
					diyRingList = new ArrayList<Ring>();
					CmdCrDiyRecommendList cmdCrDiyRecommendList = new CmdCrDiyRecommendList();
					cmdCrDiyRecommendList.request.pageNum = pageNum;
					cmdCrDiyRecommendList.request.maxRows = maxRows;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyRecommendList, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									try {
										if (result instanceof CmdCrDiyRecommendList) {
											CmdCrDiyRecommendList cmd = (CmdCrDiyRecommendList) result;
											// The response's own list, whatever it holds and
											// including null, replaces the empty list set before
											// the request.
											diyRingList = cmd.response.resList;
											handler.obtainMessage(0,
													diyRingList).sendToTarget();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										if (cmdObj != null
												&& cmdObj instanceof CmdCrDiyRecommendList) {
											CmdCrDiyRecommendList cmd = (CmdCrDiyRecommendList) cmdObj;

										}
										// Failures reach the handler as an empty what 1, for
										// every page size.
										handler.sendEmptyMessage(1);
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Asks for up to 30 hot words matching key. On success the result list is stored in
	 * searchKeyList and posted as what 0.
	 */
	public void getSearchBoxList(final Context context, final String key,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Reset before each query so that a list fetched for an earlier key is not
					// left in place while the new query runs.
					searchKeyList = new ArrayList<String>();
					CmdHotWordQuery cmdHotWordQuery = new CmdHotWordQuery();
					cmdHotWordQuery.request.keyword = key;
					cmdHotWordQuery.request.maxRows = 30;

					NetworkManager.getInstance().connector(context,
							cmdHotWordQuery, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									if (result instanceof CmdHotWordQuery) {
										CmdHotWordQuery cmd = (CmdHotWordQuery) result;
										searchKeyList = cmd.response.result;
										handler.obtainMessage(0, searchKeyList)
												.sendToTarget();
									}
								}

								@Override
								public void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (cmdObj != null
											&& cmdObj instanceof CmdHotWordQuery) {
										CmdHotWordQuery cmd = (CmdHotWordQuery) cmdObj;
									}
								}
							});

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Runs a ring search (type 0, responseType "Ring") for searchKey with 20 rows per page.
	 * Results go into searchList and to the handler as what 0. A network error posts the server's
	 * resInfo text as what 1.
	 */
	public void getSearchList(final Context context, final String searchKey,
			final int pageNum, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Clears diyRingList, the field getDIYCuttingList also writes. searchList
					// keeps its previous results until this reply replaces them.
					diyRingList = new ArrayList<Ring>();
					CmdSearch cmdSearch = new CmdSearch();
					cmdSearch.request.type = 0;
					cmdSearch.request.key = searchKey;
					cmdSearch.request.pageNum = pageNum;
					cmdSearch.request.maxRows = 20;
					cmdSearch.request.responseType = "Ring";

					NetworkManager.getInstance().connector(context, cmdSearch,
							new QuietHandler(context) {
								@Override
								protected void networkEnd(Object result) {
									if (result instanceof CmdSearch) {
										CmdSearch cmd = (CmdSearch) result;
										searchList = cmd.response.resList;
										handler.obtainMessage(0, searchList)
												.sendToTarget();
									
									}
								}

								@Override
								public void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (cmdObj != null
											&& cmdObj instanceof CmdSearch) {
										CmdSearch cmd = (CmdSearch) cmdObj;
									}
									handler.obtainMessage(1, resInfo)
											.sendToTarget();
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Looks up one ring by res and flattens the reply into a map with the keys downloadUrl, resId,
	 * singer, pic, songName, fullListUrl and lyric, posted as what 0. A network error posts
	 * resInfo as what 1. The package name selects between two command classes whose request fields
	 * are set the same way.
	 */
	public void getRingDes(final Context context, final long res,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					if("com.fenberen.ishang".equals(context.getPackageName())){
						CmdGetRingByIshang cmdGetRingByIshang = new CmdGetRingByIshang();
						cmdGetRingByIshang.request.resId = res;
						cmdGetRingByIshang.request.kind = 0;
						cmdGetRingByIshang.request.resType = 5;
						cmdGetRingByIshang.request.bitRate = 1;
						cmdGetRingByIshang.request.parentId = 0;
	
						NetworkManager.getInstance().connector(context,
								cmdGetRingByIshang, new QuietHandler(context) {
	
									@Override
									protected void networkEnd(Object cmdObj) {
										try {
											if (cmdObj instanceof CmdGetRingByIshang) {
												CmdGetRingByIshang cmd = (CmdGetRingByIshang) cmdObj;
												String downloadUrl = cmd.response.fullDownloadUrl;
												// The id is converted through its decimal text, so
												// the map holds an Integer. An id above 2147483647,
												// such as 3000000000, throws NumberFormatException,
												// which the catch below prints, and no message is
												// sent.
												int resId = Integer.parseInt("" + cmd.response.resId);
												// The songName key is filled from response.songer
												// and the singer key from response.singger; these
												// are two separate response fields.
												String songName = cmd.response.songer;
												String lyric = cmd.response.lyric;
												// The cast is unchecked at this line. If the list is
												// not an ArrayList at run time, a ClassCastException
												// ends the callback in the catch and nothing is
												// posted.
												ArrayList<PicInfo> pics = (ArrayList<PicInfo>) cmd.response.pics;
	
												System.out.println(">>>>>>diyRingDes is getting：" + downloadUrl);
												System.out.println(">>>>>>lyric is getting：" + lyric);
												System.out.println("~~~cmd.response.fullListUrl~~~"+cmd.response.fullListUrl);
												Map<String, Object>  map = new HashMap<String, Object>();
												map.put("downloadUrl", downloadUrl);
												map.put("resId", resId);
												map.put("singer", cmd.response.singger);
												// pic holds the first picture's URL, or "" when pics
												// is null or empty, so a reader of the map always
												// finds the key.
												if(pics != null && pics.size() > 0){
													map.put("pic", pics.get(0).picUrl);
												}else{
													map.put("pic", "");
												}
												if(pics != null && pics.size() > 0){
													map.put("pic", pics.get(0).picUrl);
												}else{
													map.put("pic", "");
												}
												
												map.put("songName", songName);
												map.put("fullListUrl",cmd.response.fullListUrl);
												map.put("lyric", lyric);
												
												// Only the map is posted; the command object is not
												// passed on.
												handler.obtainMessage(0, map).sendToTarget();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
	
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										try {
											
											handler.obtainMessage(1, resInfo).sendToTarget();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
								});
					}else{
						// Builds the same request and map as the other branch, with CmdGetRing
						// instead. The keys match, so the receiver does not need to know which
						// branch ran.
						CmdGetRing cmdGetRing = new CmdGetRing();
						cmdGetRing.request.resId = res;
						cmdGetRing.request.kind = 0;
						cmdGetRing.request.resType = 5;
						cmdGetRing.request.bitRate = 1;
						cmdGetRing.request.parentId = 0;
	
						NetworkManager.getInstance().connector(context,
								cmdGetRing, new QuietHandler(context) {
	
									@Override
									protected void networkEnd(Object cmdObj) {
										try {
											if (cmdObj instanceof CmdGetRing) {
												CmdGetRing cmd = (CmdGetRing) cmdObj;
												String downloadUrl = cmd.response.fullDownloadUrl;
												// Same int conversion as the other branch: an id
												// outside the int range throws, and no message
												// follows.
												int resId = Integer.parseInt("" + cmd.response.resId);
												String songName = cmd.response.songer;
												String lyric = cmd.response.lyric;
												ArrayList<PicInfo> pics =   (ArrayList<PicInfo>) cmd.response.pics;
												System.out.println("~~~~pics~~~"+cmd.response.pics) ;
												System.out.println("~~~~pics~~~"+(ArrayList<PicInfo>) cmd.response.pics) ;
	
												System.out.println(">>>>>>diyRingDes is getting：" + downloadUrl);
												System.out.println(">>>>>>lyric is getting：" + lyric);
												System.out.println("~~~cmd.response.fullListUrl~~~"+cmd.response.fullListUrl);
												System.out.println("~~~~cmd.response.singger~~~"+cmd.response.singger) ;
												Map<String, Object>  map = new HashMap<String, Object>();
												map.put("downloadUrl", downloadUrl);
												map.put("resId", resId);
												map.put("singer", cmd.response.singger);
												if(pics != null && pics.size() > 0){
													map.put("pic", pics.get(0).picUrl);
												}else{
													map.put("pic", "");
												}
												map.put("songName", songName);
												map.put("fullListUrl",cmd.response.fullListUrl);
												map.put("lyric", lyric);
												
												handler.obtainMessage(0, map).sendToTarget();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
	
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										try {
											
											handler.obtainMessage(1, resInfo).sendToTarget();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
								});
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
	}


	/**
	 * Fetches the background music list; the command needs no request fields. The command is
	 * posted as what 0, or resInfo as what 1 on error. A null handler drops both.
	 */
	public void getBackgoundMusicAndType(final Context context,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyBackgoundMusicList cmdCrDiyBackgoundMusicList = new CmdCrDiyBackgoundMusicList();

					NetworkManager.getInstance().connector(context,
							cmdCrDiyBackgoundMusicList,
							new QuietHandler(context) {
								@Override
								protected void networkEnd(Object cmdObj) {

									if (cmdObj instanceof CmdCrDiyBackgoundMusicList) {
										if (handler != null) {
											handler.obtainMessage(0, cmdObj)
													.sendToTarget();
										}
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (handler != null) {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Sends one zan for diyId. The count returned in response.zanNum is posted as what 0, and a
	 * network error posts resInfo as what 1.
	 */
	public void CrDiySendZans(final Context context, final long diyId,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySendZan zan = new CmdCrDiySendZan();
					zan.request.diyId = diyId;
					NetworkManager.getInstance().connector(context, zan,
							new QuietHandler(context) {
								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiySendZan) {
											CmdCrDiySendZan cmd = (CmdCrDiySendZan) cmdObj;
											// The count is boxed with Integer.valueOf so it can
											// travel as msg.obj, and the receiver reads it back as
											// (Integer) msg.obj.
											int zanNum = cmd.response.zanNum;
											handler.obtainMessage(0,
													Integer.valueOf(zanNum))
													.sendToTarget();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}



	/**
	 * Requests the speaker list. On success response.arrayOfSpeakerAndType is posted as what 0; an
	 * error posts resInfo as what 1.
	 */
	public void getDiySpeakers(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySpeaks cmdCrDiySpeaks = new CmdCrDiySpeaks();

					NetworkManager.getInstance().connector(context,
							cmdCrDiySpeaks, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiySpeaks) {
											CmdCrDiySpeaks cmd = (CmdCrDiySpeaks) cmdObj;
											ArrayOfSpeakerAndType list = cmd.response.arrayOfSpeakerAndType;
											handler.obtainMessage(0, list)
													.sendToTarget();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Sends the text, the speaker number and a background audio URL, then posts the returned
	 * resultAudioUrl string as what 0, or resInfo as what 1 on a network error.
	 */
	public void getDiyTTS(final Context context, final String tTSText,
			final String SpeakerNo, final String bgAudioUrl,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {

					CmdCrDiyRingTTS cmdCrDiyRingTTS = new CmdCrDiyRingTTS();
					cmdCrDiyRingTTS.request.tTSText = tTSText;
					cmdCrDiyRingTTS.request.SpeakerNo = SpeakerNo;
					cmdCrDiyRingTTS.request.bgAudioUrl = bgAudioUrl;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyRingTTS, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiyRingTTS) {
											CmdCrDiyRingTTS cmd = (CmdCrDiyRingTTS) cmdObj;
											handler.obtainMessage(0,
													cmd.response.resultAudioUrl)
													.sendToTarget();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Saves a ring under ttsName from the mixUrl audio. A reply with status 1 posts the command as
	 * what 0. Any other status posts what 1 with a null obj, and a network error posts what 1 with
	 * resInfo, so a what-1 handler must accept a null obj.
	 */
	public void saveTTS(final Context context, final String ttsName,
			final String mixUrl, final Handler handler) {
		new Thread() {
			public void run() {
				try {

					CmdCrDiyTTSSave cmdCrDiyTTSSave = new CmdCrDiyTTSSave();
					cmdCrDiyTTSSave.request.diyName = ttsName;
					cmdCrDiyTTSSave.request.resUrl = mixUrl;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyTTSSave, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiyTTSSave) {
											CmdCrDiyTTSSave cmd = (CmdCrDiyTTSSave) cmdObj;
											// Only a status of exactly 1 counts as saved; for
											// example, 0 and 2 both take the else branch.
											if (cmd.response.status == 1)
												handler.obtainMessage(0, cmd)
														.sendToTarget();
											else
												handler.obtainMessage(1, null)
														.sendToTarget();
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Reads the first page, up to 20 entries of resType 32, of catalog resId. It posts
	 * response.resList itself as what 0, not the command object that getDIYCuttingCatalogList
	 * posts for the same command class.
	 */
	public void getDubbingList(final Context context, final long resId,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
					cmdGetCatalog.request.resId = resId;
					cmdGetCatalog.request.resType = 32;
					cmdGetCatalog.request.maxRows = 20;
					cmdGetCatalog.request.pageNum = 1;

					NetworkManager.getInstance().connector(context,
							cmdGetCatalog, new QuietHandler(context) {
								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdGetCatalog) {
											CmdGetCatalog cmd = (CmdGetCatalog) cmdObj;
											List<ResBase> list = cmd.response.resList;
											handler.obtainMessage(0, list)
													.sendToTarget();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Sends resId, diyName and the recording content as the uploadStr string in the fileBytes
	 * field. A reply with status 1 posts the command as what 0, any other status posts what 1 with
	 * a null obj, and a network error posts resInfo as what 1.
	 */
	public void updloadRecordAndSave(final Context context,
			final long resId, final String diyName,final  String uploadStr,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {

					CmdCrDiyRecordUploadSave cmdCrDiyRecordUploadSave = new CmdCrDiyRecordUploadSave();
					cmdCrDiyRecordUploadSave.request.resid = resId;
					cmdCrDiyRecordUploadSave.request.diyName = diyName;
					cmdCrDiyRecordUploadSave.request.fileBytes = uploadStr;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyRecordUploadSave,
							new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiyRecordUploadSave) {
											CmdCrDiyRecordUploadSave cmd = (CmdCrDiyRecordUploadSave) cmdObj;
											if (cmd.response.status == 1)
												handler.obtainMessage(0, cmdObj)
														.sendToTarget();
											else
												handler.obtainMessage(1, null)
														.sendToTarget();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}




	/**
	 * Works on the caller's thread. It picks a history folder under external storage by package
	 * name, keeps only letters, digits, '-' and '_' from title, and tests the plain name, then
	 * numbered names, each with extension appended. It returns the bare name without the folder,
	 * or null if all 100 candidates exist.
	 */
	public String makeRingtoneFilename(Context context, CharSequence title,
			String extension) {
		String filename;
		String sdCardroot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String parentdir = 	"";
		if("com.fenberen.iting".equals(context.getPackageName())){
			parentdir = sdCardroot + "/iting/crdiy/history";
		}else{
			parentdir = sdCardroot + "/iMusicBox/crdiy/history";
		}
		File parentDirFile = new File(parentdir);
		// The result of mkdirs is not checked; the isDirectory test below decides which folder is
		// used for the checks.
		parentDirFile.mkdirs();

		if (parentDirFile.isDirectory() == false) {
			// If the history folder is not a directory, the existence checks below run against the
			// external storage root instead.
			parentdir = sdCardroot;
		}

		filename = "";
		// Example: the title "My Song-1!" keeps M, y, S, o, n, g, - and 1 and gives "MySong-1".
		// isLetterOrDigit accepts non-ASCII letters too. A title with no kept characters gives "",
		// so the candidates become the bare extension, then "1" plus the extension, and so on.
		for (int i = 0; i < title.length(); i++) {
			if (Character.isLetterOrDigit(title.charAt(i))
					|| (title.charAt(i) == '-') || (title.charAt(i) == '_')) {
				filename += title.charAt(i);
			}
		}
		String path = null;
		// the first name that cannot be opened for reading is taken as free
		for (int i = 0; i < 100; i++) {
			String testPath;
			// Example with filename "MySong" and extension ".mp3": i=0 tests MySong.mp3, i=1 tests
			// MySong1.mp3, and so on up to MySong99.mp3.
			if (i > 0)
				testPath = filename + i + extension;
			else
				testPath = filename + extension;

			try {
				// Opening the file for reading succeeds only when the name is taken. The handle is
				// closed at once and the loop goes on to the next number.
				RandomAccessFile r = new RandomAccessFile(new File(parentdir
						+ "/" + testPath), "r");
				try {
					r.close();
				} catch (Exception closeExp) {
					closeExp.printStackTrace();
				}
			}
			catch (Exception e) {
				path = testPath;
				break;
			}
		}

		// null means all 100 candidates were taken, so callers must handle a null name.
		return path;
	}


	/**
	 * Renames DIY diyId. A reply with status 1 posts the command as what 0; any other status posts
	 * the reply's own resInfo as what 1. A network error also posts resInfo as what 1, so what 1
	 * carries the reason text from either path.
	 */
	public void updateDiyName(final Context context, final long diyId,final  String diyName,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyUpdateName cmdCrDiyUpdateName = new CmdCrDiyUpdateName();
					cmdCrDiyUpdateName.request.diyId = diyId;
					cmdCrDiyUpdateName.request.diyName = diyName;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyUpdateName, new QuietHandler(context) {
								@Override
								protected void networkEnd(Object cmdObj) {
									if (cmdObj instanceof CmdCrDiyUpdateName) {
										if (((CmdCrDiyUpdateName) cmdObj).response.status == 1) {
											handler.obtainMessage(0, cmdObj)
													.sendToTarget();
										}
										else {
											handler.obtainMessage(1,
													((CmdCrDiyUpdateName) cmdObj).response.resInfo)
													.sendToTarget();
										}
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									handler.obtainMessage(1, resInfo)
											.sendToTarget();
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Sends the DIY id and a type in the request field diytpye. Here success means
	 * response.success == 1, not status, and both outcomes post the reply's resInfo, as what 0 or
	 * what 1. A network error also posts resInfo as what 1.
	 */
	public void setDiyCustomConfig(final Context context, final long diyId,final  int diytype,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyCustomConfig cmdCrDiyCustomConfig = new CmdCrDiyCustomConfig();
					cmdCrDiyCustomConfig.request.diyId = diyId;
					cmdCrDiyCustomConfig.request.diytpye = diytype;

					NetworkManager.getInstance().connector(context,
							cmdCrDiyCustomConfig, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiyCustomConfig) {
											if (((CmdCrDiyCustomConfig) cmdObj).response.success == 1) {
												handler.obtainMessage(
														0,
														((CmdCrDiyCustomConfig) cmdObj).response.resInfo)
														.sendToTarget();
											}
											else {
												handler.obtainMessage(
														1,
														((CmdCrDiyCustomConfig) cmdObj).response.resInfo)
														.sendToTarget();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Sends the is-open query. A reply with resCode "0" posts the command as what 0 and any other
	 * code posts resInfo as what 1. A network error posts resInfo as what 2, so the handler can
	 * tell a refused reply from a failed request.
	 */
	public void DiyOpenCheck(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyIsOpen cmdCrDiyIsOpen = new CmdCrDiyIsOpen();
					NetworkManager.getInstance().connector(context,
							cmdCrDiyIsOpen, new QuietHandler(context) {
								@Override
								protected void networkEnd(Object result) {
									try {
										if (result instanceof CmdCrDiyIsOpen) {
											CmdCrDiyIsOpen cmdCrDiyIsOpen = (CmdCrDiyIsOpen) result;
											// Calling equals on the literal "0" means a null
											// resCode takes the what 1 branch instead of throwing.
											if ("0"
													.equals(cmdCrDiyIsOpen.response.resCode)) {
												handler.obtainMessage(0,
														cmdCrDiyIsOpen)
														.sendToTarget();
											} else {
												handler.obtainMessage(1,
														cmdCrDiyIsOpen.response.resInfo)
														.sendToTarget();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(2, resInfo)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Sends the CmdCrDiySmsSubscrible command. resCode "0" posts response.result as what 0 and any
	 * other code posts resInfo as what 1. A network error posts resInfo as what 1 too, so, unlike
	 * DiyOpenCheck, the two failure kinds share a code.
	 */
	public void getDIYWidows(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySmsSubscrible cmdCrDiySmsSubscrible = new CmdCrDiySmsSubscrible();
					NetworkManager.getInstance().connector(context,
							cmdCrDiySmsSubscrible, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									try {
										if (cmdObj instanceof CmdCrDiySmsSubscrible) {
											CmdCrDiySmsSubscrible cmd = (CmdCrDiySmsSubscrible) cmdObj;
											// Here equals is called on the field itself, so a null
											// resCode throws, the catch below prints the
											// exception, and no message is posted.
											if (cmd.response.resCode
													.equals("0")) {
												handler.obtainMessage(
														0,
														cmd.response.result)
														.sendToTarget();
											} else {
												handler.obtainMessage(
														1,
														cmd.response.resInfo)
														.sendToTarget();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, resInfo)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Reports a listen of diyId and takes no handler. A success only prints a console line and
	 * networkError is empty, so the caller gets no outcome in either case.
	 */
	public void listenDiy(final Context context, final long diyId) {

		new Thread() {
			public void run() {
				try {
					CmdCrDiySendListen cmdCrDiySendListen = new CmdCrDiySendListen();
					cmdCrDiySendListen.request.diyId = diyId;
					NetworkManager.getInstance().connector(context,
							cmdCrDiySendListen, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object cmdObj) {
									if (cmdObj instanceof CmdCrDiySendListen) {
										System.out.println("反馈成功" + diyId);
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Receives the outcomes of the callback overload of DiyOpenCheck: callBackSuccess for resCode
	 * "0", callBackfaile with the reply's resInfo for any other code, and errorBack with resInfo
	 * for a network error.
	 */
	public interface CallBackIsOpenDataImpl {
		public void callBackSuccess(CmdCrDiyIsOpen cmdCrDiyIsOpen);

		public void callBackfaile(String resInfo);

		public void errorBack(String resInfo);
	}

	/**
	 * Sends the same query as the Handler overload, but calls the interface methods directly from
	 * the QuietHandler callbacks. They therefore run on whichever thread those callbacks use, not
	 * on a Handler's looper. A null callback object throws inside those callbacks, where the
	 * exception is caught and printed.
	 */
	public void DiyOpenCheck(final Context context,
			final CallBackIsOpenDataImpl mCallBackIsOpenDataImpl) {
		new Thread() {
			public void run() {
				CmdCrDiyIsOpen cmdCrDiyIsOpen = new CmdCrDiyIsOpen();
				NetworkManager.getInstance().connector(context, cmdCrDiyIsOpen,
						new QuietHandler(context) {

							@Override
							protected void networkEnd(Object result) {
								try {
									if (result instanceof CmdCrDiyIsOpen) {
										CmdCrDiyIsOpen cmdCrDiyIsOpen = (CmdCrDiyIsOpen) result;
										if ("0".equals(cmdCrDiyIsOpen.response.resCode)) {
											mCallBackIsOpenDataImpl
													.callBackSuccess(cmdCrDiyIsOpen);
										} else {
											mCallBackIsOpenDataImpl
													.callBackfaile(cmdCrDiyIsOpen.response.resInfo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void networkError(Object cmdObj,
									String resCode, String resInfo) {
								try {
									mCallBackIsOpenDataImpl.errorBack(resInfo);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			};
		}.start();
	}

	/**
	 * Static, so the list is shared by all uses of the class. addActivity drops finishing
	 * activities but does not check for duplicates, so an activity added twice is finished twice.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Before appending, walks the list from the end and removes null or finishing entries; going
	 * backwards keeps the unvisited indexes valid while entries are removed. Example: [A
	 * finishing, B, C finishing] becomes [B] (i=2 removes C, i=1 keeps B, i=0 removes A), and then
	 * the new activity is added.
	 */
	public void addActivity(Activity activity) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity a = activityList.get(i);
			if (a == null || a.isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity still in the list, then clears the list.
	 */
	public void exitAllActivity() {
		if (activityList != null && activityList.size() > 0) {
			// One try covers the whole loop. If a finish() call throws, the activities after it
			// are not finished, and the list is still cleared afterwards.
			try {
				for (Activity activity : activityList) {
					if (activity != null) {
						activity.finish();
					}
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			activityList.clear();
		}
	}
	

	/**
	 * Sends the cancel-order command. resCode "0" posts the command as what 0 and any other code
	 * posts the same command as what 1. A network error posts the object given to networkError as
	 * what 1, so a what-1 handler gets that object rather than a reason string.
	 */
	public void DiyOrderCancel(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyCancelOrder cancel = new CmdCrDiyCancelOrder();
					NetworkManager.getInstance().connector(context, cancel,
							new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									try {
										if (result instanceof CmdCrDiyCancelOrder) {
											CmdCrDiyCancelOrder cancel = (CmdCrDiyCancelOrder) result;
											if ("0".equals(cancel.response.resCode)) {
												handler.obtainMessage(0, cancel)
														.sendToTarget();
											} else {
												handler.obtainMessage(1, cancel)
														.sendToTarget();
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									try {
										handler.obtainMessage(1, cmdObj)
												.sendToTarget();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Pages through catalogId, passing pageNum as page and maxRows as size. The package name picks
	 * the command class, whose object is posted as what 0; a network error posts an empty what 1,
	 * and a null handler drops both.
	 */
	public void getPhotoShowMusicCatalog(final Context context,
			final Handler handler, final long catalogId, final int maxRows,
			final int pageNum) {
		new Thread() {
			public void run() {
				try {
					
					if("com.fenberen.ishang".equals(context.getPackageName())){
						CmdGetIshangCatalogList cmdGetCatalog = new CmdGetIshangCatalogList();
						cmdGetCatalog.request.catalogId = catalogId;
						cmdGetCatalog.request.page = pageNum;
						cmdGetCatalog.request.size = maxRows;
		
						NetworkManager.getInstance().connector(context,
								cmdGetCatalog, new QuietHandler(context) {
		
									@Override
									protected void networkEnd(Object result) {
										if (result instanceof CmdGetIshangCatalogList) {
											if (handler != null) {
												handler.obtainMessage(0, result)
														.sendToTarget();
											}
										}
									}
		
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										if (handler != null) {
											handler.obtainMessage(1).sendToTarget();
										}
									}
								});
					}else{
						CmdGetCatalogList cmdGetCatalog = new CmdGetCatalogList();
						cmdGetCatalog.request.catalogId = catalogId;
						cmdGetCatalog.request.page = pageNum;
						cmdGetCatalog.request.size = maxRows;
		
						NetworkManager.getInstance().connector(context,
								cmdGetCatalog, new QuietHandler(context) {
		
									@Override
									protected void networkEnd(Object result) {
										if (result instanceof CmdGetCatalogList) {
											if (handler != null) {
												handler.obtainMessage(0, result)
														.sendToTarget();
											}
										}
									}
		
									@Override
									protected void networkError(Object cmdObj,
											String resCode, String resInfo) {
										if (handler != null) {
											handler.obtainMessage(1).sendToTarget();
										}
									}
								});
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Fetches the resources named by the ids string and posts the command as what 2, not 0, on
	 * success; a network error posts an empty what 1. A handler shared with
	 * getPhotoShowMusicCatalog can therefore tell a catalog page (0) from this result (2).
	 */
	public void getPhotoShowMusic(final Context context,
			final Handler handler, final String ids) {
		new Thread() {
			public void run() {
				try {
					CmdGetDIYCatalogResList cmdGetCatalog = new CmdGetDIYCatalogResList();
					cmdGetCatalog.request.ids = ids;

					NetworkManager.getInstance().connector(context,
							cmdGetCatalog, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									if (result instanceof CmdGetDIYCatalogResList) {
										if (handler != null) {
											handler.obtainMessage(2, result)
													.sendToTarget();
										}
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (handler != null) {
										handler.obtainMessage(1).sendToTarget();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Same flow as getPhotoShowMusic with the lyric-show command: the command is posted as what 2
	 * on success and an empty what 1 on a network error.
	 */
	public void getLyricShowMusic(final Context context,
			final Handler handler, final String ids) {
		new Thread() {
			public void run() {
				try {
					CmdGetDIYLyricShowCatalogResList cmdGetCatalog = new CmdGetDIYLyricShowCatalogResList();
					cmdGetCatalog.request.ids = ids;

					NetworkManager.getInstance().connector(context,
							cmdGetCatalog, new QuietHandler(context) {

								@Override
								protected void networkEnd(Object result) {
									if (result instanceof CmdGetDIYLyricShowCatalogResList) {
										if (handler != null) {
											handler.obtainMessage(2, result)
													.sendToTarget();
										}
									}
								}

								@Override
								protected void networkError(Object cmdObj,
										String resCode, String resInfo) {
									if (handler != null) {
										handler.obtainMessage(1).sendToTarget();
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Requests product info for productType 3. The response's Product is posted as what 0, or
	 * resInfo as what 1 on a network error.
	 */
	public void GetProductInfo(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				CmdSubscribeProductInfo cmd = new CmdSubscribeProductInfo();
				cmd.request.productType = 3;
				NetworkManager.getInstance().connector(context, cmd,
						new QuietHandler(context) {

							@Override
							protected void networkEnd(Object cmdObj) {
								// This method has no type check and no try. A reply of another
								// type fails at this cast, and a null result fails at the print
								// below, before any message is posted.
								CmdSubscribeProductInfo cmd = (CmdSubscribeProductInfo) cmdObj;
								CmdSubscribeProductInfo.Product product = cmd.response.result;

								System.out.println("~~~~product~~"
										+ product.isSubscribe);
								handler.obtainMessage(0, product).sendToTarget();

							}

							@Override
							protected void networkError(Object cmdObj,
									String resCode, String resInfo) {
								handler.obtainMessage(1, resInfo).sendToTarget();

							}
						});
			};
		}.start();
	}

	/**
	 * Saves an edit of ring id with the start and end values and the given name. Here what 1
	 * carries the result map (diyId, userName, userId, diyUrl, shareUrl, picShareUrl, resInfo) and
	 * what 0 carries the error text, the reverse of most methods in this class.
	 */
	public void DiySave(final Context context, final String name, final int id,
			final int start, final int end, final Handler handler) {
		new Thread() {
			public void run() {
				CmdCrDiyEditSave cmd = new CmdCrDiyEditSave();
				cmd.request.diyName = name;
				cmd.request.resid = id;
				cmd.request.startTime = start;
				cmd.request.endTime = end;

				NetworkManager.getInstance().connector(context, cmd,
						new QuietHandler(context) {

							@Override
							protected void networkEnd(Object cmdObj) {
								// The cast runs before the instanceof test, so a reply of another
								// type throws at the cast; the test then only skips a null reply,
								// which posts nothing.
								CmdCrDiyEditSave c = (CmdCrDiyEditSave) cmdObj;
								if (c instanceof CmdCrDiyEditSave) {
									Map<String, Object>  map = new HashMap<String, Object> ();
									map.put("diyId", c.response.diyId);
									map.put("userName", c.response.userName);
									map.put("userId",c.response.userId);
									map.put("diyUrl", c.response.diyUrl);
									map.put("shareUrl", c.response.shareUrl);
									map.put("picShareUrl", c.response.picShareUrl);
									map.put("resInfo", c.response.resInfo);
									// Success is posted as what 1 with the map. A handler written
									// for the other methods' convention would read it as a
									// failure.
									handler.obtainMessage(1, map).sendToTarget();
								}

							}

							@Override
							protected void networkError(Object cmdObj,
									String resCode, String resInfo) {
								handler.obtainMessage(0, resInfo).sendToTarget();
							}
						});
			};
		}.start();
	}

}
