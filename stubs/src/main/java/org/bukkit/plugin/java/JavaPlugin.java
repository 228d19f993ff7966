// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private PluginMeta pluginMeta;

    /** Creates the main class that plugin.yml on the class path names, with its commands. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.pluginMeta = new PluginMeta((String) description.get("name"), String.valueOf(description.get("version")));
        for (String name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            plugin.commands.put(name, new Command());
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Null unless plugin.yml declares the command. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return Logger.getLogger(pluginMeta.getName());
    }

    public PluginMeta getPluginMeta() {
        return pluginMeta;
    }
}
