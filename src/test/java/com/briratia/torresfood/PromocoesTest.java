/*
 * Checks, under Robolectric, that MainActivity's second tab lists the promotions that ServidorStub
 * answers from promocoes.php, and that it recovers when that server is down. Each test builds the
 * activity and selects the tab. It then polls with esperar until the RecyclerView has an adapter
 * or the expected row count, and reads the laid-out rows through linhas. Config's static
 * promotions flag is reset to false by TesteBase before each test, so it shows whether this test's
 * load succeeded.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.global.Config;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The promotions tab of MainActivity (fragments.Promocoes). */
public class PromocoesTest extends TesteBase {

    /**
     * Tab index 1 is the promotions tab; idle() runs the work the selection posts on the main
     * looper before the caller looks up rvPromocoes.
     */
    private MainActivity abrirAbaPromocoes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        return activity;
    }

    /**
     * Answers -1 while no adapter is set, so a wait can tell "not loaded yet" apart from "loaded
     * but empty", which gives 0.
     */
    private static int itens(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The text of every row the RecyclerView has laid out, one row per line. */
    private static String linhas(RecyclerView rv) {
        // getChildCount counts only rows already laid out, so a fixed 1080x1920 measure and layout
        // makes the RecyclerView bind the rows that fit in that area; rows beyond that height
        // would be left out of the text.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            // Every row must hold both TextViews; a row layout without one of them makes
            // findViewById give null and the test throws.
            sb.append(((TextView) linha.findViewById(R.id.tvNomeClientePromocao)).getText()).append(" | ")
                    .append(((TextView) linha.findViewById(R.id.tvDescricaoPromocao)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void abaMostraAsPromocoesDoServidor() {
        MainActivity activity = abrirAbaPromocoes();
        final RecyclerView rv = activity.findViewById(R.id.rvPromocoes);

        // The adapter is set once the load has finished; esperar fails the test after 15 s.
        esperar(() -> itens(rv) != -1);

        // The Lancheria's promotion ended in 2025: it is not listed.
        assertEquals(2, itens(rv));
        // Each row reads as restaurant name, " | ", description, in the order the adapter holds
        // them.
        assertEquals("Pizzaria Bella Torres | Pizza grande + refrigerante 2L por R$ 52,00\n"
                + "Restaurante Sabor do Mar | Sobremesa grátis nas terças-feiras\n", linhas(rv));
        // An empty message in tvEmptyPromocoes means no error is shown, unlike the down-server
        // test below.
        assertEquals("", ((TextView) activity.findViewById(R.id.tvEmptyPromocoes)).getText().toString());
        assertTrue(Config.isPromocoesVisualizado());
    }

    @Test
    public void servidorForaMostraErroETentarNovamenteCarrega() throws Exception {
        // The server is stopped before the activity exists, so the tab's first load gets no
        // connection.
        derrubarServidor();
        MainActivity activity = abrirAbaPromocoes();
        final RecyclerView rv = activity.findViewById(R.id.rvPromocoes);
        final Button btTentar = activity.findViewById(R.id.btAtualizarPromocoes);
        TextView tvEmpty = activity.findViewById(R.id.tvEmptyPromocoes);

        // The retry button turning visible is the sign that the failed load has been handled.
        esperar(() -> btTentar.getVisibility() == View.VISIBLE);
        assertTrue(tvEmpty.getText().toString().startsWith("Não foi possível carregar as promoções"));
        assertEquals(View.VISIBLE, tvEmpty.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        // A failed load must leave the flag false, or a later visit could skip reloading.
        assertTrue(!Config.isPromocoesVisualizado());

        // religarServidor seeds a new server on the same port; the click then starts a second load
        // against it.
        religarServidor();
        btTentar.performClick();

        esperar(() -> itens(rv) == 2);
        // After the successful retry the button hides again, the list comes back and the message
        // is cleared.
        assertEquals(View.GONE, btTentar.getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals("", tvEmpty.getText().toString());
        assertTrue(linhas(rv).startsWith("Pizzaria Bella Torres | "));
        assertTrue(Config.isPromocoesVisualizado());
    }
}
