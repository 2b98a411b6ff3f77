/*
 * Reports whether the server host answers a single ping, by running the system ping command and
 * treating exit code 0 as success.
 */
package com.briratia.torresfood.util;

import java.io.IOException;

public class Servidor {

    public boolean verificarComunicacao() {
        Runtime runtime = Runtime.getRuntime();
        boolean comunicou = false;
        try {
            Process proc = runtime.exec("/system/bin/ping -c 1 www.servidor.example");
            // waitFor blocks the calling thread until ping exits. An I/O error or an interruption
            // leaves the result false.
            int codigoSaida = proc.waitFor();
            if (codigoSaida == 0) {
                comunicou = true;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return comunicou;
    }

}
