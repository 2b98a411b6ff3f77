/*
 * Drives the settings screen and checks three things it produces: the flags saved in the
 * Config.spConfiguracoes preferences, the Firebase Messaging topics left subscribed, and the
 * activity result. One test goes the whole way from MainActivity's toolbar menu to the re-sorted
 * restaurant list; the others build the screen directly to check that the alphabetical and
 * distance switches exclude each other and that Back changes nothing. Each test starts with empty
 * preferences, which the screen shows as alphabetical off, distance on, avisos on and nearby
 * places off.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Cliente;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The settings screen, opened from the restaurants tab's toolbar menu. */
public class ConfiguracoesTest extends TesteBase {

    /**
     * The same preferences the screen saves to; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences configuracoes() {
        return contexto().getSharedPreferences(Config.spConfiguracoes, 0);
    }

    /**
     * Built straight from an explicit intent, with no MainActivity behind it; setup() takes it to
     * the resumed state.
     */
    private static Configuracoes abrirConfiguracoes() {
        return Robolectric.buildActivity(Configuracoes.class,
                new Intent(contexto(), Configuracoes.class)).setup().get();
    }

    /**
     * Switches and toggle buttons are both CompoundButtons, so one helper reads any of them.
     */
    private static CompoundButton botao(Activity tela, int id) {
        return tela.findViewById(id);
    }

    /**
     * Reads names from the adapter, not from drawn rows, so items outside the visible area count
     * too.
     */
    private static List<String> nomes(ListView lista) {
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            nomes.add(((Cliente) lista.getAdapter().getItem(i)).getNome());
        }
        return nomes;
    }

    @Test
    public void salvarGravaOrdemENotificacoesEReordenaALista() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = main.findViewById(R.id.lvClientes);
        // Waits for all three restaurants so the first assertion sees the list's starting order.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Pizzaria Bella Torres", "Restaurante Sabor do Mar", "Lancheria Guarita"), nomes(lista));
        assertEquals(new TreeSet<>(Arrays.asList("avisos", "global", "ofertas")), FirebaseMessaging.getInstance().getTopicos());

        // The restaurants tab's toolbar menu, as a tap on its "Configurações" item reaches it
        // (the toolbar fills its menu on the next frame).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Configuracoes.class), pedido.intent.getComponent());

        Configuracoes tela = Robolectric.buildActivity(Configuracoes.class, pedido.intent).setup().get();
        assertFalse(botao(tela, R.id.swOrdemAlfabetica).isChecked());
        assertTrue(botao(tela, R.id.swDistancia).isChecked());
        assertTrue(botao(tela, R.id.tbAvisos).isChecked());
        assertFalse(botao(tela, R.id.tbLocaisProximos).isChecked());

        botao(tela, R.id.swOrdemAlfabetica).performClick();
        // Turning alphabetical on turns distance off, since the two orders exclude each other.
        assertFalse(botao(tela, R.id.swDistancia).isChecked());
        // Each of these starts on, so one click saves it as false.
        botao(tela, R.id.swStatus).performClick();
        botao(tela, R.id.swOrdemPedido).performClick();
        botao(tela, R.id.tbAvisos).performClick();
        botao(tela, R.id.tbLocaisProximos).performClick();
        tela.findViewById(R.id.btSalvarConfiguracoes).performClick();

        // Saving finishes the screen with RESULT_OK, which MainActivity takes as the cue to
        // re-sort.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        SharedPreferences sp = configuracoes();
        assertTrue(sp.getBoolean("filtro_alfabetica", false));
        assertFalse(sp.getBoolean("filtro_distancia", true));
        assertFalse(sp.getBoolean("filtro_status", true));
        assertFalse(sp.getBoolean("filtro_pedido", true));
        assertFalse(sp.getBoolean("avisos", true));
        // tbOfertas was never clicked, so its default of true is what gets saved.
        assertTrue(sp.getBoolean("ofertas", false));
        assertTrue(sp.getBoolean("proximos", false));
        // Topics follow the saved flags: avisos off drops it, proximos on adds it, and ofertas and
        // global stay.
        assertEquals(new TreeSet<>(Arrays.asList("global", "ofertas", "proximos")), FirebaseMessaging.getInstance().getTopicos());

        // The result reaches the tab, which sorts its list again without a new fetch:
        // featured first, then by name.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        // The re-sort runs on the main looper, so the looper is drained before names are read.
        idle();
        // Lancheria Guarita now comes before Sabor do Mar by name even though it is closed,
        // because filtro_status was turned off.
        assertEquals(Arrays.asList("Pizzaria Bella Torres", "Lancheria Guarita", "Restaurante Sabor do Mar"), nomes(lista));
    }

    @Test
    public void ordemAlfabeticaEDistanciaSeExcluem() {
        // Saved on the alphabetical side so the screen must show stored values, not its defaults.
        configuracoes().edit().putBoolean("filtro_alfabetica", true).putBoolean("filtro_distancia", false).commit();
        Configuracoes tela = abrirConfiguracoes();
        CompoundButton alfabetica = botao(tela, R.id.swOrdemAlfabetica);
        CompoundButton distancia = botao(tela, R.id.swDistancia);
        assertTrue(alfabetica.isChecked());
        assertFalse(distancia.isChecked());

        // Turning distance on clears alphabetical, the mirror of the rule seen in the first test.
        distancia.performClick();
        assertTrue(distancia.isChecked());
        assertFalse(alfabetica.isChecked());

        // Turning one off leaves the other as it is: both can be off.
        distancia.performClick();
        assertFalse(distancia.isChecked());
        assertFalse(alfabetica.isChecked());

        alfabetica.performClick();
        assertTrue(alfabetica.isChecked());
        assertFalse(distancia.isChecked());
    }

    @Test
    public void voltarDescartaAsMudancas() {
        // Taken before the screen opens so the topics can be compared after Back.
        Set<String> topicos = FirebaseMessaging.getInstance().getTopicos();
        Configuracoes tela = abrirConfiguracoes();

        botao(tela, R.id.swOrdemAlfabetica).performClick();
        botao(tela, R.id.tbOfertas).performClick();
        botao(tela, R.id.tbLocaisProximos).performClick();
        // ibVoltar leaves without saving: RESULT_CANCELED, no preference written and no topic
        // changed, although three buttons were flipped.
        tela.findViewById(R.id.ibVoltar).performClick();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
        assertTrue(configuracoes().getAll().isEmpty());
        assertEquals(topicos, FirebaseMessaging.getInstance().getTopicos());
    }
}
