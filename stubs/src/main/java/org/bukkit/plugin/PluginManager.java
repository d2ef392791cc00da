// Stand-in for the Bukkit API of a Minecraft server: the loaded plugins and the event handlers of their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler annotation)
	{
	}

	private final Server server;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public PluginManager(Server server)
	{
		this.server = server;
	}

	public JavaPlugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	public List<JavaPlugin> getPlugins()
	{
		return new ArrayList<JavaPlugin>(plugins.values());
	}

	public void addPlugin(JavaPlugin plugin)
	{
		plugins.put(plugin.getName(), plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getDeclaredMethods())
		{
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0]))
			{
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method, annotation));
			}
		}
	}

	public void unregister(JavaPlugin plugin)
	{
		handlers.removeIf(h -> h.plugin() == plugin);
	}

	public int getHandlerCount()
	{
		return handlers.size();
	}

	/**
	 * Hands the event to each handler that takes it, from the lowest priority to the highest; a
	 * handler's exception is logged, as a server does, and the others still run.
	 */
	public void callEvent(Event event)
	{
		List<Handler> called = new ArrayList<Handler>();
		for (Handler h : handlers)
		{
			if (h.method().getParameterTypes()[0].isInstance(event))
			{
				called.add(h);
			}
		}
		called.sort(Comparator.comparing(h -> h.annotation().priority()));
		for (Handler h : called)
		{
			try
			{
				h.method().invoke(h.listener(), event);
			} catch (InvocationTargetException | IllegalAccessException e)
			{
				server.print("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName()
						+ ": " + (e.getCause() != null ? e.getCause() : e));
				(e.getCause() != null ? e.getCause() : e).printStackTrace();
			}
		}
	}
}
