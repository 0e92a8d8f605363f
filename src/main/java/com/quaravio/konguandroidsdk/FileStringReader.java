/*
 * Reads a UTF-8 string stored under one id in the APK Signing Block of a file, returning null if
 * any step fails. It opens the file read-only and has ApkSigningBlockUtil locate the block and
 * split it into an id-to-ByteBuffer map. It closes the channel and the file, then copies the
 * matching entry's remaining bytes and decodes them.
 */
package com.quaravio.konguandroidsdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class FileStringReader {

    public static String readFileString(File file) {
        Map<Integer, ByteBuffer> idValues = null;

        RandomAccessFile randomAccessFile;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            return null;
        }

        FileChannel channel = null;

        try {
            channel = randomAccessFile.getChannel();
            // An IOException or SdkException leaves idValues null, so the method returns null.
            idValues = ApkSigningBlockUtil.findIdValues(ApkSigningBlockUtil.findApkSigningBlock(channel).first);
        } catch (IOException e) {
        } catch (SdkException e) {
        } finally {
            // Each close is attempted on its own, and errors from either are ignored.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }

            try {
                randomAccessFile.close();
            } catch (IOException e) {
            }

        }

        byte[] bytes = null;
        if (idValues != null) {
            // id of the block that holds the string
            ByteBuffer buffer = idValues.get(1903654775);
            if (buffer != null) {
                bytes = buffer.array();
                int arrayOffset = buffer.arrayOffset();
                // Copies only position to limit, shifted by arrayOffset for buffers that view part
                // of a larger array; for example, arrayOffset 8, position 0 and limit 5 copy
                // indexes 8 to 12.
                bytes = Arrays.copyOfRange(bytes, buffer.position() + arrayOffset, buffer.limit() + arrayOffset);
            }
        }

        String result = null;
        if (bytes != null) {
            try {
                // UTF-8 is always available in Java, so the catch branch is not expected to run.
                result = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
