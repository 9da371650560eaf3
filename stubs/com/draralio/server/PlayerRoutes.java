// Stand-in addition to the video API server replacement for the SDK's player: the play-URL list,
// the encrypted pre-play list and the media file that both point at (a silent WAV as long as the
// video's duration in videos.json), served by the server itself under the name "localhost" (so the
// SDK's DNS step has a host to resolve). An id that videos.json lacks gets code 404 and an empty
// list, which the player shows as a video without a play address.
package com.draralio.server;

import com.draralio.sdk.net.Path;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlayerRoutes {

    /** The key that HttpProxy.preLoad decrypts the pre-play list with. */
    static final String AES_KEY = "AES_KEY_16_BYTES";
    /** 8 kHz, 8-bit mono: bytes per second. */
    static final int RATE = 8000;

    /**
     * Adds /video/play and /video/preplay (param id) to server; each answer for a video of
     * videos.json also adds the route of that video's media file.
     */
    public static void install(final VideoApiServer server) {
        server.route(Path.VIDEO_PLAY.getPath(), call -> playList(server, call.param("id")));
        server.route(Path.PRE_PLAY.getPath(), call -> {
            JsonObject list = playList(server, call.param("id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("retcode", list.get("code").getAsString());
            answer.addProperty("logid", UUID.randomUUID().toString());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = list.toString().getBytes(StandardCharsets.UTF_8);
            answer.addProperty("data", Base64.getEncoder().encodeToString(cipher.doFinal(plain)));
            return answer;
        });
    }

    private static JsonObject playList(VideoApiServer server, String id) {
        JsonObject video = server.video(id);
        JsonArray bitrates = new JsonArray();
        JsonObject answer = video == null ? VideoApiServer.reply(404, "no such video") : VideoApiServer.reply(200, "ok");
        answer.add("bitrates", bitrates);
        if (video == null) return answer;
        final byte[] media = wav(video.get("duration").getAsInt());
        String path = "/media/" + id + ".wav";
        server.route(path, call -> VideoApiServer.file(media, "audio/wav"));
        JsonObject play = new JsonObject();
        play.addProperty("code", "sd");
        play.addProperty("uri", server.baseUrl().replace("127.0.0.1", "localhost") + path);
        play.addProperty("size", media.length);
        bitrates.add(play);
        return answer;
    }

    /** A silent PCM WAV file. */
    static byte[] wav(int seconds) {
        int size = RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        for (int i = 0; i < size; i++) b.put((byte) 0x80);
        return b.array();
    }
}
