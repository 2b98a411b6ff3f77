/*
 * Drives the three message forms of MainActivity's drawer under Robolectric and checks what each
 * form refuses and what reaches enviarEmail.php. abrir builds one MainActivity per test and reuses
 * it for later forms. campos walks the dialog's view tree to collect its EditTexts in layout
 * order, and the tests pick fields by that index. ultimoEmail asserts how many requests the fake
 * server recorded before it reads the last one, so it is called after the send has settled. Sends
 * that must arrive go through retendoServidor; enviar is used where the send is expected to fail
 * or stop at validation.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "Fale conosco", "Cadastrar restaurante" and "Sugerir restaurante" from the drawer,
 * sent through enviarEmail.php. The seed's Maria is logged in.
 */
public class MensagensTest extends TesteBase {

    /**
     * ERRO is the text set as the field error on an empty required field; ENVIADA is the toast
     * after a successful send.
     */
    private static final String ERRO = "Por favor, preencha esse campo.";
    private static final String ENVIADA = "Mensagem enviada com sucesso!";

    /**
     * Created on the first abrir and kept, so camposVaziosNaoEnviam opens its three forms on the
     * same activity. JUnit 4 builds a new test instance per test, so it starts null in every test.
     */
    private MainActivity main;

    /** Opens the form of the drawer item and returns the dialog; its fields are in campos(). */
    private AlertDialog abrir(int item) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(); // onShow wires the "Enviar" button
        // Takes the most recent dialog Robolectric saw, so the drawer action must show exactly the
        // form's dialog and nothing after it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The list is in depth-first view order, which the tests treat as field order: Fale conosco
     * yields name at 0, e-mail at 1 and message at 2.
     */
    private static List<EditText> campos(AlertDialog d) {
        List<EditText> lista = new ArrayList<>();
        juntar(d.getWindow().getDecorView(), lista);
        return lista;
    }

    private static void juntar(View v, List<EditText> lista) {
        // A view is checked as an EditText first and then as a ViewGroup, so any children it has
        // are still visited.
        if (v instanceof EditText) lista.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), lista);
        }
    }

    private static void enviar(AlertDialog d) {
        // Clicks "Enviar" outside retendoServidor, and esperarTarefas lets work started by the
        // click finish before the asserts.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarTarefas();
    }

    private Map<String, String> ultimoEmail(int total) {
        // The count is asserted first, so ultimoEmail(0) proves nothing was sent and returns null;
        // with total 1 it returns the entry at index 0.
        assertEquals(total, servidor.getRegistros("enviarEmail.php").size());
        return total == 0 ? null : servidor.getRegistros("enviarEmail.php").get(total - 1);
    }

    /** Fills the restaurant name and message of a Cadastrar/Sugerir form, sends, and checks what arrived. */
    private void restaurante(int item, String assunto) {
        sessaoMaria();
        AlertDialog d = abrir(item);
        List<EditText> c = campos(d); // restaurant, name, e-mail, phone, message
        // The phone field arrives prefilled as DDD and number together, 51999990000.
        assertEquals("51999990000", c.get(3).getText().toString());
        c.get(0).setText("Cantina da Praia");
        c.get(4).setText("Massas caseiras, na beira-mar.");
        // Only the restaurant and message are typed; name, e-mail and phone are sent as prefilled.
        retendoServidor(() -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(ENVIADA, ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        Map<String, String> e = ultimoEmail(1);
        assertEquals("Cantina da Praia", e.get("restaurante"));
        // All five fields are compared as one joined string, and the subject is "Torres Food: "
        // followed by the assunto the test passes in.
        assertEquals("Maria Silva|maria@exemplo.com|51999990000|Torres Food: " + assunto + "|Massas caseiras, na beira-mar.",
                e.get("nome") + "|" + e.get("email") + "|" + e.get("telefone") + "|" + e.get("assunto") + "|" + e.get("mensagem"));
    }

    @Test
    public void faleConosco() {
        sessaoMaria();
        AlertDialog d = abrir(R.id.nav_falar);
        List<EditText> c = campos(d); // name, e-mail, message
        assertEquals("Maria Silva", c.get(0).getText().toString());
        // The name comes from the session and the field is disabled, so the user cannot change it.
        assertFalse(c.get(0).isEnabled());
        c.get(2).setText("Adorei o aplicativo!");
        retendoServidor(() -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(ENVIADA, ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        Map<String, String> e = ultimoEmail(1);
        assertEquals("Maria Silva|maria@exemplo.com|Torres Food: Fale conosco|Adorei o aplicativo!",
                e.get("nome") + "|" + e.get("email") + "|" + e.get("assunto") + "|" + e.get("mensagem"));
    }

    @Test
    public void cadastrarRestaurante() {
        restaurante(R.id.nav_cadastrar, "Cadastro de restaurante");
    }

    @Test
    public void sugerirRestaurante() {
        restaurante(R.id.nav_sugerir, "Sugerir restaurante");
    }

    @Test
    public void camposVaziosNaoEnviam() {
        sessaoMaria();
        AlertDialog falar = abrir(R.id.nav_falar);
        enviar(falar);
        // getError returns a CharSequence, and String.valueOf turns a missing error into "null",
        // so the comparison fails cleanly instead of throwing.
        assertEquals(ERRO, String.valueOf(campos(falar).get(2).getError()));
        assertTrue(falar.isShowing());
        // Cancel closes Fale conosco before the loop opens the other two forms on the same
        // activity.
        falar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        for (int item : new int[] {R.id.nav_cadastrar, R.id.nav_sugerir}) {
            AlertDialog d = abrir(item);
            List<EditText> c = campos(d);
            // With the message filled but the restaurant empty, only the restaurant gets the
            // error; the next round swaps which field is empty.
            c.get(4).setText("Mensagem sem restaurante");
            enviar(d);
            assertEquals(ERRO, String.valueOf(c.get(0).getError()));
            assertNull(c.get(4).getError());
            c.get(0).setText("Cantina da Praia");
            c.get(4).setText("");
            enviar(d);
            assertEquals(ERRO, String.valueOf(c.get(4).getError()));
            assertTrue(d.isShowing());
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // Across all three forms, neither a toast nor a request has happened.
        assertNull(ShadowToast.getTextOfLatestToast());
        ultimoEmail(0);
    }

    // ---- the rules these jobs rest on

    @Test
    public void servidorForaNaoEnvia() {
        sessaoMaria();
        AlertDialog d = abrir(R.id.nav_falar);
        // The server goes down after the form is open, so the form opens normally and only the
        // send fails; the dialog still closes, this time with the failure toast.
        derrubarServidor();
        campos(d).get(2).setText("Olá?");
        enviar(d);
        assertEquals("Não foi possível enviar a mensagem, tente novamente", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
    }
}
