// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

import standin.Server;

public class Bukkit {

	/**
	 * One object serves as manager, messenger, scheduler.
	 */
	private static final Server server = new Server();

	public static Server getPluginManager() {
		return server;
	}

	public static Collection<Player> getOnlinePlayers() {
		return Server.players.values();
	}

	public static Server getMessenger() {
		return server;
	}

	public static Server getScheduler() {
		return server;
	}
}
