// Stand-in for the Paper server API: only what SyviVik and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

public record Location(World world, double x, double z, float yaw) {
    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public Block getBlock() {
        return new Block(world);
    }
}
