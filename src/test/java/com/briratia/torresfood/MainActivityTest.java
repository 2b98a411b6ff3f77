/*
 * Checks MainActivity's start, its location prompts and its drawer for a visitor. abrir launches
 * it with a launcher intent and runs the main looper; helpers change the device around it: semRede
 * removes the network, gps switches the GPS provider, and responderPermissao answers the location
 * request as the system would. The start order these tests prove: with no network, only a "Sem
 * conexão" dialog; with a network, the location permission is requested, or a rationale dialog is
 * shown first. After a grant with GPS off, "Habilitar localização" appears unless the user
 * declined it before; after a denial, a "Permitir" snackbar appears. dialogoGps and texto find
 * these by their text.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.briratia.torresfood.fragments.Clientes;
import com.briratia.torresfood.fragments.Favoritos;
import com.briratia.torresfood.fragments.Promocoes;
import com.briratia.torresfood.global.Config;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's start, its location prompts and the drawer as a visitor sees it. */
public class MainActivityTest extends TesteBase {

    /**
     * The one permission the start asks for; responderPermissao checks the request holds exactly
     * this.
     */
    private static final String LOCAL = Manifest.permission.ACCESS_FINE_LOCATION;

    private static MainActivity abrir() {
        // Built as the launcher builds it, so the activity starts as from the home screen.
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(contexto().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, lancador).setup().get();
        // Runs what the start posted, so dialogs and permission requests exist before the test
        // looks.
        idle();
        return activity;
    }

    /**
     * contexto() is the application object here, which Robolectric's shadowOf needs to grant or
     * deny permissions.
     */
    private static Application aplicacao() {
        return (Application) contexto();
    }

