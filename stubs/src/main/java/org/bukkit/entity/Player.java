// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final Consumer<String> out;
    public Location location;
    public Location bedSpawnLocation;
    private String playerListName;
    private Component playerListHeader;
    private Component playerListFooter;

    /** Messages sent to the player go to out. */
    public Player(String name, Location location, Consumer<String> out) {
        this.name = name;
        this.location = location;
        this.out = out;
        this.playerListName = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getBedSpawnLocation() {
        return bedSpawnLocation;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    /**
     * Null is stored as given here, whereas Bukkit resets the list name to the player's name.
     */
    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public Component playerListHeader() {
        return playerListHeader;
    }

    public Component playerListFooter() {
        return playerListFooter;
    }

    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.playerListHeader = header;
        this.playerListFooter = footer;
    }

    @Override
    public void sendMessage(String message) {
        // Messages are printed with the player's name in brackets rather than sent to a client.
        out.accept("[" + name + "] " + message);
    }
}
