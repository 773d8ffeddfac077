/*
 * Gson model of a geofence list reply, plus a containment test for each geofence. Latitude,
 * longitude and radius arrive as strings and are parsed again on every call, and a missing or
 * unparsable value becomes 0.0. Polygons arrive as lists of [lat, lng] pairs. isPointInGeofence
 * picks the test by type: circles compare the Location.distanceBetween result in meters against
 * the radius, polygons use ray casting over the parsed vertices, and any other type returns false.
 */
package com.app.llavedigital.models;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeofenceResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("geofences")
    private List<Geofence> geofences;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Geofence> getGeofences() {
        // Returns null when the reply has no "geofences" key, so callers must check before
        // iterating.
        return geofences;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public static class Geofence {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;

        @SerializedName("radius")
        private String radius;

        @SerializedName("type")
        private String type;

        @SerializedName("polygon_points")
        private List<List<Double>> polygonPoints;

        public String getId() {
            return id != null ? id : "";
        }

        public String getName() {
            return name != null ? name : "Geocerca";
        }

        /**
         * "19.43" gives 19.43, while null or "abc" gives 0.0, which puts a faulty center at
         * latitude 0.
         */
        public double getLatitude() {
            try {
                return latitude != null ? Double.parseDouble(latitude) : 0.0;
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }

        public double getLongitude() {
            try {
                return longitude != null ? Double.parseDouble(longitude) : 0.0;
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }

        /**
         * A missing radius gives 0.0, so a circle then contains only points at distance 0.
         */
        public double getRadius() {
            try {
                return radius != null ? Double.parseDouble(radius) : 0.0;
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }

        public String getType() {
            // A missing type counts as a circle, here and in isPointInGeofence.
            return type != null ? type : "circle";
        }

        public List<LatLng> getPolygonLatLngs() {
            List<LatLng> polygon = new ArrayList<>();
            if (polygonPoints != null) {
                for (List<Double> point : polygonPoints) {
                    // Entries with fewer than two numbers are skipped, and any numbers after the
                    // second are ignored.
                    if (point != null && point.size() >= 2) {
                        // A null element inside a pair makes unboxing throw, and the exception is
                        // logged and that vertex dropped.
                        try {
                            double lat = point.get(0);
                            double lng = point.get(1);
                            polygon.add(new LatLng(lat, lng));
                        } catch (Exception e) {
                            Log.e("POLYGON", "Error parsing point: " + e.getMessage());
                        }
                    }
                }
            }
            return polygon;
        }

        public boolean isPointInGeofence(double lat, double lng) {
            // The type match is case-sensitive, so "Circle" or "POLYGON" falls through to false.
            if ("circle".equals(getType()) || "circular".equals(getType())) {
                // Para círculos, usar distancia
                float distance = calculateDistance(lat, lng, getLatitude(), getLongitude());
                // The distance in meters is compared directly with the parsed radius, and a point
                // exactly on the edge counts as inside.
                return distance <= getRadius();
            } else if ("polygon".equals(getType()) || "poligono".equals(getType())) {
                // Para polígonos, usar algoritmo de punto en polígono
                return isPointInPolygon(lat, lng);
            }
            return false;
        }

        private boolean isPointInPolygon(double lat, double lng) {
            List<LatLng> polygon = getPolygonLatLngs();
            // With fewer than three usable vertices there is no area, so every point is outside.
            if (polygon.size() < 3) return false;

            // Algoritmo ray-casting para punto dentro de polígono
            boolean inside = false;
            // j trails i and starts at the last vertex, so each edge, including the closing edge
            // from last to first, is tested exactly once.
            for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
                double lat_i = polygon.get(i).latitude;
                double lng_i = polygon.get(i).longitude;
                double lat_j = polygon.get(j).latitude;
                double lng_j = polygon.get(j).longitude;

                // An edge counts only if it straddles the point's longitude, which also guarantees
                // that lng_j differs from lng_i before the division. For the square
                // (0,0),(0,10),(10,10),(10,0) and the point (5,5), only the edge from (10,0) to
                // (10,10) passes, with a crossing latitude of 10 > 5, so one toggle gives inside.
                boolean intersect = ((lng_i > lng) != (lng_j > lng)) &&
                        (lat < (lat_j - lat_i) * (lng - lng_i) / (lng_j - lng_i) + lat_i);
                if (intersect) inside = !inside;
            }
            return inside;
        }

        private float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
            float[] results = new float[1];
            // distanceBetween writes the distance in meters into results[0].
            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
            return results[0];
        }
    }
}
