// Stand-in for LuaJava (org.keplerproject.luajava, a JNI binding no registry serves), handing on to the pure-Java Lua engine LuaJ (org.luaj:luaj-jse:3.0.1): makes Lua states.
package org.keplerproject.luajava;

public final class LuaStateFactory {
    /** 不带标准库，需要时调用 openLibs */
    public static LuaState newLuaState() {
        return new LuaState();
    }
}
