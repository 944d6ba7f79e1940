/*
 * Stand-in for the ad network's placements, which this program does not rebuild.
 */
package net.mivorio.dev713334.app773571.ads;

public enum AdPlacement {
    CONTENT
}
