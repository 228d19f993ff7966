// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit;

import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class Bukkit {
    static StandInServer server;

    private Bukkit() {
    }

    /**
     * Both getters return the server itself, unlike Bukkit's separate plugin manager and
     * scheduler.
     */
    public static StandInServer getPluginManager() {
        return server;
    }

    public static StandInServer getScheduler() {
        return server;
    }

    public static List<Player> getOnlinePlayers() {
        return List.copyOf(server.players.values());
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title);
        server.bars.add(bar);
        return bar;
    }
}
