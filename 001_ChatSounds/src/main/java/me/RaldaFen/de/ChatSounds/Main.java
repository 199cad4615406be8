package me.RaldaFen.de.ChatSounds;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

	File file = new File("plugins//ChatSounds", "config.yml");
	/**
	 * The config is read when the plugin object is built, before onEnable runs.
	 */
	FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	public String color = "&a";
	public String perm = "chatsounds.canhearsound";
	
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		// Defaults are written only for missing keys, so values already set are kept.
		if(cfg.get("Chat.Color") == null) {
			cfg.set("Chat.Color", "&a");
		}
		if(cfg.get("Chat.Permission") == null) {
			cfg.set("Chat.Permission", "chatsounds.canhearsound");
		}
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		color = cfg.getString("Chat.Color");
		perm = cfg.getString("Chat.Permission");
		System.out.println("ChatSounds by PluginAuthor Enabled.");
		System.out.println("Check out my Plugins on https://plugins.example/");
	}	
	
	public void onDisable() {
		System.out.println("ChatSounds by PluginAuthor Disabled.");
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
			for(Player x : Bukkit.getOnlinePlayers()) {
				// The sender never gets a sound for their own name.
				if(p.getPlayer() != x.getPlayer()) {
					// Highlight mentions of other players and play a sound for them
					if(e.getMessage().contains(x.getName())) {
						// Every "@" outside a color tag is stripped first, then each name is
						// replaced with a colored tag that is reset to gray. With the default
						// "&a", "Steve" becomes "§a@Steve§7".
						e.setMessage(e.getMessage().replaceAll("(?<!§.)@", "").replaceAll(x.getName(), color.replaceAll("&","§") + "@" + x.getDisplayName() + "§7"));
						if(x.hasPermission(perm)) {
							x.playSound(x.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100.0F, 100.0F);
						}
					}
				}
			}
	}
}
