/*
 * Loads the packaged plugin jar on both a Bukkit server and a BungeeCord proxy with bungee
 * enabled, and sends punishments across the plugin message channels. The proxy fronts the server
 * named lobby, where the prison is built. Players join other servers through onSurvival, and each
 * test checks how a command on lobby reaches or moves them. Setup needs a built jar in the target
 * folder, and teardown stops the proxy before the server.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.jar.JarFile;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Proxy;

/**
 * Both sides of the plugin jar, on the stand-in server and the stand-in proxy, with bungee: 'yes'.
 */
class ProxyIT
{
	@TempDir
	Path dir;
	Server server;
	Proxy proxy;
	Player admin;

	@BeforeEach
	void setUp() throws Exception
	{
		// Uses the jar built in the target folder, so these tests need the package step to have
		// run first.
		File jars = new File("target");
		try (JarFile jar = new JarFile(new File(jars, "punisher.jar")))
		{
			// The config is taken from inside the jar, so the test uses the packaged defaults.
			TestSetup.prepare(dir.toFile(), jar.getInputStream(jar.getEntry("config.yml")));
		}
		TestSetup.configure(dir.toFile(), "bungee", "yes");
		server = new Server(dir.toFile());
		server.setOutput(line -> {});
		server.loadPlugins(jars);
		proxy = new Proxy(server, "lobby", dir.toFile());
		proxy.loadPlugins(jars);
		proxy.connect("Admin");
		admin = server.getOfflinePlayer("Admin");
		admin.setOp(true);
		// Prison 1 is built on lobby, so jailing a player from another server must move them
		// there.
		TestSetup.buildPrison(server, admin);
	}

	@AfterEach
	void tearDown()
	{
		proxy.stopPlugins();
		server.stop();
	}

	/**
	 * Connects through the proxy and waits 10 ticks so the account exists, then moves the player
	 * to the survival server.
	 */
	private ProxiedPlayer onSurvival(String name)
	{
		ProxiedPlayer p = proxy.connect(name);
		server.tick(10);
		p.connect(proxy.getServerInfo("survival"));
		return p;
	}

	@Test
	void proxyPluginEnables()
	{
		assertNotNull(proxy.getPluginManager().getPlugin("Punisher"));
		assertTrue(proxy.getChannels().contains("punisher:punisherin"));
		assertTrue(proxy.getChannels().contains("punisher:punisherout"));
	}

	@Test
	void jailFromAnotherServerThroughTheProxyAndRelease()
	{
		ProxiedPlayer bob = onSurvival("Bob");
		server.command(admin, "/jail insult Bob 2");
		server.tick(10);
		Player inPrison = server.getOfflinePlayer("Bob");
		// The jail moves Bob from survival to lobby, where he is placed in the prison with a
		// pickaxe.
		assertEquals("lobby", bob.getServer().getInfo().getName());
		assertEquals(12, inPrison.getLocation().getBlockX());
		assertEquals(Material.WOODEN_PICKAXE, inPrison.getInventory().getItem(0).getType());
		// Chat sent through the proxy by a jailed player must not reach lobby.
		proxy.chat(bob, "let me out");
		assertFalse(admin.getReceived().contains("<Bob> let me out"));

		server.command(admin, "/unjail Bob");
		proxy.chat(bob, "thanks");
		assertTrue(admin.getReceived().contains("<Bob> thanks"));
		assertEquals(20, inPrison.getLocation().getBlockZ());
	}

	@Test
	void warpThroughTheProxyRunsNoJail()
	{
		// Creative mode must survive the warp, because a warp only teleports and applies no jail.
		admin.setGameMode(GameMode.CREATIVE);
		server.command(admin, "/punisher warp in 1");
		server.tick(5);
		assertEquals(12, admin.getLocation().getBlockX());
		assertEquals(GameMode.CREATIVE, admin.getGameMode());
		// The warp back is typed on the proxy side and must still reach lobby.
		proxy.chat(proxy.getPlayer("Admin"), "/punisher warp out 1");
		server.tick(5);
		assertEquals(20, admin.getLocation().getBlockZ());
	}

	@Test
	void announcementReachesTheOtherServer()
	{
		ProxiedPlayer dave = onSurvival("Dave");
		server.command(admin, "/warn spam Dave");
		assertEquals("Admin warned Dave: Spam", proxy.getReceived(dave).get(0));
	}

	@Test
	void aPlayersOwnPluginMessageIsStopped() throws Exception
	{
		onSurvival("Carol");
		ProxiedPlayer mallory = proxy.connect("Mallory");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A kick order for Carol, with its fields joined by the µ sign.
		new DataOutputStream(bytes).writeUTF("kick\u00b5" + proxy.getPlayer("Carol").getUniqueId() + "\u00b5none\u00b5bye");
		PluginMessageEvent event = new PluginMessageEvent(mallory, mallory.getServer(), "punisher:punisherin", bytes.toByteArray());
		// The message comes from a player's own connection rather than a server, so the proxy
		// cancels it and Carol stays connected.
		assertTrue(proxy.getPluginManager().callEvent(event).isCancelled());
		assertNotNull(proxy.getPlayer("Carol"));
	}

	@Test
	void banOfAPlayerOnTheOtherServerDisconnects()
	{
		onSurvival("Carol");
		server.command(admin, "/ban hacking Carol");
		// Banning a player who is on another server removes that player from the proxy.
		assertNull(proxy.getPlayer("Carol"));
	}
}
