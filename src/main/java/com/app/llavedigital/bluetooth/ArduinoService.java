/*
 * Opens an RFCOMM link to a Bluetooth device, reads what it sends on a background thread and
 * writes JSON or plain text back to it. connectToDevice must run first: it stores the callback
 * and, once the socket connects, sets the shared streams and starts the reading thread. Incoming
 * text is gathered until any JSON object in it is complete, then parsed as a command response, as
 * a status frame, or passed on raw. Every callback is invoked from a worker thread, never from the
 * caller's thread.
 */
package com.app.llavedigital.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.app.llavedigital.models.ArduinoRequest;
import com.app.llavedigital.models.ArduinoResponse;
import com.app.llavedigital.models.EstatusData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ArduinoService {
    /**
     * Fixed service UUID used to find the device's RFCOMM channel.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "ArduinoService";
    /**
     * Socket and both streams are assigned on the connect thread and then used by the reading
     * thread and each sending thread.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Set at each connectToDevice call; all later reads, send errors and connection events report
     * to it, and every use checks it for null.
     */
    private ArduinoCallback callback;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Gson gson = new Gson();
    /** Text read so far of a JSON object whose braces have not closed yet. */
    private final StringBuilder pendingJson = new StringBuilder();

    /**
     * Every method here runs on a background thread, so an implementation that touches views has
     * to switch to the main thread itself.
     */
    public interface ArduinoCallback {
        void onConnectionError(String errorMessage);

        void onConnectionSuccess();

        void onDataReceived(String data);

        void onError(String errorMessage);

        void onEstatusDataReceived(EstatusData estatusData);

        void onJsonReceived(ArduinoResponse arduinoResponse);
    }

    /**
     * Returns at once; success or failure arrives later through the callback. Reading starts only
     * after onConnectionSuccess has returned.
     */
    public void connectToDevice(final BluetoothDevice device, final ArduinoCallback callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                    bluetoothSocket.connect();
                    inputStream = bluetoothSocket.getInputStream();
                    outputStream = bluetoothSocket.getOutputStream();
                    if (callback != null) {
                        callback.onConnectionSuccess();
                    }
                    startReading();
                } catch (IOException e) {
                    Log.e(TAG, "Error al conectar: " + e.getMessage());
                    if (callback != null) {
                        callback.onConnectionError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Runs until a read fails; any IOException, including the end-of-stream case below, reports
     * "Error de conexión" through onError and ends the thread.
     */
    private void startReading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads of at most 1024 bytes. A JSON object split across reads is held until its
                // braces balance and is then handled as one message.
                byte[] buffer = new byte[1024];
                while (true) {
                    try {
                        int bytes = inputStream.read(buffer);
                        // read returns -1 when the stream ends, which is turned into an
                        // IOException so the loop exits through its single error path.
                        if (bytes < 0) {
                            throw new IOException("Stream cerrado");
                        }
                        String receivedData = new String(buffer, 0, bytes);
                        Log.d(TAG, "Datos recibidos de Arduino: " + receivedData);
                        pendingJson.append(receivedData);
                        // Only text starting with "{" is held back. For example, reads of
                        // {"codigo":1 and then } give one open and zero close braces after the
                        // first, so it waits; after the second the counts match and {"codigo":1}
                        // is parsed once. Text not starting with "{" is handled at once.
                        if (pendingJson.toString().trim().startsWith("{")
                                && pendingJson.chars().filter(c -> c == '{').count()
                                > pendingJson.chars().filter(c -> c == '}').count()) {
                            continue;
                        }
                        receivedData = pendingJson.toString();
                        // Cleared before parsing so each message is handled once and the next read
                        // starts fresh.
                        pendingJson.setLength(0);
                        // Try a command response first, then a status frame, otherwise pass the raw text on
                        try {
                            ArduinoResponse response = gson.fromJson(receivedData, ArduinoResponse.class);
                            // A response counts only if at least one of codigo, mensaje, token or
                            // error is set; status JSON usually has none of these, so it falls
                            // through to the status check instead of being reported as a response.
                            if (response != null && (response.getCodigo() != null || response.getMensaje() != null || response.getToken() != null || response.getError() != null)) {
                                if (callback != null) {
                                    callback.onJsonReceived(response);
                                }
                                continue;
                            }
                            try {
                                EstatusData estatusData = gson.fromJson(receivedData, EstatusData.class);
                                // A status frame is recognised only by tipo equal to
                                // "estatus_datos"; any other parsed object is reported as raw
                                // text.
                                if (estatusData != null && estatusData.getTipo() != null && "estatus_datos".equals(estatusData.getTipo())) {
                                    if (callback != null) {
                                        callback.onEstatusDataReceived(estatusData);
                                    }
                                } else if (callback != null) {
                                    callback.onDataReceived(receivedData);
                                }
                            } catch (JsonSyntaxException e) {
                                if (callback != null) {
                                    callback.onDataReceived(receivedData);
                                }
                            }
                        } catch (JsonSyntaxException e2) {
                            // Reached when the text is not valid JSON for ArduinoResponse; the
                            // same status check is tried, and text that fails both parses goes to
                            // onDataReceived unchanged.
                            try {
                                EstatusData estatusData = gson.fromJson(receivedData, EstatusData.class);
                                if (estatusData == null || estatusData.getTipo() == null || !"estatus_datos".equals(estatusData.getTipo())) {
                                    if (callback != null) {
                                        callback.onDataReceived(receivedData);
                                    }
                                } else if (callback != null) {
                                    callback.onEstatusDataReceived(estatusData);
                                }
                            } catch (JsonSyntaxException e3) {
                                if (callback != null) {
                                    callback.onDataReceived(receivedData);
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Error al leer datos: " + e.getMessage());
                        if (callback != null) {
                            callback.onError("Error de conexión");
                        }
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * With no open stream the request is only logged and dropped, with no callback. Each call
     * writes on a new thread, so two quick calls are not ordered against each other.
     */
    public void sendJsonToArduino(final ArduinoRequest request) {
        if (this.outputStream == null) {
            Log.e(TAG, "OutputStream no disponible");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeJson(request);
                }
            }).start();
        }
    }

    private void writeJson(ArduinoRequest request) {
        try {
            String json = this.gson.toJson(request);
            // The JSON is written with no delimiter and encoded with the platform default charset.
            this.outputStream.write(json.getBytes());
            this.outputStream.flush();
            Log.d(TAG, "JSON enviado a Arduino: " + json);
        } catch (IOException e) {
            Log.e(TAG, "Error al enviar JSON: " + e.getMessage());
            if (callback != null) {
                callback.onError("Error al enviar datos");
            }
        }
    }

    /**
     * Sends the text as is, with the same null check and threading as sendJsonToArduino.
     */
    public void sendStringToArduino(final String data) {
        if (this.outputStream == null) {
            Log.e(TAG, "OutputStream no disponible");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeString(data);
                }
            }).start();
        }
    }

    private void writeString(String data) {
        try {
            this.outputStream.write(data.getBytes());
            this.outputStream.flush();
            Log.d(TAG, "Datos enviados a Arduino: " + data);
        } catch (IOException e) {
            Log.e(TAG, "Error al enviar datos: " + e.getMessage());
            if (callback != null) {
                callback.onError("Error al enviar datos");
            }
        }
    }

    /**
     * Closing the socket makes a blocked read in the reading thread fail, so onError may follow a
     * deliberate disconnect. The fields are not cleared, so isConnected relies on the socket's own
     * state.
     */
    public void disconnect() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error al desconectar: " + e.getMessage());
        }
    }

    /**
     * False until connectToDevice's thread has created the socket and after it closes.
     */
    public boolean isConnected() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }
}
