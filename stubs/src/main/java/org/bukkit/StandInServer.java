// Stand-in for a Paper server, which cannot be had here: it loads the plug-in that plugin.yml
// names, drives it from typed lines and prints what players would see.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.block.Biome;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final List<BossBar> bars = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Consumer<String> out;
    private final CommandSender console;
    private final JavaPlugin plugin;
    private long ticks;

    /** Loads and enables the plug-in; everything players would see goes to out. */
    public StandInServer(Consumer<String> out) throws ReflectiveOperationException {
        this.out = out;
        this.console = out::accept;
        Bukkit.server = this;
        plugin = JavaPlugin.load();
        // The plug-in is enabled inside the constructor, before any line runs; onLoad, which
        // Bukkit calls before onEnable, is never called here.
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        PrintStream stdout = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(stdout::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.run(line == null ? "stop" : line));
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers a listener's non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        long first = ticks + Math.max(delay, 1L);
        tasks.add(() -> {
            if (ticks == first || period > 0 && ticks > first && (ticks - first) % period == 0) {
                task.run();
            }
        });
    }

    /** Acts on one typed line; false once the server has stopped. */
    public boolean run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", -1);
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = new Player(words[1], new Location(world("world"), 0, 0, 0), out);
                    players.put(words[1], player);
                    call(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    call(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                case "look" -> {
                    Player player = player(words[1]);
                    Location at = player.getLocation();
                    player.location = new Location(at.getWorld(), at.getX(), at.getZ(), Float.parseFloat(words[2]));
                }
                case "move" -> {
                    Player player = player(words[1]);
                    player.location = location(words, player.getLocation().getYaw());
                }
                case "bed" -> player(words[1]).bedSpawnLocation = words[2].equals("none") ? null : location(words, 0);
                case "biome" -> {
                    int colon = words[2].indexOf(':');
                    world(words[1]).biome = new Biome(colon < 0 ? null
                            : new NamespacedKey(words[2].substring(0, colon), words[2].substring(colon + 1)), words[2]);
                }
                case "time" -> world(words[1]).time = Math.floorMod(Long.parseLong(words[2]), 24000L);
                case "listname" -> player(words[1]).setPlayerListName(line.split(" ", 3)[2]);
                case "footer" -> {
                    Player player = player(words[1]);
                    player.sendPlayerListHeaderAndFooter(player.playerListHeader(), LEGACY.deserialize(line.split(" ", 3)[2]));
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "tab" -> {
                    Command command = command(words[2]);
                    out.accept("[" + words[1] + "] completions: " + String.join(" ", command.getTabCompleter()
                            .onTabComplete(player(words[1]), command, words[2].substring(1), args(words, 3))));
                }
                case "show" -> show(player(words[1]));
                case "stop" -> {
                    // Scheduled tasks and listeners stay in place after onDisable here, whereas
                    // Bukkit cancels a disabled plug-in's tasks and unregisters its listeners.
                    plugin.onDisable();
                    players.values().forEach(this::show);
                    return false;
                }
                case "" -> {
                }
                default -> {
                    boolean typedByPlayer = !words[0].startsWith("/");
                    CommandSender sender = typedByPlayer ? player(words[0]) : console;
                    String label = words[typedByPlayer ? 1 : 0];
                    Command command = command(label);
                    command.getExecutor().onCommand(sender, command, label.substring(1), args(words, typedByPlayer ? 2 : 1));
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.accept("Cannot read: " + line + " (" + e.getMessage() + ")");
        }
        return true;
    }

    /** The bar that the player is shown, or null. */
    public BossBar bar(Player player) {
        return bars.stream().filter(bar -> bar.getPlayers().contains(player)).findFirst().orElse(null);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            worlds.values().forEach(world -> world.time = (world.time + 1) % 24000L);
            tasks.forEach(Runnable::run);
        }
    }

    private void call(Object event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers) {
            // Handlers run in registration order for any event that their single parameter
            // accepts; Bukkit orders handlers by priority and rejects one whose parameter is not
            // an Event subclass.
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    private void show(Player player) {
        BossBar bar = bar(player);
        out.accept(player.getName() + " bar: " + (bar == null ? "none" : bar.getTitle()));
        out.accept(player.getName() + " list name: " + player.getPlayerListName());
        out.accept(player.getName() + " header: " + text(player.playerListHeader()));
        out.accept(player.getName() + " footer: " + text(player.playerListFooter()));
    }

    private static String text(Component component) {
        return component == null ? "none" : LEGACY.serialize(component);
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, ignored -> new World());
    }

    private Location location(String[] words, float yaw) {
        return new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), yaw);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private Command command(String typed) {
        Command command = typed.startsWith("/") ? plugin.getCommand(typed.substring(1)) : null;
        if (command == null) throw new IllegalArgumentException("unknown command " + typed);
        return command;
    }

    private static String[] args(String[] words, int from) {
        return Arrays.copyOfRange(words, from, words.length);
    }
}
