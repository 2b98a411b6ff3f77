/*
 * Drives the cart screen (Pedido) through real screen transitions: MainActivity's restaurant list
 * opens Categorias, a category opens Produtos, the product's quantity dialog adds lines, and
 * Produtos' cart button opens Pedido. Each hop reads the Intent the previous activity started and
 * builds the next activity from it. The activity left behind is paused, so that a later resume
 * goes through the same steps a real return does. The cart lives in static state
 * (Pedido.itensPedido and Config's totals), so a Pedido screen built after another sees the same
 * lines. Sending is checked through the form fields the server recorded for adicionarPedido.php.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.model.Produto;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The cart and the sending of the order (Pedido), reached as a user does: the restaurant
 * from MainActivity's list, the category, the product through Produtos' dialog, the cart button.
 * The seed's "Restaurante Sabor do Mar" is open at the stand-in's 20:30, asks R$ 30.00 at least,
 * delivers for R$ 6.00 (0 to 10 km) and takes "Dinheiro" on delivery; its "Pudim" costs R$ 9.00.
 */
public class PedidoTest extends TesteBase {

    /**
     * Built once by abrirCardapio and reused by later calls in the same test; a test also reads it
     * again to open the drawer.
     */
    private MainActivity main;
    /**
     * Kept as controllers rather than activities, so tests can pause, resume or destroy these
     * screens the way navigation would.
     */
    private ActivityController<Categorias> categorias;
    private ActivityController<Produtos> produtos;

