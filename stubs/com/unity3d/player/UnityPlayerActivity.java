package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, the host activity of a Unity game. Unity itself is
 * not rebuilt here: this is a plain Activity that lets the plug-in's activities run.
 */
public class UnityPlayerActivity extends Activity {
}
