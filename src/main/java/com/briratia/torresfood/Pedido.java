/*
 * Shows the cart kept in the static itensPedido through PedidoAdapter and lets the user remove
 * items, which updates the totals in Config. It offers only the order types, payment methods and
 * addresses that fit ClienteAtual and the chosen type. Sending runs a chain of checks, builds the
 * order parameters with the items as a JSON array, and posts them through AdicionarPedido. Both
 * network tasks run as AsyncTasks that a plain Thread waits on, with results passed back through
 * runOnUiThread. logado() must run before id_usuario is used, and calcularTaxaEntrega sets
 * valor_delivery in onCreate before any send.
 */
package com.briratia.torresfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briratia.torresfood.adapters.PedidoAdapter;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.EnderecoUsuario;
import com.briratia.torresfood.model.FormaPgto;
import com.briratia.torresfood.model.Produto;
import com.briratia.torresfood.model.ValorDelivery;
import com.briratia.torresfood.tasks.AdicionarPedido;
import com.briratia.torresfood.tasks.CarregarEnderecosUsuario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart of the restaurant held in ClienteAtual, and the sending of the order. The items live in
 * the static itensPedido, filled by Produtos; the totals live in Config, where the callers read
 * their cart badges. Sending needs a logged-in user, an open restaurant and at least its minimum.
 */
public class Pedido extends Activity {

    // Never null: Categorias reads its size and clears it before anything is added.
    public static ArrayList<Produto> itensPedido = new ArrayList<>();

