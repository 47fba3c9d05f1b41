/*
 * Exercises the AutoBuild plug-in end to end: tests type commands and moves into a ServerMain and
 * check the world's changed blocks, the player's messages and the files under plugins/ab. start
 * empties plugins/ab so the first enable writes default settings, and restart edits chosen setting
 * lines and enables a new ServerMain that reads them. plan writes binvox files, and build, await
 * and awaitBlocks poll for up to ten seconds, because the plug-in places blocks and writes records
 * after the typed command returns. Paths are relative to the working folder, so tests share files
 * and rely on start to reset them.
 */
package renvara.autobuild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ServerMain;

/** Drives the plug-in through the stand-in server, in the server folder target/server. */
class AutoBuildTest {
	static final File SETTINGS = new File("plugins/ab/settings.txt");
	/**
	 * Undo folder of the player builder, holding the index playerUndoFile.doNotEdit and one
	 * <uuid>.doNotEdit file per record.
	 */
	static final File UNDO = new File("plugins/ab/data/builder/undo");

	/** A first enable in an empty plugins/ab, then one more with the given settings lines edited. */
	static ServerMain start(String... edits) throws Exception {
		// Removes what earlier tests left, so the enable below writes default settings.
		delete(new File("plugins/ab"));
		ServerMain server = new ServerMain();
		// With edits, the server just enabled has already written settings.txt, which restart must
		// read.
		return edits.length == 0 ? server : restart(edits);
	}

	static ServerMain restart(String... edits) throws Exception {
		String text = new String(Files.readAllBytes(SETTINGS.toPath()), "UTF-8");
		for (String edit : edits) {
			// The key is the text before the first "=", so "UndoSteps=2" swaps the whole line
			// "UndoSteps=5"; an edit whose key has no line changes nothing.
			text = text.replaceAll("(?m)^" + edit.split("=")[0] + "=.*$", edit);
		}
		Files.write(SETTINGS.toPath(), text.getBytes("UTF-8"));
		return new ServerMain();
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, so only the delete runs there;
		// children go first because a folder must be empty to be deleted.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Writes plugins/ab/plans/<name>.binvox with the header "dim D H W" and the runs as value, count pairs. */
	static File plan(String name, String dim, int... runs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("#binvox 1\ndim " + dim + "\ndata\n").getBytes("UTF-8"));
		for (int run : runs) {
			// write(int) keeps only the low eight bits, so each value and count must fit in 0 to
			// 255.
			out.write(run);
		}
		File file = new File("plugins/ab/plans/" + name + ".binvox");
		// Creates the plans folder when no enable has made it, as in the read_binvox test.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	static void await(BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		// Checked once more after the loop, so a condition that turns true at the deadline still
		// passes.
		assertTrue(condition.getAsBoolean(), "not reached in time");
	}

	static void awaitBlocks(ServerMain server, String expected) throws Exception {
		// Exact match; "" means no block differs from the ground.
		await(() -> server.world.blocks().equals(expected));
	}

	/** The undo records' uuids from the player's index, newest first. */
	static List<String> records() {
		String index = Settings.getContents(new File(UNDO, "playerUndoFile.doNotEdit"));
		List<String> lines = index == null ? Collections.<String>emptyList() : Arrays.asList(index.split("\n"));
		// The index's first line is skipped: "h\nu2\nu1\n" gives [u2, u1], and an empty file
		// splits to one empty string and gives [].
		return new ArrayList<String>(lines.subList(Math.min(1, lines.size()), lines.size()));
	}

	/** Types the command and waits until the build is done and its undo record written. */
	static String build(ServerMain server, String command) throws Exception {
		// Snapshot taken before typing, so the wait can tell a new record from an old one.
		List<String> before = records();
		server.type(command);
		await(() -> {
			List<String> now = records();
			// The list must change, which it does even when UndoSteps keeps its length, and the
			// newest file must contain "Mode="; String.valueOf turns a missing file's null into
			// "null", so the check fails instead of throwing.
			return !now.isEmpty() && !now.equals(before)
					&& String.valueOf(Settings.getContents(new File(UNDO, now.get(0) + ".doNotEdit"))).contains("Mode=");
		});
		return records().get(0);
	}

	static String lastMessage(ServerMain server) {
		// Throws when no message has been sent yet.
		return server.player.messages.get(server.player.messages.size() - 1);
	}

