// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package io.papermc.paper.plugin.configuration;

/** The name and version that plugin.yml gives. */
public record PluginMeta(String name, String version) {
    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
