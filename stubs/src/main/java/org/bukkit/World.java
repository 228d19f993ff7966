// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Biome;

public class World {
    public long time;
    public Biome biome = new Biome(new NamespacedKey("minecraft", "plains"), "minecraft:plains");

    public long getTime() {
        return time;
    }
}
