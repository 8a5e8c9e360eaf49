/*
 * Keeps static registries of DroidGap objects for each Activity and each support Fragment, and
 * fans lifecycle, activity-result and key events out to them. An activity reports each callback
 * through the public lifeCycle. That method gathers the activity's DroidGaps together with those
 * of fragments hosted by the same activity, dispatches to each one, and records a bit mask of the
 * events seen for that activity. DroidGaps registered later through addDroidGap have the recorded
 * events replayed, and ON_CREATE is replayed with the Bundle saved at creation. ON_DESTROY
 * unregisters the objects and clears the activity's record, list and saved Bundle.
 */
package com.telmerex.globalLibrary.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.globalLibrary.view.webview.DroidGap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 把类似DroidGap的有生命周期方法的对象全部注册到此类中，统一调用生命周期方法
 * 
 * @include import com.telmerex.globalLibrary.framework.DroidGapManager;
 * @class DroidGapManager
 * @brief Activity的生命周期管理类
 */
public final class DroidGapManager {

	/**
	 * 启动标志
	 */
	final static public int ON_CREATE = (1 << 0);
	/**
	 * 显示
	 */
	final static public int ON_START = (1 << 1);
	/**
	 * 可获取焦点
	 */
	final static public int ON_RESUME = (1 << 2);

	/**
	 * 失去焦点
	 */
	final static public int ON_PAUSE = (1 << 3);
	/**
	 * 隐藏了
	 */
	final static public int ON_STOP = (1 << 4);

	/**
	 * 删除了
	 */
	final static public int ON_DESTROY = (1 << 5);

	/**
	 * 接收到从别的activity返回的消息结果
	 */
	final static public int ON_ACTIVITY_RESULT = (1 << 6);
	/**
	 * 直喻方向发生改变时
	 */
	final static public int ON_CONFIGURATION_CHANGED = (1 << 8);
	/**
	 * 当邦定了当前activity的原来的activity被再次调用时，调用此方法
	 */
	final static public int ON_NEW_INTENT = (1 << 9);

	/**
	 * Bit mask of the flags already dispatched for each activity. ON_RESUME clears ON_PAUSE, other
	 * events are ORed in, and ON_DESTROY drops the entry.
	 */
	private static Map<Activity, Integer> currentLife = new HashMap<Activity, Integer>();
	/**
	 * DroidGaps registered directly against each activity, in registration order, which is also
	 * the order for dispatch and key handling.
	 */
	private static Map<Activity, List<DroidGap>> cache = new HashMap<Activity, List<DroidGap>>();
	/**
	 * ON_CREATE的savedInstanceState，补发ON_CREATE时交给后注册的DroidGap
	 */
	private static Map<Activity, Bundle> savedStates = new HashMap<Activity, Bundle>();
	/**
	 * 保存来自各种fragment的DroidGap对象
	 */
	private static Map<Fragment, List<DroidGap>> cacheFromFragment = new HashMap<Fragment, List<DroidGap>>();

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DroidGapManager() {

	}

	/**
	 * 判断是否拦截当前键事件
	 * 
	 * @param activity
	 * @param keyCode
	 * @param event
	 * @return 如果返回true 则拦截当前事件
	 */
	public static boolean onKeyDown(Activity activity, int keyCode,
			KeyEvent event) {
		// Once any DroidGap returns true, every later one is skipped. The activity's own list is
		// checked first, then the fragment lists, and true tells the caller the key was consumed.
		boolean result = false;
		List<DroidGap> list;
		list = cache.get(activity);

		if (list != null) {
			for (DroidGap item : list) {
				// 如果有某个handler 已经处理了该事件，则将不再默认处理，防止事件重复
				if (result) {
					continue;
				}

				result = item.onKeyDown(keyCode, event);
			}
		}

		// 判断来自fragment中的事件是否需要处理
		Iterator<Entry<Fragment, List<DroidGap>>> it = cacheFromFragment
				.entrySet().iterator();

		while (it.hasNext()) {
			Entry<Fragment, List<DroidGap>> entry = it.next();
			// 只有当fragment属于当前activity时才处理
			if (entry.getKey().getActivity() == activity) {
				for (DroidGap item : entry.getValue()) {
					if (result) {
						continue;
					}

					result = item.onKeyDown(keyCode, event);
				}
			}
		}

		return result;
	}

