// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Server;

public class Player implements CommandSender {

	private final String name;
	private final List<String> permissions;

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public Player getPlayer() {
		return this;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	/**
	 * Only listed nodes count; Bukkit also grants permission defaults and ops.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Location getLocation() {
		return new Location();
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sendMessage("(sound " + sound + ")");
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public void kickPlayer(String reason) {
		Server.players.remove(name);
		sendMessage("(kicked) " + reason);
	}

	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
		// An unregistered channel is silently skipped; Bukkit throws instead.
		if (Server.outgoing.contains(channel)) {
			sendMessage("(plugin message on " + channel + ") " + Arrays.toString(message));
		}
	}
}
