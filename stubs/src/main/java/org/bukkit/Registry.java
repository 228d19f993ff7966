// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Biome;

public interface Registry<T> {
    Registry<Biome> BIOME = Biome::key;

    NamespacedKey getKey(T value);
}
