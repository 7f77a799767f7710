package com.zalvovan;

import java.util.List;

/**
 * The SDK session (the session issue fills this class). Only the nested listener types that the
 * channel plug-in interface names are here so far.
 */
public class Session {
    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /** A choice offered when a channel ID belongs to another player (filled by the session issue). */
    public static class ChannelConnectOption {
    }
}
