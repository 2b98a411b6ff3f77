/*
 * Orders Cliente objects so that those with isPedido true come first. True maps to 1 and false to
 * 0, so a false client compared with a true one returns 1 and goes after it.
 */
package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

public class OrganizarPorPedido implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        int pedido1 = c1.isPedido() ? 1 : 0;
        int pedido2 = c2.isPedido() ? 1 : 0;

        return (pedido1 < pedido2) ? 1 : (pedido1 == pedido2) ? 0 : -1;
    }
}
