package com.beldelin.platform.android;

/**
 * Stand-in for the platform SDK's game-server entry. The plug-in reads none of its fields.
 */
public class BeldelinServerListEntity {
}
