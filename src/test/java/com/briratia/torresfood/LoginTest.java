/*
 * Drives the Login screen reached from MainActivity's drawer. abrirLogin starts MainActivity as a
 * visitor, selects nav_login, keeps the for-result intent in pedidoLogin and builds Login from it.
 * Tests fill the EditTexts with digitar and click buttons. voltarParaMain then checks that Login
 * finished with RESULT_OK and hands that result to MainActivity, whose greeting and drawer must
 * change to the logged-in state. main and pedidoLogin are set only by abrirLogin, so it must run
 * before voltarParaMain; perfil() is read to check the session data stored on success.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The Login screen, opened from MainActivity's drawer. */
public class LoginTest extends TesteBase {

    /**
     * The activity that started Login; voltarParaMain delivers the result to it.
     */
    private MainActivity main;
    /**
     * The request MainActivity made for Login; its intent is reused when the result is delivered.
     */
    private IntentForResult pedidoLogin;

    /** Starts the app as a visitor and picks "Efetuar login" in the drawer. */
    private Login abrirLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the NavigationView's listener, as a tap on the item
        // does.
        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        // Takes the for-result start off the queue; it must be the Login request, as checked next.
        pedidoLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Login.class), pedidoLogin.intent.getComponent());
        return Robolectric.buildActivity(Login.class, pedidoLogin.intent).setup().get();
    }

    private static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Hands Login's result back to MainActivity, after the tasks' own posts have run. */
    private void voltarParaMain(Login login) {
        // The login or signup tasks finish after the click, so they are run before the finishing
        // and result code are checked.
        esperarTarefas();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // receiveResult looks up the request code by this same intent, so MainActivity gets the
        // result for the request it made; no data intent is passed.
        shadowOf(main).receiveResult(pedidoLogin.intent, Activity.RESULT_OK, null);
    }

    private String saudacao() {
        return ((TextView) main.findViewById(R.id.tvNomeUsuario)).getText().toString();
    }

    private boolean itensDeLogadoVisiveis() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // All three logged-in items must be visible and the login item retitled "Sair"; any one
        // missing gives false.
        return nav.getMenu().findItem(R.id.nav_cadastro).isVisible() && nav.getMenu().findItem(R.id.nav_pedidos).isVisible()
                && nav.getMenu().findItem(R.id.nav_codigo).isVisible() && nav.getMenu().findItem(R.id.nav_login).getTitle().equals("Sair");
    }

    @Test
    public void loginMostraBoasVindas() {
        Login login = abrirLogin();
        digitar(login, R.id.etEmailLogin, "maria@exemplo.com");
        digitar(login, R.id.etSenhaLogin, "123456");
        // retendoServidor brackets the click so the test controls when the server's answer is let
        // through.
        retendoServidor(() -> login.findViewById(R.id.btEntrar).performClick());
        voltarParaMain(login);

        assertEquals("Bem-vindo(a) Maria!", saudacao());
        assertTrue(itensDeLogadoVisiveis());
        // What MainActivity's session check sends at the next start.
        assertEquals("maria@exemplo.com", perfil().getString("login", ""));
        // The password is kept as typed, alongside the login, for the next start.
        assertEquals("123456", perfil().getString("senha", ""));
        assertEquals(1, perfil().getInt("id_usuario", 0));
    }

    @Test
    public void senhaErradaNaoEntra() {
        Login login = abrirLogin();
        // Both fields are empty here, so the click sets this error on the e-mail field.
        login.findViewById(R.id.btEntrar).performClick();
        assertEquals("Por favor, preencha esse campo.", ((EditText) login.findViewById(R.id.etEmailLogin)).getError());

        digitar(login, R.id.etEmailLogin, "maria@exemplo.com");
        digitar(login, R.id.etSenhaLogin, "errada");
        login.findViewById(R.id.btEntrar).performClick();
        // The rejection comes back from the server, so the tasks are run before the toast is read.
        esperarTarefas();

        assertEquals("E-mail ou senha inválidos!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed login leaves the "logado" flag false, read with false as the default.
        assertFalse(perfil().getBoolean("logado", false));
    }

    @Test
    public void criarContaEntraLogado() {
        Login login = abrirLogin();
        digitar(login, R.id.etNomeConta, "João Pereira");
        digitar(login, R.id.etEmailConta, "joao@exemplo.com");
        digitar(login, R.id.etDDDConta, "51");
        digitar(login, R.id.etTelefoneConta, "988887777");
        digitar(login, R.id.etSenhaConta, "segredo1");
        // The confirmation differs from the password, so the click must stop at the toast; the
        // same Login is then reused with the fixed value.
        digitar(login, R.id.etConfirmarSenhaConta, "outra");
        login.findViewById(R.id.btCriarConta).performClick();
        assertEquals("As senhas não coincidem!", ShadowToast.getTextOfLatestToast());

        digitar(login, R.id.etConfirmarSenhaConta, "segredo1");
        login.findViewById(R.id.btCriarConta).performClick();
        voltarParaMain(login);

        assertEquals("Bem-vindo(a) João!", saudacao());
        assertTrue(itensDeLogadoVisiveis());
        // The new account gets the next id after the existing one (2).
        assertEquals(2, perfil().getInt("id_usuario", 0));
        // The phone is stored as DDD followed by the number: "51" + "988887777".
        assertEquals("51988887777", perfil().getString("telefone", ""));
    }

    @Test
    public void recuperarSenhaEEntrarComANova() {
        Login login = abrirLogin();
        login.findViewById(R.id.btEsqueciSenha).performClick();
        // Forgot-password opens MeuCadastro for a result, marked by the "origem" extra as a
        // recovery.
        IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("recuperarSenha", pedido.intent.getStringExtra("origem"));

        MeuCadastro cadastro = Robolectric.buildActivity(MeuCadastro.class, pedido.intent).setup().get();
        // Lets MeuCadastro's start-up work run before its fields are checked.
        idle();
        // In recovery the current-password field is disabled, since the user does not know it.
        assertFalse(cadastro.findViewById(R.id.etSenhaAtualCadastro).isEnabled());
        digitar(cadastro, R.id.etNomeCadastro, "Maria Silva");
        digitar(cadastro, R.id.etEmailCadastro, "maria@exemplo.com");
        digitar(cadastro, R.id.etDDDCadastro, "51");
        digitar(cadastro, R.id.etTelefoneCadastro, "999990000");
        digitar(cadastro, R.id.etNovaSenhaCadastro, "novaSenha9");
        digitar(cadastro, R.id.etConfirmarSenhaCadastro, "novaSenha9");
        cadastro.findViewById(R.id.btConfirmarCadastro).performClick();
        esperarTarefas();
        assertTrue(cadastro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());

        // Login gets the recovery result and, in voltarParaMain, must finish with RESULT_OK on its
        // own.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        voltarParaMain(login);

        assertEquals("Bem-vindo(a) Maria!", saudacao());
        assertEquals(1, perfil().getInt("id_usuario", 0));
        // The new password replaces the old one in the stored session.
        assertEquals("novaSenha9", perfil().getString("senha", ""));
    }
}
