/*
 * Plain static ints, all zero until the game writes them; nothing in this class reads, checks or
 * resets them, so a value stays until it is written again.
 */
package org.cocos2dx.help.plugin;

/**
 * The player's state that goes with a pay event; the game sets it.
 */
public class PubAdjustNew {

    public static int pub_level = 0;
    public static int pub_left_coin = 0;
    public static int pub_left_life = 0;
    public static int pub_left_beforelineline = 0;
    public static int pub_left_beforebombbomb = 0;
    public static int pub_left_beforesame = 0;
    public static int pub_left_hammer = 0;
    public static int pub_left_bombbomb = 0;
    public static int pub_left_same = 0;
}