	@Test
	void enableWritesDefaultSettingsAndReadsEditedOnes() throws Exception {
		start();
		String settings = new String(Files.readAllBytes(SETTINGS.toPath()), "UTF-8");
		for (String line : new String[] { "Materials=42", "Blocksteps=100", "Delay(ms)=10", "UndoSteps=5", "BuildOnMovement=false" }) {
			// Framed by newlines, so each setting must be a whole line, not the file's first.
			assertTrue(settings.contains("\n" + line + "\n"), line);
		}
		assertTrue(new File("plugins/ab/plans").isDirectory() && new File("plugins/ab/data").isDirectory());

		// Material id 4 is COBBLESTONE, as the assertion below expects.
		ServerMain server = restart("Materials=4");
		plan("column", "1 2 1", 1, 2);
		// 99 is no material, so the build falls back to the Materials setting
		build(server, "/ab new column 99");
		assertEquals("0 64 0 COBBLESTONE\n0 65 0 COBBLESTONE\n", server.world.blocks());
	}

	@Test
	void downloadFileWritesTheBodyOfA200AndRefusesOtherCodes() throws Exception {
		// Port 0 takes any free port, read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = "plan data".getBytes("UTF-8");
			// Other paths get 404 with the same body, so only the status decides between writing
			// and refusing.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/a plan") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			AutoBuild.downloadFile(base + "/a plan", out);
			assertEquals("plan data", out.toString("UTF-8"));
			assertThrows(IllegalStateException.class, () -> AutoBuild.downloadFile(base + "/missing", new ByteArrayOutputStream()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}

	// A 3 wide, 2 high, 2 deep plan (dim 2 2 3) whose filled voxels are 0, 5, 6 and 11.
	static final int[] CUBE = { 1, 1, 0, 4, 1, 2, 0, 4, 1, 1 };

	@Test
	void newPlacesFilledVoxelsAndUndoPutsTheReplacedGroundBack() throws Exception {
		ServerMain server = start();
		plan("cube", "2 2 3", CUBE);
		// Lowers the box into the ground layer, so its bottom row replaces dirt.
		server.type("move 0 63 0");
		build(server, "/ab new cube 20");
		// Voxel i lands at x = i / 4, y = 63 + i % 4 / 2, z = i % 2, so voxel 11 goes to 2 64 1.
		assertEquals("0 63 0 GLASS\n1 63 1 GLASS\n1 64 0 GLASS\n2 64 1 GLASS\n", server.world.blocks());

		server.type("/ab undo 1");
		awaitBlocks(server, "");
		// The list stays empty for the whole test, so the build sends nothing either.
		assertTrue(server.player.messages.isEmpty(), "a queued undo answers nothing");
	}

	@Test
	void fullBuildTurnsEmptyVoxelsToAirAndItsUndoStaysInsideTheBox() throws Exception {
		ServerMain server = start();
		plan("cube", "2 2 3", CUBE);
		server.type("move 0 63 0");
		// "full" uses the default Materials id 42 and turns empty voxels to AIR; at y 64 that AIR
		// equals the ground, so only y 63 ones show.
		build(server, "/ab new cube full");
		assertEquals("0 63 0 IRON_BLOCK\n0 63 1 AIR\n1 63 0 AIR\n1 63 1 IRON_BLOCK\n1 64 0 IRON_BLOCK\n"
				+ "2 63 0 AIR\n2 63 1 AIR\n2 64 1 IRON_BLOCK\n", server.world.blocks());

		// the ground at x 3, next to the box, must stay
		server.type("/ab undo 1");
		awaitBlocks(server, "");
	}

	@Test
	void undoListsRefusesBadStepsAndTakesBackAll() throws Exception {
		ServerMain server = start();
		server.type("/ab new nosuchplan");
		assertTrue(lastMessage(server).endsWith("File not found :/"));
		server.type("/ab undo");
		assertTrue(lastMessage(server).endsWith("It seems, someone had stolen the playerUndoFile :("));

		plan("column", "1 2 1", 1, 2);
		build(server, "/ab new column");
		// With no number, undo lists the records with step number, plan name and place.
		server.type("/ab undo");
		assertTrue(lastMessage(server).endsWith("(1) column at X:0 Y:64 Z:0"));
		server.type("/ab undo 2");
		assertTrue(lastMessage(server).endsWith("Sry, the list i created is broken :("));
		server.type("/ab undo 0");
		assertTrue(lastMessage(server).endsWith("It's imposible to undo more than aviable ;)"));

		// Moves past the one-block column, so the second build does not overlap the first.
		server.type("move 3 64 0");
		build(server, "/ab new column");
		server.type("/ab undo 2 all");
		awaitBlocks(server, "");
	}

	@Test
	void moreBuildsThanUndoStepsDeleteTheOldestRecord() throws Exception {
		// Only two undo steps, so the third build must push out the first record.
		ServerMain server = start("UndoSteps=2");
		plan("column", "1 2 1", 1, 2);
		String first = build(server, "/ab new column");
		String second = build(server, "/ab new column");
		String third = build(server, "/ab new column");
		assertEquals(Arrays.asList(third, second), records());
		// The dropped record's file is deleted too, not just its index line.
		assertFalse(new File(UNDO, first + ".doNotEdit").exists());
	}

	@Test
	void readBinvoxRefusesBadFilesAndGivesWidthHeightDepth() throws Exception {
		File wrongHeader = plan("wrong", "1 1 1", 1, 1);
		// Only the "#voxels" magic is wrong here.
		Files.write(wrongHeader.toPath(), "#voxels 1\ndim 1 1 1\ndata\n\1\1".getBytes("UTF-8"));
		assertNull(ReadBinvox.read_binvox(wrongHeader));
		// dim 1 2 1 holds two voxels but the run counts three.
		assertNull(ReadBinvox.read_binvox(plan("overrun", "1 2 1", 1, 3)));

		List<?> voxels = ReadBinvox.read_binvox(plan("wide", "1 2 3", 1, 4, 0, 2));
		// dim 1 2 3 is depth 1, height 2, width 3; the first entries give width, height, depth.
		assertEquals(Arrays.asList(3, 2, 1), voxels.subList(0, 3));
		// Entry 4 has one value a voxel: the run of four filled gives 1s, the two empty give -1.
		assertEquals(Arrays.asList(1, 1, 1, 1, -1, -1), voxels.get(4));
	}

	@Test
	void stopCancelsTheRunningBuildAndRecordsIt() throws Exception {
		// One block a step keeps the 200-block tower running long enough to be stopped.
		ServerMain server = start("Blocksteps=1");
		server.type("/ab stop");
		assertTrue(lastMessage(server).endsWith("There are actully no projects running!"));

		// the server console is no player: it is answered, not cast
		List<String> console = new ArrayList<String>();
		// Called directly because type always sends as the player.
		assertTrue(server.server.getPluginManager().getPlugin("AutoBuild").onCommand(new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}

			public void sendMessage(String message) {
				console.add(message);
			}
		}, new Command(), "ab", new String[] { "stop" }));
		assertEquals(Arrays.asList("Only players can use AutoBuild!"), console);

		plan("tower", "1 200 1", 1, 200);
		server.type("/ab new tower");
		// "" and a single line both split to length 1, so length 2 needs two placed blocks.
		await(() -> server.world.blocks().split("\n").length >= 2);
		server.type("/ab stop");
		List<String> messages = server.player.messages;
		// The build's owner is told first, then the one who stopped it; both are builder here.
		assertTrue(messages.get(messages.size() - 2).endsWith("Your AutoBuild porject was canceld by builder"));
		assertTrue(lastMessage(server).endsWith("The building project from builder was canceld!"));

		// the record holds what was placed, and nothing is placed after the stop
		server.type("/ab undo 1");
		awaitBlocks(server, "");
	}

	@Test
	void buildOnMovementPlacesOneStepAMove() throws Exception {
		ServerMain server = start("Blocksteps=1", "BuildOnMovement=true");
		plan("column", "1 3 1", 1, 3);
		server.type("/ab new column");
		Thread.sleep(100); // ten timer ticks, which must leave the build alone
		assertEquals("", server.world.blocks());

		String placed = "";
		// Checked right after type with no wait, so each block is placed while the move event is
		// handled.
		for (int y = 64; y <= 66; y++) {
			server.type("move 5 64 5");
			placed += "0 " + y + " 0 IRON_BLOCK\n";
			assertEquals(placed, server.world.blocks());
		}
		assertTrue(records().isEmpty());
		server.type("move 5 64 5");
		// The fourth move, with nothing left to place, ends the build and writes its record.
		assertEquals(1, records().size());
	}
}
