/*
 * Watches the WDL|INIT plugin channel, sends a reply on WDL|CONTROL, then five ticks later kicks
 * the sending player and warns every online player holding a configured permission. The config
 * file is loaded statically when the class loads, and defaults are written on enable. Channels are
 * registered on enable and unregistered on disable, with this instance as the incoming listener.
 */
package me.RaldaFen.de.StopWorldDownloader;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class Main extends JavaPlugin implements PluginMessageListener {

	public static File file = new File("plugins//StopWorldDownloader", "config.yml");
	/**
	 * Loaded during class initialization, before onEnable runs, so the default check below sees
	 * whatever the file already holds.
	 */
	public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	private static Main instance;

	public static String spigot_user = "%%__USER__%%";

	@Override
	public void onEnable() {
		instance = this;
		this.startPluginMessaging();
		// Defaults are written only when no Message key exists, so an existing file's values are
		// kept as they are.
		if (cfg.get("Message") == null) {
			cfg.set("Message.Kick", "&cPlease Remove your WorldDownloader.");
			cfg.set("Message.AdminWarn", "&cThe Player &e%player%&c has WorldDownloader!");
			cfg.set("AdminPermission", "SWD.adminwarn");
			try {
				cfg.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisable() {
		this.stopPluginMessaging();
	}

	public static Main getInstance() {
		return instance;
	}

	public void startPluginMessaging() {
		Bukkit.getMessenger().registerIncomingPluginChannel(getInstance(), "WDL|INIT", this);
		Bukkit.getMessenger().registerOutgoingPluginChannel(getInstance(), "WDL|CONTROL");
	}

	public void stopPluginMessaging() {
		Bukkit.getMessenger().unregisterIncomingPluginChannel(getInstance(), "WDL|INIT");
		Bukkit.getMessenger().unregisterOutgoingPluginChannel(getInstance(), "WDL|CONTROL");
	}

	@Override
	public void onPluginMessageReceived(String channel, final Player player, byte[] array) {
		if (channel.equals("WDL|INIT")) {
			// Answer the WorldDownloader handshake, then kick the player shortly after
			ByteArrayDataOutput arrayOutputStream = ByteStreams.newDataOutput();
			// The reply payload is an int 0 followed by a boolean false, written in Guava's
			// big-endian data output format.
			arrayOutputStream.writeInt(0);
			arrayOutputStream.writeBoolean(false);
			player.sendPluginMessage(getInstance(), "WDL|CONTROL", arrayOutputStream.toByteArray());
			// The kick and the warnings run as a main-thread task after a 5-tick delay, not inside
			// the message handler.
			Bukkit.getScheduler().runTaskLater(getInstance(), new Runnable() {

				@Override
				public void run() {
					// Each & becomes § so colour codes from the config render in the kick screen.
					player.kickPlayer(cfg.getString("Message.Kick").replaceAll("&", "§"));
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.hasPermission(cfg.getString("AdminPermission"))) {
							// %player% is replaced before & is converted, so the sender's name
							// goes into the colour-coded warning.
							p.sendMessage(cfg.getString("Message.AdminWarn").replaceAll("%player%", player.getName()).replaceAll("&", "§"));
						}
					}
				}

			}, 5);
		}
	}

}