    private ListView lvItensPedido;
    private TextView tvTotalPedido, tvTaxaEntrega;
    private RadioGroup rgTipoPedido;
    private EditText etMesa;
    private LinearLayout llEntrega;
    private Spinner spEnderecoPedido, spFormaPgto;
    /**
     * Built over the same static list, so removing from itensPedido and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private PedidoAdapter pedidoAdapter;

    /**
     * Set only by logado(). It stays 0 until that runs.
     */
    private int id_usuario;
    /**
     * Parallel to the address spinner: spinner position N is entry N here. It stays empty until
     * the addresses load.
     */
    private ArrayList<EnderecoUsuario> listaEnderecos = new ArrayList<>();
    /**
     * Parallel to the payment spinner. It is rebuilt on each order-type change.
     */
    private ArrayList<FormaPgto> listaFormasPgto = new ArrayList<>();
    /**
     * Fee text set once by calcularTaxaEntrega, either "0" or two decimals with a dot.
     */
    private String valor_delivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);

        TextView tvNomeClientePedido = findViewById(R.id.tvNomeClientePedido);
        tvNomeClientePedido.setText(ClienteAtual.getNome());

        lvItensPedido = findViewById(R.id.lvItensPedido);
        // The empty view replaces the list while itensPedido has no items.
        lvItensPedido.setEmptyView(findViewById(R.id.tvEmptyPedido));
        pedidoAdapter = new PedidoAdapter(Pedido.this, itensPedido);
        lvItensPedido.setAdapter(pedidoAdapter);
        lvItensPedido.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmarRemocao(position);
            }
        });

        tvTotalPedido = findViewById(R.id.tvTotalPedido);
        tvTotalPedido.setText("R$ " + Config.getTotalPedido());

        TextView tvMensagemPedido = findViewById(R.id.tvMensagemPedido);
        // The message can also arrive as the text "null", which is treated like no message at all.
        if (ClienteAtual.getMensagem_pedido() != null && !ClienteAtual.getMensagem_pedido().equals("")
                && !ClienteAtual.getMensagem_pedido().equals("null")) {
            tvMensagemPedido.setText(ClienteAtual.getMensagem_pedido());
            tvMensagemPedido.setVisibility(View.VISIBLE);
        }

        etMesa = findViewById(R.id.etMesa);
        llEntrega = findViewById(R.id.llEntrega);
        spEnderecoPedido = findViewById(R.id.spEnderecoPedido);
        spFormaPgto = findViewById(R.id.spFormaPgto);

        tvTaxaEntrega = findViewById(R.id.tvTaxaEntrega);
        // tvTaxaEntrega must be found first. This also has to run before enviarPedido reads
        // valor_delivery.
        calcularTaxaEntrega();

        // Only the ways the restaurant offers are shown; the first of them starts checked.
        RadioButton rbDelivery = findViewById(R.id.rbDelivery);
        RadioButton rbRetirada = findViewById(R.id.rbRetirada);
        RadioButton rbMesa = findViewById(R.id.rbMesa);
        // Only visibility changes, so the hidden buttons still exist in the group.
        rbDelivery.setVisibility(ClienteAtual.isDelivery() ? View.VISIBLE : View.GONE);
        rbRetirada.setVisibility(ClienteAtual.isRetirada() ? View.VISIBLE : View.GONE);
        rbMesa.setVisibility(ClienteAtual.isPedido_mesa() ? View.VISIBLE : View.GONE);

        rgTipoPedido = findViewById(R.id.rgTipoPedido);
        // Registered before the check() calls below, so the first check already runs it. That sets
        // up the sections and the payment list. If no type is offered, nothing is checked, the
        // payment list stays empty and sending stops at the type check.
        rgTipoPedido.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Delivery shows the address section and table shows the table field. Pickup hides
                // both.
                llEntrega.setVisibility(checkedId == R.id.rbDelivery ? View.VISIBLE : View.GONE);
                etMesa.setVisibility(checkedId == R.id.rbMesa ? View.VISIBLE : View.GONE);
                atualizarFormasPgto(checkedId == R.id.rbDelivery);
            }
        });
        if (ClienteAtual.isDelivery()) {
            rgTipoPedido.check(R.id.rbDelivery);
        } else if (ClienteAtual.isRetirada()) {
            rgTipoPedido.check(R.id.rbRetirada);
        } else if (ClienteAtual.isPedido_mesa()) {
            rgTipoPedido.check(R.id.rbMesa);
        }

        // Only a delivery needs an address, and a visitor has none to load.
        if (ClienteAtual.isDelivery() && logado()) {
            // logado() runs only when delivery is offered, because of the &&, and it sets the
            // id_usuario this call uses.
            buscarEnderecos();
        }

        Button btEnviarPedido = findViewById(R.id.btEnviarPedido);
        btEnviarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarPedido();
            }
        });

        ImageButton ibVoltar = findViewById(R.id.ibVoltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the stored "logado" flag, false when it is absent, and sets id_usuario (0 when no
     * user is stored), as Categorias does.
     */
    private boolean logado() {
        SharedPreferences spPerfilUsuario = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        // Re-read on every call, so a login made after this screen opened is seen at send time.
        this.id_usuario = spPerfilUsuario.getInt("id_usuario", 0);
        return spPerfilUsuario.getBoolean("logado", false);
    }

    /**
     * The restaurant's coordinates are not kept anywhere, so the distance to the address is not
     * known: the fee is the one of the nearest range (the lowest distancia_min), and the text says
     * up to which distance it holds. No range means no fee. valor_delivery is "0" or "x.xx".
     */
    private void calcularTaxaEntrega() {
        // Keeps the range with the lowest distancia_min, and the first of equal ones. For (0–3 km,
        // 5.00) and (3–6 km, 8.00) the first wins and the text is "Taxa de entrega: R$ 5.00 (até 3
        // km)".
        ValorDelivery faixa = null;
        for (ValorDelivery vd : ClienteAtual.getListaValorDelivery()) {
            if (faixa == null || vd.getDistancia_min() < faixa.getDistancia_min()) {
                faixa = vd;
            }
        }

        // The range's value converted to double. A value of 0 shows as free.
        double taxa = faixa == null ? 0 : Double.valueOf(faixa.getValor());
        if (taxa == 0) {
            valor_delivery = "0";
            tvTaxaEntrega.setText("Taxa de entrega: Grátis");
        } else {
            // String.format follows the device locale, so it may give "5,00". The replace turns
            // that into "5.00" for the server and for Double.valueOf in enviarPedido.
            valor_delivery = String.format("%.2f", taxa).replace(",", ".");
            tvTaxaEntrega.setText("Taxa de entrega: R$ " + valor_delivery);
        }
        if (faixa != null) {
            // Appended even to a free fee, as in "Taxa de entrega: Grátis (até 3 km)".
            tvTaxaEntrega.append(" (até " + faixa.getDistancia_max() + " km)");
        }
    }

    /**
     * Lists the restaurant's payment methods for delivery, or for paying on the spot (pickup and
     * table).
     */
    private void atualizarFormasPgto(boolean delivery) {
        // A fresh list each time, so its positions match the new spinner adapter.
        listaFormasPgto = new ArrayList<>();
        ArrayList<String> nomes = new ArrayList<>();
        for (FormaPgto fp : ClienteAtual.getListaFormas_Pgto()) {
            // Delivery keeps methods marked for delivery, and pickup or table keep those marked
            // local. A method with both flags appears in both lists.
            if (delivery ? fp.isDelivery() : fp.isLocal()) {
                listaFormasPgto.add(fp);
                nomes.add(fp.getNome());
            }
        }
        ArrayAdapter<String> adapterFormas = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nomes);
        adapterFormas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With no matching methods the spinner has no selection, and its position is -1, which
        // enviarPedido rejects.
        spFormaPgto.setAdapter(adapterFormas);
    }

    /**
     * Loads the user's addresses for a delivery. The task runs on its own, the wait is on a
     * separate thread and the list is filled on the UI thread.
     */
    private void buscarEnderecos() {
        // get() blocks until the task ends, so it is called from the new thread rather than the UI
        // thread.
        final CarregarEnderecosUsuario carregarEnderecosUsuario = new CarregarEnderecosUsuario(Pedido.this, id_usuario);
        carregarEnderecosUsuario.execute();
        new Thread() {
            public void run() {
                boolean carregou = false;
                try {
                    carregou = carregarEnderecosUsuario.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the Runnable can read it.
                final boolean sucesso = carregou;
                Pedido.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (sucesso) {
                            // The task's JSON is read only after it reported success.
                            atualizarEnderecos(carregarEnderecosUsuario.getJsonEnderecosUsuario().getListaEnderecosUsuario());
                        } else {
                            Toast.makeText(getApplicationContext(), "Não foi possível carregar seus endereços, verifique sua conexão e tente novamente", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }

    private void atualizarEnderecos(ArrayList<EnderecoUsuario> lista) {
        // Replaced together with the spinner adapter, so positions in both keep matching.
        listaEnderecos = lista;
        ArrayList<String> descricoes = new ArrayList<>();
        for (EnderecoUsuario eu : lista) {
            // Each entry reads like "Casa: Rua X, 10 - Centro".
            descricoes.add(eu.getLocal() + ": " + eu.getLogradouro() + ", " + eu.getNumero() + " - " + eu.getBairro());
        }
        ArrayAdapter<String> adapterEnderecos = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, descricoes);
        adapterEnderecos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEnderecoPedido.setAdapter(adapterEnderecos);
    }

    private void confirmarRemocao(final int position) {
        // The row position is an index into itensPedido, since the adapter is built over that
        // list.
        Produto produto = itensPedido.get(position);
        new AlertDialog.Builder(Pedido.this)
                .setMessage("Deseja remover " + produto.getNome().trim() + " do pedido?")
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position captured when the dialog was built.
                        removerItem(position);
                    }
                })
                .setTitle("Remover item")
                .setIcon(R.mipmap.ic_launcher).create().show();
    }

    /**
     * Takes the item's line total and quantity off Config's totals, which the callers' badges
     * read in onResume. An empty cart goes back to exactly "0.00" and 0.
     */
    private void removerItem(int position) {
        // The removed product's getValor is its line total. For a total of "12.50" and an item
        // worth "4.50" with quantity 2, the cart becomes "8.00" with two fewer items.
        Produto produto = itensPedido.remove(position);
        if (itensPedido.size() == 0) {
            Config.setTotalPedido("0.00");
            Config.setTotalItens(0);
        } else {
            // Not below zero, so rounding never leaves "-0.00".
            double restante = Math.max(0, Double.valueOf(Config.getTotalPedido()) - Double.valueOf(produto.getValor()));
            // Same locale-proof formatting as the fee, so Config always holds a dot decimal.
            Config.setTotalPedido(String.format("%.2f", restante).replace(",", "."));
            Config.setTotalItens(Config.getTotalItens() - produto.getQuantidade());
        }
        pedidoAdapter.notifyDataSetChanged();
        // Only this screen's total is refreshed here, and the callers re-read Config themselves.
        tvTotalPedido.setText("R$ " + Config.getTotalPedido());
    }

    private void mensagem(String titulo, String texto) {
        new AlertDialog.Builder(Pedido.this)
                .setMessage(texto)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(titulo)
                .setIcon(R.mipmap.ic_launcher).create().show();
    }

    /**
     * The checks run in order and stop at the first failure: empty cart, app orders off, closed,
     * below minimum, not logged in, type, table, address and payment.
     */
    private void enviarPedido() {
        if (itensPedido.size() == 0) {
            Toast.makeText(getApplicationContext(), "Seu pedido está vazio", Toast.LENGTH_LONG).show();
            return;
        }
        if (!ClienteAtual.isPedido()) {
            mensagem("Pedido pelo app", "O estabelecimento não recebe pedidos pelo app. Não é possível enviar o pedido.");
            return;
        }
        // A status other than "Aberto" (including none, outside today's hours) counts as closed.
        if (ClienteAtual.isFechado() || !"Aberto".equals(ClienteAtual.getStatus())) {
            mensagem("Estabelecimento fechado", "O estabelecimento encontra-se fechado no momento. Não é possível enviar o pedido.");
            return;
        }
        // The fee is not added yet, so it does not count toward the minimum. With a minimum of 20,
        // items at 18.00 and a fee of 5 are refused.
        if (Double.valueOf(Config.getTotalPedido()) < ClienteAtual.getValor_minimo()) {
            mensagem("Valor mínimo", "O valor mínimo para pedidos neste estabelecimento é R$ "
                    + String.format("%.2f", ClienteAtual.getValor_minimo()).replace(",", ".") + ".");
            return;
        }
        // This call also refreshes id_usuario, which the parameters below send.
        if (!logado()) {
            mensagem("Login", "Efetue login para enviar o pedido.");
            return;
        }

        // Sent as 0 for delivery, 1 for pickup and 2 for table.
        int tipo_pedido;
        int checado = rgTipoPedido.getCheckedRadioButtonId();
        if (checado == R.id.rbDelivery) {
            tipo_pedido = 0;
        } else if (checado == R.id.rbRetirada) {
            tipo_pedido = 1;
        } else if (checado == R.id.rbMesa) {
            tipo_pedido = 2;
        } else {
            Toast.makeText(getApplicationContext(), "Escolha como deseja receber o pedido", Toast.LENGTH_LONG).show();
            return;
        }

        String mesa = "";
        if (tipo_pedido == 2) {
            mesa = etMesa.getText().toString().trim();
            // Only trimmed and tested for emptiness, so any non-empty text is accepted as a table.
            if (mesa.equals("")) {
                Toast.makeText(getApplicationContext(), "Informe o número da mesa", Toast.LENGTH_LONG).show();
                return;
            }
        }

        int id_endereco_usuario = 0;
        if (tipo_pedido == 0) {
            // The list is empty while the addresses load, after a failed load or when the user has
            // none. A position of -1 means no selection.
            if (listaEnderecos.size() == 0 || spEnderecoPedido.getSelectedItemPosition() < 0) {
                Toast.makeText(getApplicationContext(), "Cadastre um endereço de entrega em Meu cadastro", Toast.LENGTH_LONG).show();
                return;
            }
            // The spinner position indexes listaEnderecos because both were built from the same
            // list.
            id_endereco_usuario = listaEnderecos.get(spEnderecoPedido.getSelectedItemPosition()).getId_endereco_usuario();
        }

        if (listaFormasPgto.size() == 0 || spFormaPgto.getSelectedItemPosition() < 0) {
            Toast.makeText(getApplicationContext(), "Nenhuma forma de pagamento disponível para esta opção", Toast.LENGTH_LONG).show();
            return;
        }
        // The method's name is sent, not an id.
        String forma_pgto = listaFormasPgto.get(spFormaPgto.getSelectedItemPosition()).getNome();

        JSONArray itens = new JSONArray();
        try {
            for (Produto produto : itensPedido) {
                JSONObject item = new JSONObject();
                item.put("id_produto", produto.getId_produto());
                item.put("codigo", produto.getCodigo());
                item.put("nome", produto.getNome());
                // A null description is sent as "".
                item.put("descricao", produto.getDescricao() == null ? "" : produto.getDescricao());
                item.put("quantidade", produto.getQuantidade());
                item.put("valor", produto.getValor());
                itens.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The total sent is what the user pays: the items plus, for a delivery, the fee.
        String taxa = tipo_pedido == 0 ? valor_delivery : "0";
        // For items at "30.00" and a fee of "5.00" this gives 35.0, sent as "35.00". Pickup and
        // table add "0".
        double total = Double.valueOf(Config.getTotalPedido()) + Double.valueOf(taxa);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        params.add(new BasicNameValuePair("id_sistema_origem", String.valueOf(Config.getId_sistema_origem())));
        params.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));
        params.add(new BasicNameValuePair("id_cliente", String.valueOf(ClienteAtual.getId_cliente())));
        params.add(new BasicNameValuePair("tipo_pedido", String.valueOf(tipo_pedido)));
        params.add(new BasicNameValuePair("mesa", mesa));
        params.add(new BasicNameValuePair("id_endereco_usuario", String.valueOf(id_endereco_usuario)));
        params.add(new BasicNameValuePair("forma_pgto", forma_pgto));
        params.add(new BasicNameValuePair("valor_delivery", taxa));
        params.add(new BasicNameValuePair("total", String.format("%.2f", total).replace(",", ".")));
        params.add(new BasicNameValuePair("itens", itens.toString()));

        final ProgressDialog pDialog = new ProgressDialog(Pedido.this);
        pDialog.show();
        // setContentView comes after show(): the dialog builds its default content when first
        // shown, which would replace the custom layout. The transparent background leaves only
        // that layout visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.progress_dialog);
        pDialog.setCancelable(false);

        final AdicionarPedido adicionarPedido = new AdicionarPedido(Pedido.this, params);
        adicionarPedido.execute();
        // The same wait-then-post pattern as buscarEnderecos.
        new Thread() {
            public void run() {
                // Stays 0 on interruption or failure, which leads to the failure toast.
                int retorno = 0;
                try {
                    retorno = adicionarPedido.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                final int resultado = retorno;
                Pedido.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog is dismissed before either outcome is shown.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (resultado == 1) {
                            // The order is with the restaurant: the cart starts over.
                            itensPedido.clear();
                            Config.setTotalPedido("0.00");
                            Config.setTotalItens(0);
                            Toast.makeText(getApplicationContext(), "Pedido enviado com sucesso!", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // The screen stays open with the cart intact, so the user can send
                            // again.
                            Toast.makeText(getApplicationContext(), "Não foi possível enviar o pedido, tente novamente", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }
}