	/**
	 * 添加新的DroidGap实例
	 * 
	 * @param activity
	 *            DroidGap所属activity的上下文
	 * @param droidGap
	 *            droidGap实例
	 */
	public static void addDroidGap(Activity activity, DroidGap droidGap) {
		if (activity == null || droidGap == null) {
			return;
		}
		// Context and intent are set before the replay, so the DroidGap's onCreate already sees
		// them.
		droidGap.mActivityContext = activity;
		droidGap.intent = activity.getIntent();

		List<DroidGap> list = cache.get(activity);
		if (list == null) {
			list = new ArrayList<DroidGap>();
		}

		// There is no duplicate check, so adding the same object twice stores it twice and it then
		// receives every event twice.
		list.add(droidGap);
		cache.put(activity, list);

		// 传入0时只补发当前已记录的生命周期事件
		lifeCycle(activity, droidGap, 0);
	}

	/**
	 * 注册来自fragment中的对象
	 * 
	 * @param fragment
	 * @param droidGap
	 */
	public static void addDroidGap(Fragment fragment, DroidGap droidGap) {
		if (fragment == null || droidGap == null) {
			return;
		}

		// The host activity is both the context and the key that replay and later dispatch use to
		// find this fragment's DroidGaps.
		droidGap.mActivityContext = fragment.getActivity();
		droidGap.intent = fragment.getActivity().getIntent();

		List<DroidGap> list = cacheFromFragment.get(fragment);
		if (list == null) {
			list = new ArrayList<DroidGap>();
		}

		list.add(droidGap);
		cacheFromFragment.put(fragment, list);

		// 传入0时只补发fragment所属activity已记录的生命周期事件
		lifeCycle(fragment.getActivity(), droidGap, 0);
	}

	/**
	 * 自动调用生命周期事件
	 * 
	 * @param activity
	 *            当前activity对象
	 * @param droidGap
	 *            需要调用的droidGap对象
	 * @param lifeCycle
	 *            当前想要调用的生命周期事件
	 * @param args
	 *            该事件所需的相关参数
	 */
	private static void lifeCycle(Activity activity, DroidGap droidGap,
			int lifeCycle, Object... args) {
		if (currentLife == null)
			currentLife = new HashMap<Activity, Integer>();

		// An activity with no record yet counts as 0, meaning no events seen.
		int recordedLife = (currentLife.containsKey(activity)) ? currentLife
				.get(activity) : 0;
		int life = 0;

		// 计算需要先补发的生命周期事件
		if (lifeCycle > 0) {
			// For a real event, the record plus one is subtracted to get the flags to send first.
			// For example, recorded 0 with ON_CREATE (1) gives 0, so nothing is replayed. Recorded
			// 13 with ON_RESUME (4) gives -10, which also skips the replay.
			life = lifeCycle - recordedLife - 1;
		} else {
			// Flag 0 is the registration case, and every recorded bit is replayed. For example, a
			// record of 13 (ON_CREATE|ON_RESUME|ON_PAUSE) replays onCreate with the saved Bundle,
			// then onResume, then onPause.
			life = recordedLife;
		}

		// 判断当前生命周期之前是否需要先触发其他事件
		if (life > 0) {
			// 触发 ON_CREATE 事件
			if ((life & ON_CREATE) == ON_CREATE) {
				// Replayed creation gets the Bundle stored when the activity's ON_CREATE was
				// dispatched, or null if none was stored.
				callLifeCycleFun(activity, droidGap, ON_CREATE, savedStates.get(activity));
			}
			// 触发 ON_START 事件
			if ((life & ON_START) == ON_START) {
				callLifeCycleFun(activity, droidGap, ON_START);
			}

			// 触发 ON_RESUME 事件
			if ((life & ON_RESUME) == ON_RESUME) {
				callLifeCycleFun(activity, droidGap, ON_RESUME);
			}

			// 触发 ON_PAUSE 事件
			if ((life & ON_PAUSE) == ON_PAUSE) {
				callLifeCycleFun(activity, droidGap, ON_PAUSE);
			}

			// 触发 ON_STOP 事件
			if ((life & ON_STOP) == ON_STOP) {
				callLifeCycleFun(activity, droidGap, ON_STOP);
			}

		}

		// Only a real event is dispatched and recorded; registration (0) leaves the record
		// unchanged.
		if (lifeCycle > 0) {
			callLifeCycleFun(activity, droidGap, lifeCycle, args);
			// ON_RESUME clears ON_PAUSE, so 13 followed by ON_RESUME gives (13|4)&~8 = 5. ON_PAUSE
			// does not clear ON_RESUME, so a paused record keeps both bits.
			currentLife.put(activity, lifeCycle == ON_RESUME ? (recordedLife | lifeCycle)
					& ~ON_PAUSE : recordedLife | lifeCycle);
		}

	}