    /**
     * Consumes the next Intent the activity started and fails with "nenhuma tela aberta" when none
     * is queued, as happens when no list row matched the name searched for.
     */
    private static Intent proximaTela(Activity de) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertTrue("nenhuma tela aberta", intent != null);
        return intent;
    }

    /** MainActivity's restaurant list, a tap on the restaurant, then a tap on the category. */
    private void abrirCardapio(String restaurante, String categoria) {
        // A second call in one test reuses the same MainActivity, so switching restaurant goes
        // through the same list.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lvClientes = main.findViewById(R.id.lvClientes);
        // The list fills only after its load, so esperar polls until the adapter exists and has at
        // least one row; searching earlier would find nothing to tap.
        esperar(() -> lvClientes.getAdapter() != null && lvClientes.getAdapter().getCount() > 0);
        // Every row whose name matches is tapped; a name with no match starts no activity, and
        // proximaTela then fails.
        for (int i = 0; i < lvClientes.getAdapter().getCount(); i++) {
            if (((Cliente) lvClientes.getItemAtPosition(i)).getNome().equals(restaurante)) {
                lvClientes.performItemClick(null, i, i);
            }
        }
        categorias = Robolectric.buildActivity(Categorias.class, proximaTela(main)).setup();
        final ListView lvCategorias = categorias.get().findViewById(R.id.lvCategorias);
        esperar(() -> lvCategorias.getAdapter() != null && lvCategorias.getAdapter().getCount() > 0);
        for (int i = 0; i < lvCategorias.getAdapter().getCount(); i++) {
            if (((Categoria) lvCategorias.getItemAtPosition(i)).getNome().equals(categoria)) {
                lvCategorias.performItemClick(null, i, i);
            }
        }
        // Categorias is paused as the user leaves it, so a later categorias.resume() mirrors
        // coming back to it; the badge assertions are read after that resume.
        categorias.pause();
        produtos = Robolectric.buildActivity(Produtos.class, proximaTela(categorias.get())).setup();
        final ListView lvProdutos = produtos.get().findViewById(R.id.lvProdutos);
        esperar(() -> lvProdutos.getAdapter() != null && lvProdutos.getAdapter().getCount() > 0);
    }

    /** A product with no options goes straight to Produtos' quantity dialog: + (quantidade - 1) times, Confirmar. */
    private void adicionar(String nome, int quantidade) {
        ListView lvProdutos = produtos.get().findViewById(R.id.lvProdutos);
        for (int i = 0; i < lvProdutos.getAdapter().getCount(); i++) {
            if (((Produto) lvProdutos.getItemAtPosition(i)).getNome().equals(nome)) {
                lvProdutos.performItemClick(null, i, i);
            }
        }
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The quantity controls are the second child of the first child of body_layout, and the
        // third view in that row is +, so this lookup depends on the dialog's layout order.
        ViewGroup corpo = (ViewGroup) ((ViewGroup) dialogo.findViewById(R.id.body_layout)).getChildAt(0);
        View aumentar = ((ViewGroup) corpo.getChildAt(1)).getChildAt(2);
        // The dialog opens at quantity 1, so the loop starts at 1: quantidade 4 gives three taps
        // and quantidade 1 gives none.
        for (int i = 1; i < quantidade; i++) {
            aumentar.performClick();
        }
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs after Confirmar, before the caller reads the badge, the totals or the next dialog.
        idle();
    }

    /** The cart button of Produtos. */
    private Pedido abrirPedido() {
        // The click only queues the Intent; Produtos is paused by hand so that produtos.resume()
        // later mirrors coming back from the cart.
        produtos.get().findViewById(R.id.fabPedido).performClick();
        produtos.pause();
        return Robolectric.buildActivity(Pedido.class, proximaTela(produtos.get())).setup().get();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pedido reports both its refusals and its question before removing a line through an
     * AlertDialog message, which this reads.
     */
    private static String ultimaMensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void revisarPedidoERemoverItem() {
        abrirCardapio("Restaurante Sabor do Mar", "Sobremesas");
        adicionar("Pudim", 1);
        // Two separate additions make two cart lines, not one line of 3: the badge counts 1 + 2 =
        // 3 items, while the list has 2 rows.
        adicionar("Pudim", 2);
        assertEquals("3", texto(produtos.get(), R.id.tvTotalItens));

        Pedido pedido = abrirPedido();
        ListView lvItens = pedido.findViewById(R.id.lvItensPedido);
        assertEquals(2, lvItens.getAdapter().getCount());
        // Row 1 is the second addition; its value is the line total, 2 × R$ 9.00 = R$ 18.00, and
        // the order total is 9.00 + 18.00 = 27.00.
        View linha = lvItens.getAdapter().getView(1, null, lvItens);
        assertEquals("2", ((TextView) linha.findViewById(R.id.tvQtdProdutoPedido)).getText().toString());
        assertEquals("R$ 18.00", ((TextView) linha.findViewById(R.id.tvValorProdutoPedido)).getText().toString());
        assertEquals("Pudim", ((TextView) linha.findViewById(R.id.tvNomeProdutoPedido)).getText().toString());
        assertEquals("R$ 27.00", texto(pedido, R.id.tvTotalPedido));

        // A tap on the line of two asks, and "Sim" takes R$ 18.00 and 2 items off the totals.
        lvItens.performItemClick(null, 1, 1);
        assertEquals("Deseja remover Pudim do pedido?", ultimaMensagem());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, lvItens.getAdapter().getCount());
        assertEquals("R$ 9.00", texto(pedido, R.id.tvTotalPedido));
        // Config keeps the total as a two-decimal string and the item count as an int: 27.00 −
        // 18.00 = 9.00, and 3 − 2 = 1.
        assertEquals("9.00", Config.getTotalPedido());
        assertEquals(1, Config.getTotalItens());

        // Back in Produtos, its badge shows what is left.
        pedido.findViewById(R.id.ibVoltar).performClick();
        // ibVoltar finishes Pedido; the same Produtos controller is then resumed to show the
        // return.
        assertTrue(pedido.isFinishing());
        produtos.resume();
        assertEquals("1", texto(produtos.get(), R.id.tvTotalItens));
        assertEquals(View.VISIBLE, produtos.get().findViewById(R.id.tvTotalItens).getVisibility());

        // The last item out: an empty cart at exactly "0.00", and no badge in Produtos or Categorias.
        pedido = abrirPedido();
        ((ListView) pedido.findViewById(R.id.lvItensPedido)).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Removing the only line empties the static cart, and the empty notice replaces the list.
        assertEquals(View.VISIBLE, pedido.findViewById(R.id.tvEmptyPedido).getVisibility());
        assertEquals("0.00", Config.getTotalPedido());
        assertEquals(0, Config.getTotalItens());
        pedido.findViewById(R.id.ibVoltar).performClick();
        produtos.resume();
        // With no items, the cart button is hidden as INVISIBLE, and Categorias, resumed after
        // Produtos, hides its badge the same way.
        assertEquals(View.INVISIBLE, produtos.get().findViewById(R.id.fabPedido).getVisibility());
        categorias.resume();
        assertEquals(View.INVISIBLE, categorias.get().findViewById(R.id.tvTotalItens).getVisibility());
    }

    @Test
    public void enviarPedidoDeliveryEVerEmMeusPedidos() throws Exception {
        // Sending needs a logged-in session, as the refusal test below shows.
        sessaoMaria();
        abrirCardapio("Restaurante Sabor do Mar", "Sobremesas");
        // Four at R$ 9.00 make R$ 36.00, above the R$ 30.00 minimum, and the fee is added on top:
        // 36.00 + 6.00 = 42.00.
        adicionar("Pudim", 4);

        final Pedido pedido = abrirPedido();
        final Spinner spEndereco = pedido.findViewById(R.id.spEnderecoPedido);
        // Addresses arrive after the screen opens, so the spinner assertions wait for its single
        // row first.
        esperar(() -> spEndereco.getAdapter() != null && spEndereco.getAdapter().getCount() == 1);
        assertEquals(R.id.rbDelivery, ((RadioGroup) pedido.findViewById(R.id.rgTipoPedido)).getCheckedRadioButtonId());
        assertEquals("Casa: Rua José Antônio Picoral, 123 - Centro", spEndereco.getSelectedItem());
        assertEquals("Taxa de entrega: R$ 6.00 (até 10 km)", texto(pedido, R.id.tvTaxaEntrega));
        assertEquals("Dinheiro", ((Spinner) pedido.findViewById(R.id.spFormaPgto)).getSelectedItem());
        assertEquals("Entregas até 10 km.", texto(pedido, R.id.tvMensagemPedido));

        pedido.findViewById(R.id.btEnviarPedido).performClick();
        // Pedido finishes only once the send completes, so the test waits on isFinishing instead
        // of reading the state right after the click.
        esperar(pedido::isFinishing);
        assertEquals("Pedido enviado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", Config.getTotalPedido());
        assertEquals(0, Config.getTotalItens());
        assertEquals(0, Pedido.itensPedido.size());

        // servidor records every form posted to adicionarPedido.php; exactly one record means one
        // click sends once.
        List<Map<String, String>> enviados = servidor.getRegistros("adicionarPedido.php");
        assertEquals(1, enviados.size());
        Map<String, String> f = enviados.get(0);
        assertEquals("1", f.get("id_usuario"));
        assertEquals("2", f.get("id_cliente"));
        // With the delivery radio checked, the order type is sent as "0", together with the id of
        // the chosen address.
        assertEquals("0", f.get("tipo_pedido"));
        assertEquals("1", f.get("id_endereco_usuario"));
        assertEquals("Dinheiro", f.get("forma_pgto"));
        assertEquals("6.00", f.get("valor_delivery"));
        // total includes the fee (42.00), while each item's valor is its line total, 4 × 9.00 =
        // 36.00, not the unit price.
        assertEquals("42.00", f.get("total"));
        JSONObject item = new JSONArray(f.get("itens")).getJSONObject(0);
        assertEquals(7, item.getInt("id_produto"));
        assertEquals(4, item.getInt("quantidade"));
        assertEquals("36.00", item.getString("valor"));

        // "Meus pedidos" from the drawer shows it first.
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the listener directly rather than performing the menu action, then builds the
        // screen from the Intent it started.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_pedidos));
        PedidosUsuario meus = Robolectric.buildActivity(PedidosUsuario.class, proximaTela(main)).setup().get();
        esperarTarefas();
        RecyclerView rv = meus.findViewById(R.id.rvPedidosUsuario);
        // A RecyclerView creates no child views until it is measured and laid out, so it is given
        // a 1080 × 1920 size by hand; getChildAt(0) would be null otherwise.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View linha = rv.getChildAt(0);
        assertEquals("#1", ((TextView) linha.findViewById(R.id.tvNumerPedidoUsuario)).getText().toString());
        assertEquals("Restaurante Sabor do Mar", ((TextView) linha.findViewById(R.id.tvClientePedidoUsuario)).getText().toString());
        assertEquals("R$ 42.00", ((TextView) linha.findViewById(R.id.tvTotalPedidoUsuario)).getText().toString());
        assertEquals("Recebido", ((TextView) linha.findViewById(R.id.tvStatusPedidoUsuario)).getText().toString());
        // A freshly received order shows its status in red.
        assertEquals(Color.RED, ((TextView) linha.findViewById(R.id.tvStatusPedidoUsuario)).getCurrentTextColor());
        assertEquals("Dinheiro", ((TextView) linha.findViewById(R.id.tvFormaPagamentoPedidoUsuario)).getText().toString());
        assertEquals("Delivery: R$ 6.00", ((TextView) linha.findViewById(R.id.tvTipoPedidoUsuario)).getText().toString());
    }

    @Test
    public void pedidoAbaixoDoMinimoOuDeVisitanteERecusado() {
        abrirCardapio("Restaurante Sabor do Mar", "Sobremesas");
        // One at R$ 9.00 is below the R$ 30.00 minimum, so the send is refused and Pedido stays
        // open.
        adicionar("Pudim", 1);

        Pedido pedido = abrirPedido();
        pedido.findViewById(R.id.btEnviarPedido).performClick();
        assertEquals("O valor mínimo para pedidos neste estabelecimento é R$ 30.00.", ultimaMensagem());
        assertFalse(pedido.isFinishing());
        pedido.findViewById(R.id.ibVoltar).performClick();

        // Up to R$ 36.00, but nobody is logged in.
        produtos.resume();
        // Three more make 9.00 + 27.00 = 36.00, which clears the minimum, so the refusal now comes
        // from having no session.
        adicionar("Pudim", 3);
        pedido = abrirPedido();
        pedido.findViewById(R.id.btEnviarPedido).performClick();
        assertEquals("Efetue login para enviar o pedido.", ultimaMensagem());
        assertFalse(pedido.isFinishing());

        // Neither refusal reaches the server, and the cart is kept as it was: two lines totalling
        // 36.00.
        assertEquals(0, servidor.getRegistros("adicionarPedido.php").size());
        assertEquals("36.00", Config.getTotalPedido());
        assertEquals(2, Pedido.itensPedido.size());
    }

    /**
     * The seed's "Lancheria Guarita" takes no orders in the app (pedido 0), and "Restaurante Sabor do
     * Mar" is closed in its break at 16:00: a logged-in user's order is refused by both.
     */
    @Test
    public void pedidoSemPedidoPeloAppOuFechadoERecusado() {
        // Logged in, so neither refusal below can be the login one.
        sessaoMaria();
        relogio("16:00");
        abrirCardapio("Lancheria Guarita", "Lanches");
        adicionar("Xis salada", 1);
        Pedido pedido = abrirPedido();
        pedido.findViewById(R.id.btEnviarPedido).performClick();
        assertEquals("O estabelecimento não recebe pedidos pelo app. Não é possível enviar o pedido.", ultimaMensagem());
        assertFalse(pedido.isFinishing());
        // Destroying Categorias discards the first restaurant's cart before the second is opened,
        // as leaving a restaurant does.
        categorias.destroy();

        abrirCardapio("Restaurante Sabor do Mar", "Sobremesas");
        // Four reach 36.00, past the minimum and with a session, so the closing hours are the only
        // reason left to refuse.
        adicionar("Pudim", 4);
        pedido = abrirPedido();
        pedido.findViewById(R.id.btEnviarPedido).performClick();
        assertEquals("O estabelecimento encontra-se fechado no momento. Não é possível enviar o pedido.", ultimaMensagem());
        assertFalse(pedido.isFinishing());
        assertEquals(0, servidor.getRegistros("adicionarPedido.php").size());
    }
}
