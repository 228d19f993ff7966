/*
 * Adds a per-player heads-up display: a scrolling compass shown as a boss bar title, plus the
 * player list entry and header extended with the current biome and an in-game clock. A repeating
 * task started in onEnable redraws each online player's compass every tick, refreshes biomes every
 * 40 ticks and refreshes clocks every 20. Joins trigger an immediate tab update. Per-player state
 * lives in UUID-keyed maps: the boss bars and their last titles, the /hud on/off choice, and the
 * player list name, header and footer captured before the first change so they can be put back.
 * Quit and disable restore those originals before clearing the maps, because the restore methods
 * read from them.
 */
package com.syvivik;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Biome;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SyviVik extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Compass labels in clockwise order from north, one per 45 degrees; index i matches heading
     * i*45 as produced by normalizeHeading.
     */
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int DOT_COUNT = 5;
    /**
     * Each label and the spacing after it fill exactly this many tape characters, so turning 45
     * degrees scrolls the tape by 24 characters.
     */
    private static final int CELL_WIDTH = 24;
    /**
     * Four revolutions of 8 cells, 768 characters; only the second and third revolutions are
     * reached, which leaves room to slide a window either side of any heading.
     */
    private static final int TOTAL_CELLS = 32;
    /**
     * Upper bound, in estimated pixels from estimateWidth, for the visible slice of the tape.
     */
    private static final int MAX_PIXEL_WIDTH = 172;
    private static final char HOME_MARKER = '⌂';

    private final Map<UUID, BossBar> compassBars = new HashMap<>();
    /**
     * Last title sent per bar, so setTitle is only called when the text changes.
     */
    private final Map<UUID, String> lastTitles = new HashMap<>();
    /**
     * An absent entry means enabled; entries are dropped on quit, so a choice lasts one session.
     */
    private final Map<UUID, Boolean> enabledSettings = new HashMap<>();
    /**
     * Player list name captured before the biome suffix was first added.
     */
    private final Map<UUID, String> originalTabNames = new HashMap<>();
    private final Map<UUID, String> lastBiomeNames = new HashMap<>();
    /**
     * The exact list name this HUD last set, used to tell whether something else has renamed the
     * player since.
     */
    private final Map<UUID, String> hudTabNames = new HashMap<>();
    private final Map<UUID, Component> originalTabHeaders = new HashMap<>();
    private final Map<UUID, Component> originalTabFooters = new HashMap<>();

    /**
     * Counts runs of the repeating task; the modulo checks below use it to update tab entries less
     * often than the compass.
     */
    private long tickCounter = 0L;

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in the plugin metadata;
        // requireNonNull makes that fail at startup instead of on first use.
        Objects.requireNonNull(getCommand("hud")).setExecutor(this);
        Objects.requireNonNull(getCommand("hud")).setTabCompleter(this);

        // Delay 0 and period 1 run this every server tick on the main thread, the same thread that
        // handles these events and commands.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            tickCounter++;
            for (Player player : Bukkit.getOnlinePlayers()) {
                updateCompass(player);
            }

            if (tickCounter % 40 == 0) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateTabBiome(player);
                }
            }

            if (tickCounter % 20 == 0) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateTabClock(player);
                }
            }
        }, 0L, 1L);

        // Players already online get their tab entries at once instead of after up to 40 ticks;
        // their compass appears on the first tick.
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateTabBiome(player);
            updateTabClock(player);
        }
        getLogger().info("SyviVik " + getPluginMeta().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // Each bar is detached from its viewers before the map is dropped.
        for (BossBar bar : compassBars.values()) {
            bar.removeAll();
        }
        compassBars.clear();
        lastTitles.clear();
        enabledSettings.clear();
        // Restoring must come before the clears below, because restoreTabName and restoreTabHeader
        // read the captured originals.
        for (Player player : Bukkit.getOnlinePlayers()) {
            restoreTabName(player);
            restoreTabHeader(player);
        }
        originalTabNames.clear();
        lastBiomeNames.clear();
        hudTabNames.clear();
        originalTabHeaders.clear();
        originalTabFooters.clear();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Tab entries are set at once on join; the compass bar is created by the next tick.
        Player player = event.getPlayer();
        updateTabBiome(player);
        updateTabClock(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        removeCompass(id);
        enabledSettings.remove(id);
        // Restores run before the removals below, since they read the captured originals.
        restoreTabName(player);
        restoreTabHeader(player);
        originalTabNames.remove(id);
        lastBiomeNames.remove(id);
        hudTabNames.remove(id);
        originalTabHeaders.remove(id);
        originalTabFooters.remove(id);
    }

    private void removeCompass(UUID id) {
        BossBar bar = compassBars.remove(id);
        if (bar != null) {
            bar.removeAll();
        }
        // Forgetting the last title makes a later recreated bar receive its title even if the text
        // is unchanged.
        lastTitles.remove(id);
    }

    private boolean isEnabled(Player player) {
        // Players with no stored choice see the compass.
        return enabledSettings.getOrDefault(player.getUniqueId(), true);
    }

    private void updateCompass(Player player) {
        UUID id = player.getUniqueId();
        if (!isEnabled(player)) {
            removeCompass(id);
            return;
        }

        // The first call for a player creates a full bar shown only to them. Its placeholder title
        // is replaced right below, because lastTitles has no entry for it yet.
        BossBar bar = compassBars.computeIfAbsent(id, ignored -> {
            BossBar newBar = Bukkit.createBossBar("SyviVik", BarColor.WHITE, BarStyle.SOLID);
            newBar.addPlayer(player);
            newBar.setProgress(1.0);
            return newBar;
        });

        String newTitle = buildCompass(player);
        if (!newTitle.equals(lastTitles.get(id))) {
            bar.setTitle(newTitle);
            lastTitles.put(id, newTitle);
        }
    }

    private void updateTabBiome(Player player) {
        UUID id = player.getUniqueId();
        // Captured only the first time, so later calls start from the pre-suffix name instead of
        // stacking suffixes.
        originalTabNames.putIfAbsent(id, player.getPlayerListName());

        Biome biome = player.getLocation().getBlock().getBiome();
        NamespacedKey key = Registry.BIOME.getKey(biome);
        // Uses the registry key's path, e.g. "dark_forest", and falls back to toString when the
        // registry has no key.
        String biomeId = key != null ? key.getKey() : biome.toString();
        String biomeName = formatBiomeName(biomeId);

        // Skipping an unchanged biome avoids resending the same list name every 40 ticks.
        if (biomeName.equals(lastBiomeNames.get(id))) return;

        String originalName = originalTabNames.get(id);
        // Built from the stored original each time, so moving to another biome replaces the suffix
        // rather than appending; the § codes are legacy formatting for a dark gray dash and a
        // green name.
        String newName = originalName + " §8- §a" + biomeName;
        player.setPlayerListName(newName);
        lastBiomeNames.put(id, biomeName);
        hudTabNames.put(id, newName);
    }

    private void restoreTabName(Player player) {
        UUID id = player.getUniqueId();
        String original = originalTabNames.get(id);
        String applied = hudTabNames.get(id);
        // Puts the original back only while the list name is still the one this HUD set, leaving a
        // name changed by something else in place.
        if (original != null && applied != null && applied.equals(player.getPlayerListName())) {
            player.setPlayerListName(original);
        }
    }

    private void updateTabClock(Player player) {
        UUID id = player.getUniqueId();
        // Captured once, before the first overwrite. The header is replaced, but the original
        // footer is sent back unchanged. A missing header is kept as empty, since putIfAbsent
        // would replace a null with the HUD's own header on the next update.
        originalTabHeaders.putIfAbsent(id, Objects.requireNonNullElse(player.playerListHeader(), Component.empty()));
        originalTabFooters.putIfAbsent(id, player.playerListFooter());

        long time = player.getWorld().getTime();
        // World time 0 is 06:00, hence the 6000-tick shift; the 24000 ticks of a day map to 1440
        // minutes. Time 1000 gives 7000*1440/24000 = 420, which is 07:00; time 18000 wraps to 0,
        // which is 00:00.
        long totalMinutes = (((time + 6000L) % 24000L) * 1440L) / 24000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        String formattedTime = String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
        // Ticks below 12000 cover 06:00 to 17:59 and get a yellow sun; the rest get an aqua moon.
        boolean isDay = time < 12000L;
        String symbol = isDay ? "☀" : "☾";
        NamedTextColor symbolColor = isDay ? NamedTextColor.YELLOW : NamedTextColor.AQUA;

        Component header = Component.text("SyviVik")
                .color(NamedTextColor.GOLD)
                .append(Component.newline())
                .append(Component.text(symbol + " ", symbolColor))
                .append(Component.text(formattedTime, NamedTextColor.WHITE));

        // The footer is resent as captured, so only the header belongs to the HUD.
        Component originalFooter = originalTabFooters.get(id);
        player.sendPlayerListHeaderAndFooter(header, originalFooter != null ? originalFooter : Component.empty());
    }

    private void restoreTabHeader(Player player) {
        UUID id = player.getUniqueId();
        Component originalHeader = originalTabHeaders.get(id);
        Component originalFooter = originalTabFooters.get(id);
        // Sends nothing for a player whose header and footer were never captured.
        if (originalHeader != null || originalFooter != null) {
            player.sendPlayerListHeaderAndFooter(
                    originalHeader != null ? originalHeader : Component.empty(),
                    originalFooter != null ? originalFooter : Component.empty()
            );
        }
    }

    private String formatBiomeName(String biomeId) {
        // "dark_forest" becomes "Dark Forest"; empty words from doubled underscores are skipped,
        // and an empty id yields an empty string.
        String[] words = biomeId.replace('_', ' ').split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                result.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return result.toString();
    }

    private double normalizeHeading(double yaw) {
        // Shifting by 180 turns north (yaw ±180) into 0, east (-90) into 90, south (0) into 180
        // and west (90) into 270, matching DIRECTIONS. The double modulo keeps negatives in [0,
        // 360): yaw -450 gives -270 % 360 = -270, plus 360 gives 90.
        return ((yaw + 180.0) % 360.0 + 360.0) % 360.0;
    }

    private Double getBedBearing(Player player) {
        Location bed = player.getBedSpawnLocation();
        // Null means no home marker: there is no bed spawn, it lies in another world, or the
        // player stands within 0.1 blocks of it horizontally.
        if (bed == null) return null;

        Location current = player.getLocation();
        if (!current.getWorld().equals(bed.getWorld())) return null;

        double dx = bed.getX() - current.getX();
        double dz = bed.getZ() - current.getZ();
        if (dx * dx + dz * dz < 0.01) return null;

        // Minecraft yaw 0 = south, 90 = west, 180/-180 = north, -90 = east.
        double yawToBed = Math.toDegrees(Math.atan2(-dx, dz));
        // Converts to the compass's 0–360 heading; a bed due south (dx 0, dz 10) gives atan2(0,
        // 10) = 0 yaw, which becomes heading 180.
        return normalizeHeading(yawToBed);
    }

    /**
     * Returns the index in visibleTape of the dot closest to the bed's bearing, or -1. Positions
     * use the unrounded heading, unlike the rounded scroll in buildCompass.
     */
    private int findHomeDot(String visibleTape, int start, double heading, double bedBearing) {
        double centerPosition = 192 + (heading / 45.0) * CELL_WIDTH;
        double targetPosition = 192 + (bedBearing / 45.0) * CELL_WIDTH;
        double revolutionWidth = DIRECTIONS.length * CELL_WIDTH;

        // Moves the target by whole revolutions to within 96 characters of the centre, so the
        // shorter way round is used. Heading 350 gives a centre of 378.67 and bearing 10 gives
        // 197.33, 181.33 behind, so the target becomes 389.33, just right of centre.
        while (targetPosition - centerPosition > revolutionWidth / 2.0) {
            targetPosition -= revolutionWidth;
        }
        while (centerPosition - targetPosition > revolutionWidth / 2.0) {
            targetPosition += revolutionWidth;
        }

        int nearestIndex = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < visibleTape.length(); i++) {
            if (visibleTape.charAt(i) != '·') continue;
            // Adding start maps a window index back to tape coordinates, the same coordinates as
            // targetPosition.
            double absolutePosition = start + i;
            double distance = Math.abs(absolutePosition - targetPosition);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestIndex = i;
            }
        }

        // Hide the marker when no visible dot lies near the bed bearing. The dots either side of a
        // label lie up to 10 characters apart, so a quarter cell keeps the marker shown there.
        if (nearestDistance > CELL_WIDTH / 4.0) return -1;
        return nearestIndex;
    }

    private String buildCompass(Player player) {
        float yaw = player.getLocation().getYaw();
        double heading = normalizeHeading(yaw);
        // Each label covers 22.5 degrees either side of it; heading 350 gives floor(372.5/45) = 8,
        // and 8 % 8 = 0, which is N.
        int activeIndex = (int) Math.floor((heading + 22.5) / 45.0) % DIRECTIONS.length;

        StringBuilder tape = new StringBuilder();
        for (int i = 0; i < TOTAL_CELLS; i++) {
            String label = DIRECTIONS[i % DIRECTIONS.length];
            tape.append(label);

            int availableSpace = CELL_WIDTH - label.length();
            char[] spacing = new char[availableSpace];
            Arrays.fill(spacing, ' ');

            for (int dot = 1; dot <= DOT_COUNT; dot++) {
                // Spreads the dots evenly over the spacing; with 23 spaces after a one-letter
                // label they land at offsets 4, 8, 12, 15 and 19, always inside the array.
                int position = (int) Math.round((double) dot * availableSpace / (DOT_COUNT + 1));
                if (position >= 0 && position < availableSpace) {
                    spacing[position] = '·';
                }
            }
            tape.append(spacing);
        }

        double position = (heading / 45.0) * CELL_WIDTH;
        int scrollOffset = (int) Math.round(position);
        // 192 is the start of cell 8, the N of the second revolution, so heading 0 centres on it
        // and headings up to 360 stay within the second and third revolutions.
        int centerPosition = 192 + scrollOffset;

        // Takes 61 characters: 30 before the centre, the centre itself and 30 after.
        int start = centerPosition - 30;
        int end = centerPosition + 31;
        String visibleTape = tape.substring(start, end);
        // Trims one character from each end until the estimated width fits, keeping the centre in
        // the middle; start follows the left edge so window indices still map to tape positions.
        while (estimateWidth(visibleTape) > MAX_PIXEL_WIDTH && visibleTape.length() > 1) {
            visibleTape = visibleTape.substring(1, visibleTape.length() - 1);
            start++;
        }

        int homeDotIndex = -1;
        Double bedBearing = getBedBearing(player);
        if (bedBearing != null) {
            homeDotIndex = findHomeDot(visibleTape, start, heading, bedBearing);
        }

        String activeLabel = DIRECTIONS[activeIndex];
        // Tape cell of the active label in the second revolution. North near 360 degrees uses the
        // copy in the third revolution (cell 16, position 384), because at heading 350 the centre
        // is about 379 and the second-revolution N at 192 lies far outside the window.
        int activeCell = DIRECTIONS.length + activeIndex;
        if (activeIndex == 0 && heading > 180.0) activeCell += DIRECTIONS.length;
        // Index of the label's first character in the slice; it may be negative or run past the
        // end, and the check below then leaves the label uncoloured.
        int activePosition = activeCell * CELL_WIDTH - start;

        StringBuilder result = new StringBuilder("§f");
        for (int i = 0; i < visibleTape.length(); i++) {
            // The home marker replaces a single dot and takes priority; it never covers a label,
            // because only dots are candidates.
            if (i == homeDotIndex) {
                result.append("§a").append(HOME_MARKER).append("§f");
            } else if (i == activePosition && activePosition >= 0 && activePosition + activeLabel.length() <= visibleTape.length()) {
                result.append("§e").append(activeLabel).append("§f");
                // Skips the label's remaining characters, since the whole label was appended at
                // once.
                i += activeLabel.length() - 1;
            } else {
                result.append(visibleTape.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Rough pixel widths per character, used only to bound the visible slice; any character not
     * listed counts as 6.
     */
    private int estimateWidth(String text) {
        int width = 0;
        for (char c : text.toCharArray()) {
            width += switch (c) {
                case ' ' -> 4;
                case 'I', 'i', 'l', ',', '.' -> 2;
                case '·' -> 3;
                case 'N', 'S', 'E', 'W' -> 6;
                default -> 6;
            };
        }
        return width;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused; returning true here and below stops Bukkit from printing
        // the usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used in-game.");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            showHelp(player);
            return true;
        }

        // Matching is case-insensitive, and any unknown subcommand falls back to the help text.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "on" -> {
                enabledSettings.put(player.getUniqueId(), true);
                // Draws the bar at once instead of waiting for the next tick.
                updateCompass(player);
                player.sendMessage("§aSyviVik compass enabled.");
            }
            case "off" -> {
                enabledSettings.put(player.getUniqueId(), false);
                removeCompass(player.getUniqueId());
                player.sendMessage("§eSyviVik compass hidden.");
            }
            default -> showHelp(player);
        }
        return true;
    }

    private void showHelp(Player player) {
        player.sendMessage("§6----- SyviVik Commands -----");
        player.sendMessage("§e/hud on §7- Show compass");
        player.sendMessage("§e/hud off §7- Hide compass");
        player.sendMessage("§e/hud help §7- Show this help");
        player.sendMessage("§7Hold Tab to view player biomes and time.");
        player.sendMessage("§7Green house marker points toward your bed spawn.");
        player.sendMessage("§7Compass settings reset on disconnect.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests subcommands only for the first argument, filtered by the lower-cased prefix;
        // "O" yields on and off.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return List.of("on", "off", "help").stream()
                    .filter(option -> option.startsWith(prefix))
                    .toList();
        }
        return List.of();
    }
}
