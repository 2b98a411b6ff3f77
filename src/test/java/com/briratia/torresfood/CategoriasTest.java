/*
 * Each test reaches the menu screen as a user would: MainActivity's restaurant list loads, the
 * named row is tapped, and Categorias is built from the intent that tap started. main is kept
 * across abrir calls within one test, so a second call taps another row of the same list, and
 * categorias always holds the latest screen for voltar to close. Checks read the started intents,
 * the latest toast and the requests the server recorded, and they wait with esperar because the
 * list and the records arrive later.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.briratia.torresfood.global.CategoriaAtual;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.model.Produto;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * A restaurant's menu (Categorias) opened by a tap on MainActivity's list: its
 * categories, the call and WhatsApp buttons. Pizzaria: main phone +5551999991111, also on
 * WhatsApp; Sabor do Mar: 5136262222, no WhatsApp.
 */
public class CategoriasTest extends TesteBase {

    private MainActivity main;
    private ActivityController<Categorias> categorias;

    /**
     * Taps every row whose name equals restaurante, then builds Categorias with setup() (create,
     * start, resume) and waits until its category list has an adapter.
     */
    private Categorias abrir(String restaurante) {
        // Built once per test, so a second call reuses the same MainActivity, as when the user
        // comes back to the list.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        final ListView lista = main.findViewById(R.id.lvClientes);
        // The restaurant list is filled after a fetch, so rows are read only once it has an
        // adapter.
        esperar(() -> lista.getAdapter() != null);
        for (int i = 0; i < lista.getCount(); i++) {
            if (((Cliente) lista.getItemAtPosition(i)).getNome().equals(restaurante)) {
                lista.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity pops the intent the tap queued, so each abrir consumes one
        // started activity.
        categorias = Robolectric.buildActivity(Categorias.class, shadowOf(main).getNextStartedActivity()).setup();
        final ListView lvCategorias = categorias.get().findViewById(R.id.lvCategorias);
        esperar(() -> lvCategorias.getAdapter() != null);
        return categorias.get();
    }

    /** Back out of the menu screen, as the user does (its onDestroy forgets the restaurant's contacts). */
    @After
    public void voltar() {
        // Tests that never opened the menu have nothing to close.
        if (categorias == null) return;
        // The back button is pressed before the lifecycle is ended, so whatever that button does
        // runs first.
        categorias.get().findViewById(R.id.ibVoltar).performClick();
        categorias.pause().stop().destroy();
        categorias = null;
    }

    /** Screens started so far are forgotten, so the next check sees only what the button opens. */
    private static void esquecerTelasAbertas(Categorias tela) {
        // Each getNextStartedActivity call removes one queued intent, so the empty loop drains the
        // queue until it returns null.
        while (shadowOf(tela).getNextStartedActivity() != null) { }
    }

    /**
     * Registers a package named com.whatsapp with the shadow PackageManager so the app finds it
     * installed; tests that skip this see it missing.
     */
    private static void instalarWhatsApp() {
        PackageInfo whats = new PackageInfo();
        whats.packageName = "com.whatsapp";
        shadowOf(contexto().getPackageManager()).installPackage(whats);
    }

    @Test
    public void categoriasDoRestauranteTocado() {
        Categorias tela = abrir("Restaurante Sabor do Mar");
        assertEquals("Restaurante Sabor do Mar", ((TextView) tela.findViewById(R.id.tvNomeCliente)).getText().toString());
        ListView lista = tela.findViewById(R.id.lvCategorias);
        assertEquals(2, lista.getCount());
        assertEquals("Pratos", ((Categoria) lista.getItemAtPosition(0)).getNome());
        assertEquals("Sobremesas", ((Categoria) lista.getItemAtPosition(1)).getNome());

        // Index 1 is Sobremesas, so the tap must start Produtos and leave that name as the current
        // category.
        lista.performItemClick(null, 1, 1);
        Intent proxima = shadowOf(tela).getNextStartedActivity();
        assertEquals(Produtos.class.getName(), proxima.getComponent().getClassName());
        assertEquals("Sobremesas", CategoriaAtual.getNome());
    }

    @Test
    public void ligarRegistraOChamadoEAbreODiscador() {
        sessaoMaria();
        Categorias tela = abrir("Pizzaria Bella Torres");
        tela.findViewById(R.id.fabChamada).performClick();

        Intent discador = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discador.getAction());
        assertEquals("tel:+5551999991111", discador.getDataString());
        // The call is recorded by a request to chamadoTelefone.php that can arrive after the
        // dialer intent, hence the wait for exactly one record.
        esperar(() -> servidor.getRegistros("chamadoTelefone.php").size() == 1);
        Map<String, String> chamado = servidor.getRegistros("chamadoTelefone.php").get(0);
        // With the session from sessaoMaria the user id is 1; the Pizzaria is cliente 1.
        assertEquals("1", chamado.get("id_usuario"));
        assertEquals("1", chamado.get("id_cliente"));
        assertEquals("1", chamado.get("id_sistema_origem"));
    }

    @Test
    public void whatsAppAbreAConversaERegistra() {
        instalarWhatsApp();
        Categorias tela = abrir("Pizzaria Bella Torres");
        tela.findViewById(R.id.fabWhats).performClick();

        Intent conversa = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, conversa.getAction());
        // The main number is sent without its plus sign, and the text is form-encoded: spaces as +
        // and é as %C3%A9.
        assertEquals("https://api.whatsapp.com/send?phone=5551999991111&text=Contato+atrav%C3%A9s+do+Torres+Food",
                conversa.getDataString());
        esperar(() -> servidor.getRegistros("chamadoWhats.php").size() == 1);
        // No session was started in this test, so id_usuario arrives as the text "null".
        assertEquals("null", servidor.getRegistros("chamadoWhats.php").get(0).get("id_usuario"));
        assertEquals("1", servidor.getRegistros("chamadoWhats.php").get(0).get("id_cliente"));
    }

