/*
 * Shows a list of menu categories in a fragment and sends the user on to products, the order
 * screen, a phone call or a chat with the business. Categories load only when the refresh button
 * is tapped. A background thread runs CarregarCategorias, and each view change it makes is posted
 * back to the UI thread, ending in atualizarPainelCategorias on success. Business data comes from
 * the static ClienteAtual holder and the order total from Config. The user id and city index come
 * from SharedPreferences. The open/closed toolbar item is set by atualizarStatus, which needs the
 * menu captured in onCreateOptionsMenu.
 */
package com.briratia.torresfood.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.briratia.torresfood.Pedido;
import com.briratia.torresfood.Produtos;
import com.briratia.torresfood.R;
import com.briratia.torresfood.adapters.CategoriaAdapter;
import com.briratia.torresfood.global.CategoriaAtual;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Categoria;
import com.briratia.torresfood.services.JSONCategorias;
import com.briratia.torresfood.tasks.CarregarCategorias;
import com.briratia.torresfood.tasks.ChamadoTelefone;
import com.briratia.torresfood.util.AppInstalado;
import com.briratia.torresfood.util.Conexao;

import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

public class Cardapio extends Fragment {

    private ListView lvCategorias;
    private TextView tvEmptyView;
    private CategoriaAdapter categoriaAdapter;
    private JSONCategorias jsonCategorias;
    View view;
    private Toolbar toolbar;
    /**
     * id_usuario is the saved user id (0 when none) and is refreshed by logado; cidade is an index
     * into the city list of selecionarCidade, with -1 meaning no city chosen.
     */
    private int id_usuario, cidade;
    /**
     * Kept from onCreateOptionsMenu so atualizarStatus can reach the status item later; it stays
     * null until the menu is created.
     */
    private Menu menu;
    private MenuItem menuItem;
    private Conexao conexao;
    private TextView tvTotalItens;
    private FloatingActionButton fabPedido;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btAtualizar;
    private static final int REQUEST_LOCAL = 99;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cardapio, container, false);
        setHasOptionsMenu(true);
        //CONFIGURANDO O TOOLBAR PARA SER PREENCHIDO
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        SharedPreferences sp = this.getContext().getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
        // The saved city index, or -1 when nothing was stored.
        cidade = sp.getInt("cidade", -1);

        fabPedido = view.findViewById(R.id.fabPedido);
        tvTotalItens = view.findViewById(R.id.tvTotalItens);

        lvCategorias = (ListView) view.findViewById(R.id.lvCategorias);
        tvEmptyView = (TextView) view.findViewById(R.id.tvEmptyCardapio);
        // Registering the empty view lets the ListView show tvEmptyView in place of the list
        // whenever its adapter has no rows.
        lvCategorias.setEmptyView(tvEmptyView);

        btAtualizar = view.findViewById(R.id.btAtualizar);
        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself at once, and buscarCategorias shows it again only if
                // loading fails; this click is the only place here that starts a load.
                v.setVisibility(View.GONE);
                buscarCategorias();
            }
        });

        //CLIQUE PARA SELECIONAR A CATEGORIA E ABRIR A ACTIVITY PRODUTOS
        lvCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Categoria categoria = (Categoria) parent.getAdapter().getItem(position);

                // The chosen category's id, name and description go into the static CategoriaAtual
                // holder before Produtos is started, so the selection is already stored when that
                // screen is created.
                CategoriaAtual.setId(categoria.getId_categoria());
                CategoriaAtual.setNome(categoria.getNome());
                CategoriaAtual.setDescricao(categoria.getDescricao());

                Intent it = new Intent(getContext(), Produtos.class);
                startActivity(it);
            }
        });

        logado();

        //VERIFICA SE HÁ CONEXÃO COM A INTERNET
        conexao = new Conexao(getContext());
        // A blocking dialog appears only when there is no connection at creation time; it can't be
        // cancelled, so the user must retry or leave.
        if (!conexao.verificarConexao()) {
            //CASO NÃO CONSIGA CONECTAR APRESENTA MSG PARA USUARIO
            final AlertDialog.Builder msgConexao = new AlertDialog.Builder(getContext());
            msgConexao.setMessage("Verifique sua conexão de internet e tente novamente!").setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Each retry checks the connection again; if still offline, the dismissed
                    // dialog is replaced by a new one from the same builder, so the prompt keeps
                    // coming back until a connection is found or the user picks Sair.
                    if (conexao.verificarConexao()) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        msgConexao.show();
                    }
                }
            }).setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sair closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            }).setTitle("Sem conexão").setIcon(R.mipmap.ic_launcher).setCancelable(false).create();
            msgConexao.show();
        }

        // Ao puxar para atualizar, encerra a animação e apenas verifica a conexão
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srClientes);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down only stops the spinner and repeats the connection check; the
                // check's result isn't used here and nothing is reloaded.
                swipeRefreshLayout.setRefreshing(false);
                conexao.verificarConexao();
            }
        });

        //BOTÃO DE CHAMADO
        final FloatingActionButton fabChamada = view.findViewById(R.id.fabChamada);
        fabChamada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri ligarParaTelefone = Uri.parse("tel:" + ClienteAtual.getTelefone());
                // ACTION_DIAL opens the dialer with the business number filled in, but the user
                // still has to place the call.
                Intent ligarIntent = new Intent(
                        Intent.ACTION_DIAL, ligarParaTelefone);

                // ChamadoTelefone is started before the dialer takes over the screen.
                new ChamadoTelefone(getContext()).execute();

                startActivity(ligarIntent);
            }
        });

        //O que acontecerá quando clicar no botão do WhatsApp (Chat)
        final FloatingActionButton fabWhats = view.findViewById(R.id.fabWhats);
        fabWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //verificar se o cliente tem whatsapp
                if (ClienteAtual.isTemWhats()) {

                    AppInstalado app = new AppInstalado(getContext());
                    // There are three outcomes. With the chat app installed, it opens a send link
                    // to the business. Without it but with the Play Store present, it opens the
                    // app's store page. With neither, it only shows a toast.
                    if (app.verificar("com.whatsapp")) {
                        //abrir o whatsapp
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + ClienteAtual.getWhats().replace("+", "") + "&text=" + URLEncoder.encode("Contato através do " + (getString(R.string.app_name))));

                        // The business number has every '+' removed, and the prefilled message
                        // naming the app is URL-encoded before both go into the send link.
                        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(whatsappIntent);
                    } else if (app.verificar("com.android.vending")) {
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } else {
                        Toast.makeText(getContext(), "Play Store não encontrada, atualize e tente novamente", Toast.LENGTH_LONG).show();
                    }

                } else {
                    //informar que o cliente não tem atendimento via whatsappp
                    Toast.makeText(getContext(), "Este cliente não possui atendimento via whatsapp", Toast.LENGTH_LONG).show();
                }
            }
        });

        fabPedido = view.findViewById(R.id.fabPedido);
        // Opens the Pedido screen; whether this button is visible is decided in onResume.
        fabPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Pedido.class));
            }
        });

        // Oculta os botões de contato ao rolar para baixo e os mostra ao rolar para cima
        lvCategorias.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the first visible row at the previous scroll event, starting at 0; it lives
            // in this listener instance and is never reset.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row moving from 3 to 5 means scrolling down and
                // hides the call and chat buttons. A move from 5 to 4 shows them again, and an
                // unchanged index leaves them as they are.
                if (firstVisibleItem > lastVisibleItem) {
                    fabChamada.hide(true);
                    fabWhats.hide(true);
                } else if (firstVisibleItem < lastVisibleItem) {
                    fabChamada.show(true);
                    fabWhats.show(true);
                }
                lastVisibleItem = firstVisibleItem;
            }
        });

        return view;
    }

    // Lê o id do usuário salvo e informa se ele está logado
    private boolean logado() {

        // buscarCategorias depends on this id_usuario assignment: it calls logado right before
        // building the load task so the task gets the current saved id. The return value is the
        // saved logged-in flag, false if it was never stored.
        SharedPreferences sp = this.getContext().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        id_usuario = sp.getInt("id_usuario", 0);

        return sp.getBoolean("logado", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //mostrar fab do carrinho de compras se houver itens na lista de compras
        if (!Config.getTotalPedido().equals("0.00")) {
            // Runs on every resume, so coming back from other screens refreshes the badge. The
            // cart button and item count appear only when Config.getTotalPedido() differs from the
            // exact string "0.00"; for example, a total of "12.50" with 3 items shows "3".
            // INVISIBLE keeps their space in the layout.
            tvTotalItens.setText(String.valueOf(Config.getTotalItens()));
            tvTotalItens.setVisibility(View.VISIBLE);
            fabPedido.setVisibility(View.VISIBLE);
        } else {
            tvTotalItens.setVisibility(View.INVISIBLE);
            fabPedido.setVisibility(View.INVISIBLE);

        }
    }

    private void selecionarCidade() {
        // A city's position in this array is the stored city index: 0, 1 or 2.
        String[] cidades = {"Sombrio-SC", "Torres-RS", "Turvo-SC"};

        // Reset to -1 so that pressing Ok without tapping a row leaves cidade at -1 instead of the
        // earlier choice.
        cidade = -1;

        View alertView = View.inflate(getContext(), R.layout.alert_padrao, null);
        TextView tvTituloAlert = (TextView) alertView.findViewById(R.id.tvTituloAlert);
        ListView lvAlert = (ListView) alertView.findViewById(R.id.lvAlert);
        lvAlert.setVisibility(View.VISIBLE);
        tvTituloAlert.setText("Selecione a cidade");

        SharedPreferences sp = this.getContext().getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
        // Used to pre-check the saved city in the list; with no saved city the value is -1.
        int cidadeSalva = sp.getInt("cidade", -1);

        AlertDialog.Builder builderCidade = new AlertDialog.Builder(getContext());
        lvAlert.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvAlert.setAdapter(new ArrayAdapter(getContext(), R.layout.lista_single_choice, cidades));
        lvAlert.setItemChecked(cidadeSalva, true);
        lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only records its position; nothing else happens until Ok.
                cidade = position;
            }
        });

        // Not cancellable, so the dialog closes only through Ok, which calls buscarCliente before
        // dismissing.
        builderCidade
                .setView(alertView)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buscarCliente();
                        dialog.dismiss();
                    }
                }).setCancelable(false);

        AlertDialog alertDialogCidade = builderCidade.create();
        alertDialogCidade.show();

    }

    private void buscarCliente() {
    }

    private void buscarCategorias() {
        // The progress bar is looked up in the fragment's root view on each call.
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        // Refreshes id_usuario before the task is built with it.
        logado();
        final CarregarCategorias carregarCategorias = new CarregarCategorias(getContext(), id_usuario);

        btAtualizar.setVisibility(View.GONE);

        // The work runs on a separate thread because get() below blocks until the task finishes.
        // Every view change is sent back with runOnUiThread, and each post first checks
        // getActivity(), so nothing is posted once the fragment has no activity.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvEmptyView.setVisibility(View.INVISIBLE);
                            lvCategorias.setVisibility(View.INVISIBLE);
                            progress.setVisibility(ProgressBar.VISIBLE);
                        }
                    });
                }

                try {

                    // get() waits for the task's Boolean. True means the parsed categories can be
                    // read from getJsonCategorias, and false means loading failed.
                    if (carregarCategorias.execute().get()) {
                        jsonCategorias = carregarCategorias.getJsonCategorias();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    atualizarPainelCategorias();
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the list is removed, the error text goes into
                                    // tvEmptyView (made visible by the last step below), and the
                                    // retry button comes back.
                                    lvCategorias.setVisibility(View.GONE);
                                    tvEmptyView.setText(R.string.categorias_erro);
                                    btAtualizar.setVisibility(View.VISIBLE);
                                    Toast.makeText(getContext(), "Não foi possível  listar as categorias, tente novamente.", Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // An interruption or an exception inside the task shows a different toast and
                    // the retry button; the empty view keeps its previous text.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Não foi possível carregar a lista de categorias, verifique sua conexão e tente novamente.", Toast.LENGTH_LONG).show();
                                btAtualizar.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                }
                // This is posted last, so on the UI thread it runs after the result handling
                // above. It hides the spinner and shows tvEmptyView, which then holds the error
                // text, the empty-list message or an empty string.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(ProgressBar.GONE);
                            tvEmptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    private void atualizarPainelCategorias() {
        // Runs on the UI thread after a successful load, so jsonCategorias is already set.
        lvCategorias.setVisibility(View.VISIBLE);

        // Each load builds a new adapter and replaces the old one instead of updating it.
        categoriaAdapter = new CategoriaAdapter(getContext(), jsonCategorias.getListaCategorias());
        lvCategorias = (ListView) view.findViewById(R.id.lvCategorias);
        lvCategorias.setAdapter(categoriaAdapter);

        // An empty result shows categorias_vazio; otherwise the text is cleared, so the empty view
        // made visible after loading shows nothing over the rows.
        if (categoriaAdapter.isEmpty()) {
            tvEmptyView.setText(R.string.categorias_vazio);
        } else {
            tvEmptyView.setText("");
        }

        // Refreshes the status item after loading; this requires menu to be non-null by now.
        atualizarStatus();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so atualizarStatus can find the status item whenever data changes later.
        this.menu = menu;
        atualizarStatus();
    }

    private void atualizarStatus() {
        // menu must already be set by onCreateOptionsMenu, since findItem is called on it
        // directly. The item changes only when ClienteAtual has a non-zero id. A status of exactly
        // "Aberto" shows the open title and icon; any other value shows "Fechado".
        MenuItem item = menu.findItem(R.id.action_status);
        if (ClienteAtual.getId_cliente() != 0) {
            if (ClienteAtual.getStatus().equals("Aberto")) {
                item.setTitle("Aberto");
                item.setIcon(R.drawable.ic_menu_aberto);
            } else {
                item.setTitle("Fechado");
                item.setIcon(R.drawable.ic_menu_fechado);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // action_local opens the city picker. action_status shows a dialog with the status as its
        // title and in its message; for example, "Fechado" gives "O estabelecimento encontra-se
        // Fechado". No dialog appears when the status is null.
        if (itemId == R.id.action_local) {
            selecionarCidade();
        } else if (itemId == R.id.action_status) {
            String mensagem = "O estabelecimento encontra-se " + ClienteAtual.getStatus();
            if (ClienteAtual.getStatus() != null) {
                final AlertDialog.Builder msgStatus = new AlertDialog.Builder(getContext());
                msgStatus.setMessage(mensagem).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(ClienteAtual.getStatus()).setIcon(R.mipmap.ic_launcher).create();
                msgStatus.show();
            }
        }
        // Always returns the superclass result, even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }


}
