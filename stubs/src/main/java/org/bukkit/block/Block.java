// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.block;

import org.bukkit.World;

/** The stand-in's worlds have one biome each, which every block gives back. */
public record Block(World world) {
    public Biome getBiome() {
        return world.biome;
    }
}
