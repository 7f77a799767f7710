package com.zalvovan.core;

import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the channel plug-ins (by name) and the screen kits (each with the range of
 * locations it owns). The session registers them; UIView.show, Log and the session look them up.
 */
public class PluginManager {
    private static class PluginManagerHolder {
        static final PluginManager instance = new PluginManager();
    }

    public static PluginManager getInstance() {
        return PluginManagerHolder.instance;
    }

    private static final String TAG = PluginManager.class.getName();

    private static class Range {
        final int base;
        final int upper;

        Range(int base, int upper) {
            this.base = base;
            this.upper = upper;
        }
    }

    private final Map<String, IChannel> channels = new LinkedHashMap<>();
    private final Map<IUIView, Range> uiViews = new LinkedHashMap<>();

    private PluginManager() {
    }

    /** Registers a channel plug-in under its name; a later one with the same name replaces it. */
    public synchronized void addChannel(IChannel channel) {
        com.zalvovan.Log.v(TAG, "addChannel : " + channel.getName());
        channels.put(channel.getName(), channel);
    }

    public synchronized IChannel getChannel(String name) {
        return channels.get(name);
    }

    public synchronized List<IChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    /**
     * Registers a screen kit owning the locations base..upper (both included), gives it them with
     * setLocation(base, upper), and registers it with TransferManager when it takes messages.
     */
    public synchronized void addUIView(IUIView kit, int base, int upper) {
        com.zalvovan.Log.v(TAG, "addUIView : " + kit + " " + base + ".." + upper);
        kit.setLocation(base, upper);
        uiViews.put(kit, new Range(base, upper));
        if (kit instanceof ITransfer) {
            TransferManager.getInstance().addTransfer((ITransfer) kit);
        }
    }

    /** The kit owning the location, or null. */
    public synchronized IUIView getUIView(int location) {
        for (Map.Entry<IUIView, Range> entry : uiViews.entrySet()) {
            if (entry.getValue().base <= location && location <= entry.getValue().upper) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized List<IUIView> getUIViews() {
        return new ArrayList<>(uiViews.keySet());
    }
}