	/**
	 * 驱动生命周期事件方法
	 * 
	 * @param activity
	 *            当前的activity
	 * @param droidGap
	 *            当前要操作的droidGap对象
	 * @param lifeCycle
	 *            定义的生命周期标志
	 * @param args
	 *            各事件需要的参数
	 */
	private static void callLifeCycleFun(Activity activity, DroidGap droidGap,
			int lifeCycle, Object... args) {
		// Event values are matched exactly, so combined flags and flags without a case, such as
		// ON_START and ON_STOP, call no method.
		if (activity == null || droidGap == null || lifeCycle <= 0) {
			return;
		}
		switch (lifeCycle) {
		case ON_ACTIVITY_RESULT:
			// The arguments arrive as request code, result code and data Intent. The codes go
			// through toString and parseInt, so boxed Integers are accepted.
			droidGap.onActivityResult(Integer.parseInt(args[0].toString()),
					Integer.parseInt(args[1].toString()), (Intent) args[2]);
			break;
		case ON_CONFIGURATION_CHANGED:
			droidGap.onConfigurationChanged((Configuration) args[0]);
			break;
		case ON_CREATE:
			droidGap.mActivityContext = activity;
			droidGap.intent = activity.getIntent();

			// No argument means onCreate(null), while a replay passes one argument that may itself
			// be null.
			if (args == null || (args != null && args.length <= 0))
				droidGap.onCreate(null);
			else
				droidGap.onCreate((Bundle) args[0]);
			break;
		case ON_DESTROY:
			droidGap.onDestroy();

			// Unregisters this object from every activity and fragment list. The public lifeCycle
			// loops over a copy, so removing it here does not disturb that loop.
			DroidGapManager.removeDroidGap(droidGap);
			currentLife.remove(activity);

			break;
		case ON_NEW_INTENT:
			droidGap.onNewIntent((Intent) args[0]);
			break;
		case ON_PAUSE:
			droidGap.onPause();
			break;
		case ON_RESUME:
			droidGap.onResume();
			break;
		}

	}

	/**
	 * 删除被注册的droidGap对象
	 * 
	 * @param droidGap
	 */
	public static void removeDroidGap(DroidGap droidGap) {
		// Map entries stay in place even when their lists become empty.
		if (cache != null) {
			for (List<DroidGap> list : cache.values()) {
				removeObject(list, droidGap);
			}
		}

		// 删除fragment中注册的droidGap对象
		if (cacheFromFragment != null) {
			for (List<DroidGap> list : cacheFromFragment.values()) {
				removeObject(list, droidGap);
			}
		}

	}

	/**
	 * 从列表中删除对象
	 * 
	 * @param list
	 *            列表或集合
	 * @param obj
	 *            需要删除的对象
	 */
	private static void removeObject(Collection list, Object obj) {
		if (list == null || list.size() <= 0) {
			return;
		}

		Iterator it = list.iterator();

		while (it.hasNext()) {
			Object value = it.next();

			// Compares by identity, not equals, and removes every occurrence, so duplicates from
			// repeated registration all go.
			if (value == obj) {
				it.remove();
			}
		}
	}

	/**
	 * 注册来自fragment中的对象注册
	 * 
	 * @param fragment
	 * @param view
	 */
	public static void cacheAllDroidGap(Fragment fragment, View view) {
		if (cacheFromFragment == null) {
			cacheFromFragment = new HashMap<Fragment, List<DroidGap>>();
		}

		if (fragment == null || view == null) {
			return;
		}

		// A DroidGap is registered and its children are not searched. Other ViewGroups are walked
		// depth-first, so nested DroidGaps are added in layout order. Unlike addDroidGap, no
		// recorded events are replayed here.
		if (view instanceof DroidGap) {
			DroidGap droidGap = (DroidGap) view;

			droidGap.mActivityContext = fragment.getActivity();
			droidGap.intent = fragment.getActivity().getIntent();

			List<DroidGap> items = cacheFromFragment.get(fragment);
			if (items == null) {
				items = new ArrayList<DroidGap>();
			}
			items.add(droidGap);

			cacheFromFragment.put(fragment, items);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();

			for (int i = 0; i < count; i++) {
				View child = viewGroup.getChildAt(i);
				cacheAllDroidGap(fragment, child);
			}
		}

	}

