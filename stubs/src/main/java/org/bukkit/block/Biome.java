// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

/** A biome; key is null for a biome that has none, and name is what toString gives. */
public record Biome(NamespacedKey key, String name) {
    @Override
    public String toString() {
        return name;
    }
}
