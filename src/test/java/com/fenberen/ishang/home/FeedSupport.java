package com.fenberen.ishang.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.ishang.TestSteps;

/**
 * Shared steps of the feed, discovery and search tests: the server's view of the signed-in member
 * and reading what the screen shows.
 */
public final class FeedSupport {

    private FeedSupport() {
    }

    /** The member id of a nickname, from the user finder's list. */
    public static String memberId(String nickName) {
        com.telmerex.net.imusic.newcmd.CmdFilterMember cmd = new com.telmerex.net.imusic.newcmd.CmdFilterMember();
        cmd.request.endAge = -1;
        cmd.request.maxRows = 50;
        cmd.request.pageNum = 1;
        for (com.telmerex.net.imusic.newcmd.CmdFilterMember.SearchUser u
                : ((com.telmerex.net.imusic.newcmd.CmdFilterMember) TestSteps.send(cmd)).response.result) {
            if (nickName.equals(u.nickName)) {
                return u.newMemeberId;
            }
        }
        throw new AssertionError("no member " + nickName);
    }

    /** Nicknames of the people the signed-in member follows, as the server keeps them. */
    public static java.util.List<String> following() {
        com.telmerex.net.imusic.newcmd.CmdGetUserRelation cmd = new com.telmerex.net.imusic.newcmd.CmdGetUserRelation();
        cmd.request.maxRows = 50;
        cmd.request.pageNum = 1;
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.telmerex.net.imusic.element.UserRelation r
                : ((com.telmerex.net.imusic.newcmd.CmdGetUserRelation) TestSteps.send(cmd)).response.result) {
            names.add(r.nickName);
        }
        return names;
    }

    /** Names of the signed-in member's favourites on the server. */
    public static java.util.List<String> favourites() {
        com.telmerex.net.imusic.CmdGetFavoriteList cmd = new com.telmerex.net.imusic.CmdGetFavoriteList();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.telmerex.net.imusic.element.ResBase r
                : ((com.telmerex.net.imusic.CmdGetFavoriteList) TestSteps.send(cmd)).response.resList) {
            names.add(r instanceof com.telmerex.net.imusic.element.Ugc ? r.resDesc : r.resName);
        }
        return names;
    }

    /** The rows a list view's adapter holds (not only the ones on screen). */
    public static java.util.List<Object> rows(android.widget.ListView list) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }

    /** The first view of the class under the view (a tab page, a list row). */
    public static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts with the given id in a recycler list, scrolling it row by row from the top. */
    public static java.util.List<String> scrolledTexts(com.fenberen.ishang.AppDriver app,
            android.support.v7.widget.RecyclerView list, int id) {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.waitFor(50);
            out.addAll(texts(list, id));
        }
        list.scrollToPosition(0);
        app.waitFor(50);
        return new java.util.ArrayList<>(out);
    }

    /** The shown views with the given id under the view. */
    public static java.util.List<View> all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        all(root, id, out);
        return out;
    }

    private static void all(View v, int id, java.util.List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Texts of the shown TextViews with the given id under the view, in order. */
    public static java.util.List<String> texts(View root, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, java.util.List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
