// Stand-in for the Bukkit API's ConfigurationSection: values under dotted paths, held in nested maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();

	private Object get(String path) {
		Object cur = root;
		for (String key : path.split("\\.")) {
			if (!(cur instanceof Map))
				return null;
			cur = ((Map<?, ?>) cur).get(key);
		}
		return cur;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List)
			for (Object o : (List<?>) get(path))
				list.add(String.valueOf(o));
		return list;
	}

	public List<Integer> getIntegerList(String path) {
		List<Integer> list = new ArrayList<Integer>();
		// A list item that is not a number throws here; Bukkit skips it.
		for (String s : getStringList(path))
			list.add(Integer.valueOf(s));
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> cur = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
			cur = (Map<String, Object>) cur.compute(keys[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<String, Object>());
		// A null value is stored here; Bukkit's set removes the key.
		cur.put(keys[keys.length - 1], value);
	}

	public void createSection(String path) {
		set(path, new LinkedHashMap<String, Object>());
	}
}
