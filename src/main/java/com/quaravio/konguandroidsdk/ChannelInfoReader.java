/*
 * Reads the app's channel name from its installed package file. It takes the package path from the
 * application info, gets a JSON string from that file through FileStringReader, copies every
 * top-level key into a string map, and returns the value stored under "channel". A missing path, a
 * null string or a JSON error gives null.
 */
package com.quaravio.konguandroidsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从apk读取channel信息
 */
public class ChannelInfoReader {

    /**
     * Get QuaraVio Channel Message
     *
     * @param context
     * @return
     */
    public static String readChannel(Context context) {
        ChannelInfo channelInfo = null;

        String sourceDir = null;
        // Any failure while reading the application info is swallowed, so sourceDir stays null and
        // the method returns null.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                sourceDir = applicationInfo.sourceDir;
            }
        } catch (Throwable ex) {
        }

        if (!TextUtils.isEmpty(sourceDir)) {
            File sourceFile = new File(sourceDir);
            HashMap<String, String> channelJsonData = null;
            try {
                // A null result skips parsing, leaves the map null and leads to a null return.
                String channelFileJsonString = FileStringReader.readFileString(sourceFile);
                if (channelFileJsonString != null) {
                    JSONObject jsonObject = new JSONObject(channelFileJsonString);
                    Iterator<String> keys = jsonObject.keys();
                    channelJsonData = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString turns non-string JSON values into text, so numbers and
                        // booleans end up in the map as strings.
                        String value = jsonObject.getString(key);
                        channelJsonData.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (channelJsonData != null) {

                String channel = channelJsonData.get("channel");
                // The channel entry is removed, so ChannelInfo gets the channel on its own plus a
                // map of only the remaining keys.
                channelJsonData.remove("channel");
                channelInfo = new ChannelInfo(channel, channelJsonData);
            }
        }

        return (channelInfo != null) ? channelInfo.channel : null;
    }
}
