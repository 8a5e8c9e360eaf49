// Stand-in for LuaJava (org.keplerproject.luajava, a JNI binding no registry serves), handing on to the pure-Java Lua engine LuaJ (org.luaj:luaj-jse:3.0.1): a Lua value held from Java.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaObject {
    private final LuaValue value;

    LuaObject(LuaValue value) {
        this.value = value;
    }

    /** 转为 Java 值：数字、字符串、布尔、Java 对象，nil 为 null */
    public Object getObject() {
        return value.isnil() ? null : CoerceLuaToJava.coerce(value, Object.class);
    }

    public String getString() {
        return value.isnil() ? null : value.tojstring();
    }
}
