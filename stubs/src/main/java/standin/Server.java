// Stand-in for the Minecraft server, and for its plugin manager, messenger and scheduler.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public static final Map<String, Player> players = new LinkedHashMap<>();
	public static final Map<String, Command> commands = new LinkedHashMap<>();
	public static final Map<String, PluginMessageListener> incoming = new LinkedHashMap<>();
	public static final List<String> outgoing = new ArrayList<>();
	private static final List<Listener> listeners = new ArrayList<>();
	// Runs console lines and tasks one at a time.
	private static final ScheduledThreadPoolExecutor thread = new ScheduledThreadPoolExecutor(1);

	public static void main(String[] args) throws Exception {
		new File("plugins").mkdirs();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
		List<JavaPlugin> plugins = new ArrayList<>();
		for (URL yml : Collections.list(loader.getResources("plugin.yml"))) {
			Map<String, Object> description = new Yaml().load(yml.openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
			for (Object name : ((Map<?, ?>) description.getOrDefault("commands", Collections.emptyMap())).keySet()) {
				commands.put((String) name, new Command());
				commands.get(name).setExecutor(plugin);
			}
			plugins.add(plugin);
			plugin.onEnable();
		}

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		while (true) {
			String line = console.readLine();
			if (line == null || line.equals("stop")) {
				break;
			}
			thread.execute(() -> {
				try {
					run(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		// Waits for every line and task.
		while (!thread.submit(() -> thread.getQueue().isEmpty()).get()) {
			Thread.sleep(50);
		}
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		thread.shutdown();
	}

	private static void run(String line) throws Exception {
		String[] words = line.split(" ", 3);
		Player player = players.get(words[1]);
		if (words[0].equals("join")) {
			String[] all = line.split(" ");
			player = new Player(words[1], Arrays.asList(all).subList(2, all.length));
			players.put(words[1], player);
			callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("console")) {
			command(System.out::println, line.substring(8));
		} else if (words[0].equals("message")) {
			incoming.get(words[2]).onPluginMessageReceived(words[2], player, new byte[0]);
		} else if (words[2].startsWith("/")) {
			command(player, words[2].substring(1));
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
			callEvent(event);
			System.out.println("<" + words[1] + "> " + event.getMessage());
		}
	}

	private static void command(CommandSender sender, String text) {
		String[] words = text.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
		} else {
			// The result of onCommand is dropped; Bukkit sends the command's usage message when it
			// is false.
			command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Handlers run on the single executor thread with no priority order; Bukkit fires
	 * AsyncPlayerChatEvent off its main thread.
	 */
	private static void callEvent(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
		// Keeps one listener per channel, replacing any earlier one; Bukkit keeps every plugin's
		// registration.
		incoming.put(channel, listener);
	}

	public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
		outgoing.add(channel);
	}

	public void unregisterIncomingPluginChannel(JavaPlugin plugin, String channel) {
		incoming.remove(channel);
	}

	public void unregisterOutgoingPluginChannel(JavaPlugin plugin, String channel) {
		outgoing.remove(channel);
	}

	public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
		// Returns no task handle, unlike Bukkit's runTaskLater.
		thread.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
	}
}
