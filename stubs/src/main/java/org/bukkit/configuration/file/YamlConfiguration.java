// Stand-in for the Bukkit API of a Minecraft server: a YAML file read and written with snakeyaml, its values reached by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration
{
	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	private static Yaml yaml()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException, InvalidConfigurationException
	{
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			Object loaded = yaml().load(reader);
			root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		} catch (YAMLException e)
		{
			throw new InvalidConfigurationException(e);
		}
	}

	public void save(File file) throws IOException
	{
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			yaml().dump(root, writer);
		}
	}

	public Object get(String path)
	{
		Object node = root;
		for (String key : path.split("\\."))
		{
			if (!(node instanceof Map))
			{
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++)
		{
			Object child = node.get(keys[i]);
			if (!(child instanceof Map))
			{
				child = new LinkedHashMap<String, Object>();
				node.put(keys[i], child);
			}
			node = (Map<String, Object>) child;
		}
		// A null value is stored and saved as null, unlike Bukkit, where setting null removes the
		// key.
		node.put(keys[keys.length - 1], value);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null || value instanceof Map || value instanceof List ? null : String.valueOf(value);
	}

	public int getInt(String path)
	{
		return (int) getLong(path);
	}

	public long getLong(String path)
	{
		Object value = get(path);
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		try
		{
			// Numeric text such as "12" is parsed here, so getInt and getLong give 12, unlike
			// Bukkit, which returns 0 for a string value.
			return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List)
		{
			for (Object value : (List<?>) get(path))
			{
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
}
