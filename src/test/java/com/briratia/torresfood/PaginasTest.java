package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.briratia.torresfood.global.Config;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "Termos de uso" and "Sobre" open from the drawer on the server's pages. Robolectric's
 * WebView loads no page: the test stands in for the page load, and fetches the URL the app gives
 * the WebView from the stand-in itself where the page's links matter.
 */
@org.robolectric.annotation.Config(shadows = PaginasTest.WebViewGuardada.class)
public class PaginasTest extends TesteBase {

    /** ShadowWebView that keeps the last WebView given a URL (the app's is in no view or dialog yet). */
    @Implements(WebView.class)
    public static class WebViewGuardada extends ShadowWebView {
        static WebView ultima;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            ultima = (WebView) realView;
        }

        /** A loaded page, as a device's WebView reports it when it has finished. */
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    private MainActivity main;

    /** Taps the drawer item and returns the WebView it loaded. */
    private WebView abrir(int item) {
        WebViewGuardada.ultima = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        assertNotNull("nenhuma página aberta", WebViewGuardada.ultima);
        return WebViewGuardada.ultima;
    }

    /** GETs the page from the stand-in: checks 200 and text/html and returns the body. */
    private static String pagina(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Each item loads its page from the server, then shows it in a dialog. */
    @Test
    public void termosDeUsoESobreMostramAPaginaDoServidor() {
        int[] itens = {R.id.nav_termo, R.id.nav_sobre};
        String[] paginas = {"/termo.php", "/sobre.php"};
        for (int i = 0; i < itens.length; i++) {
            WebView wv = abrir(itens[i]);
            String url = shadowOf(wv).getLastLoadedUrl();
            assertEquals(Config.getServer() + paginas[i] + "?id_sistema_origem=1", url);
            shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
            shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialogo.isShowing());
            assertSame(wv, shadowOf(dialogo).getView());
            // A link followed inside the page loads again in the WebView that the dialog holds.
            shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
            assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    // ---- the rules these jobs rest on

    @Test
    public void telefoneDoSobreAbreODiscadorEOutrosLinksFicamNaPagina() throws Exception {
        WebView wv = abrir(R.id.nav_sobre);
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(pagina(shadowOf(wv).getLastLoadedUrl()));
        assertTrue(tel.find());
        while (shadowOf(main).getNextStartedActivity() != null) ; // MainActivity's permission request

        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, tel.group(1)));
        Intent discador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discador.getAction());
        assertEquals("tel:5136265000", discador.getData().toString());

        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, Config.getServer() + "/termo.php"));
    }
}
