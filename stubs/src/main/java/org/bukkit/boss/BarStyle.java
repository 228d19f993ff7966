// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
