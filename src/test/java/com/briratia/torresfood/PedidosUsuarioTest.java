/*
 * Opens the user's order list (PedidosUsuario) and checks how an order row is shown, what appears
 * when a user has no orders, and that a failed load leaves the screen open. Rows are read only
 * after the RecyclerView has been measured and laid out, because it creates no child views before
 * that.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;


/** "Meus pedidos" (PedidosUsuario) from the drawer, for the seed's user Maria (one order). */
public class PedidosUsuarioTest extends TesteBase {

    /** The drawer's nav_pedidos, then the screen it opens. */
    private PedidosUsuario abrir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pedidos, 0);
        Intent intent;
        // Drains the started Intents until one targets PedidosUsuario, skipping any others
        // MainActivity started first. An Intent with no component counts as no match, and an empty
        // queue leaves intent null for the assertion.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null
                && !PedidosUsuario.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) ;
        assertNotNull("Meus pedidos não abriu", intent);
        final Intent pedidos = intent;
        // The activity is built inside retendoServidor; the lambda needs an effectively final
        // Intent, hence the copy.
        return retendoServidor(() -> Robolectric.buildActivity(PedidosUsuario.class, pedidos).setup().get());
    }

    /** The texts of row i, joined by " | ". */
    private static String linha(RecyclerView rv, int i) {
        // A fixed 1080 × 1920 layout gives the RecyclerView its child views; without it,
        // getChildAt(i) returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View v = rv.getChildAt(i);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.tvNumerPedidoUsuario, R.id.tvDataPedidoUsuario, R.id.tvTotalPedidoUsuario,
                R.id.tvClientePedidoUsuario, R.id.tvStatusPedidoUsuario, R.id.tvFormaPagamentoPedidoUsuario, R.id.tvTipoPedidoUsuario}) {
            // The separator goes only between texts, so seven fields give six " | ".
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static TextView status(RecyclerView rv, int i) {
        return rv.getChildAt(i).findViewById(R.id.tvStatusPedidoUsuario);
    }

    @Test
    public void mostraOPedidoDaUsuaria() {
        sessaoMaria();
        PedidosUsuario tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.rvPedidosUsuario);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#1 | 10/01/2025 20:15 | R$ 45.00 | Pizzaria Bella Torres | Finalizado | Dinheiro | Delivery: Grátis",
                linha(rv, 0));
        // A finished order's status is drawn in gray, unlike the red of a just-received one.
        assertEquals(Color.GRAY, status(rv, 0).getCurrentTextColor());
        assertEquals(View.GONE, tela.findViewById(R.id.tvEmptyPedidosUsuario).getVisibility());
    }

    // ---- the rules these jobs rest on

    @Test
    public void usuarioSemPedidosVeOAviso() {
        // Writes the login straight into the profile preferences, for a user id that has no
        // orders.
        perfil().edit().putBoolean("logado", true).putInt("id_usuario", 42).commit();
        PedidosUsuario tela = Robolectric.buildActivity(PedidosUsuario.class).setup().get();
        esperarTarefas();
        assertEquals(View.GONE, tela.findViewById(R.id.rvPedidosUsuario).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tvEmptyPedidosUsuario).getVisibility());
    }

    /** A load that fails leaves the list empty, and the screen stays open. */
    @Test
    public void servidorForaNaoFechaATela() {
        sessaoMaria();
        derrubarServidor();
        PedidosUsuario tela = Robolectric.buildActivity(PedidosUsuario.class).setup().get();
        esperarTarefas();
        // A failed load never sets an adapter, so the adapter stays null rather than empty.
        assertNull(((RecyclerView) tela.findViewById(R.id.rvPedidosUsuario)).getAdapter());
        assertFalse(tela.isFinishing());
    }
}
