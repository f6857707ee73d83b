// Stand-in for the game service's extra player info.
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
}
