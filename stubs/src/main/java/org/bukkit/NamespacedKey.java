// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public String getKey() {
        return key;
    }
}
