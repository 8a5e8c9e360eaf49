/*
 * Adds or removes a favourite on the server. On success it mirrors the change into the local
 * TableFavourite store and calls onFavouriteChanged on each registered listener; on failure each
 * listener gets the error code, message and item. A lazily created singleton sends the requests
 * with the application context. The listener list is static, so it is shared and stays filled
 * until callers remove themselves.
 */
package com.fenberen.ishang.mine.fav;

import android.content.Context;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.database.TableFavourite;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的添加与删除，并通知监听者
 */
public class MineFavouriteManager {
    /**
     * Created on the first call to instance() and kept for the life of the process.
     */
    private static MineFavouriteManager instance = null;
    /**
     * The contains check in addOnFavouriteChangeListener keeps each listener in the list only
     * once. Entries stay referenced until removeOnFavouriteChangeListener is called.
     */
    private static List<OnFavouriteChangedListener> listeners = new ArrayList<OnFavouriteChangedListener>();

    private MineFavouriteManager(){}

    /**
     * Taken from the application object when the singleton is built, so requests do not hold on to
     * any activity.
     */
    private Context context = IShangApplication.getInstance();

    public static MineFavouriteManager instance(){
        if(instance == null)
            instance = new MineFavouriteManager();
        return instance;
    }

    public static void addOnFavouriteChangeListener(OnFavouriteChangedListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public static void removeOnFavouriteChangeListener(OnFavouriteChangedListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    /**
     * Runs from the network callbacks and calls the listeners in the order they registered.
     */
    private void notifyChange(boolean isAdd, final ResBase ring){
        for(OnFavouriteChangedListener listener : listeners){
            listener.onFavouriteChanged(isAdd, ring);
        }
    }

    private void notifyError(String code, String msg, final ResBase ring){
        for(OnFavouriteChangedListener listener : listeners){
            listener.error(code, msg, ring);
        }
    }

    public void addFav(final ResBase ring){
        CmdFavorite cmd = new CmdFavorite();
        // Only resId, resType and parentId are sent. The same three fields identify the item in
        // delFav.
        cmd.request.resId = ring.resId;
        cmd.request.resType = ring.resType;
        cmd.request.parentId = ring.parentId;
        NetworkManager.getInstance().connector(context,cmd,new QuietHandler(context){
            @Override
            protected void networkEnd(Object cmdObj) {
                // 成功添加收藏到本地库中
                TableFavourite.instance().addFav(ring);
                // The local table is updated before listeners are told, so a listener that reads
                // TableFavourite already sees the new favourite.
                notifyChange(true,ring);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                notifyError(resCode, resInfo, ring);
            }
        });
    }

    public void delFav(final ResBase ring){
        CmdDelFavorite cmd = new CmdDelFavorite();
        cmd.request.resId = ring.resId;
        cmd.request.resType = ring.resType;
        cmd.request.parentId = ring.parentId;
        NetworkManager.getInstance().connector(context,cmd,new QuietHandler(context){
            @Override
            protected void networkEnd(Object cmdObj) {
                // The local row is removed by resId alone, while the server request also carries
                // resType and parentId.
                TableFavourite.instance().delFav(ring.resId);
                notifyChange(false,ring);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                notifyError(resCode, resInfo, ring);
            }
        });
    }

    /**
     * isAdd is true after addFav succeeds and false after delFav succeeds. error receives the
     * server's code and message with the same item.
     */
    public interface OnFavouriteChangedListener{
        public void onFavouriteChanged(boolean isAdd, ResBase ring);
        public void error(String code, String msg, final ResBase ring);
    }
}
