package com.github.nkzawa.socketio.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacketEncoder {
    public void encode(Packet packet, EncodeCallback callback) {
        Parser.logger.fine(String.format(ParserStringDecoder.decryptString(""), packet));

        // packet types 5 and 6 carry binary attachments
        if (5 == packet.type || 6 == packet.type) {
            encodeBinary(packet, callback);
        } else {
            String encoded = encodeToString(packet);
            callback.onEncoded(new String[]{encoded});
        }
    }

    private String encodeToString(Packet packet) {
        StringBuilder str = new StringBuilder();

        str.append(packet.type);

        if (5 == packet.type || 6 == packet.type) {
            str.append(packet.attachments);
            str.append(ParserStringDecoder.decryptString(""));
        }

        boolean withSep = false;

        if (packet.nsp != null && packet.nsp.length() != 0 && !ParserStringDecoder.decryptString("").equals(packet.nsp)) {
            withSep = true;
            str.append(packet.nsp);
        }

        if (packet.id >= 0) {
            if (withSep) {
                str.append(ParserStringDecoder.decryptString(""));
                withSep = false;
            }
            str.append(packet.id);
        }

        if (null != packet.data) {
            if (withSep) {
                str.append(ParserStringDecoder.decryptString(""));
            }
            str.append(packet.data);
        }

        Parser.logger.fine(String.format(ParserStringDecoder.decryptString(""), packet, str));

        return str.toString();
    }

    private void encodeBinary(Packet packet, EncodeCallback callback) {
        DeconstructedPacket obj = Binary.deconstructPacket(packet);
        String encodedString = encodeToString(obj.packet);

        List<Object> binaries = new ArrayList<Object>(Arrays.asList(obj.buffers));
        binaries.add(0, encodedString);

        callback.onEncoded(binaries.toArray());
    }
}
