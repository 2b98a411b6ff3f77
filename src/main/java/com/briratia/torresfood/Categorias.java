/*
 * Lists a client's product categories and serves as the hub for ordering from that client. Tapping
 * a category stores it in CategoriaAtual and opens Produtos, while buttons dial the client, open a
 * WhatsApp chat, add the client to favorites, show client details or open the current order. On
 * create it reads the login state, then loads categories on a worker thread if a connection check
 * passes, and otherwise offers a retry dialog. The open order lives in the static
 * Pedido.itensPedido list: onResume reads it to show the item badge, both back paths ask for
 * confirmation while it holds items, and onDestroy clears it when the activity finishes.
 */
package com.briratia.torresfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briratia.torresfood.adapters.CategoriaAdapter;
import com.briratia.torresfood.global.CategoriaAtual;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.services.JSONCategorias;
import com.briratia.torresfood.tasks.AdicionarFavorito;
import com.briratia.torresfood.tasks.CarregarCategorias;
import com.briratia.torresfood.tasks.ChamadoTelefone;
import com.briratia.torresfood.tasks.ChamadoWhats;
import com.briratia.torresfood.util.AppInstalado;
import com.briratia.torresfood.util.Conexao;
import com.briratia.torresfood.util.WhatsApp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Categorias extends Activity {

    /**
     * Kept as a field so the retry button of the no-connection dialog can check the connection
     * again.
     */
    private Conexao conexao;

    private TextView tvNomeCliente, tvTotalItens;
    private FloatingActionButton fabPedido;

    /**
     * Filled by logado() from the user profile preferences, and 0 when no user id is stored; it is
     * sent with the favorite request and the category load.
     */
    private int id_usuario;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    private ListView lvCategorias;
    /**
     * Written on the worker thread in buscarCategorias and read on the UI thread only after it is
     * set, through the posted atualizarPainelCategorias.
     */
    private JSONCategorias jsonCategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);

        tvNomeCliente = findViewById(R.id.tvNomeCliente);
        tvNomeCliente.setText(ClienteAtual.getNome());

        fabPedido = findViewById(R.id.fabPedido);

        tvTotalItens = findViewById(R.id.tvTotalItens);

        lvCategorias = findViewById(R.id.lvCategorias);

        lvCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Categoria objects, so the item at the tapped position can be
                // cast directly.
                Categoria categoria = (Categoria) parent.getAdapter().getItem(position);

                // Produtos receives no intent extras; the chosen category travels only through the
                // static CategoriaAtual fields, so they must be set before startActivity.
                CategoriaAtual.setId(categoria.getId_categoria());
                CategoriaAtual.setNome(categoria.getNome());
                CategoriaAtual.setDescricao(categoria.getDescricao());

                Intent intent = new Intent(Categorias.this, Produtos.class);
                startActivity(intent);
            }
        });

        ImageButton ibVoltar = findViewById(R.id.ibVoltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty order leaves at once; otherwise the user must confirm losing it, the
                // same rule onBackPressed applies.
                if(Pedido.itensPedido.size() == 0){
                    finish();
                }else{
                    msgSaida();
                }
            }
        });

        ImageButton ibFavoritar = findViewById(R.id.ibFavoritar);
        ibFavoritar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logado() also refreshes id_usuario, so the id sent below matches the stored
                // profile at click time.
                if(logado()){
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                    params.add(new BasicNameValuePair("id_sistema", String.valueOf(Config.getId_sistema())));
                    params.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));
                    params.add(new BasicNameValuePair("id_cliente", String.valueOf(ClienteAtual.getId_cliente())));
                    new AdicionarFavorito(Categorias.this, params).execute();
                    // Clears the favorites-viewed flag in Config right after queuing the request,
                    // without waiting for its result.
                    Config.setFavoritosVisualizado(false);
                }else{
                    Toast.makeText(getApplicationContext(), "Efetue login para adicionar favoritos", Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageButton ibInformacao = findViewById(R.id.ibInformacao);
        ibInformacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Categorias.this, InformacoesCliente.class);
                startActivity(intent);
            }
        });

        final FloatingActionButton fabChamada = findViewById(R.id.fabChamada);
        fabChamada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; ChamadoTelefone is started just before the dialer opens.
                Uri uri = Uri.parse("tel:" + ClienteAtual.getTelefone());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                new ChamadoTelefone(Categorias.this).execute();
                startActivity(intent);
            }
        });

        final FloatingActionButton fabWhats = findViewById(R.id.fabWhats);
        fabWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ClienteAtual.isTemWhats()) {
                    AppInstalado appInstalado = new AppInstalado(Categorias.this);
                    if (appInstalado.verificar("com.whatsapp")) {
                        new ChamadoWhats(Categorias.this).execute();
                        // Every '+' is removed before the number goes into the phone parameter of
                        // the send URL, and the greeting text is URL-encoded so spaces and
                        // accented letters survive in the query.
                        String number = ClienteAtual.getWhats().replace("+", "");
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" +  URLEncoder.encode("Contato através do " + getString(R.string.app_name)));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        // Without WhatsApp, the code checks for the Play Store app so the market
                        // URI has something to open it; if that is missing too, only a toast is
                        // shown.
                        if (appInstalado.verificar("com.android.vending")) {
                            Uri uri = Uri.parse("market://details?id=com.whatsapp");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Play Store não encontrada, atualize e tente novamente", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Este cliente não possui atendimento via whatsapp", Toast.LENGTH_LONG).show();
                }
            }
        });

        fabPedido = findViewById(R.id.fabPedido);
        fabPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Categorias.this, Pedido.class);
                startActivity(intent);
            }
        });

        // Called for its side effect: it loads id_usuario before buscarCategorias hands it to
        // CarregarCategorias.
        logado();

        conexao = new Conexao(Categorias.this);
        if (conexao.verificarConexao()) {
            buscarCategorias();
        } else {
            // The builder is final so the retry handler can show a fresh dialog from it while the
            // connection is still down; with setCancelable(false) the user must choose between
            // retrying and leaving.
            final AlertDialog.Builder msgConexao = new AlertDialog.Builder(Categorias.this);
            msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                    .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (conexao.verificarConexao()) {
                                buscarCategorias();
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                msgConexao.show();
                            }
                        }
                    })
                    .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Categorias.this.finish();
                        }
                    })
                    .setTitle("Sem conexão")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .create().show();
        }

        lvCategorias.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Starts at 0 and holds the first visible row from the previous callback, which gives
            // the scroll direction.
            int lastVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling down hides the call and WhatsApp buttons and scrolling up shows them
                // again; an unchanged first row leaves them as they are. Example: first rows 0, 3,
                // 2 give no change, hide, then show.
                if (firstVisibleItem > lastVisibleItem) {
                    fabChamada.hide();
                    fabWhats.hide();
                } else if (firstVisibleItem < lastVisibleItem) {
                    fabChamada.show();
                    fabWhats.show();
                }
                lastVisibleItem = firstVisibleItem;
            }
        });

    }

    /**
     * Reads the stored profile: it sets id_usuario (0 if absent) and returns the stored logged-in
     * flag, which is false if none was saved.
     */
    private boolean logado() {
        SharedPreferences spPerfilUsuario = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        this.id_usuario = spPerfilUsuario.getInt("id_usuario", 0);
        boolean logado = spPerfilUsuario.getBoolean("logado", false);
        if (logado) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is open while it holds items, even a "Consulte" product priced 0.00.
        // onDestroy clears it.
        if (Pedido.itensPedido.size() != 0) {
            // Runs on every return to this screen, so the badge shows whatever
            // Config.getTotalItens holds when the user comes back from another activity.
            tvTotalItens.setText(String.valueOf(Config.getTotalItens()));
            tvTotalItens.setVisibility(View.VISIBLE);
            fabPedido.setVisibility(View.VISIBLE);
        } else {
            tvTotalItens.setVisibility(View.INVISIBLE);
            fabPedido.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a progress dialog, waits on a worker thread for CarregarCategorias to finish, then
     * fills the list on success or shows a toast on failure.
     */
    private void buscarCategorias() {
        final ProgressDialog pDialog = new ProgressDialog(Categorias.this);
        // Built here on the UI thread and only executed from the worker; it uses id_usuario as it
        // stands at this call.
        final CarregarCategorias carregarCategorias = new CarregarCategorias(Categorias.this, id_usuario);
        new Thread() {
            public void run() {
                // UI work is posted to the main thread, and these posts run in order, so the
                // dialog is shown before the dismiss posted at the end runs.
                Categorias.this.runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.show();
                        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        pDialog.setContentView(R.layout.progress_dialog);
                        pDialog.setCancelable(false);
                    }
                });
                try {
                    // get() blocks this worker thread, not the UI thread, until the task returns
                    // whether loading succeeded.
                    boolean carregou = carregarCategorias.execute().get();
                    if (carregou) {
                        jsonCategorias = carregarCategorias.getJsonCategorias();
                        Categorias.this.runOnUiThread(new Runnable() {
                            public void run() {
                                atualizarPainelCategorias();
                            }
                        });
                    } else {
                        Categorias.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Não foi possível listar as categorias, tente novamente", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Categorias.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Não foi possível carregar a lista de categorias, verifique sua conexão e tente novamente", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Reached after success, after failure and after either caught exception, so the
                // progress dialog is dismissed in each of those cases; isShowing avoids dismissing
                // one that is not shown.
                Categorias.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                    }
                });
            }
        }.start();
    }

    private void atualizarPainelCategorias() {
        // Looks the list view up again before setting a new adapter built from the loaded
        // categories.
        lvCategorias = findViewById(R.id.lvCategorias);
        lvCategorias.setAdapter(new CategoriaAdapter(Categorias.this, jsonCategorias.getListaCategorias()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty grantResults array means the request was interrupted, so it is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new WhatsApp(Categorias.this).iniciarContato();
                } else {
                    Toast.makeText(getApplicationContext(), "É necessário permitir acesso aos contatos para continuar", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (Pedido.itensPedido.size() == 0) {
            super.onBackPressed();
        } else {
            msgSaida();
        }
    }

    /**
     * Confirms leaving while the order holds items: "Não" keeps the screen open, and "Sim"
     * finishes it, which makes onDestroy clear the order.
     */
    private void msgSaida() {
        new AlertDialog.Builder(Categorias.this)
                .setMessage("Você possui um pedido em aberto, se sair agora, irá perder os dados do pedido, deseja realmente sair?")
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Categorias.this.finish();
                    }
                })
                .setTitle("Pedido em aberto")
                .setIcon(R.mipmap.ic_launcher).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation or other configuration change keeps the order and the client.
        if (!isFinishing()) {
            return;
        }
        // Reached only when the activity is finishing: the client's contacts and hours and the
        // static order state are reset, so the next client starts with an empty order.
        ClienteAtual.limparContatosEHorarios();

        // Totals go back to the values an empty order has: "0.00" for the price string and 0
        // items.
        Config.setTotalPedido("0.00");
        Config.setTotalItens(0);

        Pedido.itensPedido.clear();
    }
}