    // ---------------------------------------------------------------- rules

    /** The phone and WhatsApp are the tapped restaurant's, not those of the one seen before. */
    @Test
    public void contatosSaoDoRestauranteAtual() {
        instalarWhatsApp();
        // The Pizzaria is opened first so that its phone and WhatsApp, if they lingered, would
        // show up on the Sabor do Mar screen.
        abrir("Pizzaria Bella Torres");
        Categorias tela = abrir("Restaurante Sabor do Mar");

        tela.findViewById(R.id.fabWhats).performClick();
        // Sabor do Mar has no WhatsApp, so only a toast appears and no chamadoWhats.php record is
        // made, as the last assertion checks.
        assertEquals("Este cliente não possui atendimento via whatsapp", ShadowToast.getTextOfLatestToast());
        tela.findViewById(R.id.fabChamada).performClick();
        // This number is stored without a plus sign and is dialled exactly as stored.
        assertEquals("tel:5136262222", shadowOf(tela).getNextStartedActivity().getDataString());
        esperar(() -> servidor.getRegistros("chamadoTelefone.php").size() == 1);
        assertEquals("2", servidor.getRegistros("chamadoTelefone.php").get(0).get("id_cliente"));
        assertEquals(0, servidor.getRegistros("chamadoWhats.php").size());
    }

    /** WhatsApp not installed and no Play Store: a notice, and nothing opened. */
    @Test
    public void semOAplicativoWhatsApp() {
        Categorias tela = abrir("Pizzaria Bella Torres");
        // The queue still holds intents started while opening, so it is emptied first; a null
        // afterwards then proves the button opened nothing.
        esquecerTelasAbertas(tela);
        tela.findViewById(R.id.fabWhats).performClick();
        assertEquals("Play Store não encontrada, atualize e tente novamente", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    /** Turning the device keeps the order and the restaurant's phone. */
    @Test
    public void girarOAparelhoMantemOPedido() {
        abrir("Pizzaria Bella Torres");
        // Pedido.itensPedido is static, so it outlives the activity; the check is that the new
        // Categorias does not clear it.
        Pedido.itensPedido.add(new Produto());
        // recreate tears down and rebuilds the activity as a rotation does and returns the same
        // controller, so voltar still closes the new instance.
        Categorias tela = categorias.recreate().get();
        assertEquals(1, Pedido.itensPedido.size());
        tela.findViewById(R.id.fabChamada).performClick();
        assertEquals("tel:+5551999991111", shadowOf(tela).getNextStartedActivity().getDataString());
    }
}
