/*
 * Encodes a Packet and hands the pieces to an EncodeCallback. Packets of the two binary types go
 * through Binary.deconstructPacket, which yields a packet plus its buffers. That packet is written
 * as a string and placed ahead of the buffers in one array. Every other packet becomes a
 * one-element string array. encodeToString writes type, attachment count, namespace, id and data
 * in that order, and skips the parts that are absent.
 */
package com.github.nkzawa.socketio.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import com.github.nkzawa.thread.StringDecoder;

public class PacketEncoder {
    private static final Logger logger = Logger.getLogger(PacketEncoder.class.getName());

    public void encode(Packet packet, EncodeCallback callback) {
        logger.fine(String.format(StringDecoder.decryptString(""), packet));

        if (Parser.BINARY_EVENT == packet.type || Parser.BINARY_ACK == packet.type) {
            encodeBinary(packet, callback);
        } else {
            String encoded = encodeToString(packet);
            callback.onEncoded(new String[]{encoded});
        }
    }

    private String encodeToString(Packet packet) {
        StringBuilder str = new StringBuilder();

        str.append(packet.type);

        if (Parser.BINARY_EVENT == packet.type || Parser.BINARY_ACK == packet.type) {
            str.append(packet.attachments);
            str.append(StringDecoder.decryptString(""));
        }

        boolean withSep = false;

        // The namespace is left out when it is null, empty or equal to a fixed default string.
        // Only when it is written is a separator owed before the next part.
        if (packet.nsp != null && packet.nsp.length() != 0 && !StringDecoder.decryptString("").equals(packet.nsp)) {
            withSep = true;
            str.append(packet.nsp);
        }

        if (packet.id >= 0) {
            // Clearing the flag after the id is written means the data follows the id directly,
            // with no separator.
            if (withSep) {
                str.append(StringDecoder.decryptString(""));
                withSep = false;
            }
            str.append(packet.id);
        }

        if (null != packet.data) {
            if (withSep) {
                str.append(StringDecoder.decryptString(""));
            }
            str.append(packet.data);
        }

        logger.fine(String.format(StringDecoder.decryptString(""), packet, str));

        return str.toString();
    }

    private void encodeBinary(Packet packet, EncodeCallback callback) {
        Binary.DeconstructedPacket obj = Binary.deconstructPacket(packet);
        String encodedString = encodeToString(obj.packet);

        // The buffers are copied into an ArrayList because the fixed-size list from Arrays.asList
        // cannot take the insert at index 0.
        List<Object> binaries = new ArrayList<Object>(Arrays.asList(obj.buffers));
        binaries.add(0, encodedString);

        callback.onEncoded(binaries.toArray());
    }
}
