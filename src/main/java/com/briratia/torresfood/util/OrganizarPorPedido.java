package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

/**
 * Puts clients with isPedido true ahead of those without. Clients with equal flags compare as
 * equal.
 */
public class OrganizarPorPedido implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        boolean p1;
        boolean p2;
        if (c1.isPedido()) {
            p1 = true;
        } else {
            p1 = false;
        }

        if (c2.isPedido()) {
            p2 = true;
        } else {
            p2 = false;
        }

        int p3 = p1 == true ? 1 : 0;
        int p4 = p2 == true ? 1 : 0;

        return (p3 < p4) ? 1 : (p3 == p4) ? 0 : -1;
    }
}
