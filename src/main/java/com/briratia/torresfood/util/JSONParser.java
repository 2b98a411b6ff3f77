package com.briratia.torresfood.util;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Makes a request to the server and reads its answer as one JSON object. The calls block, so make
 * them off the UI thread. They throw nothing: any failure (network, HTTP error status, an answer
 * that is not a JSON object) gives an empty JSONObject.
 */
public class JSONParser {

    private static final int TIMEOUT = 15000;

    /** HTTP GET of url, query string included. */
    public JSONObject getJSONFromUrl(String url) {
        return requisitar(url, null);
    }

    /**
     * Sends params as form fields (UTF-8, a null value as "") in the body of a POST, the only
     * method the app uses; method is not read.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder corpo = new StringBuilder();
            for (NameValuePair param : params) {
                if (corpo.length() > 0) {
                    corpo.append('&');
                }
                corpo.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
            }
            return requisitar(url, corpo.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    // A null corpo makes a GET; otherwise corpo is posted as a form.
    private JSONObject requisitar(String url, String corpo) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setConnectTimeout(TIMEOUT);
            conexao.setReadTimeout(TIMEOUT);
            if (corpo != null) {
                byte[] dados = corpo.getBytes("UTF-8");
                conexao.setRequestMethod("POST");
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conexao.setFixedLengthStreamingMode(dados.length);
                try (OutputStream saida = conexao.getOutputStream()) {
                    saida.write(dados);
                }
            }
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            try (InputStream entrada = conexao.getInputStream()) {
                byte[] buffer = new byte[4096];
                int lidos;
                while ((lidos = entrada.read(buffer)) != -1) {
                    resposta.write(buffer, 0, lidos);
                }
            }
            return new JSONObject(resposta.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            if (conexao != null) {
                conexao.disconnect();
            }
        }
    }

}
