/*
 * Checks how PacketEncoder turns socket.io packets into the array it hands to its callback. A
 * plain event becomes a single string, while a binary event becomes a string followed by its
 * separated byte arrays.
 */
package com.github.nkzawa.socketio.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;

public class PacketEncoderTest {

    private Object[] encoded;

    @Test
    public void encodesAPlainPacket() throws Exception {
        Packet<JSONArray> packet = new Packet<>(Parser.EVENT, new JSONArray("[\"hello\",1]"));
        packet.id = 7;

        new PacketEncoder().encode(packet, data -> encoded = data);

        // Worked example: the event type code 2 comes first, then the id 7, then the JSON data.
        assertArrayEquals(new Object[]{"27[\"hello\",1]"}, encoded);
    }

    @Test
    public void splitsOutBinaryAttachments() throws Exception {
        byte[] bytes = {1, 2, 3};
        Packet<JSONArray> packet = new Packet<>(Parser.BINARY_EVENT, new JSONArray().put("file").put(bytes));

        new PacketEncoder().encode(packet, data -> encoded = data);

        assertEquals(2, encoded.length);
        // The byte array is replaced in the JSON by a placeholder object with num 0 and is passed
        // on its own as the second element.
        assertEquals("51[\"file\",{\"_placeholder\":true,\"num\":0}]", encoded[0]);
        assertArrayEquals(bytes, (byte[]) encoded[1]);
    }
}
