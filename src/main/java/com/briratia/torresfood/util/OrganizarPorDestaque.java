/*
 * Orders Cliente objects by descending posicao_destaque. For positions 3 and 1 it returns -1, so
 * the client at 3 comes first, and equal positions tie.
 */
package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

public class OrganizarPorDestaque implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        return (c1.getPosicao_destaque() < c2.getPosicao_destaque()) ? 1 : (c1.getPosicao_destaque() == c2.getPosicao_destaque()) ? 0 : -1;
    }
}