    /**
     * Lets a second of frames go by: the clock runs and the screen is drawn, as the system does,
     * so that the drawer's slide (driven from its computeScroll while drawing) ends.
     */
    private static void passar(MainActivity activity) {
        // The decor view has a size only because setup() already laid out the window.
        View tela = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms is one second, enough for the drawer's close animation; each draw lets
        // computeScroll move it one step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            tela.draw(canvas);
        }
    }

    private static void gps(boolean ligado) {
        LocationManager lm = (LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager reports the provider on or off to the activity's GPS
        // check.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
    }

    /** Takes the device's network away; returns it, to give it back later. */
    private static NetworkInfo semRede() {
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept before clearing it, so a test can restore it, as the
        // retry test does.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return rede;
    }

    /** The system's answer to the location request that the activity made last. */
    private static void responderPermissao(MainActivity activity, boolean concedida) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        // Fails when the activity made no request, for example when offline or when a rationale
        // dialog is shown first.
        assertNotNull("a permissão de local não foi pedida", pedido);
        assertArrayEquals(new String[]{LOCAL}, pedido.requestedPermissions);
        // The app-level state is set first, so later permission checks in the activity agree with
        // the result passed in.
        if (concedida) shadowOf(activity.getApplication()).grantPermissions(LOCAL);
        else shadowOf(activity.getApplication()).denyPermissions(LOCAL);
        // One result per requested permission, matching the single-entry array checked above.
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{concedida ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs what the result posted, such as the GPS dialog or the snackbar.
        idle();
    }

    /** The "Habilitar localização" dialog (alert_padrao) if it is showing, else null. */
    private static AlertDialog dialogoGps() {
        // getShownDialogs also lists dismissed dialogs, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                TextView titulo = d.findViewById(R.id.tvTituloAlert);
                // The dialog uses a custom layout, so it is matched by its tvTituloAlert text
                // rather than the AlertDialog title.
                if (titulo != null && titulo.getText().toString().equals("Habilitar localização")) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The view under the main screen's coordinatorLayout (a snackbar's among them) showing this text, or null. */
    private static View texto(MainActivity activity, String texto) {
        // Searches the whole tree, because the snackbar's views are added under coordinatorLayout.
        for (View v : visoes(activity.findViewById(R.id.coordinatorLayout))) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return v;
        }
        return null;
    }

    /**
     * Depth-first list of the view and all its descendants, parent before children.
     */
    private static List<View> visoes(View v) {
        List<View> saida = new ArrayList<>();
        saida.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) saida.addAll(visoes(((ViewGroup) v).getChildAt(i)));
        }
        return saida;
    }

    private static boolean navega(MainActivity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Calls the activity's handler directly and returns its answer; true means the item was
        // handled.
        return activity.onNavigationItemSelected(menu.findItem(id));
    }

    @Test
    public void abreComGavetaDeVisitanteETresAbas() {
        MainActivity activity = abrir();

        NavigationView gaveta = activity.findViewById(R.id.nav_view);
        TextView nome = gaveta.getHeaderView(0).findViewById(R.id.tvNomeUsuario);
        assertEquals("Bem-vindo(a) visitante!", nome.getText().toString());
        Menu menu = gaveta.getMenu();
        assertEquals("Efetuar login", menu.findItem(R.id.nav_login).getTitle().toString());
        // The logged-in items stay hidden for a visitor.
        assertFalse(menu.findItem(R.id.nav_cadastro).isVisible());
        assertFalse(menu.findItem(R.id.nav_pedidos).isVisible());
        assertFalse(menu.findItem(R.id.nav_codigo).isVisible());

        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = activity.findViewById(R.id.container);
        // Three pages for the three tabs, starting on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        List<Class<?>> paginas = new ArrayList<>();
        // Only the presence of each fragment class is checked, not its position.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) paginas.add(f.getClass());
        assertTrue(paginas.contains(Clientes.class));
        assertTrue(paginas.contains(Promocoes.class));
        assertTrue(paginas.contains(Favoritos.class));

        // With a connection the start goes on: the location permission is asked for.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // A normal online start with permission not yet given leaves no dialog showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void semConexaoMostraDialogoESairFechaOApp() {
        // Cut before abrir, so the connection check at start finds no network.
        semRede();
        MainActivity activity = abrir();

        Dialog primeiro = ShadowDialog.getShownDialogs().get(0);
        assertTrue(primeiro.isShowing());
        assertEquals("Sem conexão", shadowOf((AlertDialog) primeiro).getTitle().toString());
        // Nothing of the start ran: no permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((AlertDialog) primeiro).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The "Sair" button's work is posted, so the looper runs before finishing is checked.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tentarNovamenteSemRedeRepeteOAvisoEComRedeIniciaOApp() {
        NetworkInfo rede = semRede();
        MainActivity activity = abrir();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getShownDialogs().get(0);

        // Retrying while still offline dismisses this dialog and shows a new one, checked by
        // identity below.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog denovo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denovo != dialogo && denovo.isShowing());
        assertEquals("Sem conexão", shadowOf(denovo).getTitle().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Restoring the saved network info makes the next retry's check pass.
        shadowOf(cm).setActiveNetworkInfo(rede);
        denovo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(denovo.isShowing());
        // Once online, the retry carries the start on to the permission request.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // A successful retry leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissaoConcedidaVerificaOGps() {
        // GPS on and permission granted: neither the GPS dialog nor the snackbar may appear.
        gps(true);
        MainActivity activity = abrir();
        responderPermissao(activity, true);
        assertNull(dialogoGps());
        assertNull(texto(activity, "Permitir"));

        // Reset to denied, so the second start asks again; this time GPS is off.
        shadowOf(aplicacao()).denyPermissions(LOCAL);
        gps(false);
        MainActivity outra = abrir();
        // The GPS dialog waits for the permission answer; it appears only after the grant.
        assertNull(dialogoGps());
        responderPermissao(outra, true);
        assertNotNull(dialogoGps());
        assertNull(texto(outra, "Permitir"));
    }

    @Test
    public void permissaoNegadaMostraSnackbarPermitir() {
        gps(false);
        MainActivity activity = abrir();
        // Denial shows the snackbar, and the GPS dialog is skipped even with GPS off.
        responderPermissao(activity, false);

        assertNotNull(texto(activity, "Permitir"));
        assertNull(dialogoGps());
    }

    @Test
    public void permitirSemJustificativaAbreOsDetalhesDoApp() {
        MainActivity activity = abrir();
        responderPermissao(activity, false);
        // Clears any earlier start, so the next read comes from "Permitir".
        shadowOf(activity).getNextStartedActivity();

        // With no rationale due, "Permitir" sends the user to the app's details page with a toast
        // on what to enable.
        texto(activity, "Permitir").performClick();
        idle();

        Intent aberta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, aberta.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), aberta.getData());
        assertEquals("Clique em PERMISSÕES, após, habilite a opção LOCAL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comJustificativaExplicaAntesDePedirEPermitirPedeDeNovo() {
        // With a rationale due, the start shows the explanation dialog instead of requesting at
        // once.
        shadowOf(contexto().getPackageManager()).setShouldShowRequestPermissionRationale(LOCAL, true);
        MainActivity activity = abrir();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog explicacao = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permitir acesso ao local", shadowOf(explicacao).getTitle().toString());

        // Its positive button makes the actual request, answered below as denied.
        explicacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        responderPermissao(activity, false);
        // Kept to tell the first request from the one "Permitir" makes next.
        ShadowActivity.PermissionsRequest primeiro = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity();

        // While a rationale is due, "Permitir" asks again instead of opening the app's details.
        texto(activity, "Permitir").performClick();
        idle();
        // A new request object shows the permission was asked again.
        assertNotSame(primeiro, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[]{LOCAL}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing was started, so the details page was not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gpsDesligadoPedeHabilitarENuncaFicaGuardado() {
        // Already granted, so the start goes straight to the GPS check without a request.
        shadowOf(aplicacao()).grantPermissions(LOCAL);
        gps(false);
        MainActivity activity = abrir();

        AlertDialog dialogo = dialogoGps();
        assertNotNull(dialogo);
        // The negative button stores msg_localizacao as false, which suppresses the dialog on
        // later starts.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialogo.isShowing());
        assertFalse(contexto().getSharedPreferences(Config.spConfiguracoes, 0).getBoolean("msg_localizacao", true));

        activity.finish();
        // A fresh start with GPS still off must not show the dialog again.
        abrir();
        assertNull(dialogoGps());
    }

    @Test
    public void gpsDesligadoSimAbreOsAjustesENaoMostraSnackbarHabilitar() {
        shadowOf(aplicacao()).grantPermissions(LOCAL);
        gps(false);
        MainActivity activity = abrir();
        // The positive button opens the location settings for a result and leaves msg_localizacao
        // at its default of true.
        dialogoGps().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult ajustes = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustes.intent.getAction());
        assertTrue(contexto().getSharedPreferences(Config.spConfiguracoes, 0).getBoolean("msg_localizacao", true));

        // Because the flag stayed true, the next start shows the GPS dialog again.
        MainActivity outra = abrir();
        // Clears that start's earlier queued starts, so the final check sees only what the neutral
        // button does.
        shadowOf(outra).getNextStartedActivity();
        // The neutral button closes the dialog and shows a "Habilitar" snackbar instead of opening
        // the settings.
        dialogoGps().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(dialogoGps());
        assertNotNull(texto(outra, "Habilitar"));
        assertNull(shadowOf(outra).getNextStartedActivity());
    }

    @Test
    public void itensQuePedemLoginAvisamOVisitanteEAvaliarAbreALoja() {
        MainActivity activity = abrir();
        shadowOf(activity).getNextStartedActivity();

        // Login-only items, paired by index with the toast each one gives a visitor.
        int[] itens = {R.id.nav_cadastro, R.id.nav_pedidos, R.id.nav_falar, R.id.nav_cadastrar, R.id.nav_sugerir};
        String[] avisos = {"Efetue login para acessar seu cadastro.", "Efetue login para acessar seus pedidos.",
                "Efetue login para entrar em contato.", "Efetue login para entrar em contato.",
                "Efetue login para entrar em contato."};
        for (int i = 0; i < itens.length; i++) {
            // Cleared each pass, so the toast read belongs to this item alone.
            ShadowToast.reset();
            assertTrue(navega(activity, itens[i]));
            idle();
            assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
            // A visitor's tap only warns; no screen is started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());

        // "Avaliar" needs no login and opens the store page for the app's own package.
        assertTrue(navega(activity, R.id.nav_avaliar));
        Intent loja = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals(Uri.parse("market://details?id=com.briratia.torresfood"), loja.getData());
    }

    @Test
    public void voltarFechaAGavetaDepoisVoltaUmaAbaEDepoisSai() {
        MainActivity activity = abrir();
        DrawerLayout gaveta = activity.findViewById(R.id.drawer_layout);
        ViewPager pager = activity.findViewById(R.id.container);
        TabLayout abas = activity.findViewById(R.id.tabs);

        abas.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Opened without animation, so it is open as soon as the looper runs.
        gaveta.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(gaveta.isDrawerOpen(GravityCompat.START));

        // The first back closes the drawer; the close is animated, hence passar, and the tab stays
        // at 2.
        activity.onBackPressed();
        passar(activity);
        assertFalse(gaveta.isDrawerOpen(GravityCompat.START));
        assertEquals(2, pager.getCurrentItem());

        // With the drawer closed, back moves one tab left and the tab strip follows the pager.
        activity.onBackPressed();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, abas.getSelectedTabPosition());
        activity.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Reaching the first tab does not finish the activity.
        assertFalse(activity.isFinishing());

        // Only back on the first tab with the drawer closed finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
