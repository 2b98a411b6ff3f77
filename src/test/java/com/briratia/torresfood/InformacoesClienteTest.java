/*
 * Opens the restaurant details screen through the taps a user makes, then checks what it shows and
 * what its buttons start. abrir builds MainActivity and clicks the row whose Cliente name matches.
 * It builds Categorias from the intent that click started, clicks ibInformacao, and builds
 * InformacoesCliente from the next intent. The tests read the texts, colours and visibility of its
 * views, and click its floating buttons. Each click is checked by the intent it queued (taken with
 * proximaTela) or, when none is queued, by the latest toast. negrito finds the single bold span,
 * which proves which weekday line is highlighted.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratia.torresfood.model.Cliente;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * A restaurant's details (InformacoesCliente), opened as a user does: a tap on the
 * restaurant in MainActivity's list, then Categorias' ibInformacao.
 */
public class InformacoesClienteTest extends TesteBase {

    /**
     * Indexed as Calendar.DAY_OF_WEEK minus one, so Calendar.TUESDAY (3) gives index 2, "Terça".
     */
    private static final String[] DIAS = {"Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado"};
    /**
     * One line of tvHorario for a restaurant with two shifts, ending in a newline; the full text
     * is seven of these, one per day.
     */
    private static final String TURNOS = "11:00 às 15:00 h - 18:00 às 23:00 h\n";

