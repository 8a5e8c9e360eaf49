// Stand-in for LuaJava (org.keplerproject.luajava, a JNI binding no registry serves), handing on to the pure-Java Lua engine LuaJ (org.luaj:luaj-jse:3.0.1): a Lua state with the C API's value stack kept on the Java side.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LuaState {
    /** 伪索引：全局表 */
    public static final int LUA_GLOBALSINDEX = -10002;
    public static final int LUA_MULTRET = -1;
    /** LdoFile / LdoString 的返回值（同 Lua 5.1） */
    public static final int LUA_ERRRUN = 2;
    public static final int LUA_ERRSYNTAX = 3;
    public static final int LUA_ERRFILE = 6;

    private Globals globals;
    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    LuaState() {
        globals = new Globals();
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new LuajavaLib());
    }

    public boolean isClosed() {
        return globals == null;
    }

    public void close() {
        globals = null;
        stack.clear();
    }

    /** 加载并运行脚本文件：0 成功；失败时错误信息留在栈顶 */
    public int LdoFile(String fileName) {
        InputStream in;
        try {
            in = new FileInputStream(fileName);
        } catch (IOException e) {
            // The message gives only the file name, while luaL_loadfile in Lua 5.1 also appends
            // the system's reason after a colon, such as the file not existing.
            stack.add(LuaValue.valueOf("cannot open " + fileName));
            return LUA_ERRFILE;
        }
        try {
            return doChunk(in, "@" + fileName);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 加载并运行脚本字符串：0 成功；失败时错误信息留在栈顶 */
    public int LdoString(String script) {
        try {
            // Every string chunk gets the fixed name "=string", whereas luaL_dostring names the
            // chunk after the script text itself, so error messages here do not quote the start of
            // the script.
            return doChunk(new ByteArrayInputStream(script.getBytes("UTF-8")), "=string");
        } catch (IOException e) {
            stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
    }

    private int doChunk(InputStream in, String chunkName) {
        LuaValue chunk;
        try {
            chunk = globals.load(in, chunkName, "bt", globals);
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
        try {
            pushAll(chunk.invoke(LuaValue.NONE), LUA_MULTRET);
            return 0;
        } catch (LuaError e) {
            stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRRUN;
        }
    }

    /** 把 t[key] 压栈，t 是 index 处的表 */
    public void getField(int index, String key) {
        stack.add(valueAt(index).get(key));
    }

    /** t[key] = 栈顶值并弹出，t 是 index 处的表 */
    public void setField(int index, String key) {
        LuaValue table = valueAt(index);
        table.set(key, stack.remove(stack.size() - 1));
    }

    public void pushObjectValue(Object obj) throws LuaException {
        try {
            stack.add(CoerceJavaToLua.coerce(obj));
        } catch (RuntimeException e) {
            throw new LuaException(String.valueOf(e.getMessage()));
        }
    }

    /** 调用栈上 nArgs 个参数下面的函数，留下 nResults 个结果（LUA_MULTRET 为全部）；出错抛 LuaError */
    public void call(int nArgs, int nResults) {
        int base = stack.size() - nArgs - 1;
        LuaValue function = stack.get(base);
        List<LuaValue> args = stack.subList(base + 1, stack.size());
        Varargs arguments = LuaValue.varargsOf(args.toArray(new LuaValue[nArgs]));
        stack.subList(base, stack.size()).clear();
        pushAll(function.invoke(arguments), nResults);
    }

    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(globals.get(globalName));
    }

    private void pushAll(Varargs results, int count) {
        int n = count < 0 ? results.narg() : count;
        for (int i = 1; i <= n; i++) {
            stack.add(results.arg(i));
        }
    }

    private LuaValue valueAt(int index) {
        // Only the globals pseudo-index is handled. Other pseudo-indices, such as the registry's,
        // and index 0 fall through to the list lookup and throw IndexOutOfBoundsException, where
        // the Lua C API resolves them.
        if (index == LUA_GLOBALSINDEX) {
            return globals;
        }
        return stack.get(index > 0 ? index - 1 : stack.size() + index);
    }
}
