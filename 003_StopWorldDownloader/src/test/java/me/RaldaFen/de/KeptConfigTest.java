/*
 * Checks that config values already on disk survive a server run and drive behaviour: the files
 * are written under plugins before Server.main runs, then the files and the captured output are
 * compared.
 */
package me.RaldaFen.de;

import static me.RaldaFen.de.PluginsTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class KeptConfigTest {

	/**
	 * Creates the parent folders first so the write also works when the plugin folder does not
	 * exist yet.
	 */
	static void write(String file, String text) throws Exception {
		Files.createDirectories(Path.of("plugins", file).getParent());
		Files.writeString(Path.of("plugins", file), text);
	}

	@Test
	void valuesAlreadySetAreKeptAndUsed() throws Exception {
		String swd = "Message:\n  Kick: Bye\n  AdminWarn: '%player% caught'\nAdminPermission: staff\n";
		write("StopWorldDownloader/config.yml", swd);
		write("ChatSounds/config.yml", "Chat:\n  Color: '&b'\n");
		String out = PluginsTest.run("join Admin staff\njoin Eve\nchat Admin hey Eve\nmessage Eve WDL|INIT\n");
		assertEquals(swd, read("StopWorldDownloader/config.yml"));
		// The existing Color '&b' is kept and only the absent Permission key is appended.
		assertEquals("Chat:\n  Color: '&b'\n  Permission: chatsounds.canhearsound\n", read("ChatSounds/config.yml"));
		assertTrue(out.contains("<Admin> hey §b@Eve§7\n"));
		assertTrue(out.contains("[Eve] (kicked) Bye\n[Admin] Eve caught\n"));
	}
}
