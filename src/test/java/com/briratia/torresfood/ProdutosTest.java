/*
 * Walks from MainActivity's restaurant list through Categorias to a category's Produtos, then
 * drives the dialogs that turn a tap on a product into a cart line. Option lists (border,
 * flavours, add-ons, fillings) are confirmed one after another, followed by a final dialog with
 * quantity, notes and the line total. The cart is static (Pedido.itensPedido and Config's totals),
 * so Categorias is destroyed after each test to leave the cart empty for the next. Helpers find
 * controls by walking the dialog's view tree and read the latest dialog after each click, so calls
 * must follow the order in which the dialogs open.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.model.Produto;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A category's products (Produtos, reached from MainActivity's list and Categorias) and
 * the dialogs that configure one into the order.
 */
public class ProdutosTest extends TesteBase {

    /**
     * Kept as controllers so that going back to a category can resume Categorias, and so that sair
     * can destroy it.
     */
    private ActivityController<Categorias> categorias;
    private ActivityController<Produtos> produtos;
    /**
     * Set only by abrirCategoria and read by tocar, so it refers to the list of the last Produtos
     * opened.
     */
    private ListView lvProdutos;

    private void abrir(String restaurante, String categoria) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lvClientes = main.findViewById(R.id.lvClientes);
        // Waits only for the adapter to exist, not for rows; the loop below runs over whatever has
        // loaded.
        esperar(() -> lvClientes.getAdapter() != null);
        for (int i = 0; i < lvClientes.getCount(); i++) {
            if (((Cliente) lvClientes.getItemAtPosition(i)).getNome().equals(restaurante)) lvClientes.performItemClick(null, i, i);
        }
        categorias = Robolectric.buildActivity(Categorias.class, shadowOf(main).getNextStartedActivity()).setup();
        final ListView lvCategorias = categorias.get().findViewById(R.id.lvCategorias);
        esperar(() -> lvCategorias.getAdapter() != null);
        abrirCategoria(categoria);
    }

    /** A tap on the category in Categorias, then Produtos with its list. */
    private void abrirCategoria(String nome) {
        ListView lvCategorias = categorias.get().findViewById(R.id.lvCategorias);
        for (int i = 0; i < lvCategorias.getCount(); i++) {
            if (((Categoria) lvCategorias.getItemAtPosition(i)).getNome().equals(nome)) lvCategorias.performItemClick(null, i, i);
        }
        // Categorias is paused so that categorias.resume() after ibVoltar mirrors returning to it,
        // and the badge checks are read after that resume.
        categorias.pause();
        produtos = Robolectric.buildActivity(Produtos.class, shadowOf(categorias.get()).getNextStartedActivity()).setup();
        lvProdutos = produtos.get().findViewById(R.id.lvProdutos);
        esperar(() -> lvProdutos.getAdapter() != null);
    }

    /** Leaving the restaurant discards the order, as the app does. */
    @After
    public void sair() {
        // Runs only when a test opened Categorias; destroying it empties the shared cart, so the
        // next test starts at 0.00.
        if (categorias != null) categorias.destroy();
    }

    /** A tap on the product; returns the first dialog it opens. */
    private AlertDialog tocar(String produto) {
        // If no product matches, nothing is tapped, and the dialog returned is whichever
        // AlertDialog was shown last.
        for (int i = 0; i < lvProdutos.getCount(); i++) {
            if (((Produto) lvProdutos.getItemAtPosition(i)).getNome().equals(produto)) lvProdutos.performItemClick(null, i, i);
        }
        return dialogo();
    }

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String titulo(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.tvTituloAlert)).getText().toString();
    }

    /** Taps the items of the dialog's list, then Confirmar; returns the next dialog. */
    private static AlertDialog escolher(int... itens) {
        ListView lista = dialogo().findViewById(R.id.lvAlert);
        // Each tap is handled by the dialog's own list rules; with no indices, the defaults are
        // confirmed unchanged.
        for (int item : itens) lista.performItemClick(null, item, item);
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialogo();
    }

    /**
     * Depth-first, parent before children, so results follow the view tree's order; an EditText is
     * a TextView, so a TextView search finds it too.
     */
    private static <T extends View> List<T> achar(View v, Class<T> tipo, List<T> achados) {
        if (tipo.isInstance(v)) achados.add(tipo.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) achar(((ViewGroup) v).getChildAt(i), tipo, achados);
        }
        return achados;
    }

    /** The last dialog: − and + (pressed to reach the quantity), notes, the line total, Confirmar. */
    private static String finalizar(int mais, int menos, String observacoes) {
        AlertDialog d = dialogo();
        View corpo = d.findViewById(R.id.body_layout);
        List<ImageButton> botoes = achar(corpo, ImageButton.class, new ArrayList<>());
        // The first two ImageButtons in tree order are − (index 0) and + (index 1). All + taps
        // come before the − taps, so finalizar(2, 1) goes 1 → 3 → 2.
        for (int i = 0; i < mais; i++) botoes.get(1).performClick();
        for (int i = 0; i < menos; i++) botoes.get(0).performClick();
        // The first EditText in the body takes the notes, which show up as *Observações in the
        // item's description.
        achar(corpo, EditText.class, new ArrayList<>()).get(0).setText(observacoes);
        String total = "";
        // Keeps the last text starting with "R$ ", read before Confirmar closes the dialog, so it
        // is that dialog's line total.
        for (TextView tv : achar(corpo, TextView.class, new ArrayList<>())) {
            if (tv.getText().toString().startsWith("R$ ")) total = tv.getText().toString();
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return total;
    }

    private String badge() {
        TextView tv = produtos.get().findViewById(R.id.tvTotalItens);
        // A hidden badge reads as "", so an empty cart compares equal to "".
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    @Test
    public void produtosDaCategoria() {
        abrir("Restaurante Sabor do Mar", "Pratos");
        assertEquals("Pratos", ((TextView) produtos.get().findViewById(R.id.tvNomeCategoria)).getText().toString());
        assertEquals(2, lvProdutos.getCount());
        View linha = lvProdutos.getAdapter().getView(1, null, lvProdutos);
        assertEquals("Filé de peixe grelhado", ((TextView) linha.findViewById(R.id.tvProduto)).getText().toString());
        assertEquals("R$ 38.00", ((TextView) linha.findViewById(R.id.tvValorProduto)).getText().toString());
        linha = lvProdutos.getAdapter().getView(0, null, lvProdutos);
        // Row 0 has no fixed price and shows "Consulte".
        assertEquals("Consulte", ((TextView) linha.findViewById(R.id.tvValorProduto)).getText().toString());
        assertEquals("", badge());

        // A "Consulte" product leaves the total at "0.00", yet the cart stays open after going back.
        tocar("Sequência de camarão");
        // No choices: the defaults are confirmed, then quantity 1 with no notes.
        escolher();
        finalizar(0, 0, "");
        assertEquals("0.00", Config.getTotalPedido());
        // Pausing then resuming refreshes the badge, which counts 1 item even though the total
        // stays 0.00.
        produtos.pause().resume();
        assertEquals("1", badge());
        produtos.get().findViewById(R.id.ibVoltar).performClick();
        categorias.resume();
        // The cart button in Categorias follows the item count, not the total, so it shows even
        // with a total of 0.00.
        assertEquals(View.VISIBLE, categorias.get().findViewById(R.id.fabPedido).getVisibility());
    }

    @Test
    public void configurarPizzaEBebidaNoPedido() {
        abrir("Pizzaria Bella Torres", "Pizzas");
        assertEquals("Pizza grande\nBorda", titulo(tocar("Pizza grande")));
        assertEquals("Pizza grande\nSabor 1 de 2 (Obrigatório)", titulo(escolher(1)));      // Catupiry + 6.00
        assertEquals("Pizza grande\nSabor 2 de 2 (Opcional)", titulo(escolher(0)));         // Calabresa
        assertEquals("Pizza grande\nAdicionais", titulo(escolher(2)));                        // Quatro queijos + 5.00
        assertEquals("Adicionar Pizza grande ao pedido", titulo(escolher(0)));               // Bacon + 4.00
        assertEquals("R$ 120.00", finalizar(2, 1, "Bem assada"));                             // 60.00 × 2

        // The badge counts quantity, not lines: 1 + 2 − 1 = 2 pizzas on one line.
        assertEquals("2", badge());
        assertEquals("120.00", Config.getTotalPedido());
        Produto item = Pedido.itensPedido.get(0);
        assertEquals("*Borda: Catupiry + R$ 6.00\n*Sabor 1: Calabresa (1/2)\n*Sabor 2: Quatro queijos (1/2) + R$ 5.00\n"
                + "*Adicional: Bacon + R$ 4.00\n*Observações: Bem assada", item.getDescricao());
        assertEquals("120.00", item.getValor());
        assertEquals(2, item.getQuantidade());
        assertEquals(1, item.getListaAdicionais().size()); // only the checked add-on
        assertEquals("Bacon", item.getListaAdicionais().get(0).getNome());

        // Another category of the same restaurant: the totals add up, and Categorias shows the badge.
        produtos.get().findViewById(R.id.ibVoltar).performClick();
        categorias.resume();
        // Categorias, once resumed, counts the same 2 items.
        assertEquals("2", ((TextView) categorias.get().findViewById(R.id.tvTotalItens)).getText().toString());
        abrirCategoria("Bebidas");
        tocar("Refrigerante 2L");
        escolher(1); // Guaraná
        assertEquals("R$ 12.00", finalizar(0, 0, ""));
        assertEquals("3", badge());
        // The new line adds to the old one: 120.00 + 12.00 = 132.00, and 2 + 1 = 3 items.
        assertEquals("132.00", Config.getTotalPedido());
        assertEquals("*Sabor: Guaraná", Pedido.itensPedido.get(1).getDescricao());
    }

    // ---------------------------------------------------------------- rules

    /** Calzone: at most 3 of 5 fillings; the 4th tap is undone with a notice. */
    @Test
    public void ingredientesRespeitamOLimite() {
        abrir("Pizzaria Bella Torres", "Pizzas");
        AlertDialog d = tocar("Calzone");
        assertEquals("Calzone\nRecheio (Máximo 3 itens)", titulo(d));
        ListView lista = d.findViewById(R.id.lvAlert);
        // With a limit, no filling starts checked.
        assertEquals(0, lista.getCheckedItemCount());
        for (int item = 0; item < 4; item++) lista.performItemClick(null, item, item);
        // Taps on 0, 1 and 2 check three items; the fourth tap, on 3, is undone, leaving 3 checked
        // and the toast shown.
        assertEquals(3, lista.getCheckedItemCount());
        assertEquals(false, lista.isItemChecked(3));
        assertEquals("Limite máximo de 3 itens atingido", ShadowToast.getTextOfLatestToast());
        lista.performItemClick(null, 2, 2); // Tomate out, Orégano in
        lista.performItemClick(null, 4, 4);
        assertEquals(3, lista.getCheckedItemCount());

        escolher();
        assertEquals("R$ 32.00", finalizar(0, 0, ""));
        // This restaurant lists the items left out.
        assertEquals("*Recheio: Sem Tomate, Cebola", Pedido.itensPedido.get(0).getDescricao());
    }

    /** No limit: all start checked, and this restaurant lists the items kept. */
    @Test
    public void ingredientesSemLimiteListamOsEscolhidos() {
        abrir("Restaurante Sabor do Mar", "Pratos");
        ListView lista = tocar("Filé de peixe grelhado").findViewById(R.id.lvAlert);
        // Without a limit, all four start checked; tapping 3 unchecks one, so three are listed.
        assertEquals(4, lista.getCheckedItemCount());
        lista.performItemClick(null, 3, 3);
        escolher();
        finalizar(0, 0, "");
        assertEquals("*Acompanhamentos: Arroz, Feijão, Salada", Pedido.itensPedido.get(0).getDescricao());
        assertEquals("38.00", Config.getTotalPedido());
    }

    /** Cancelar, the quantity floor of 1, and a product that is not delivered add nothing wrong. */
    @Test
    public void cancelarQuantidadeMinimaEProdutoSoNoLocal() {
        abrir("Pizzaria Bella Torres", "Pizzas");
        // The neutral button cancels the first dialog, so nothing reaches the cart or the badge.
        tocar("Pizza grande").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, Pedido.itensPedido.size());
        assertEquals("0.00", Config.getTotalPedido());
        assertEquals("", badge());

        tocar("Calzone");
        escolher(0);
        // Three − taps from 1 stay at 1, the floor, so the total is for one Calzone.
        assertEquals("R$ 32.00", finalizar(0, 3, ""));
        assertEquals(1, Config.getTotalItens());
        assertEquals("32.00", Config.getTotalPedido());

        produtos.get().findViewById(R.id.ibVoltar).performClick();
        categorias.resume();
        abrirCategoria("Bebidas");
        AlertDialog d = tocar("Cerveja long neck");
        assertEquals("Esse produto não pode ser adicionado ao pedido.",
                ((TextView) d.findViewById(R.id.tvMensagemAlert)).getText().toString());
        // The refused product opens only a message dialog, and the cart keeps its one line.
        assertEquals(1, Pedido.itensPedido.size());
    }
}
