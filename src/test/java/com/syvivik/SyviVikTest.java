/*
 * Tests the SyviVik plug-in end to end by feeding typed lines to a fresh StandInServer before each
 * test. Each test then checks the boss-bar titles, tab-list names, headers and footers, and chat
 * lines that result. Every line the server or a player prints lands in out, and run clears it
 * first, so each assertion sees only what that call's lines produced. The tests cover the compass
 * heading and bed marker, the biome suffix refresh, the clock in the header, the /hud subcommands
 * and their tab completion, and how the tab list is restored on quit and on disable.
 */
package com.syvivik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.StandInServer;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives SyviVik as the stand-in server loads it from plugin.yml, one fresh server per test. */
class SyviVikTest {
    private final List<String> out = new ArrayList<>();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(out::add);
    }

    private void run(String... lines) throws Exception {
        // Clearing first lets tests assert exact output and line counts for just these lines.
        out.clear();
        for (String line : lines) {
            server.run(line);
        }
    }

    /**
     * Finds the first bar whose players include this one and returns its title, or null when no
     * bar shows the player, as after /hud off or quit.
     */
    private String bar(String name) {
        BossBar bar = server.bar(server.players.get(name));
        return bar == null ? null : bar.getTitle();
    }

    /**
     * Serializes the header component to section-sign legacy text so assertions can compare plain
     * strings.
     */
    private String header(Player player) {
        return LegacyComponentSerializer.legacySection().serialize(player.playerListHeader());
    }

    @Test
    void enablesFromPluginYmlAndAnswersHud() throws Exception {
        run("join Alex", "Alex /hud help");
        assertEquals("[Alex] §6----- SyviVik Commands -----", out.get(0));
    }

    @Test
    void compassShowsHeadingInYellowAndTurns() throws Exception {
        // Yaw 180 faces north and the default yaw 0 faces south, so Alex should show N and Bob S,
        // each highlighted in yellow (§e).
        run("join Alex", "join Bob", "look Alex 180", "tick");
        assertTrue(bar("Alex").contains("§eN§f"), bar("Alex"));
        assertTrue(bar("Bob").contains("§eS§f"), bar("Bob"));
        // Yaw -90 faces east, and the second check proves N has left the highlighted slot.
        run("look Alex -90", "tick");
        assertTrue(bar("Alex").contains("§eE§f") && !bar("Alex").contains("§eN"), bar("Alex"));
    }

    @Test
    void bedMarkerShowsOnTheSideOfTheBed() throws Exception {
        // Facing north from 0,0, a bed at x=3, z=-10 lies ahead and to the east, so its marker
        // should sit right of N; at x=-3 it is to the west, left of N.
        run("join Alex", "look Alex 180", "bed Alex world 3 -10", "tick");
        assertTrue(bar("Alex").indexOf("§a⌂") > bar("Alex").indexOf("§eN"), bar("Alex"));
        run("bed Alex world -3 -10", "tick");
        assertTrue(bar("Alex").indexOf("§a⌂") < bar("Alex").indexOf("§eN"), bar("Alex"));
        // No marker is expected for a bed in another world, a bed at the player's own position
        // 0,0, or no bed at all.
        for (String bed : List.of("bed Alex nether 3 -10", "bed Alex world 0 0", "bed Alex none")) {
            run(bed, "tick");
            assertFalse(bar("Alex").contains("⌂"), bed);
        }
    }

    @Test
    void biomeSuffixIsReplacedEvery40Ticks() throws Exception {
        // The biome changes before any tick, yet the suffix set at join should still read Plains
        // after 39 ticks; only the 40th tick refreshes it.
        run("join Alex", "biome world minecraft:dark_forest", "tick 39");
        Player alex = server.players.get("Alex");
        assertEquals("Alex §8- §aPlains", alex.getPlayerListName());
        run("tick");
        assertEquals("Alex §8- §aDark Forest", alex.getPlayerListName());
        // Given without a colon, the biome has no key, and its text MUSHROOM_ISLAND is expected to
        // come out title-cased with a space.
        run("biome world MUSHROOM_ISLAND", "tick 40");
        assertEquals("Alex §8- §aMushroom Island", alex.getPlayerListName());
    }

    @Test
    void clockShowsSunOrMoonAndKeepsFooter() throws Exception {
        // Time 0 should read 06:00 with a sun; 17980 plus 20 ticks is 18000, which should read
        // 00:00 with a moon, so the clock runs six hours ahead of world time.
        run("time world 0", "join Alex", "footer Alex §7hi");
        Player alex = server.players.get("Alex");
        assertTrue(header(alex).endsWith("§e☀ §f06:00"), header(alex));
        run("time world 17980", "tick 20");
        assertTrue(header(alex).endsWith("§b☾ §f00:00"), header(alex));
        assertEquals("§7hi", LegacyComponentSerializer.legacySection().serialize(alex.playerListFooter()));
    }

    @Test
    void hudOffOnHelpAndConsole() throws Exception {
        // Only the confirmation is expected, and the 5 later ticks must not bring the bar back.
        run("join Alex", "tick", "Alex /hud off", "tick 5");
        assertEquals(List.of("[Alex] §eSyviVik compass hidden."), out);
        assertNull(bar("Alex"));
        run("Alex /hud on");
        assertTrue(bar("Alex").contains("§eS"));
        // A bare /hud, help and an unknown subcommand are each expected to print 7 lines.
        for (String typed : List.of("Alex /hud", "Alex /hud help", "Alex /hud what")) {
            run(typed);
            assertEquals(7, out.size(), typed);
        }
        // A line starting with / comes from the console, which this command refuses.
        run("/hud on");
        assertEquals(List.of("This command can only be used in-game."), out);
    }

    @Test
    void tabCompletesTheFirstWord() throws Exception {
        // The first word is filtered by prefix: "o" leaves on and off, an empty word offers all
        // three, and nothing is offered past the first word.
        run("join Alex", "tab Alex /hud o", "tab Alex /hud ", "tab Alex /hud on ");
        assertEquals(List.of("[Alex] completions: on off", "[Alex] completions: on off help",
                "[Alex] completions: "), out);
    }

    @Test
    void quitPutsTheTabListBack() throws Exception {
        // Bob's list name is changed after the biome suffix was applied; quit should leave that
        // name alone while Alex's reverts to the plain name.
        run("join Alex", "join Bob", "tick 40", "listname Bob Robert");
        Player alex = server.players.get("Alex");
        Player bob = server.players.get("Bob");
        run("quit Alex", "quit Bob");
        assertNull(server.bar(alex));
        assertEquals("Alex", alex.getPlayerListName());
        assertEquals("", header(alex));
        assertEquals("Robert", bob.getPlayerListName());
    }

    @Test
    void disablePutsEveryTabListBack() throws Exception {
        // After stop runs onDisable, no bar may list anyone, and every list name and header must
        // be back to plain.
        run("join Alex", "join Bob", "tick 40", "stop");
        assertTrue(server.bars.stream().allMatch(bar -> bar.getPlayers().isEmpty()));
        for (Player player : server.players.values()) {
            assertEquals(player.getName(), player.getPlayerListName());
            assertEquals("", header(player));
        }
    }
}
