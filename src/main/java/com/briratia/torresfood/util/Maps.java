package com.briratia.torresfood.util;

public class Maps {

//    onde:
//    lat1 e lng1 – latitude e longitude de um ponto qualquer da Terra;
//    lat2 e lng2 – latitude e longitude de um ponto qualquer da Terra;
//    r = raio médio da Terra em km;

    public double calculaDistancia(double lat1, double lng1, double lat2, double lng2) {

        double r = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // Haversine formula with the result in metres. For example, (0,0) to (0,1) gives c ≈
        // 0.017453 rad and r*c ≈ 111.19 km, so about 111195 metres.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLng / 2) * Math.sin(dLng / 2)
                * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

//        distância = r * c -> metros
        return (r * c) * 1000;
    }
}
