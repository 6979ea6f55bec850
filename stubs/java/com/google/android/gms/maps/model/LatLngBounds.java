/* Stand-in for Google Maps' LatLngBounds: the builder computes real bounds. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Longitudes are compared plainly here, so no bounds cross the antimeridian, unlike Google
     * Maps, whose builder, contains and getCenter all handle bounds that do.
     */
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public static final class Builder {
        private double _south = Double.POSITIVE_INFINITY, _north = Double.NEGATIVE_INFINITY;
        private double _west = Double.POSITIVE_INFINITY, _east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            _south = Math.min(_south, point.latitude);
            _north = Math.max(_north, point.latitude);
            _west = Math.min(_west, point.longitude);
            _east = Math.max(_east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (_south > _north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
        }
    }
}
