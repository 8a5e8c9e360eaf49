// Stand-in for LuaJava (org.keplerproject.luajava, a JNI binding no registry serves), handing on to the pure-Java Lua engine LuaJ (org.luaj:luaj-jse:3.0.1): a Lua error.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
