/*
 * Drives the whole server once per run call by feeding a script of commands through System.in and
 * capturing System.out as UTF-8 text. The BeforeAll step clears the plugin config files so
 * defaults get written, runs one long script, and stores its output in a shared static field that
 * every test then searches; KeptConfigTest reuses run and read.
 */
package me.RaldaFen.de;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Server;

class PluginsTest {

	static String out;

	/**
	 * Replaces the process-wide standard streams and leaves them replaced; each call swaps in a
	 * fresh buffer, so output from an earlier run never appears in a later result.
	 */
	static String run(String lines) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(lines.getBytes()));
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		Server.main(null);
		return bytes.toString("UTF-8");
	}

	static String read(String file) throws Exception {
		return Files.readString(Path.of("plugins", file));
	}

	@BeforeAll
	static void start() throws Exception {
		// Deleting all four files first means every plugin starts without a config, which the
		// default-value tests below depend on.
		for (String file : "ChatSounds/config.yml RainbowChat/config.yml RainbowChat/players.yml StopWorldDownloader/config.yml".split(" ")) {
			Files.deleteIfExists(Path.of("plugins", file));
		}
		out = run("console rainbowchat\njoin Alice RainbowChat.use chatsounds.canhearsound\njoin Bob\njoin Carl RainbowChat.use SWD.adminwarn\n"
				+ "chat Bob hi Alice, I am Bob\nchat Alice hey Bob\nchat Alice /rainbowchat\nchat Alice hi\n"
				+ "join Alice RainbowChat.use chatsounds.canhearsound\nchat Alice yo\nchat Alice /rainbowchat\n"
				+ "chat Bob /rainbowchat\nchat Carl /rainbowchat\njoin Carl SWD.adminwarn\nchat Carl ok\nmessage Bob WDL|INIT\n");
	}

	@Test
	void hostEnablesAndDisablesEveryPlugin() {
		assertTrue(out.contains("ChatSounds by PluginAuthor Enabled.\n"));
		// Checks shutdown order: the ChatSounds disable message is the last plugin line before the
		// final line.
		assertTrue(out.endsWith("ChatSounds by PluginAuthor Disabled.\nPlugin by ExampleAuthor\n"));
	}

	@Test
	void chatSoundsWritesDefaults() throws Exception {
		assertEquals("Chat:\n  Color: '&a'\n  Permission: chatsounds.canhearsound\n", read("ChatSounds/config.yml"));
	}

	@Test
	void mentionTagsOthersAndSoundsOnlyWithPermission() {
		assertTrue(out.contains("[Alice] (sound ENTITY_EXPERIENCE_ORB_PICKUP)\n<Bob> hi §a@Alice§7, I am Bob\n<Alice> hey §a@Bob§7\n"));
	}

	@Test
	void rainbowChatWritesConfig() throws Exception {
		assertEquals("Permission: RainbowChat.use\nChatColors: '&1;&9;&3;&b;&4;&c;&e;&6;&2;&a;&5;&d;&f;&7;&8;'\nMessage:\n"
				+ "  Enabled: '&aRaibowChat wurde Aktiviert.'\n  Disabled: '&cRaibowChat wurde Deaktiviert.'\n"
				+ "  NoPermission: '&cDu hast keinen Zugriff auf diesen Befehl.'\n", read("RainbowChat/config.yml"));
	}

	@Test
	void rainbowCommandTogglesWithPermissionOnly() throws Exception {
		assertTrue(out.contains("Dieser Befehl ist nur für InGamler.\n"));
		assertTrue(out.contains("[Alice] §aRaibowChat wurde Aktiviert.\n"));
		assertTrue(out.contains("[Alice] §cRaibowChat wurde Deaktiviert.\n"));
		assertTrue(out.contains("[Bob] §cDu hast keinen Zugriff auf diesen Befehl.\n"));
		// Alice toggled on and then off, Bob lacked the permission, and Carl toggled once, giving
		// false, false, true.
		assertEquals("Alice: false\nBob: false\nCarl: true\n", read("RainbowChat/players.yml"));
	}

	@Test
	void rainbowChatOnlyWhileOnAndKeptOnRejoin() {
		// Alice's lines get a color code before each character both before and after her rejoin,
		// while Carl, rejoined without RainbowChat.use, chats plainly.
		assertTrue(out.matches("(?s).*<Alice> §[1-9a-f]h§[1-9a-f]i\n<Alice> §[1-9a-f]y§[1-9a-f]o\n.*<Carl> ok\n.*"));
	}

	@Test
	void stopWorldDownloaderWritesConfigAndUnregisters() throws Exception {
		assertEquals("Message:\n  Kick: '&cPlease Remove your WorldDownloader.'\n  AdminWarn: '&cThe Player &e%player%&c has WorldDownloader!'\n"
				+ "AdminPermission: SWD.adminwarn\n", read("StopWorldDownloader/config.yml"));
		// After shutdown both of the server's channel registries must be empty.
		assertTrue(Server.incoming.isEmpty() && Server.outgoing.isEmpty());
	}

	@Test
	void handshakeAnswersThenKicksAndWarnsAdminsOnly() {
		// Bob's WDL|INIT gets a reply of five zero bytes on WDL|CONTROL before the kick; only
		// Carl, who holds SWD.adminwarn, receives the warning.
		assertTrue(out.contains("[Bob] (plugin message on WDL|CONTROL) [0, 0, 0, 0, 0]\n"));
		assertTrue(out.contains("[Bob] (kicked) §cPlease Remove your WorldDownloader.\n[Carl] §cThe Player §eBob§c has WorldDownloader!\nChatSounds"));
	}
}