	/**
	 * 注销fragment中注册的所有DroidGap对象
	 * 
	 * @param fragment
	 */
	public static void removeDroidGap(Fragment fragment) {
		if (cacheFromFragment != null) {
			// Drops the fragment's whole list, so its DroidGaps stop receiving events and key
			// presses.
			cacheFromFragment.remove(fragment);
		}
	}

	/**
	 * 注册当前view中所有实现对应接口的对象（通常针对容器类，如FrameLayout等）
	 * 
	 * @param activity
	 *            当前activity的context
	 * @param view
	 *            包含对应接口对象的容器（view）
	 */
	public static void cacheAllDroidGap(Activity activity, View view) {
		if (cache == null) {
			cache = new HashMap<Activity, List<DroidGap>>();
		}

		if (activity == null || view == null) {
			return;
		}

		// Same walk as the fragment version, but keyed by the activity.
		if (view instanceof DroidGap) {
			DroidGap droidGap = (DroidGap) view;
			droidGap.mActivityContext = activity;
			droidGap.intent = activity.getIntent();
			List<DroidGap> items = cache.get(activity);
			if (items == null) {
				items = new ArrayList<DroidGap>();
			}
			items.add(droidGap);

			cache.put(activity, items);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = viewGroup.getChildAt(i);
				cacheAllDroidGap(activity, child);
			}
		}

	}

	/**
	 * 生命周期驱动方法（主要用在Activity中）
	 * 
	 * @param activity
	 *            当前所属Activity的context
	 * @param lifeCycle
	 *            当前的生命周期动作
	 * @param args
	 *            当前生命周期所需的参数
	 */
	public static void lifeCycle(Activity activity, int lifeCycle,
			Object... args) {
		// Works on a fresh copy that merges the activity's list with its fragments' lists.
		List<DroidGap> list = getDroidGapList(activity);
		// The creation Bundle is kept so that DroidGaps registered later get it on replay.
		if (lifeCycle == ON_CREATE && args != null && args.length > 0) {
			savedStates.put(activity, (Bundle) args[0]);
		}

		if (list != null) {
			for (DroidGap droidGap : list) {
				lifeCycle(activity, droidGap, lifeCycle, args);
			}
		}

		// Each DroidGap's dispatch records ON_DESTROY again after callLifeCycleFun removed the
		// record, so the entry is dropped here once more. The activity's list and Bundle go too,
		// even when it had no DroidGaps.
		if (lifeCycle == ON_DESTROY) {
			currentLife.remove(activity);
			cache.remove(activity);
			savedStates.remove(activity);
		}
	}

	/**
	 * 获取当前所属activity的DroidGap的列表，包含当前activity和fragment的
	 * 
	 * @param activity
	 *            当前activity
	 * @return 当前所属actvity中的droidGap对象列表
	 */
	private static List<DroidGap> getDroidGapList(Activity activity) {
		// Built from array copies and never null; it is empty when nothing is registered.
		List<DroidGap> result = new ArrayList<DroidGap>();
		if (cache != null) {
			// 获取当前的父容器对象的列表
			List<DroidGap> items = cache.get(activity);

			if (items != null) {
				Collections.addAll(result,
						items.toArray(new DroidGap[items.size()]));
			}

		}

		// 添加来自当前activity的fragment的droidgap对象
		if (cacheFromFragment != null) {
			Set<Entry<Fragment, List<DroidGap>>> entry = cacheFromFragment
					.entrySet();
			Iterator<Entry<Fragment, List<DroidGap>>> iters = entry.iterator();

			while (iters.hasNext()) {
				Entry<Fragment, List<DroidGap>> item = iters.next();

				// Fragment lists follow the activity's own list in the result.
				if (item.getKey().getActivity() == activity) {
					Collections.addAll(result, item.getValue().toArray(
							new DroidGap[item.getValue().size()]));
				}
			}

		}

		return result;
	}
}
