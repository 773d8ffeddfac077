/*
 * Gson model for one status record, with each field filled from its snake_case JSON key. The
 * numeric fields are primitive ints, so a missing key reads as 0 and cannot be told apart from a
 * real zero. The string fields stay null when their key is absent. Besides accessors, the class
 * has only toString and holds no logic.
 */
package com.app.llavedigital.models;

import com.google.gson.annotations.SerializedName;

/**
 * Modelo para datos de estatus específicos
 */
public class EstatusData {
    @SerializedName("tipo")
    private String tipo;

    /**
     * Both the counter and the remaining time default to 0 when the key is absent or the JSON
     * value is null.
     */
    @SerializedName("contador")
    private int contador;

    @SerializedName("tiempo_restante")
    private int tiempoRestante;

    @SerializedName("estado_chapa")
    private String estadoChapa;

    /**
     * A primitive int, so a reply that omits this key reads as 0.
     */
    @SerializedName("estado_out_gps")
    private int estadoOutGps;

    @SerializedName("gps_confirmacion")
    private String gpsConfirmacion;

    /**
     * A primitive int that defaults to 0 when absent, unlike the string-typed lock state beside
     * it, which stays null.
     */
    @SerializedName("sensor_chapa")
    private int sensorChapa;

    @SerializedName("paro_m_gps")
    private String paroMGps;

    @SerializedName("ign")
    private String ign;

    // Getters and setters
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }

    public int getContador() { return contador; }
    public void setContador(int contador) { this.contador = contador; }

    public int getTiempoRestante() { return tiempoRestante; }
    public void setTiempoRestante(int tiempoRestante) { this.tiempoRestante = tiempoRestante; }

    public String getEstadoChapa() { return estadoChapa; }
    public void setEstadoChapa(String estadoChapa) { this.estadoChapa = estadoChapa; }

    public int getEstadoOutGps() { return estadoOutGps; }
    public void setEstadoOutGps(int estadoOutGps) { this.estadoOutGps = estadoOutGps; }

    public String getGpsConfirmacion() { return gpsConfirmacion; }
    public void setGpsConfirmacion(String gpsConfirmacion) { this.gpsConfirmacion = gpsConfirmacion; }

    public int getSensorChapa() { return sensorChapa; }
    public void setSensorChapa(int sensorChapa) { this.sensorChapa = sensorChapa; }

    public String getParoMGps() { return paroMGps; }
    public void setParoMGps(String paroMGps) { this.paroMGps = paroMGps; }

    public String getIgn() { return ign; }
    public void setIgn(String ign) { this.ign = ign; }

    /**
     * Null string fields print as quoted text, so a missing tipo shows as tipo='null', not as an
     * empty value.
     */
    @Override
    public String toString() {
        return "EstatusData{" +
                "tipo='" + tipo + '\'' +
                ", contador=" + contador +
                ", tiempoRestante=" + tiempoRestante +
                ", estadoChapa='" + estadoChapa + '\'' +
                ", estadoOutGps=" + estadoOutGps +
                ", gpsConfirmacion='" + gpsConfirmacion + '\'' +
                ", sensorChapa=" + sensorChapa +
                ", paroMGps='" + paroMGps + '\'' +
                ", ign='" + ign + '\'' +
                '}';
    }

}
