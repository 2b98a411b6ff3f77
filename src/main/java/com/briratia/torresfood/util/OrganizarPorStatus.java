/*
 * Orders Cliente objects by status text, ignoring case. "Fechará em breve" is compared as "aaaaa",
 * which puts it ahead of any status that sorts after that string.
 */
package com.briratia.torresfood.util;

import com.briratia.torresfood.model.Cliente;

import java.util.Comparator;

public class OrganizarPorStatus implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Cliente c1 = (Cliente) o1;
        Cliente c2 = (Cliente) o2;

        if (c1.getStatus().equals("Fechará em breve")) {
            c1.setStatus("aaaaa");
        }

        if (c2.getStatus().equals("Fechará em breve")) {
            c2.setStatus("aaaaa");
        }

        int aux = (String.CASE_INSENSITIVE_ORDER.compare(c1.getStatus(), c2.getStatus()));

        // Restoring the original text after comparing leaves every client's status unchanged once
        // the sort ends.
        if (c1.getStatus().equals("aaaaa")) {
            c1.setStatus("Fechará em breve");
        }

        if (c2.getStatus().equals("aaaaa")) {
            c2.setStatus("Fechará em breve");
        }

        return (aux);
    }

}
