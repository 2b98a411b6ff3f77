/*
 * Fetches clients from the PHP server and turns them into Cliente objects, each carrying its
 * phones, opening hours, payment methods and delivery fees. atualizar starts a Google location
 * client, then getClientes sends one of three requests: the user's favorites by POST, the full
 * client list, or a single client by id. It reads the device's last position to work out each
 * client's distance, parses the reply, and sets an open status from the server's timestamp and
 * today's hours. In single-client mode every parsed client is also copied into the global
 * ClienteAtual, and results are read through getListaClientes after atualizar.
 */
package com.briratia.torresfood.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.model.FormaPgto;
import com.briratia.torresfood.model.Horario;
import com.briratia.torresfood.model.Telefone;
import com.briratia.torresfood.model.ValorDelivery;
import com.briratia.torresfood.util.JSONParser;
import com.briratia.torresfood.util.Maps;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Classe responsável por montar a lista com os clientes locais conectados ao servidor PHP.
public class JSONClientes implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private Context context;
    /**
     * Request mode flags: favoritos is checked first, then clientes, and with both false a single
     * client is fetched by id_cliente. visualizar is sent in the query as the text "true" or
     * "false".
     */
    private boolean clientes, favoritos, visualizar;
    /**
     * An id_usuario of 0 is left out of the GET query string, while the favorites POST always
     * sends it.
     */
    private int id_cliente, id_usuario;
    /**
     * Scratch holders while parsing; each one is overwritten by the next client's array.
     */
    private JSONArray arrayClientes = null, arrayTelefones = null, arrayHorarios = null, arrayFormasPgto = null, arrayValoresDelivery = null;
    private ArrayList<Cliente> listaClientes;
    /**
     * These lists are rebuilt for every client in the loop, so each Cliente gets its own instances
     * and never shares one with another client.
     */
    private ArrayList<Telefone> listaTelefones;
    private ArrayList<Horario> listaHorarios;
    private ArrayList<FormaPgto> listaFormasPgto;
    private ArrayList<ValorDelivery> listaValoresDelivery;
    /**
     * Set to true only in the single-client branch of getClientes and never reset, so later calls
     * on the same object also copy into ClienteAtual.
     */
    private boolean cliente_app;
    /**
     * Both URLs are built once, when the class is loaded, from whatever Config.getServer returns
     * at that moment.
     */
    private static final String CLIENTES_URL = Config.getServer() + "/clientes.php";
    private static final String FAVORITOS_URL = Config.getServer() + "/favoritos.php";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known device position. A value of 0 disables the distance calculation, and the values
     * are kept between calls, so a failed location read reuses the previous fix.
     */
    private double mLatitude, mLongitude;

    public JSONClientes(Context context, int id_cliente, int id_usuario, boolean clientes, boolean favoritos, boolean visualizar) {
        this.context = context;
        this.id_cliente = id_cliente;
        this.id_usuario = id_usuario;
        this.clientes = clientes;
        this.favoritos = favoritos;
        this.visualizar = visualizar;
    }

    /**
     * Null until the first atualizar. After a JSONException it holds the clients parsed before the
     * error.
     */
    public ArrayList<Cliente> getListaClientes() {
        return listaClientes;
    }

    /**
     * Returns true when the reply was parsed without a JSONException, and false otherwise.
     */
    public boolean atualizar() {
        // GoogleApiClient.connect is asynchronous, so the location step in getClientes only reads
        // a position if the client is already connected when it runs.
        callConnection();

        //configura as listas e inicializa com os dados recebidos
        return getClientes();
    }

    private boolean getClientes() {
        listaClientes = new ArrayList<>();

        // instancia JSONParser
        JSONParser jParser = new JSONParser();

        // Getting JSON from URL
        JSONObject json;

        // Favorites use a POST carrying the token, while the other two modes use a plain GET query
        // string.
        if (favoritos) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
            params.add(new BasicNameValuePair("id_sistema", String.valueOf(Config.getId_sistema())));
            params.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));

            json = jParser.makeHttpRequest(FAVORITOS_URL, "POST", params);
        } else if (clientes) {
            // For example, id_sistema 3, id_sistema_origem 3, id_usuario 0 and visualizar false
            // give "?id_sistema=3&id_sistema_origem=3&so=android&versao_app=...&visualizar=false",
            // with no id_usuario pair.
            String params = "?id_sistema=" + Config.getId_sistema() + "&id_sistema_origem=" + Config.getId_sistema_origem() + ((id_usuario != 0) ? "&so=android&versao_app=2.2.3&id_usuario=" + id_usuario : "&so=android&versao_app=2.2.3") + "&visualizar=" + visualizar;
            json = jParser.getJSONFromUrl(CLIENTES_URL + params);
        } else {
            cliente_app = true;
            // Same query as the list mode plus id_cliente. This branch also switches on
            // cliente_app, so parsed clients are copied into ClienteAtual.
            String params = "?id_sistema=" + Config.getId_sistema() + "&id_sistema_origem=" + Config.getId_sistema_origem() + "&id_cliente=" + id_cliente + ((id_usuario != 0) ? "&so=android&versao_app=2.2.3&id_usuario=" + id_usuario : "&so=android&versao_app=2.2.3") + "&visualizar=" + visualizar;
            json = jParser.getJSONFromUrl(CLIENTES_URL + params);
        }

        // Obtém a última localização do usuário.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mGoogleApiClient.isConnected()) {
            // The position is read only with fine location permission and a connected client.
            // Without permission, connection or a last fix, mLatitude and mLongitude keep their
            // earlier values (0 at first), and distances stay empty.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                mLatitude = mLastLocation.getLatitude();
                mLongitude = mLastLocation.getLongitude();

                // Escreve latitude e longitude das últimas coordenadas obtidas.
                SharedPreferences.Editor editor = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE).edit();
                editor.putString("latitude", String.valueOf(mLatitude));
                editor.putString("longitude", String.valueOf(mLongitude));
                editor.apply();
            }
        }

        // Any missing key or wrong type in the reply throws JSONException, which ends parsing and
        // makes the method return false.
        try {
            // Getting Array of Clientes
            if (favoritos) {
                // Favorites replies carry the array under "favoritos", and every other mode under
                // "clientes".
                arrayClientes = json.getJSONArray("favoritos");
            } else {
                arrayClientes = json.getJSONArray("clientes");
            }

            //executa um looping com todos os clientes
            for (int i = 0; i < arrayClientes.length(); i++) {
                listaTelefones = new ArrayList<Telefone>();
                listaHorarios = new ArrayList<Horario>();
                listaFormasPgto = new ArrayList<FormaPgto>();
                listaValoresDelivery = new ArrayList<ValorDelivery>();

                //Pega o objeto da posicao i
                JSONObject cliente = arrayClientes.getJSONObject(i);

                //Pega os dados do cliente
                int id_cliente = cliente.getInt("id_cliente");
                String nome = cliente.getString("nome");
                String endereco = cliente.getString("endereco");
                String tags = cliente.getString("tags");
                String notas = cliente.getString("notas");
                double latitude = cliente.getDouble("latitude");
                double longitude = cliente.getDouble("longitude");
                String imagem = cliente.getString("imagem");
                int pedido = cliente.getInt("pedido");
                double valor_minimo = cliente.getDouble("valor_minimo");
                String mensagem_pedido = cliente.getString("mensagem_pedido");
                int delivery = cliente.getInt("delivery");
                int cartao_delivery = cliente.getInt("cartao_delivery");
                int retirada = cliente.getInt("retirada");
                int ingredientes_selecionados = cliente.getInt("ingredientes_selecionados");
                int pedido_mesa = cliente.getInt("pedido_mesa");
                int fechado = cliente.getInt("fechado");
                int destaque = cliente.getInt("destaque");
                int posicao_destaque = cliente.getInt("posicao_destaque");
                String facebook = cliente.getString("facebook");
                String instagram = cliente.getString("instagram");
                String twitter = cliente.getString("twitter");
                // data_hora is the server's current time in "yyyy-MM-dd HH:mm:ss" format. It is
                // used below as "now" when deciding whether the client is open.
                String data_hora = cliente.getString("data_hora");

                // Stays empty when either side lacks coordinates, meaning a 0 in any of the four
                // values.
                String distancia = "";
                Maps maps = new Maps();
                if (latitude != 0 && longitude != 0 && mLatitude != 0 && mLongitude != 0) {
                    // The result of calculaDistancia is divided by 1000 and printed with two
                    // decimals and a dot separator, so 2345.6 becomes "2.35".
                    distancia = String.format(Locale.US, "%.2f", maps.calculaDistancia(mLatitude, mLongitude, latitude, longitude) / 1000.0);
                }

                //adiciona os dados em um objeto Cliente
                Cliente c = new Cliente();
                c.setId_cliente(id_cliente);
                c.setNome(nome);
                c.setEndereco(endereco);
                c.setTags(tags);
                c.setNotas(notas);
                c.setDistancia(distancia);
                c.setImagem(imagem);
                // Server flags arrive as integers: any nonzero value becomes true and 0 becomes
                // false.
                if (pedido == 0) {
                    c.setPedido(false);
                } else {
                    c.setPedido(true);
                }
                c.setValor_minimo(valor_minimo);
                c.setMensagem_pedido(mensagem_pedido);
                if (delivery == 0) {
                    c.setDelivery(false);
                } else {
                    c.setDelivery(true);
                }
                if (cartao_delivery == 0) {
                    c.setCartao_delivery(false);
                } else {
                    c.setCartao_delivery(true);
                }
                if (retirada == 0) {
                    c.setRetirada(false);
                } else {
                    c.setRetirada(true);
                }
                if (ingredientes_selecionados == 0) {
                    c.setIngredientes_selecionados(false);
                } else {
                    c.setIngredientes_selecionados(true);
                }
                if (pedido_mesa == 0) {
                    c.setPedido_mesa(false);
                } else {
                    c.setPedido_mesa(true);
                }
                if (fechado == 0) {
                    c.setFechado(false);
                } else {
                    c.setFechado(true);
                }
                if (destaque == 0) {
                    c.setDestaque(false);
                } else {
                    c.setDestaque(true);
                }
                c.setPosicao_destaque(posicao_destaque);
                c.setFacebook(facebook);
                c.setInstagram(instagram);
                c.setTwitter(twitter);

                // Get Array of Telefones
                //se existe telefones no array de clientes
                if (!cliente.isNull("telefones")) {
                    //executa um looping com todos os telefones
                    arrayTelefones = cliente.getJSONArray("telefones");
                    for (int j = 0; j < arrayTelefones.length(); j++) {
                        //Pega o objeto da posicao j
                        JSONObject telefone = arrayTelefones.getJSONObject(j);

                        //Pega os dados do telefone
                        int id_telefone = telefone.getInt("id_telefone");
                        int cliente_id = telefone.getInt("cliente_id");
                        String num_telefone = telefone.getString("telefone");
                        int telefone_principal = telefone.getInt("principal");
                        int t_whats = telefone.getInt("whats");

                        //adiciona os dados em um objeto Telefone
                        Telefone t = new Telefone();
                        t.setId_telefone(id_telefone);
                        t.setCliente_id(cliente_id);
                        t.setTelefone(num_telefone);
                        // Here only a value of exactly 1 sets principal or whats, and other values
                        // leave the setter uncalled. Any WhatsApp phone also marks the client
                        // through setTemWhats.
                        if (telefone_principal == 1) {
                            t.setPrincipal(true);
                        }
                        if (t_whats == 1) {
                            t.setWhats(true);
                            c.setTemWhats(true);
                        }

                        //adicionamos o objeto Telefone na lista de telefones
                        listaTelefones.add(t);
                    }
                }
                // A closed client skips its hours entirely, so its horarios list stays empty.
                if (c.isFechado()) {
                    c.setStatus("Fechado");
                } else {
                    // Get Array of Horarios
                    //se existe horários no array de clientes
                    if (!cliente.isNull("horarios")) {
                        //executa um looping com todos os horários
                        arrayHorarios = cliente.getJSONArray("horarios");
                        for (int k = 0; k < arrayHorarios.length(); k++) {
                            //Pega o objeto da posicao k
                            JSONObject horario = arrayHorarios.getJSONObject(k);

                            //Pega os dados do horário
                            int id_horario = horario.getInt("id_horario");
                            int cliente_id = horario.getInt("cliente_id");
                            int dia_semana = horario.getInt("dia_semana");
                            // Time.valueOf expects "HH:mm:ss" text.
                            Time abertura = Time.valueOf(horario.getString("abertura"));
                            Time saida_intervalo = null;
                            Time retorno_intervalo = null;
                            boolean intervalo = false;

                            // org.json returns the text "null" for a JSON null. The break counts
                            // as present only when neither field is null.
                            if (!horario.getString("saida_intervalo").equals("null") && !horario.getString("retorno_intervalo").equals("null")) {
                                saida_intervalo = Time.valueOf(horario.getString("saida_intervalo"));
                                retorno_intervalo = Time.valueOf(horario.getString("retorno_intervalo"));
                                intervalo = true;
                            }

                            Time fechamento = Time.valueOf(horario.getString("fechamento"));

                            //adiciona os dados em um objeto Horario
                            Horario h = new Horario();
                            h.setId_horario(id_horario);
                            h.setCliente_id(cliente_id);
                            h.setDia_semana(dia_semana);
                            h.setAbertura(abertura);
                            h.setSaida_intervalo(saida_intervalo);
                            h.setRetorno_intervalo(retorno_intervalo);
                            h.setFechamento(fechamento);

                            // The device time is the fallback when data_hora cannot be parsed.
                            Date now = new Date();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            try {
                                now = sdf.parse(data_hora);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
                            // dia_semana is compared on that scale and only today's entry affects
                            // the status.
                            Calendar date = Calendar.getInstance();
                            date.setTime(now);

                            if (dia_semana == date.get(Calendar.DAY_OF_WEEK)) {
                                // Each boundary is a copy of now with its time of day replaced by
                                // the stored Time.
                                Date dataAbertura = date.getTime();
                                dataAbertura.setDate(now.getDate());
                                dataAbertura.setMonth(now.getMonth());
                                dataAbertura.setYear(now.getYear());
                                dataAbertura.setHours(abertura.getHours());
                                dataAbertura.setMinutes(abertura.getMinutes());
                                dataAbertura.setSeconds(abertura.getSeconds());

                                Date dataFechamento = date.getTime();
                                dataFechamento.setDate(now.getDate());
                                dataFechamento.setMonth(now.getMonth());
                                dataFechamento.setYear(now.getYear());
                                dataFechamento.setHours(fechamento.getHours());
                                dataFechamento.setMinutes(fechamento.getMinutes());
                                dataFechamento.setSeconds(fechamento.getSeconds());

                                // Handles hours that pass midnight, for example opening at 18:00
                                // and closing at 02:00. At 01:00 opening is after closing and now
                                // is before closing, so opening moves to yesterday 18:00 and 01:00
                                // falls inside the window. At 20:00 only the first test holds, so
                                // closing moves to tomorrow 02:00 and 20:00 falls inside.
                                if (dataAbertura.getTime() > dataFechamento.getTime() && now.getTime() < dataFechamento.getTime()) {
                                    dataAbertura.setDate(now.getDate() - 1);
                                } else if (dataAbertura.getTime() > dataFechamento.getTime()) {
                                    dataFechamento.setDate(now.getDate() + 1);
                                }

                                if (intervalo) {
                                    Date dataSaidaIntervalo = date.getTime();
                                    dataSaidaIntervalo.setDate(now.getDate());
                                    dataSaidaIntervalo.setMonth(now.getMonth());
                                    dataSaidaIntervalo.setYear(now.getYear());
                                    dataSaidaIntervalo.setHours(saida_intervalo.getHours());
                                    dataSaidaIntervalo.setMinutes(saida_intervalo.getMinutes());
                                    dataSaidaIntervalo.setSeconds(saida_intervalo.getSeconds());

                                    Date dataRetornoIntervalo = date.getTime();
                                    dataRetornoIntervalo.setDate(now.getDate());
                                    dataRetornoIntervalo.setMonth(now.getMonth());
                                    dataRetornoIntervalo.setYear(now.getYear());
                                    dataRetornoIntervalo.setHours(retorno_intervalo.getHours());
                                    dataRetornoIntervalo.setMinutes(retorno_intervalo.getMinutes());
                                    dataRetornoIntervalo.setSeconds(retorno_intervalo.getSeconds());

                                    // These hour differences use integer division, so they
                                    // truncate toward zero; 30 minutes before a boundary gives 0.
                                    long diffSaidaIntervalo = (now.getTime() - dataSaidaIntervalo.getTime()) / (1000 * 60 * 60);
                                    long diffFechamento = (now.getTime() - dataFechamento.getTime()) / (1000 * 60 * 60);

                                    // Open means inside either span, [abertura, saída) or
                                    // [retorno, fechamento). Only opening and closing are shifted
                                    // across midnight above, not the break times. Outside both
                                    // spans, setStatus is not called here.
                                    if ((now.getTime() >= dataAbertura.getTime() && now.getTime() < dataSaidaIntervalo.getTime()) || (now.getTime() >= dataRetornoIntervalo.getTime() && now.getTime() < dataFechamento.getTime())) {
                                        if (diffSaidaIntervalo == 0 || diffFechamento == 0) {
                                            c.setStatus("Aberto");
                                        } else {
                                            c.setStatus("Aberto");
                                        }
                                    }
                                } else {
                                    // Without a break, open means now falls inside [abertura,
                                    // fechamento).
                                    if (now.getTime() >= dataAbertura.getTime() && now.getTime() < dataFechamento.getTime()) {
                                        long diffFechamento = (now.getTime() - dataFechamento.getTime()) / (1000 * 60 * 60);

                                        if (diffFechamento == 0) {
                                            c.setStatus("Aberto");
                                        } else {
                                            c.setStatus("Aberto");
                                        }
                                    }
                                }
                            }

                            //adicionamos o objeto Horario na lista de horários
                            listaHorarios.add(h);
                        }
                    }
                }

                // Get Array of Formas de Pagamento
                //se existe formas de pagamento no array de clientes
                if (!cliente.isNull("formas_pgto")) {
                    //executa um looping com todas as formas de pagamento
                    arrayFormasPgto = cliente.getJSONArray("formas_pgto");

                    // Payment methods are read the same way for every client, closed or not.
                    for (int l = 0; l < arrayFormasPgto.length(); l++) {
                        //Pega o objeto da posicao l
                        JSONObject formaPgto = arrayFormasPgto.getJSONObject(l);

                        //Pega os dados da forma de pagamento
                        int id_forma_pgto = formaPgto.getInt("id_forma_pgto");
                        int cliente_id = formaPgto.getInt("cliente_id");
                        String nome_pgto = formaPgto.getString("nome");
                        int local = formaPgto.getInt("local");
                        int delivery_pgto = formaPgto.getInt("delivery");
                        String imagem_pgto = formaPgto.getString("imagem");

                        //adiciona os dados em um objeto FormaPgto
                        FormaPgto fp = new FormaPgto();
                        fp.setId_forma_pgto(id_forma_pgto);
                        fp.setCliente_id(cliente_id);
                        fp.setNome(nome_pgto);
                        // Same integer-flag rule as the client fields: nonzero becomes true.
                        if (local == 0) {
                            fp.setLocal(false);
                        } else {
                            fp.setLocal(true);
                        }
                        if (delivery_pgto == 0) {
                            fp.setDelivery(false);
                        } else {
                            fp.setDelivery(true);
                        }
                        fp.setImagem(imagem_pgto);

                        //adicionamos o objeto FormaPgto na lista de formas de pagamento
                        listaFormasPgto.add(fp);
                    }
                }

                //Get Array of Valores Delivery
                //se existe valores delivery no array de clientes
                if (!cliente.isNull("valores_delivery")) {
                    //executa um looping com todos os valores delivery
                    arrayValoresDelivery = cliente.getJSONArray("valores_delivery");

                    for (int l = 0; l < arrayValoresDelivery.length(); l++) {
                        //Pega o objeto da posicao l
                        JSONObject valorDelivery = arrayValoresDelivery.getJSONObject(l);

                        //Pega os dados do valor delivery
                        int id_valor_delivery = valorDelivery.getInt("id_valor_delivery");
                        int cliente_id = valorDelivery.getInt("cliente_id");
                        // The fee is kept as the text the server sent.
                        String valor_delivery = valorDelivery.getString("valor");
                        // Distance bounds are read as integers, with no unit conversion.
                        int distancia_min = valorDelivery.getInt("distancia_min");
                        int distancia_max = valorDelivery.getInt("distancia_max");

                        //adiciona os dados em um objeto Valor Delivery
                        ValorDelivery vd = new ValorDelivery();
                        vd.setId_valor_delivery(id_valor_delivery);
                        vd.setCliente_id(cliente_id);
                        vd.setValor(valor_delivery);
                        vd.setDistancia_min(distancia_min);
                        vd.setDistancia_max(distancia_max);
                        //adionamos o objeto Valor Delivery a lista de valores delivery
                        listaValoresDelivery.add(vd);
                    }
                }

                // The per-client lists are attached after all four arrays are read, including when
                // they are empty.
                c.setListaTelefones(listaTelefones);
                c.setListaHorarios(listaHorarios);
                c.setListaFormas_Pgto(listaFormasPgto);
                c.setListaValorDelivery(listaValoresDelivery);

                //adiciona objeto na lista
                listaClientes.add(c);

                // Every client parsed in this mode overwrites ClienteAtual, so after the loop it
                // holds the last one in the reply.
                if (cliente_app) {
                    ClienteAtual.setId_cliente(c.getId_cliente());
                    ClienteAtual.setNome(c.getNome());
                    ClienteAtual.setEndereco(c.getEndereco());
                    ClienteAtual.setTags(c.getTags());
                    ClienteAtual.setNotas(c.getNotas());
                    ClienteAtual.setStatus(c.getStatus());
                    ClienteAtual.setImagem(c.getImagem());
                    ClienteAtual.setPedido(c.isPedido());
                    ClienteAtual.setValor_minimo(c.getValor_minimo());
                    ClienteAtual.setMensagem_pedido(c.getMensagem_pedido());
                    ClienteAtual.setDelivery(c.isDelivery());
                    ClienteAtual.setRetirada(c.isRetirada());
                    ClienteAtual.setIngredientes_selecionados(c.isIngredientes_selecionados());
                    ClienteAtual.setPedido_mesa(c.isPedido_mesa());
                    ClienteAtual.setFechado(c.isFechado());
                    ClienteAtual.setFacebook(c.getFacebook());
                    ClienteAtual.setInstagram(c.getInstagram());
                    ClienteAtual.setTwitter(c.getTwitter());
                    ClienteAtual.setListaTelefones(c.getListaTelefones());
                    ClienteAtual.setListaHorarios(c.getListaHorarios());
                    ClienteAtual.setListaFormas_Pgto(c.getListaFormas_Pgto());
                    ClienteAtual.setListaValorDelivery(c.getListaValorDelivery());

                    // When several phones are principal or have whats, the last one in the list is
                    // kept. A client with none flagged, or with no hours for today, keeps none of
                    // the previous client's.
                    ClienteAtual.limparContatosEHorarios();
                    for (int x = 0; x < c.getListaTelefones().size(); x++) {
                        if (c.getListaTelefones().get(x).isPrincipal()) {
                            ClienteAtual.setTelefone(c.getListaTelefones().get(x).getTelefone());
                        }

                        if (c.getListaTelefones().get(x).isWhats()) {
                            ClienteAtual.setTemWhats(true);
                            ClienteAtual.setWhats(c.getListaTelefones().get(x).getTelefone());
                        }
                    }

                    // Unlike the status check above, today's weekday here comes from the device
                    // clock, not from data_hora. If several entries match today, the last one
                    // wins.
                    Date now = new Date();
                    Calendar date = Calendar.getInstance();
                    date.setTime(now);

                    for (int y = 0; y < c.getListaHorarios().size(); y++) {
                        if (c.getListaHorarios().get(y).getDia_semana() == date.get(Calendar.DAY_OF_WEEK)) {
                            ClienteAtual.setAbertura(c.getListaHorarios().get(y).getAbertura());
                            ClienteAtual.setSaida_intervalo(c.getListaHorarios().get(y).getSaida_intervalo());
                            ClienteAtual.setRetorno_intervalo(c.getListaHorarios().get(y).getRetorno_intervalo());
                            ClienteAtual.setFechamento(c.getListaHorarios().get(y).getFechamento());
                        }
                    }
                }
            }

            // Also reached for an empty array, which leaves an empty list.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any previous client is disconnected before a new one is built, so repeated atualizar calls
     * replace the connection rather than add another.
     */
    private synchronized void callConnection() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        // Returns at once; the callbacks below run when the connection succeeds, is suspended or
        // fails.
        mGoogleApiClient.connect();
    }

    /**
     * Nothing is done on connect, because the position is read on demand in getClientes.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    }

    /**
     * Reconnects the same client after a suspension.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is retried on the same client by calling connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }
}
