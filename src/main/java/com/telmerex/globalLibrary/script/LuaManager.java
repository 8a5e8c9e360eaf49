package com.telmerex.globalLibrary.script;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * 实现lua 脚本的 加载、调用、结果返回的类
 * 
 * @include import com.telmerex.globalLibrary.script.LuaManager;
 * @class LuaManager
 * @brief lua脚本调用接口
 */
public final class LuaManager {
	private LuaManager() {

	}

	/**
	 * 获得 lua脚本的字段值，相对于对函数的调用而言
	 * 
	 * @param luaState
	 *            当前的lua状态对象
	 * @param name
	 *            要获得字段的名称
	 * @return 该字段的对象 并非赋值后的 请用返回值
	 */
	public static LuaObject getLuaFieldValue(LuaState luaState, String name) {
		LuaObject result = null;
		if (luaState == null || luaState.isClosed() || name == null
				|| name.trim().length() <= 0) {
			return result;
		}

		result = luaState.getLuaObject(name);

		return result;
	}

	/**
	 * 用于获取调用lua脚本函数的返回值
	 * 
	 * @param luaState
	 *            当前的状态对象
	 * @return lua脚本函数返回值
	 */
	public static LuaObject getLuaFunResult(LuaState luaState) {
		LuaObject result = null;
		if (luaState == null || luaState.isClosed()) {
			return result;
		}

		// This pops the top stack value into the global "result", replacing any global of that
		// name. Call it right after callFun with resultCount of at least 1. With several results
		// only the last is taken, and the others stay on the stack.
		luaState.setField(LuaState.LUA_GLOBALSINDEX, "result");

		result = luaState.getLuaObject("result");
		return result;
	}

	/**
	 * 新建一个LuaState对象并打开标准库
	 * 
	 * @return LuaState 对象
	 */
	public static LuaState open() {
		LuaState L = LuaStateFactory.newLuaState();
		L.openLibs();

		return L;
	}

	/**
	 * 直接调用lua脚本文件中的函数
	 * 
	 * @param luaState
	 *            当前的lua脚本状态
	 * @param funName
	 *            函数名
	 * @param resultCount
	 *            函数返回值的数量，小于0时按0处理
	 *            0时不用额外参数去获取栈中的值
	 * @param args
	 *            函数参数的列表 可以是任意对象、数值、str等等，这个将会传到函数的栈当中
	 */
	public static void callFun(LuaState luaState, String funName,
			int resultCount, Object... args) {
		if (luaState == null || funName == null || funName.trim().length() <= 0) {
			return;
		}

		// 把要执行的函数以及参数存入lua状态栈中
		luaState.getField(LuaState.LUA_GLOBALSINDEX, funName);

		int argsCount = 0;
		if (args != null) {
			argsCount = args.length;

			for (Object obj : args) {
				try {
					luaState.pushObjectValue(obj);
				} catch (LuaException e) {
					e.printStackTrace();
				}
			}
		}

		// 最后，调用该函数
		luaState.call(argsCount, (resultCount < 0) ? 0 : resultCount);

	}

	/**
	 * 释放回收luaState对象
	 * 
	 * @param luaState
	 *            想要回收的LuaState对象
	 */
	public static void close(LuaState luaState) {
		// Repeated calls are allowed, and an already closed state is left alone.
		if (luaState == null || luaState.isClosed()) {
			return;
		}

		luaState.close();
	}

	/**
	 * 加载lua 脚本或脚本文件 如果加载失败，则lua脚本没有被执行
	 * 
	 * @param luaState
	 *            LuaState 的对象
	 * @param script
	 *            lua 脚本内容或 文件名
	 * @param isFileName
	 *            script的加载类型，"true"表示它是文件名而"false"表示它是lua脚本字符串
	 * @return 加载并执行成功时返回true
	 */
	public static boolean loadLuaScript(LuaState luaState, String script,
			boolean isFileName) {
		int result = 1;
		// Null or blank input returns false without running anything.
		if (luaState == null || script == null || script.trim().length() <= 0) {
			return result == 0;
		}

		// LUA_OK (0) -- no errors. LUA_ERRRUN -- a runtime error. LUA_ERRMEM --
		// memory allocation error. For such errors, Lua does not call the error
		// handler function. LUA_ERRERR -- error while running the error handler
		// function. LUA_ERRFILE -- error while running a file.
		if (isFileName) {
			// Both calls load and run the chunk. Only status 0 counts as success.
			result = luaState.LdoFile(script);
		} else {
			result = luaState.LdoString(script);
		}

		return result == 0;
	}

}
