// Stand-in for the engine's Lua bridge (the Lua side is not here): it prints each call and keeps it,
// so that a run can read what the Lua side received.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
	private static final Map<Integer, List<String>> sCalls = new HashMap<Integer, List<String>>();
	private static final Set<Integer> sReleased = new HashSet<Integer>();

	/**
	 * Returns nothing, unlike the native cocos2d-x call, which returns an int.
	 */
	public static synchronized void callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " <- " + value);
		if (!sCalls.containsKey(luaFunctionId)) {
			sCalls.put(luaFunctionId, new ArrayList<String>());
		}
		sCalls.get(luaFunctionId).add(value);
	}

	public static synchronized void releaseLuaFunction(int luaFunctionId) {
		System.out.println("Lua function " + luaFunctionId + " released");
		sReleased.add(luaFunctionId);
	}

	/** What the Lua function got, in order. */
	public static synchronized List<String> getCalls(int luaFunctionId) {
		List<String> calls = sCalls.get(luaFunctionId);
		return calls == null ? new ArrayList<String>() : new ArrayList<String>(calls);
	}

	public static synchronized boolean isReleased(int luaFunctionId) {
		return sReleased.contains(luaFunctionId);
	}
}
