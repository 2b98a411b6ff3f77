/*
 * Covers the "Meu cadastro" screen: the profile form's checks and save, and the address tab, where
 * addresses are added, changed and deleted through the CadastroEnderecoUsuario and
 * AlterarEnderecoUsuario screens. Child screens are built from the intent the parent recorded, and
 * their result is handed back with receiveResult; the test then waits for the address list to
 * reload. GeocoderTorres replaces Geocoder in the tests annotated with it, and its static answer
 * is swapped in one test and restored in finally. localizacaoEmTorres is called before the screen
 * is built in each test that uses the location.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.util.JSONParser;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** MeuCadastro with its tabs Meus dados (fragments/MeusDados) and Meus endereços (fragments/MeusEnderecos). */
public class MeuCadastroTest extends TesteBase {

    /** A Geocoder that answers with TORRES. Robolectric's ShadowGeocoder keeps its answer per instance, and the screen makes its own. */
    @Implements(Geocoder.class)
    public static class GeocoderTorres {
        /**
         * The address the form is expected to copy into CEP, state, city, district and street.
         */
        static final Address TORRES = new Address(new Locale("pt", "BR"));
        /**
         * Static, so every Geocoder the screens create gives the same answer; a test that changes
         * it has to put TORRES back.
         */
        static Address resposta = TORRES;

        static {
            TORRES.setPostalCode("95560-000");
            TORRES.setAdminArea("Rio Grande do Sul");
            TORRES.setLocality("Torres");
            TORRES.setSubLocality("Praia Grande");
            TORRES.setThoroughfare("Avenida Beira Mar");
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One address, resposta, whatever the coordinates and maxResults.
            return Collections.singletonList(resposta);
        }
    }

    private static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    private static CharSequence erro(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static void clicar(Activity activity, int id) {
        // Waiting for tasks after the click lets the toasts and server calls it starts finish
        // before the asserts.
        activity.findViewById(id).performClick();
        esperarTarefas();
    }

    /** The logged-in user opens "Meu cadastro" from MainActivity's drawer. */
    private MeuCadastro abrirPeloMenu() {
        sessaoMaria();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cadastro, 0);
        // The drawer item starts an activity rather than showing a dialog; its recorded intent is
        // reused to build MeuCadastro, so any extras it carries reach the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, MeuCadastro.class), intent.getComponent());
        MeuCadastro cadastro = Robolectric.buildActivity(MeuCadastro.class, intent).setup().get();
        idle();
        return cadastro;
    }

    private static MeuCadastro abrir() {
        sessaoMaria();
        // Built without the drawer and without an intent, for tests that only need the screen
        // itself.
        MeuCadastro cadastro = Robolectric.buildActivity(MeuCadastro.class).setup().get();
        idle();
        return cadastro;
    }

