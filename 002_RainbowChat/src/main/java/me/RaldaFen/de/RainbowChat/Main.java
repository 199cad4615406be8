/*
 * Adds a per-player toggle that recolors chat by putting a random color code before each
 * character. Settings come from config.yml, which is filled with defaults on first enable, and
 * per-player on/off flags come from players.yml, keyed by player name. The command flips a
 * player's flag, joining records false for unseen names, and chat is rewritten only for permitted
 * players whose flag is true. The handlers are synchronized on the plugin instance, so the
 * asynchronous chat handler, join handler and command share the player config and last color under
 * one lock.
 */
package me.RaldaFen.de.RainbowChat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Both files are loaded when the plugin object is constructed, before onEnable runs; a missing
	 * file loads as an empty configuration.
	 */
	File file = new File("plugins//RainbowChat", "config.yml");
	FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

	File playerfile = new File("plugins//RainbowChat", "players.yml");
	FileConfiguration pcfg = YamlConfiguration.loadConfiguration(playerfile);

	private void save() {
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void psave() {
		try {
			pcfg.save(playerfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<String> colors = new ArrayList<>();

	@Override
	public void onEnable() {

		// Defaults are written only when the Permission key is absent; existing files get no
		// missing keys merged in.
		if (cfg.get("Permission") == null) {
			cfg.set("Permission", "RainbowChat.use");
			cfg.set("ChatColors", "&1;&9;&3;&b;&4;&c;&e;&6;&2;&a;&5;&d;&f;&7;&8;");
			cfg.set("Message.Enabled", "&aRaibowChat wurde Aktiviert.");
			cfg.set("Message.Disabled", "&cRaibowChat wurde Deaktiviert.");
			cfg.set("Message.NoPermission", "&cDu hast keinen Zugriff auf diesen Befehl.");
			save();
		}

		// split drops trailing empty strings, so the default list ending in ";" yields 15 codes,
		// not 16.
		for(String code : cfg.getString("ChatColors").split(";")) {
			colors.add(code);
		}
		
		
		Bukkit.getPluginManager().registerEvents(this, this);
		getCommand("rainbowchat").setExecutor(this);
		System.out.println("Plugin by ExampleAuthor.");
	}

	@Override
	public void onDisable() {
		System.out.println("Plugin by ExampleAuthor");
	}

	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("rainbowchat")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission(cfg.getString("Permission"))) {
					// getBoolean returns false for a name with no entry, so a player's first use
					// turns the effect on.
					if (pcfg.getBoolean(p.getName())) {
						pcfg.set(p.getName(), false);
						// Swapping '&' for '§' turns the stored text into client formatting codes,
						// so "&cText" shows red.
						p.sendMessage(cfg.getString("Message.Disabled").replaceAll("&", "§"));
						psave();
					} else {
						pcfg.set(p.getName(), true);
						p.sendMessage(cfg.getString("Message.Enabled").replaceAll("&", "§"));
						psave();
					}
				}
				else {
					p.sendMessage(cfg.getString("Message.NoPermission").replaceAll("&", "§"));
				}
			}
			else {
				System.out.println("Dieser Befehl ist nur für InGamler.");
			}
		}
		// Returning true even for non-players or denied players keeps Bukkit from printing the
		// command's usage text.
		return true;
	}

	@EventHandler
	public synchronized void onJoin(PlayerJoinEvent e) {
		if(pcfg.get(e.getPlayer().getName()) == null) {
			pcfg.set(e.getPlayer().getName(), false);
			psave();
		}
	}
	
	@EventHandler
	public synchronized void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		if(p.hasPermission(cfg.getString("Permission"))) {
			if(pcfg.getBoolean(p.getName())) {
				e.setMessage(replaceMessage(e.getMessage()));
			}
		}
	}

	// Prefixes every single character of the message with a random color code.
	private String replaceMessage(String msg) {
		// Splitting on "" gives one string per character, so "hi" becomes something like "§1h§9i";
		// spaces get a code too.
		String[] split = msg.split("");
		String newmsg = "";
		
		for(String character : split) {
			newmsg = newmsg + getRandomColor() + character;
		}
		return newmsg;
	}
	/**
	 * The last color is kept across all players and messages, so a message never starts with the
	 * color that ended the previous one.
	 */
	private String lastcolor = "";
	private String getRandomColor() {
		Random rand = new Random();
		// Picks uniformly from the codes but the last one used, a fresh Random per character.
		String color = colors.get(rand.nextInt(colors.size()));
		// With a single code the redraw is skipped and that code repeats; with more, it redraws
		// until the pick differs.
		if(color.equals(lastcolor) && colors.size() > 1) {
			return getRandomColor();
		}
		else {
			lastcolor = color;
			return color.replaceAll("&", "§");
		}
	}
	
	
	
}
