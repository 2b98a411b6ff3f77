/*
 * Orders Cliente objects by ascending numeric distance. An empty distance is treated as 99999
 * during the comparison, so it sorts after any shorter distance.
 */
package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

public class OrganizarPorDistancia implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        // The distance is held as a string. Any non-empty value must parse as a number, or
        // parseDouble throws NumberFormatException.
        if (c1.getDistancia().equals("")) {
            c1.setDistancia("99999");
        }

        if (c2.getDistancia().equals("")) {
            c2.setDistancia("99999");
        }

        double distancia = Double.parseDouble(c1.getDistancia());
        double distancia2 = Double.parseDouble(c2.getDistancia());

        int aux = (distancia > distancia2) ? 1 : (distancia == distancia2) ? 0 : -1;

        // Writing the empty string back leaves the client's distance as it was before the
        // comparison.
        if (c1.getDistancia().equals("99999")) {
            c1.setDistancia("");
        }

        if (c2.getDistancia().equals("99999")) {
            c2.setDistancia("");
        }

        return (aux);
    }
}