    private static ListView abrirEnderecos(MeuCadastro cadastro) {
        TabLayout tabs = cadastro.findViewById(R.id.tabs);
        // The tab at index 1 has to be "Meus endereços"; selecting it loads the list, and the wait
        // ends once an adapter is set.
        assertEquals("Meus endereços", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        final ListView lv = cadastro.findViewById(R.id.lvEnderecosUsuario);
        esperar(() -> lv.getAdapter() != null);
        return lv;
    }

    /** Local | street, number | district | city of each row. */
    private static String linhas(ListView lv) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View linha = adapter.getView(i, null, lv);
            for (int id : new int[]{R.id.tvLocalEnderecoUsuario, R.id.tvEnderecoUsuario, R.id.tvBairroUsuario, R.id.tvCidadeUsuario}) {
                // Columns are joined with " | " and a row ends with a newline after the city, e.g.
                // "Casa | Rua José Antônio Picoral, 123 | Centro | Torres\n".
                sb.append(((TextView) linha.findViewById(id)).getText()).append(id == R.id.tvCidadeUsuario ? "\n" : " | ");
            }
        }
        return sb.toString();
    }

    @Test
    public void atualizarNomeEmailTelefone() {
        // Another user holds the phone 51988887777.
        new JSONParser().makeHttpRequest(Config.getServer() + "/cadastrarUsuario.php", "POST", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("tokentf", Config.getTokenTF()), new BasicNameValuePair("nome", "João"),
                new BasicNameValuePair("email", "joao@exemplo.com"), new BasicNameValuePair("telefone", "51988887777"),
                new BasicNameValuePair("senha", "segredo1")));

        MeuCadastro cadastro = abrirPeloMenu();
        assertEquals("Maria Silva", ((EditText) cadastro.findViewById(R.id.etNomeCadastro)).getText().toString());
        // The DDD is kept in its own field, apart from the number.
        assertEquals("51", ((EditText) cadastro.findViewById(R.id.etDDDCadastro)).getText().toString());
        digitar(cadastro, R.id.etNomeCadastro, "Maria Souza");
        digitar(cadastro, R.id.etEmailCadastro, "maria.souza@exemplo.com");
        digitar(cadastro, R.id.etTelefoneCadastro, "988887777");
        // A wrong current password together with a new password is refused with "Senha inválida!".
        digitar(cadastro, R.id.etSenhaAtualCadastro, "654321");
        digitar(cadastro, R.id.etNovaSenhaCadastro, "novaSenha1");
        digitar(cadastro, R.id.etConfirmarSenhaCadastro, "novaSenha1");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("Senha inválida!", ShadowToast.getTextOfLatestToast());

        // The refused new password is emptied: the later saves keep the password.
        digitar(cadastro, R.id.etNovaSenhaCadastro, "");
        digitar(cadastro, R.id.etConfirmarSenhaCadastro, "");
        // The correct password gets past that check, but DDD 51 plus 988887777 gives 51988887777,
        // the phone João already holds, so the save is refused and the screen stays open.
        digitar(cadastro, R.id.etSenhaAtualCadastro, "123456");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("O número de telefone já existe no cadastro.", ShadowToast.getTextOfLatestToast());
        assertFalse(cadastro.isFinishing());

        // A free number saves; the screen finishes, and the stored profile holds the new name and
        // login, the phone 51977776666, and the unchanged password 123456.
        digitar(cadastro, R.id.etTelefoneCadastro, "977776666");
        retendoServidor(() -> cadastro.findViewById(R.id.btConfirmarCadastro).performClick());
        assertEquals("Cadastro atualizado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(cadastro.isFinishing());
        assertEquals("Maria Souza", perfil().getString("nome", ""));
        assertEquals("maria.souza@exemplo.com", perfil().getString("login", ""));
        assertEquals("51977776666", perfil().getString("telefone", ""));
        assertEquals("123456", perfil().getString("senha", ""));
        // A fresh start of MainActivity must still find the session logged in, which shows that
        // the stored login and password match the server's copy.
        Robolectric.buildActivity(MainActivity.class).setup();
        esperarTarefas();
        assertTrue(perfil().getBoolean("logado", false));
    }

    @Test
    public void formularioVerificaOsCampos() {
        MeuCadastro cadastro = abrir();
        String preencha = "Por favor, preencha esse campo.";

        // The test fixes each field before moving on, so every click targets the next check.
        digitar(cadastro, R.id.etNomeCadastro, "");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals(preencha, erro(cadastro, R.id.etNomeCadastro));
        digitar(cadastro, R.id.etNomeCadastro, "Maria Silva");

        // A one-digit DDD is refused, as is a four-digit number on the next click.
        digitar(cadastro, R.id.etDDDCadastro, "5");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("Informe o DDD com 2 dígitos.", erro(cadastro, R.id.etDDDCadastro));
        digitar(cadastro, R.id.etDDDCadastro, "51");

        digitar(cadastro, R.id.etTelefoneCadastro, "9999");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("Informe o telefone com 8 ou 9 dígitos.", erro(cadastro, R.id.etTelefoneCadastro));
        digitar(cadastro, R.id.etTelefoneCadastro, "999990000");

        // With the name and phone valid, an empty current password is the next field to fail.
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals(preencha, erro(cadastro, R.id.etSenhaAtualCadastro));
        digitar(cadastro, R.id.etSenhaAtualCadastro, "123456");

        // Five characters is below the six-character minimum.
        digitar(cadastro, R.id.etNovaSenhaCadastro, "12345");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("A senha precisa ter no mínimo 6 caracteres.", erro(cadastro, R.id.etNovaSenhaCadastro));

        digitar(cadastro, R.id.etNovaSenhaCadastro, "1234567");
        // Two valid passwords that differ are reported with a toast, not a field error.
        digitar(cadastro, R.id.etConfirmarSenhaCadastro, "7654321");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("As senhas não coincidem!", ShadowToast.getTextOfLatestToast());

        assertFalse(cadastro.isFinishing());
    }

    @Test
    public void trocarSenhaContinuaLogadoNoProximoInicio() {
        MeuCadastro cadastro = abrir();
        digitar(cadastro, R.id.etSenhaAtualCadastro, "123456");
        digitar(cadastro, R.id.etNovaSenhaCadastro, "novaSenha1");
        digitar(cadastro, R.id.etConfirmarSenhaCadastro, "novaSenha1");
        clicar(cadastro, R.id.btConfirmarCadastro);
        assertEquals("Cadastro atualizado com sucesso!", ShadowToast.getTextOfLatestToast());
        // A successful save stores the new password in the profile.
        assertEquals("novaSenha1", perfil().getString("senha", ""));

        // The next start checks the stored session against the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start-up session check finish before "logado" is read.
        esperarTarefas();
        assertTrue(perfil().getBoolean("logado", false));
        assertEquals("Bem-vindo(a) Maria!", ((TextView) main.findViewById(R.id.tvNomeUsuario)).getText().toString());
    }

    /** The device's last known position is in Torres, with the location permission granted. */
    private static void localizacaoEmTorres() {
        // Grants fine location to the application and sets a GPS last known position at latitude
        // -29.335, longitude -49.727.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-29.335);
        local.setLongitude(-49.727);
        shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, local);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = GeocoderTorres.class)
    public void adicionarEnderecoPreenchidoPelaLocalizacao() {
        localizacaoEmTorres();
        MeuCadastro cadastro = abrir();
        ListView lv = abrirEnderecos(cadastro);
        // The add button starts CadastroEnderecoUsuario for a result, and the test builds that
        // screen from the recorded intent.
        cadastro.findViewById(R.id.btAdicionarEnderecoUsuario).performClick();
        IntentForResult pedido = shadowOf(cadastro).getNextStartedActivityForResult();
        assertEquals(new ComponentName(cadastro, CadastroEnderecoUsuario.class), pedido.intent.getComponent());

        final CadastroEnderecoUsuario tela = Robolectric.buildActivity(CadastroEnderecoUsuario.class, pedido.intent).setup().get();
        // The fields are filled after setup, so the test waits for the street before it checks the
        // rest.
        esperar(() -> ((EditText) tela.findViewById(R.id.etLogradouro)).getText().toString().equals("Avenida Beira Mar"));
        // The CEP is shown as 95560000, without the hyphen from the Address's "95560-000".
        assertEquals("95560000", ((EditText) tela.findViewById(R.id.etCEP)).getText().toString());
        assertEquals("Rio Grande do Sul", ((Spinner) tela.findViewById(R.id.spEstado)).getSelectedItem());
        assertEquals("Torres", ((EditText) tela.findViewById(R.id.etCidade)).getText().toString());
        assertEquals("Praia Grande", ((EditText) tela.findViewById(R.id.etBairro)).getText().toString());

        // Checks run in this order: local, then number, then CEP. A seven-digit CEP is refused
        // even though the other fields are filled.
        clicar(tela, R.id.btCadastrarEndereco);
        assertEquals("Por favor, preencha esse campo.", ((TextView) tela.findViewById(R.id.acLocal)).getError());
        digitar(tela, R.id.acLocal, "Casa de praia");
        clicar(tela, R.id.btCadastrarEndereco);
        assertEquals("Por favor, preencha esse campo.", erro(tela, R.id.etNumero));
        digitar(tela, R.id.etNumero, "50");
        digitar(tela, R.id.etCEP, "9556000");
        clicar(tela, R.id.btCadastrarEndereco);
        assertEquals("Informe um CEP válido.", erro(tela, R.id.etCEP));
        assertFalse(tela.isFinishing());

        digitar(tela, R.id.etCEP, "95560000");
        retendoServidor(() -> tela.findViewById(R.id.btCadastrarEndereco).performClick());
        assertEquals("Endereço cadastrado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());

        // Hands the child's result code back to MeuCadastro with no data, as returning from the
        // screen would; the list then reloads with the seed's "Casa" and the new row.
        shadowOf(cadastro).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), null);
        esperar(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Casa | Rua José Antônio Picoral, 123 | Centro | Torres\n"
                + "Casa de praia | Avenida Beira Mar, 50 | Praia Grande | Torres\n", linhas(lv));
    }

    @Test
    public void alterarEndereco() {
        MeuCadastro cadastro = abrir();
        ListView lv = abrirEnderecos(cadastro);
        // The old adapter is kept because the row count stays at 1, so only a new adapter shows
        // that the list reloaded.
        final ListAdapter antes = lv.getAdapter();
        antes.getView(0, null, lv).findViewById(R.id.btAlterarEnderecoUsuario).performClick();
        IntentForResult pedido = shadowOf(cadastro).getNextStartedActivityForResult();

        AlterarEnderecoUsuario tela = Robolectric.buildActivity(AlterarEnderecoUsuario.class, pedido.intent).setup().get();
        assertEquals("Rio Grande do Sul", ((Spinner) tela.findViewById(R.id.spEstado)).getSelectedItem());
        // An emptied number is refused before anything is sent.
        digitar(tela, R.id.etNumero, "");
        clicar(tela, R.id.btConfirmarEndereco);
        assertEquals("Por favor, preencha esse campo.", erro(tela, R.id.etNumero));
        digitar(tela, R.id.etNumero, "456");
        retendoServidor(() -> tela.findViewById(R.id.btConfirmarEndereco).performClick());
        assertTrue(tela.isFinishing());

        shadowOf(cadastro).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), null);
        esperar(() -> lv.getAdapter() != antes);
        assertEquals("Casa | Rua José Antônio Picoral, 456 | Centro | Torres\n", linhas(lv));
    }

    @Test
    public void excluirEndereco() {
        MeuCadastro cadastro = abrir();
        ListView lv = abrirEnderecos(cadastro);
        // The delete button is taken from the view the adapter inflates for row 0, and clicking it
        // opens a confirmation dialog.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btExcluirEnderecoUsuario).performClick();

        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente excluir o endereço?", shadowOf(confirmar).getMessage().toString());
        // This lambda returns null because it runs a block of steps, not a single call.
        retendoServidor(() -> {
            confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(); // the dialog hands the click on through the main looper
            return null;
        });

        assertEquals("Endereço excluído com sucesso!", ShadowToast.getTextOfLatestToast());
        // The seed's only address is gone, so the list is empty.
        assertEquals(0, lv.getAdapter().getCount());
    }

    /** A state that the list does not name keeps the form's default state. */
    @Test
    @org.robolectric.annotation.Config(shadows = GeocoderTorres.class)
    public void estadoDesconhecidoMantemOPadrao() {
        localizacaoEmTorres();
        // The state comes as the abbreviation "RS", which the form's state list does not name. The
        // street is still set so the wait below can tell when the fields are filled.
        Address sigla = new Address(new Locale("pt", "BR"));
        sigla.setAdminArea("RS");
        sigla.setThoroughfare("Avenida Beira Mar");
        GeocoderTorres.resposta = sigla;
        try {
            sessaoMaria();
            CadastroEnderecoUsuario tela = Robolectric.buildActivity(CadastroEnderecoUsuario.class).setup().get();
            esperar(() -> ((EditText) tela.findViewById(R.id.etLogradouro)).getText().toString().equals("Avenida Beira Mar"));
            assertEquals("Rio Grande do Sul", ((Spinner) tela.findViewById(R.id.spEstado)).getSelectedItem());
        } finally {
            // Restored in finally, so a failed assert cannot leave the abbreviated answer in place
            // for other tests.
            GeocoderTorres.resposta = GeocoderTorres.TORRES;
        }
    }

    /** Back from the background, the location client is connected again and the position is sent. */
    @Test
    public void voltarDoFundoEnviaALocalizacao() {
        localizacaoEmTorres();
        sessaoMaria();
        // Runs the screen through pause, stop, restart, start and resume before the save.
        MeuCadastro cadastro = Robolectric.buildActivity(MeuCadastro.class).setup().pause().stop().restart().start().resume().get();
        digitar(cadastro, R.id.etSenhaAtualCadastro, "123456");
        clicar(cadastro, R.id.btConfirmarCadastro);
        // The first atualizarUsuario.php request carries the latitude set by localizacaoEmTorres,
        // as the string "-29.335".
        assertEquals("-29.335", servidor.getRegistros("atualizarUsuario.php").get(0).get("latitude"));
    }
}
