package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.briratia.torresfood.global.Config;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 3: "Termos de uso" and "Sobre" open from the drawer on the server's pages. Robolectric's
 * WebView loads no page, so the test takes the URL the app gives the WebView and fetches it from
 * the stand-in itself.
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

    @Test
    public void termosDeUso() throws Exception {
        String url = shadowOf(abrir(R.id.nav_termo)).getLastLoadedUrl();
        assertEquals(Config.getServer() + "/termo.php?id_sistema_origem=1", url);
        assertTrue(pagina(url).contains("<h1>Termos de uso</h1>"));
    }

    @Test
    public void sobre() throws Exception {
        String url = shadowOf(abrir(R.id.nav_sobre)).getLastLoadedUrl();
        assertEquals(Config.getServer() + "/sobre.php?id_sistema_origem=1", url);
        String html = pagina(url);
        assertTrue(html.contains("<h1>Sobre</h1>"));
        assertTrue(html.contains("href=\"tel:"));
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
