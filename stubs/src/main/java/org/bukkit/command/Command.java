// Stand-in for the Bukkit API of a Minecraft server: a command declared in a plugin.yml, with its usage, executor and tab completer.
package org.bukkit.command;

public class Command
{
	private final String usage;
	private CommandExecutor executor;
	private TabCompleter tabCompleter;

	public Command(String usage)
	{
		this.usage = usage;
	}

	public String getUsage()
	{
		return usage;
	}

	public CommandExecutor getExecutor()
	{
		return executor;
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}

	public TabCompleter getTabCompleter()
	{
		return tabCompleter;
	}

	public void setTabCompleter(TabCompleter tabCompleter)
	{
		this.tabCompleter = tabCompleter;
	}
}
