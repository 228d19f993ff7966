// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
