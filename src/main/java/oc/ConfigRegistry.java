package oc;

import android.util.SparseArray;

import hc.ConfigGroup;

/** The app's config registry, handed to the app framework at start: its groups by key. */
public abstract class ConfigRegistry {
    public final SparseArray<ConfigGroup> groups = new SparseArray<>();
}
