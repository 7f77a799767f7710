package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOption.ChannelConnectOptionType;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The channel plug-ins by name: connects the session's player to a channel, disconnects it, and
 * settles a channel ID that belongs to another player with the option the game selects.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getName();

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    /** The channel whose ID belongs to another player, until an option is selected. */
    private IChannel pendingChannel;
    private String pendingOwnerID;
    private String pendingChannelID;

    private ChannelManager() {
    }

    /**
     * @return the names of the registered channels
     */
    public Set<String> getChannelKeys() {
        Set<String> names = new LinkedHashSet<>();
        for (IChannel channel : PluginManager.getInstance().getChannels()) {
            names.add(channel.getName());
        }
        return names;
    }

    /**
     * @return the channel ID the channel stored at its last sign-in, or null
     */
    public String getChannelID(String channelName) {
        return ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
    }

    public void connectToChannel(final String channelName, final Session.ConnectToChannelListener listener) {
        final IChannel channel = PluginManager.getInstance().getChannel(channelName);
        Result refused = refuse(channel, channelName);
        if (refused != null) {
            respond(listener, refused, new ArrayList<ChannelConnectOption>());
            return;
        }

        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<ChannelConnectOption> options) {
                respond(listener, result, options);
            }
        });
    }

    public void disconnectFromChannel(String channelName, final Session.DisconnectFromChannelListener listener) {
        IChannel channel = PluginManager.getInstance().getChannel(channelName);
        final Result refused = refuse(channel, channelName);
        if (refused != null) {
            SessionImpl.getInstance().respondOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(refused);
                }
            });
            return;
        }

        channel.signOut(new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(final Result result) {
                SessionImpl.getInstance().respondOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_DISCONNECTED_CHANNEL);
                        }
                        listener.onDisconnect(result);
                    }
                });
            }
        });
    }

    /** 196609 before sign-in, 196610 for a channel no plug-in has, 196611 for a plug-in that can't run. */
    private Result refuse(IChannel channel, String channelName) {
        if (SessionImpl.getInstance().getStatus() != SessionStatus.SIGNIN_COMPLETE) {
            return new Result(196609, "Session is not signed in");
        }
        if (channel == null) {
            return new Result(196610, "Unknown channel : " + channelName);
        }
        if (!channel.checkConfiguration()) {
            return new Result(196611, channelName + " is not configured");
        }
        return null;
    }

    private void respond(final Session.ConnectToChannelListener listener, final Result result, final List<ChannelConnectOption> options) {
        SessionImpl.getInstance().respondOnMain(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_CONNECTED_CHANNEL);
                }
                listener.onConnect(result, options);
            }
        });
    }

    /**
     * Asks the auth server which player owns the channel ID a plug-in signed in with. A free ID is
     * set on the session's player; an ID of another player gives 327682 (this player has no ID
     * of the channel) or 327683 (it has another one) with the options, or, for a channel that
     * offers none, loads the owner at once.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = PluginManager.getInstance().getChannel(channelName);
        final SessionImpl session = SessionImpl.getInstance();
        final String playerID = session.getPlayerID();

        ChannelNetwork.getChannel(session.getUrl("authUrl"), session.getGameToken(), Configuration.getGameCode(), playerID,
                channel.getCode(), channelID, session.getDeviceKey(), new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (!result.isSuccess()) {
                            listener.onConnect(result, new ArrayList<ChannelConnectOption>());
                            return;
                        }

                        String ownerID = null;
                        String ownChannelID = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            int resultCode = json.getInt("resultCode");
                            if (200 != resultCode) {
                                listener.onConnect(new Result(65538, "Zalvovan Auth Server errorCode : " + json.optInt("errorCode")
                                        + ", resultCode : " + resultCode + ", resultMessage : " + json.optString("resultMessage")),
                                        new ArrayList<ChannelConnectOption>());
                                return;
                            }
                            JSONArray data = json.getJSONArray("resultData");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject entry = data.getJSONObject(i);
                                JSONObject player = entry.getJSONObject("player");
                                if ("channel".equalsIgnoreCase(entry.getString("type"))) {
                                    ownerID = player.getString("playerId");
                                } else if ("player".equalsIgnoreCase(entry.getString("type"))) {
                                    ownChannelID = player.optString("channelUserKey");
                                }
                            }
                        } catch (JSONException e) {
                            listener.onConnect(new Result(196613, e.getMessage()), new ArrayList<ChannelConnectOption>());
                            return;
                        }

                        if (TextUtils.isEmpty(ownerID)) {
                            channel.setChannel(playerID, "", session.getGameToken(), listener);
                        } else if (ownerID.equals(playerID)) {
                            listener.onConnect(new Result(0, "Success"), new ArrayList<ChannelConnectOption>());
                        } else {
                            offerOptions(channel, channelID, ownerID, ownChannelID, listener);
                        }
                    }
                });
    }

    private void offerOptions(IChannel channel, String channelID, String ownerID, String ownChannelID,
                              final Session.ConnectToChannelListener listener) {
        pendingChannel = channel;
        pendingOwnerID = ownerID;
        pendingChannelID = channelID;

        String playerID = SessionImpl.getInstance().getPlayerID();
        if (!channel.provideOption()) {
            ChannelConnectOption load = new ChannelConnectOption(channel.getName(), ChannelConnectOptionType.LOAD_CHANNEL_CONNECTION, ownerID, channelID);
            selectChannelConnectOption(load, new Session.SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    listener.onConnect(result, new ArrayList<ChannelConnectOption>());
                }
            });
            return;
        }

        List<ChannelConnectOption> options = new ArrayList<>();
        options.add(new ChannelConnectOption(channel.getName(), ChannelConnectOptionType.LOAD_CHANNEL_CONNECTION, ownerID, channelID));
        options.add(new ChannelConnectOption(channel.getName(), ChannelConnectOptionType.UPDATE_CHANNEL_CONNECTION, playerID, channelID));
        if (channel.provideCancelOption()) {
            options.add(new ChannelConnectOption(channel.getName(), ChannelConnectOptionType.CANCEL_CHANNEL_CONNECTION, playerID, channelID));
        }

        int code = TextUtils.isEmpty(ownChannelID) ? 327682 : 327683;
        listener.onConnect(new Result(code, "Channel ID " + channelID + " belongs to player " + ownerID), options);
    }

    /**
     * Settles the last channel ID that belonged to another player: load that player, move the ID
     * to the session's player, or sign out of the channel again.
     */
    public void selectChannelConnectOption(ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
        final Session.SelectChannelConnectOptionListener respond = new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(final Result result) {
                SessionImpl.getInstance().respondOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSelect(result);
                    }
                });
            }
        };

        SessionImpl session = SessionImpl.getInstance();
        if (session.getStatus() != SessionStatus.SIGNIN_COMPLETE) {
            respond.onSelect(new Result(196609, "Session is not signed in"));
            return;
        }
        IChannel channel = pendingChannel;
        if (option == null || channel == null || !channel.getName().equals(option.getChannelName())
                || !option.getChannelID().equals(pendingChannelID)) {
            respond.onSelect(new Result(196610, "No channel connect option to select : " + option));
            return;
        }
        String ownerID = pendingOwnerID;
        pendingChannel = null;

        switch (option.getType()) {
            case LOAD_CHANNEL_CONNECTION:
                session.signInAsChannelPlayer(ownerID, channel.getCode(), option.getChannelID(), respond);
                break;
            case UPDATE_CHANNEL_CONNECTION:
                channel.setChannel(session.getPlayerID(), ownerID, session.getGameToken(), new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(final Result result, List<ChannelConnectOption> options) {
                        SessionImpl.getInstance().respondOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_CONNECTED_CHANNEL);
                                }
                                listener.onSelect(result);
                            }
                        });
                    }
                });
                break;
            default:
                channel.signOut(new Session.DisconnectFromChannelListener() {
                    @Override
                    public void onDisconnect(Result result) {
                        respond.onSelect(result);
                    }
                });
                break;
        }
    }
}
