package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Arduino lock (a device): it answers the app's JSON over the RFCOMM socket's
 * two streams, from its own state. {"solicitud":1} gets a fresh code; {"codigo":X} gets a token
 * when X is ServidorStub.codigoPara(that code, mode) for one of the modes 2, 3 and 4, and the
 * lock enters that mode; orders and saves need the token. In mode 2 (Estatus) it sends a status
 * frame every 200 ms. All its writes come from its one thread, as the socket's pipes need.
 */
public class ChapaStub {

    private static final int[] MODES = {4, 3, 2};
    private static final int ESTATUS_FRAMES = 60;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final List<String> received = new ArrayList<>();
    private final StringBuilder pending = new StringBuilder();
    private volatile boolean running = true;

    private String lastCode;
    private String token;
    private int mode;
    private boolean open;
    private String name = "Chapa";
    private String version = "V4";
    private boolean gps;
    private int frames;

    public ChapaStub(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        Thread thread = new Thread(this::run, "chapa");
        thread.setDaemon(true);
        thread.start();
    }

    /** The JSON texts the app has sent, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() throws IOException {
        running = false;
        toApp.close();
    }

    private void run() {
        try {
            while (running) {
                int available = fromApp.available();
                if (available > 0) {
                    byte[] bytes = new byte[available];
                    int count = fromApp.read(bytes);
                    pending.append(new String(bytes, 0, count, StandardCharsets.UTF_8));
                    for (String json = nextJson(); json != null; json = nextJson()) {
                        synchronized (this) {
                            received.add(json);
                        }
                        send(answer(JsonParser.parseString(json).getAsJsonObject()));
                    }
                } else if (mode == 2 && token != null && frames < ESTATUS_FRAMES) {
                    send(frame());
                }
                Thread.sleep(mode == 2 ? 200 : 20);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    /** Takes the first whole JSON object out of what has arrived; the app sends no delimiter. */
    private String nextJson() {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                String json = pending.substring(pending.indexOf("{"), i + 1);
                pending.delete(0, i + 1);
                return json;
            }
        }
        return null;
    }

    private JsonObject answer(JsonObject request) {
        if (request.has("solicitud")) {
            lastCode = String.format("%06d", RANDOM.nextInt(1_000_000));
            return reply("codigo", lastCode);
        }
        if (request.has("codigo")) {
            for (int m : MODES) {
                if (lastCode != null && ServidorStub.codigoPara(lastCode, m).equals(request.get("codigo").getAsString())) {
                    lastCode = null;
                    mode = m;
                    frames = 0;
                    token = Long.toHexString(RANDOM.nextLong());
                    JsonObject reply = reply("token", token);
                    reply.addProperty("mensaje", "Token generado exitosamente");
                    return reply;
                }
            }
            return reply("error", "Código incorrecto");
        }
        if (token == null || !request.has("token") || !token.equals(request.get("token").getAsString())) {
            return reply("error", "Token inválido");
        }
        String orden = request.has("orden") ? request.get("orden").getAsString() : "";
        switch (orden) {
            case "open":
                open = true;
                return reply("mensaje", "Chapa abierta");
            case "close":
                open = false;
                return reply("mensaje", "Chapa cerrada");
            case "reboot":
                token = null;
                mode = 0;
                return reply("mensaje", "Chapa reiniciada");
            case "save":
                name = request.get("name").getAsString();
                version = request.get("version").getAsString();
                gps = request.get("gps").getAsBoolean();
                return reply("mensaje", "Configuración guardada: " + name + " " + version
                        + (gps ? " con GPS" : " sin GPS"));
            default:
                return reply("error", "Orden desconocida: " + orden);
        }
    }

    private JsonObject frame() {
        frames++;
        JsonObject frame = new JsonObject();
        frame.addProperty("tipo", "estatus_datos");
        frame.addProperty("contador", frames);
        frame.addProperty("tiempo_restante", ESTATUS_FRAMES - frames);
        frame.addProperty("estado_chapa", open ? "ABIERTA" : "CERRADA");
        frame.addProperty("estado_out_gps", gps ? 1 : 0);
        frame.addProperty("gps_confirmacion", gps ? "CONFIRMADO" : "SIN CONFIRMAR");
        frame.addProperty("sensor_chapa", open ? 1 : 0);
        frame.addProperty("paro_m_gps", gps && !open ? "ACTIVO" : "INACTIVO");
        frame.addProperty("ign", open ? "ENCENDIDO" : "APAGADO");
        return frame;
    }

    private static JsonObject reply(String key, String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty(key, value);
        return reply;
    }

    private void send(JsonObject message) throws IOException {
        toApp.write(message.toString().getBytes(StandardCharsets.UTF_8));
        toApp.flush();
    }
}
