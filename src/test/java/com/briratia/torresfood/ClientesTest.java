package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briratia.torresfood.global.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import servidor.ServidorStub;

/**
 * The restaurants tab (fragments.Clientes in MainActivity). At the stand-in's 20:30 the
 * seed's Pizzaria (18:00-02:00, featured) and Sabor do Mar (11-15 h and 18-23 h) are open, and
 * the Lancheria is closed (its "fechado" flag).
 */
public class ClientesTest extends TesteBase {

    private ActivityController<MainActivity> tela;
    private MainActivity main;
    private ListView lista;

    /** MainActivity (a previous one is left first, as by Back) and its loaded list. */
    private void abrir() {
        if (tela != null) tela.pause().stop().destroy();
        tela = Robolectric.buildActivity(MainActivity.class).setup();
        main = tela.get();
        lista = main.findViewById(R.id.lvClientes);
        esperar(() -> lista.getAdapter() != null);
    }

    /** The device's last known position, with the location permission granted. */
    private static void localizacao(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        local.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** One line per row the list shows: name | status [| distance km]. */
    private String linhas() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            sb.append(texto(v, R.id.tvCliente)).append(" | ").append(texto(v, R.id.tvStatus));
            if (v.findViewById(R.id.tvKm).getVisibility() == View.VISIBLE) {
                sb.append(" | ").append(texto(v, R.id.tvDistancia)).append(' ').append(texto(v, R.id.tvKm));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The pull-to-refresh gesture's listener. */
    private void puxar() throws Exception {
        Field campo = SwipeRefreshLayout.class.getDeclaredField("mListener");
        campo.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) campo.get(main.findViewById(R.id.srClientes))).onRefresh();
    }

    /** A swipe, then the new list. */
    private void deslizar() throws Exception {
        final Adapter antes = lista.getAdapter();
        puxar();
        esperar(() -> lista.getAdapter() != antes);
    }

    /** For each "HH:mm Status": the server's clock at that time, a swipe, the restaurant's status. */
    private void statusAs(String restaurante, String... casos) throws Exception {
        abrir();
        for (String caso : casos) {
            relogio(caso.substring(0, 5));
            deslizar();
            assertTrue(caso, linhas().contains(restaurante + " | " + caso.substring(6) + "\n"));
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void listaComStatusEDistancia() {
        localizacao(-29.3353, -49.727); // at the Pizzaria's door
        abrir();
        assertEquals("Pizzaria Bella Torres | Aberto | 0.00 km\n"
                + "Restaurante Sabor do Mar | Aberto | 1.04 km\n"
                + "Lancheria Guarita | Fechado | 3.19 km\n", linhas());
        assertEquals("-29.3353", perfil().getString("latitude", ""));
    }

    @Test
    public void semLocalizacaoNaoHaDistancia() {
        abrir();
        assertEquals("Pizzaria Bella Torres | Aberto\nRestaurante Sabor do Mar | Aberto\nLancheria Guarita | Fechado\n", linhas());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals(View.GONE, linha.findViewById(R.id.ivLocation).getVisibility());
    }

    @Test
    public void deslizarEAtualizarRecarregam() throws Exception {
        abrir();
        relogio("16:00");
        deslizar();
        assertEquals("Pizzaria Bella Torres | Fechado\nRestaurante Sabor do Mar | Fechado\nLancheria Guarita | Fechado\n", linhas());

        // Server down: the error text and "Atualizar"; back up, "Atualizar" loads the list.
        derrubarServidor();
        puxar();
        final View btAtualizar = main.findViewById(R.id.btAtualizar);
        esperar(() -> btAtualizar.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.clientes_erro), ((TextView) main.findViewById(R.id.tvEmptyClientes)).getText().toString());
        assertEquals("Não foi possível listar os estabelecimentos, tente novamente", ShadowToast.getTextOfLatestToast());
        religarServidor();
        relogio("20:30");
        final Adapter antes = lista.getAdapter();
        btAtualizar.performClick();
        esperar(() -> lista.getAdapter() != antes);
        assertEquals(View.GONE, btAtualizar.getVisibility());
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals("Pizzaria Bella Torres | Aberto\nRestaurante Sabor do Mar | Aberto\nLancheria Guarita | Fechado\n", linhas());
    }

    /** The host's own Filter: a tag two restaurants share, then part of two names; closing gives all. */
    @Test
    public void pesquisarPorComidaENome() {
        abrir();
        EditText etPesquisa = main.findViewById(R.id.etPesquisa);
        main.findViewById(R.id.fabComida).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.painelPesquisa).getVisibility());
        etPesquisa.setText("REFRIGERANTE");
        idle();
        assertEquals("Pizzaria Bella Torres | Aberto\nLancheria Guarita | Fechado\n", linhas());

