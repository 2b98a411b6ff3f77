/*
 * Orders Cliente objects alphabetically by name, ignoring case, so "bar" and "Bar" tie and both
 * come before "Casa".
 */
package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

public class OrganizarOrdemAlfabetica implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        return (String.CASE_INSENSITIVE_ORDER.compare(c1.getNome(), c2.getNome()));
    }
}
