/*
 * Checks how MainActivity keeps or ends a stored login. sessaoMaria writes the session into the
 * profile SharedPreferences, and building the activity makes it confirm that session with
 * loginUsuario.php. The helpers then read the drawer header, the drawer menu and the preferences.
 * A password the server rejects ends the session with a toast, while an unreachable server keeps
 * it. Logging out goes through a confirmation dialog, and its effect must also hold for a newly
 * built activity.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Staying logged in. At start MainActivity checks a stored session with
 * loginUsuario.php; a rejected one ends with "Sessão expirada"; "Sair" in the drawer logs out.
 */
public class SessaoTest extends TesteBase {

    /**
     * The toast text that a rejected session shows; the other tests check that it was never shown.
     */
    private static final String EXPIRADA = "Sessão expirada, efetue login novamente";

    /**
     * The drawer menu, whose item titles and visibility follow the session state.
     */
    private static Menu gaveta(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Joins the header's name and e-mail with one space; a visitor's e-mail text is empty, so the
     * result ends in that space.
     */
    private static String cabecalho(MainActivity a) {
        View h = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) h.findViewById(R.id.tvNomeUsuario)).getText() + " "
                + ((TextView) h.findViewById(R.id.tvEmailUsuario)).getText();
    }

    /**
     * esperarTarefas waits until no thread runs the app's code on three checks in a row, then runs
     * what was posted, so the start-up session check has finished before any assertion.
     */
    private static MainActivity abrir() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarTarefas();
        return a;
    }

    /**
     * The logged-in state, which also requires the "logado" flag to still be stored as true.
     */
    private static void assertLogada(MainActivity a) {
        assertEquals("Bem-vindo(a) Maria! maria@exemplo.com", cabecalho(a));
        assertEquals("Sair", gaveta(a).findItem(R.id.nav_login).getTitle().toString());
        assertTrue(gaveta(a).findItem(R.id.nav_pedidos).isVisible());
        assertEquals("Código promocional: 1", gaveta(a).findItem(R.id.nav_codigo).getTitle().toString());
        assertTrue(perfil().getBoolean("logado", false));
    }

    /**
     * The logged-out state. The defaults passed to the getters (true, null, -1) differ from the
     * expected values, so each assertion passes only if logout stored "logado" false, senha "" and
     * id_usuario 0, not if it removed the keys.
     */
    private static void assertVisitante(MainActivity a) {
        assertEquals("Bem-vindo(a) visitante! ", cabecalho(a));
        assertEquals("Efetuar login", gaveta(a).findItem(R.id.nav_login).getTitle().toString());
        assertFalse(gaveta(a).findItem(R.id.nav_pedidos).isVisible());
        assertFalse(gaveta(a).findItem(R.id.nav_cadastro).isVisible());
        assertFalse(perfil().getBoolean("logado", true));
        assertEquals("", perfil().getString("senha", null));
        assertEquals(0, perfil().getInt("id_usuario", -1));
    }

    @Test
    public void sessaoRecusadaPeloServidorExpira() {
        sessaoMaria();
        // Overwrites the stored password so that it no longer matches what the server holds, and
        // loginUsuario.php answers resultado 0.
        perfil().edit().putString("senha", "senha-antiga").commit();
        // ServidorStub answers inside a block synchronized on itself, so while setup() runs inside
        // retendoServidor, every request the activity makes waits. The rejection therefore arrives
        // only after creation has returned.
        MainActivity a = retendoServidor(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(EXPIRADA, ShadowToast.getTextOfLatestToast());
        assertVisitante(a);
    }

    @Test
    public void sessaoConfirmadaESairPelaGaveta() {
        sessaoMaria();
        // Local name and phone are made stale, so the assertions below pass only if the server's
        // answer was written over them.
        perfil().edit().putString("nome", "Maria").putString("telefone", "").commit();
        MainActivity a = abrir();
        assertFalse(ShadowToast.showedToast(EXPIRADA));
        assertLogada(a);
        // The server's answer refreshes the stored profile.
        assertEquals("Maria Silva", perfil().getString("nome", ""));
        assertEquals("51999990000", perfil().getString("telefone", ""));

        // While logged in, the drawer's login item, titled "Sair", asks for confirmation instead
        // of logging out at once.
        gaveta(a).performIdentifierAction(R.id.nav_login, 0);
        AlertDialog sair = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente sair da sua conta?", shadowOf(sair).getMessage().toString());
        // The positive button logs out; idle() runs what the click posted before the state is
        // checked.
        sair.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertVisitante(a);
        // A newly built activity reads the cleared preferences, so the logout was stored, not only
        // shown.
        assertVisitante(abrir());
    }

    // ---- the rules these jobs rest on

    @Test
    public void servidorForaNaoEncerraASessao() {
        // The server is stopped before anything runs: a check that gets no answer must not end the
        // session, unlike one the server rejects.
        derrubarServidor();
        sessaoMaria();
        MainActivity a = abrir();
        assertFalse(ShadowToast.showedToast(EXPIRADA));
        assertLogada(a);
    }

    @Test
    public void naoNaConfirmacaoMantemASessao() {
        sessaoMaria();
        MainActivity a = abrir();
        gaveta(a).performIdentifierAction(R.id.nav_login, 0);
        // The negative button must leave the session, the drawer and the preferences as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertLogada(a);
    }
}