    /**
     * Takes the next queued start off the activity, so a later call sees only starts made after
     * this one; fails the test when nothing was started.
     */
    private static Intent proximaTela(Activity de) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull("nenhuma tela aberta", intent);
        return intent;
    }

    /** Taps each restaurant in turn (its Categorias left behind), then the last one's ibInformacao. */
    private InformacoesCliente abrir(String... restaurantes) {
        // setup() runs the whole create/start/resume cycle, so the list's loading begins here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lv = main.findViewById(R.id.lvClientes);
        // The adapter is filled later, so the test waits; the loop below scans exactly positions 0
        // to 2, hence the count of 3.
        esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        Activity categorias = null;
        for (String nome : restaurantes) {
            for (int i = 0; i < 3; i++) {
                // Only a row whose name matches is clicked; if no name matches, nothing starts and
                // proximaTela fails on the next line.
                if (((Cliente) lv.getItemAtPosition(i)).getNome().equals(nome)) lv.performItemClick(null, i, i);
            }
            // Each pass builds a Categorias from the intent MainActivity just started, and only
            // the last one is kept; at least one name is needed, or categorias is still null at
            // the click below.
            categorias = Robolectric.buildActivity(Categorias.class, proximaTela(main)).setup().get();
        }
        categorias.findViewById(R.id.ibInformacao).performClick();
        InformacoesCliente info = Robolectric.buildActivity(InformacoesCliente.class, proximaTela(categorias)).setup().get();
        while (shadowOf(info).getNextStartedActivity() != null) ; // MainActivity's permission request
        return info;
    }

    private static TextView tv(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String texto(Activity a, int id) {
        return tv(a, id).getText().toString();
    }

    /** "line: text" of the one bold span of the view's text. */
    private static String negrito(Activity a, int id) {
        // The cast requires the screen to have set styled text on the view.
        Spanned s = (Spanned) tv(a, id).getText();
        StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        int inicio = s.getSpanStart(spans[0]);
        int linha = s.subSequence(0, inicio).toString().split("\n", -1).length - 1;
        return linha + ": " + s.subSequence(inicio, s.getSpanEnd(spans[0]));
    }

    /**
     * Registers the package with Robolectric's package manager, so the details screen finds it as
     * installed.
     */
    private static void instalar(String pacote) {
        PackageInfo info = new PackageInfo();
        info.packageName = pacote;
        shadowOf(contexto().getPackageManager()).installPackage(info);
    }

    @Test
    public void mostraHorariosComHojeEmNegritoDeliveryStatusEFormasPgto() {
        InformacoesCliente info = abrir("Restaurante Sabor do Mar");
        // Calendar.SUNDAY is 1, so Sunday maps to 0 and Saturday (7) to 6, matching DIAS.
        int hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // 0 = Domingo

        // join puts ":\n" only between names, so one more is appended for the last day.
        assertEquals(String.join(":\n", DIAS) + ":\n", texto(info, R.id.tvDiaSemana));
        assertEquals(TURNOS.repeat(7), texto(info, R.id.tvHorario));
        // On a Wednesday hoje is 3, so the expected value is "3: Quarta:\n"; the bold span covers
        // the whole line, newline included.
        assertEquals(hoje + ": " + DIAS[hoje] + ":\n", negrito(info, R.id.tvDiaSemana));
        assertEquals(hoje + ": " + TURNOS, negrito(info, R.id.tvHorario));
        assertEquals("Rua Júlio de Castilhos, 250 - Praia Grande, Torres - RS", texto(info, R.id.tvEnderecoUsuario));
        assertEquals("Sim", texto(info, R.id.tvDelivery));
        assertEquals("Aberto", texto(info, R.id.tvStatusInfo));
        // The open status is coloured with Color.GREEN, compared against the closed restaurant's
        // red below.
        assertEquals(Color.GREEN, tv(info, R.id.tvStatusInfo).getCurrentTextColor());
        assertEquals("- Dinheiro\n- Cartão de débito\n", texto(info, R.id.tvFormasPgtoLocal));
        assertEquals("- Dinheiro\n", texto(info, R.id.tvFormasPgtoDelivery));
    }

    @Test
    public void botoesMapaFacebookInstagramELigar() {
        // Installed before abrir, so the maps check on the click below finds the app.
        instalar("com.google.android.apps.maps");
        InformacoesCliente info = abrir("Restaurante Sabor do Mar");

        info.findViewById(R.id.fabMaps).performClick();
        Intent mapa = proximaTela(info);
        // The navigation URI is built from the same address text the screen shows.
        assertEquals("google.navigation:q=Rua Júlio de Castilhos, 250 - Praia Grande, Torres - RS",
                mapa.getData().toString());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());

        info.findViewById(R.id.fabFacebook).performClick();
        // This restaurant has no Facebook link, so the click starts nothing and shows a toast
        // instead.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("Facebook não informado!", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.fabInstagram).performClick();
        assertEquals("http://instagram.com/sabordomartorres", proximaTela(info).getData().toString());

        info.findViewById(R.id.fabLigar).performClick();
        Intent discador = proximaTela(info);
        assertEquals(Intent.ACTION_DIAL, discador.getAction());
        assertEquals("tel:5136262222", discador.getData().toString());
        // The call button also reports the call to chamadoTelefone.php, which arrives later, hence
        // the wait for exactly one record; its id_cliente is this restaurant's id.
        esperar(() -> servidor.getRegistros("chamadoTelefone.php").size() == 1);
        assertEquals("2", servidor.getRegistros("chamadoTelefone.php").get(0).get("id_cliente"));
    }

    // ---- the rules these jobs rest on

    @Test
    public void semGoogleMapsAvisaEAbreALoja() {
        // No instalar call here, so the maps app is absent and the click falls back to the store
        // page for it.
        InformacoesCliente info = abrir("Pizzaria Bella Torres");
        info.findViewById(R.id.fabMaps).performClick();
        assertEquals("Google Maps não instalado", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.google.android.apps.maps", proximaTela(info).getData().toString());
    }

    @Test
    public void facebookTelefonePrincipalEHorarioAteAMadrugada() {
        InformacoesCliente info = abrir("Pizzaria Bella Torres");
        // A shift that ends after midnight still shows as one line per day.
        assertEquals("18:00 às 02:00 h\n".repeat(7), texto(info, R.id.tvHorario));
        info.findViewById(R.id.fabFacebook).performClick();
        assertEquals("http://facebook.com/bellatorres", proximaTela(info).getData().toString());
        info.findViewById(R.id.fabLigar).performClick();
        // Here the tel: URI keeps a leading plus, while the first restaurant's has none.
        assertEquals("tel:+5551999991111", proximaTela(info).getData().toString());
    }

    @Test
    public void restauranteFechadoSemDeliveryEsconderFormasDeDelivery() {
        InformacoesCliente info = abrir("Lancheria Guarita");
        assertEquals("Fechado", texto(info, R.id.tvStatusInfo));
        // parseColor("#FF0000") is the same int as Color.RED.
        assertEquals(Color.parseColor("#FF0000"), tv(info, R.id.tvStatusInfo).getCurrentTextColor());
        assertEquals("Não", texto(info, R.id.tvDelivery));
        assertEquals("- Dinheiro\n", texto(info, R.id.tvFormasPgtoLocal));
        // With no delivery, both the delivery label and its payment list are GONE rather than left
        // empty.
        assertEquals(View.GONE, info.findViewById(R.id.tvLabelDelivery).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tvFormasPgtoDelivery).getVisibility());
        info.findViewById(R.id.fabInstagram).performClick();
        assertEquals("Instagram não informado!", ShadowToast.getTextOfLatestToast());
    }
}
