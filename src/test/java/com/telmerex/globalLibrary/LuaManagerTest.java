/*
 * Checks LuaManager's wrapper around a LuaJava LuaState: open a state, load script text or a
 * script file, call a global function, read its result or a global field, and close the state. A
 * result is read with getLuaFunResult after callFun on the same state. The second test checks that
 * failed loads and every read after close return false or null rather than throwing.
 */
package com.telmerex.globalLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.globalLibrary.script.LuaManager;

import org.junit.Test;
import org.keplerproject.luajava.LuaState;

import java.io.File;
import java.io.FileWriter;

/** LuaManager, the library's Lua calls (nothing in the app calls them), on the LuaJava stand-in. */
public class LuaManagerTest {

    @Test
    public void scriptFunctionResultComesBack() throws Exception {
        LuaState lua = LuaManager.open();
        // With false, the second argument is script source. With true (below), it is a file path.
        assertTrue(LuaManager.loadLuaScript(lua,
                "greeting = 'hello'\nfunction ring(name, times) return string.format('%s x%d', name, times) end", false));
        LuaManager.callFun(lua, "ring", 1, "叮", 3);
        // string.format('%s x%d') applied to 叮 and 3 gives 叮 x3.
        assertEquals("叮 x3", LuaManager.getLuaFunResult(lua).getString());
        assertEquals("hello", LuaManager.getLuaFieldValue(lua, "greeting").getString());

        File script = File.createTempFile("calc", ".lua");
        try (FileWriter w = new FileWriter(script)) {
            w.write("function add(a, b) return a + b end\n");
        }
        assertTrue(LuaManager.loadLuaScript(lua, script.getAbsolutePath(), true));
        LuaManager.callFun(lua, "add", 1, 2, 40);
        // A Lua number comes back as a Java Number, and intValue turns 2 + 40 into 42.
        assertEquals(42, ((Number) LuaManager.getLuaFunResult(lua).getObject()).intValue());
        LuaManager.close(lua);
        script.delete();
    }

    @Test
    public void badScriptsLoadNothingAndAClosedStateAnswersNull() {
        LuaState lua = LuaManager.open();
        // A syntax error, a runtime error, a missing file and blank text all load nothing and
        // return false.
        assertFalse(LuaManager.loadLuaScript(lua, "function broken(", false));
        assertFalse(LuaManager.loadLuaScript(lua, "error('boom')", false));
        assertFalse(LuaManager.loadLuaScript(lua, "/no/such/script.lua", true));
        assertFalse(LuaManager.loadLuaScript(lua, "   ", false));
        // A blank field name answers null.
        assertNull(LuaManager.getLuaFieldValue(lua, " "));

        LuaManager.close(lua);
        LuaManager.close(lua); // a second close is allowed
        assertTrue(lua.isClosed());
        // Once the state is closed, result and field reads answer null.
        assertNull(LuaManager.getLuaFunResult(lua));
        assertNull(LuaManager.getLuaFieldValue(lua, "greeting"));
    }
}
