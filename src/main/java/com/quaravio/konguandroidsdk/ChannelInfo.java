package com.quaravio.konguandroidsdk;

import java.util.Map;

/**
 * The channel written into the APK signing block, with the block's other JSON fields.
 */
public class ChannelInfo {
    public final String channel;
    public final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }
}
