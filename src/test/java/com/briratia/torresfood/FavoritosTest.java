/*
 * Each test builds MainActivity and waits until the restaurant list has three rows drawn, because
 * the context menu opens on a drawn row view rather than on an adapter position. menuDeContexto
 * finds a row by its shown name, opens its context menu and taps the first item, which adds on the
 * restaurant list and removes on the Favoritos tab; the outcome is read from the latest toast.
 * Favourites need the session from sessaoMaria: without it the add is refused and the tab shows a
 * different empty text.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briratia.torresfood.model.Cliente;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites: added from the restaurant list's context menu and from the menu screen
 * (Categorias), seen on MainActivity's Favoritos tab, removed from that tab's context menu.
 */
public class FavoritosTest extends TesteBase {

    /**
     * Toast for a new favourite; a second add of the same restaurant must give JA_FAVORITO
     * instead.
     */
    private static final String ADICIONADO = "Favorito adicionado com sucesso!";
    private static final String JA_FAVORITO = "Já sou um de seus favoritos, obrigado!";

    private MainActivity main;
    private ListView lvClientes;

    private void abrir() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lvClientes = main.findViewById(R.id.lvClientes);
        // getChildCount counts drawn rows, which menuDeContexto needs; an adapter alone is not
        // enough.
        esperar(() -> lvClientes.getAdapter() != null && lvClientes.getChildCount() == 3);
    }

    /** A long press on the restaurant's row, then the one item of the context menu it opens. */
    private static void menuDeContexto(ListView lista, String restaurante) {
        // Cleared first so an older toast with the same text cannot satisfy the next wait.
        ShadowToast.reset();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            if (((TextView) linha.findViewById(R.id.tvCliente)).getText().toString().equals(restaurante)) {
                assertTrue(lista.showContextMenuForChild(linha));
                // The context menu shows as an AlertDialog, and its first item is the only action
                // used here.
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                return;
            }
        }
        // Reached only when no drawn row has that name, such as one scrolled out of view.
        throw new AssertionError(restaurante + " não está na lista");
    }

    private static void esperarAviso(String aviso) {
        esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Selects the Favoritos tab and waits for its list. */
    private ListView abaFavoritos(int quantos) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        final ListView lista = main.findViewById(R.id.lvFavoritos);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == quantos && lista.getChildCount() == quantos);
        return lista;
    }

    private static String nomes(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            sb.append(((Cliente) lista.getAdapter().getItem(i)).getNome()).append('\n');
        }
        return sb.toString();
    }

    private String vazio() {
        return ((TextView) main.findViewById(R.id.tvEmptyFavoritos)).getText().toString();
    }

    @Test
    public void adicionarPelaListaEVerNaAba() {
        sessaoMaria();
        abrir();
        abaFavoritos(0);
        // Logged in with no favourites: the logged-in empty text, not the visitor's text seen in
        // visitantePrecisaDeLogin.
        assertEquals(main.getString(R.string.favoritos_vazio_logado), vazio());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        menuDeContexto(lvClientes, "Restaurante Sabor do Mar");
        esperarAviso(ADICIONADO);
        // The same restaurant again must be refused with JA_FAVORITO; the tab's count of 1
        // confirms it was not added twice.
        menuDeContexto(lvClientes, "Restaurante Sabor do Mar");
        esperarAviso(JA_FAVORITO);

        // The tab already loaded once shows the new favourite.
        assertEquals("Restaurante Sabor do Mar\n", nomes(abaFavoritos(1)));
        // Once the tab has items, its empty-state text is cleared.
        assertEquals("", vazio());
    }

    @Test
    public void adicionarPeloCardapio() {
        sessaoMaria();
        abrir();
        lvClientes.performItemClick(null, 0, 0); // Pizzaria Bella Torres
        ActivityController<Categorias> categorias =
                Robolectric.buildActivity(Categorias.class, shadowOf(main).getNextStartedActivity()).setup();
        View ibFavoritar = categorias.get().findViewById(R.id.ibFavoritar);
        // Cleared so a toast from an earlier step cannot be matched.
        ShadowToast.reset();
        ibFavoritar.performClick();
        esperarAviso(ADICIONADO);
        ibFavoritar.performClick();
        esperarAviso(JA_FAVORITO);

        // Closed by its back button and the full lifecycle before the tab is read.
        categorias.get().findViewById(R.id.ibVoltar).performClick();
        categorias.pause().stop().destroy();
        assertEquals("Pizzaria Bella Torres\n", nomes(abaFavoritos(1)));
    }

    @Test
    public void removerPeloMenuDaAba() {
        sessaoMaria();
        abrir();
        menuDeContexto(lvClientes, "Pizzaria Bella Torres");
        esperarAviso(ADICIONADO);
        menuDeContexto(lvClientes, "Lancheria Guarita");
        esperarAviso(ADICIONADO);
        ListView lvFavoritos = abaFavoritos(2);

        retendoServidor(() -> {
            menuDeContexto(lvFavoritos, "Pizzaria Bella Torres");
            return null;
        });
        esperarAviso("Favorito removido com sucesso!");
        // The toast can come before the list refreshes, so the count is awaited on its own.
        esperar(() -> lvFavoritos.getAdapter().getCount() == 1);
        assertEquals("Lancheria Guarita\n", nomes(lvFavoritos));

        // The remaining row must be drawn before it can be long-pressed.
        esperar(() -> lvFavoritos.getChildCount() == 1);
        menuDeContexto(lvFavoritos, "Lancheria Guarita");
        esperarAviso("Favorito removido com sucesso!");
        esperar(() -> lvFavoritos.getAdapter().getCount() == 0);
        // Removing the last favourite brings back the logged-in empty text.
        assertEquals(main.getString(R.string.favoritos_vazio_logado), vazio());
    }

    @Test
    public void visitantePrecisaDeLogin() {
        abrir();
        // No session was started, so the add gives the login notice.
        menuDeContexto(lvClientes, "Pizzaria Bella Torres");
        assertEquals("Efetue login para adicionar favoritos", ShadowToast.getTextOfLatestToast());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Drains the main looper so the tab has shown its content before its text is read.
        idle();
        assertEquals(main.getString(R.string.favoritos_vazio), vazio());
    }
}