        main.findViewById(R.id.ibPesquisa).performClick();
        idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.painelPesquisa).getVisibility());
        assertEquals(3, lista.getCount());

        main.findViewById(R.id.fabRestaurante).performClick();
        etPesquisa.setText("ria");
        idle();
        assertEquals("Pizzaria Bella Torres | Aberto\nLancheria Guarita | Fechado\n", linhas());
    }

    // ---------------------------------------------------------------- rules

    /** Pizzaria 18:00-02:00: open after midnight, closed from 02:00 until 18:00. */
    @Test
    public void statusComHorarioQueAtravessaAMeiaNoite() throws Exception {
        statusAs("Pizzaria Bella Torres", "00:00 Aberto", "01:59 Aberto", "02:00 Fechado", "17:59 Fechado",
                "18:00 Aberto", "23:59 Aberto");
    }

    /** Sabor do Mar 11-15 h and 18-23 h: closed in the break and after closing. */
    @Test
    public void statusComIntervalo() throws Exception {
        statusAs("Restaurante Sabor do Mar", "10:59 Fechado", "11:00 Aberto", "14:59 Aberto", "15:00 Fechado",
                "18:00 Aberto", "23:00 Fechado");
    }

    /** A schedule row with only one of its break times is read without a break. */
    @Test
    public void intervaloPelaMetadeNaoImpedeALista() throws Exception {
        Path dados = Files.createTempFile("dados", ".json");
        dados.toFile().deleteOnExit();
        Files.writeString(dados, Files.readString(Paths.get("stubs/servidor/dados.json"))
                .replaceFirst("\"saida_intervalo\": \"null\"", "\"saida_intervalo\": \"23:00:00\""));
        pararServidor();
        servidor = ServidorStub.iniciar(PORTA, dados.toString());
        abrir();
        assertEquals(3, lista.getCount());
    }

    /** The "fechado" flag wins over the hours: the Lancheria (08-20 h) at noon. */
    @Test
    public void fechadoPeloEstabelecimentoMesmoNoHorario() {
        relogio("12:00");
        abrir();
        assertTrue(linhas().contains("Lancheria Guarita | Fechado\n"));
        assertTrue(linhas().contains("Restaurante Sabor do Mar | Aberto\n"));
    }

    /** Near the Lancheria: by distance it comes before Sabor do Mar, unless open-first is on. */
    @Test
    public void ordemPorDistanciaEStatus() {
        localizacao(-29.36, -49.738);
        contexto().getSharedPreferences(Config.spConfiguracoes, 0).edit().putBoolean("filtro_pedido", false)
                .putBoolean("filtro_status", false).commit();
        abrir();
        assertEquals("Pizzaria Bella Torres | Aberto | 2.95 km\nLancheria Guarita | Fechado | 0.24 km\n"
                + "Restaurante Sabor do Mar | Aberto | 2.30 km\n", linhas());

        contexto().getSharedPreferences(Config.spConfiguracoes, 0).edit().putBoolean("filtro_status", true).commit();
        abrir();
        assertEquals("Pizzaria Bella Torres | Aberto | 2.95 km\nRestaurante Sabor do Mar | Aberto | 2.30 km\n"
                + "Lancheria Guarita | Fechado | 0.24 km\n", linhas());
    }
}
