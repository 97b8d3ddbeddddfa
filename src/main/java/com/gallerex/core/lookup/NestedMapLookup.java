/*
 * Parses YAML into a map and looks up nested entries by a key path. The path is given as a list,
 * or as a comma-separated string whose numeric tokens become Integer keys. load must run first,
 * and each call replaces the data that every query walks. keysAt lists the keys of the map a path
 * reaches, and valueAt returns the value at its last key; both give null when a key is missing or
 * a level is not a map.
 */
package com.gallerex.core.lookup;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import org.yaml.snakeyaml.Yaml;

public class NestedMapLookup {

	protected Yaml parser = new Yaml();
	protected HashMap<Object, Object> data;

	public Object get(Object key) {
		return data.get(key);
	}

	public void load(Reader reader) {
		data = (HashMap<Object, Object>) parser.load(reader);
	}
	
	public void load(String data) {
		this.data = (HashMap<Object, Object>) parser.load(data);
	}

	public Object[] keysAt(ArrayList<Object> path) {
		return collectKeys(data, path, 0);
	}

	protected Object[] collectKeys(HashMap<Object, Object> data, ArrayList<Object> path,
			int depth) {

		try {
			// An empty path lists the top-level keys.
			if (depth >= path.size()) { // output all keys at current depth
				data.keySet();
				return data.keySet().toArray();

			} else { // descend one level
				Object key = path.get(depth);
				// A nested value that is not a HashMap makes the cast throw, which is caught below
				// and turned into null.
				return (data.keySet().contains(key)) ? collectKeys((HashMap<Object, Object>)
						data.get(key), path, depth + 1) : null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object valueAt(ArrayList<Object> path) {
		return findValue(data, path, 0);
	}

	protected Object findValue(HashMap<Object, Object> data, ArrayList<Object> path, int depth) {

		try {
			if (depth >= path.size()) {
				return null;

			} else {
				Object key = path.get(depth);

				if (depth == path.size() - 1) { // the last location in path
					return (data.keySet().contains(key)) ? data.get(key) : null;

				} else { // still has location to search for
					return (data.keySet().contains(key)) ? findValue((HashMap<Object, Object>)
							data.get(key), path, depth + 1) : null;
				}
			}

		} catch (Exception e) {
			return null;
		}
	}

	public Object[] keysAt(String pathString) {
		return keysAt(parsePath(pathString));
	}

	public Object valueAt(String pathString) {
		return (pathString != null) ? valueAt(parsePath(pathString)) : null;
	}

	protected ArrayList<Object> parsePath(String pathString) {

		ArrayList<Object> path = new ArrayList<Object>();

		if (pathString != null) {
			// For example "a,0,b" becomes ["a", 0, "b"]; empty tokens are skipped, so "a,,b" gives
			// ["a", "b"].
			for (String token : pathString.split(",")) {

				if (!token.equals("")) {
					try {
						path.add(Integer.valueOf(token));
					} catch (NumberFormatException e) {
						path.add(token);
					}
				}
			}
		}

		return path;
	}
}
