package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.global.Config;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Issue 3: "Meus pedidos" (PedidosUsuario) from the drawer, for the seed's user Maria (one order). */
public class PedidosUsuarioTest extends TesteBase {

    /** The drawer's nav_pedidos, then the screen it opens. */
    private static PedidosUsuario abrir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pedidos, 0);
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null
                && !PedidosUsuario.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) ;
        assertNotNull("Meus pedidos não abriu", intent);
        return Robolectric.buildActivity(PedidosUsuario.class, intent).setup().get();
    }

    /** The texts of row i, joined by " | ". */
    private static String linha(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View v = rv.getChildAt(i);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.tvNumerPedidoUsuario, R.id.tvDataPedidoUsuario, R.id.tvTotalPedidoUsuario,
                R.id.tvClientePedidoUsuario, R.id.tvStatusPedidoUsuario, R.id.tvFormaPagamentoPedidoUsuario, R.id.tvTipoPedidoUsuario}) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static TextView status(RecyclerView rv, int i) {
        return rv.getChildAt(i).findViewById(R.id.tvStatusPedidoUsuario);
    }

    /** An order placed for Maria from another device, as the Pedido screen sends it. */
    private static void pedidoDeOutroAparelho(String tipo, String valorDelivery, String total) throws Exception {
        String itens = "[{\"id_produto\":7,\"codigo\":\"S01\",\"nome\":\"Pudim\",\"descricao\":\"\",\"quantidade\":1,\"valor\":\"9.00\"}]";
        String[] campos = {"tokentf", Config.getTokenTF(), "id_sistema_origem", "1", "id_usuario", "1", "id_cliente", "2",
                "tipo_pedido", tipo, "mesa", "", "id_endereco_usuario", "1", "forma_pgto", "Dinheiro",
                "valor_delivery", valorDelivery, "total", total, "itens", itens};
        StringBuilder corpo = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            corpo.append(i == 0 ? "" : "&").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Config.getServer() + "/adicionarPedido.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void mostraOPedidoDaUsuaria() {
        sessaoMaria();
        PedidosUsuario tela = abrir();
        RecyclerView rv = tela.findViewById(R.id.rvPedidosUsuario);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#1 | 10/01/2025 20:15 | R$ 45.00 | Pizzaria Bella Torres | Finalizado | Dinheiro | Delivery: Grátis",
                linha(rv, 0));
        assertEquals(Color.GRAY, status(rv, 0).getCurrentTextColor());
        assertEquals(View.GONE, tela.findViewById(R.id.tvEmptyPedidosUsuario).getVisibility());
    }

    // ---- the rules these jobs rest on

    @Test
    public void pedidosNovosVemPrimeiroComoRecebido() throws Exception {
        pedidoDeOutroAparelho("0", "6.00", "15");
        pedidoDeOutroAparelho("1", "0", "9.00");
        sessaoMaria();
        RecyclerView rv = abrir().findViewById(R.id.rvPedidosUsuario);
        String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 20:30";
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("#2 | " + hoje + " | R$ 9.00 | Restaurante Sabor do Mar | Recebido | Dinheiro | Retirada no local", linha(rv, 0));
        assertEquals("#1 | " + hoje + " | R$ 15.00 | Restaurante Sabor do Mar | Recebido | Dinheiro | Delivery: R$ 6.00", linha(rv, 1));
        assertEquals(Color.RED, status(rv, 0).getCurrentTextColor());
        assertEquals(0, status(rv, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("#1 | 10/01/2025 20:15", linha(rv, 2).substring(0, 21));
    }

    @Test
    public void usuarioSemPedidosVeOAviso() {
        perfil().edit().putBoolean("logado", true).putInt("id_usuario", 42).commit();
        PedidosUsuario tela = Robolectric.buildActivity(PedidosUsuario.class).setup().get();
        assertEquals(View.GONE, tela.findViewById(R.id.rvPedidosUsuario).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tvEmptyPedidosUsuario).getVisibility());
    }
}
