/*
 * Lists the establishments (Cliente objects) loaded for the stored user, with search, ordering
 * from saved settings, and a context action that adds a favourite. onResume calls buscarClientes
 * only while the global Config flag says the list has not been shown yet. A worker thread waits
 * for CarregarClientes and posts every view change back to the UI thread, and
 * atualizarPainelClientes sorts, binds the adapter and sets that flag. The floating menu, the
 * scroll listener and the text watcher share the search state through mostra_pesquisa,
 * painelPesquisa and observadorPesquisa. A long press stores id_cliente before the context menu
 * reads it.
 */
package com.briratia.torresfood.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.briratia.torresfood.Categorias;
import com.briratia.torresfood.Configuracoes;
import com.briratia.torresfood.R;
import com.briratia.torresfood.adapters.ClienteAdapter;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.services.JSONClientes;
import com.briratia.torresfood.tasks.AdicionarFavorito;
import com.briratia.torresfood.tasks.CarregarClientes;
import com.briratia.torresfood.util.Conexao;
import com.briratia.torresfood.util.DefinirClienteAtual;
import com.briratia.torresfood.util.OrganizarOrdemAlfabetica;
import com.briratia.torresfood.util.OrganizarPorDestaque;
import com.briratia.torresfood.util.OrganizarPorDistancia;
import com.briratia.torresfood.util.OrganizarPorPedido;
import com.briratia.torresfood.util.OrganizarPorStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Clientes extends Fragment implements View.OnClickListener {

    /**
     * Root view kept from onCreateView so buscarClientes can find the progress bar later.
     */
    private View view;

    private ListView lvClientes;
    /**
     * Stays null until the first successful load, so code that touches it checks for null first.
     * Whenever it is non-null, jsonClientes has also been assigned.
     */
    private ClienteAdapter clienteAdapter;

    private RelativeLayout painelPesquisa;
    private EditText etPesquisa;
    /**
     * The search watcher added on the latest opening of the panel, kept so the next opening can
     * remove it.
     */
    private TextWatcher observadorPesquisa;

    private Conexao conexao;
    /**
     * Holds the loaded list, which is sorted in place and handed to the adapter again to restore
     * the full list after a search.
     */
    private JSONClientes jsonClientes;

    private TextView emptyView;
    private Button btAtualizar;

    private SwipeRefreshLayout swipeRefreshLayout;

    private FloatingActionMenu famPesquisa;

    /**
     * True while search is open, even when scrolling has hidden the panel, so that scrolling up
     * can show it again.
     */
    private boolean mostra_pesquisa;

    /**
     * Filled as a side effect of logado(), 0 when no user is stored.
     */
    private int id_usuario;
    /**
     * Set by the long-click listener just before the context menu opens, and read when the
     * favourite action is chosen.
     */
    private int id_cliente;

    //CONSTANTES
    private static final int REQUEST_CONFIGURACOES = 98;

    public Clientes() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Carregar layout do fragment
        view = inflater.inflate(R.layout.fragment_clientes, container, false);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        lvClientes = (ListView) view.findViewById(R.id.lvClientes);
        emptyView = (TextView) view.findViewById(R.id.tvEmptyClientes);
        // The ListView shows emptyView on its own while the adapter is empty. buscarClientes also
        // sets its visibility by hand while loading.
        lvClientes.setEmptyView(emptyView);
        btAtualizar = (Button) view.findViewById(R.id.btAtualizar);
        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection the button hides itself at once. buscarClientes hides it too
                // and shows it again only when loading fails. Without one it stays.
                if (conexao.verificarConexao()) {
                    v.setVisibility(View.GONE);
                }
                atualizarLista();
            }
        });

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lvClientes);

        //LAYOUT PESQUISA
        painelPesquisa = (RelativeLayout) view.findViewById(R.id.painelPesquisa);
        etPesquisa = (EditText) view.findViewById(R.id.etPesquisa);

        //CONEXÃO
        conexao = new Conexao(getContext());

        lvClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The object is not kept. Creating it with the clicked row is what records the
                // chosen client, before Categorias opens.
                DefinirClienteAtual definirCliente = new DefinirClienteAtual(parent, position);

                startActivity(new Intent(getContext(), Categorias.class));
            }
        });

        lvClientes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Works with any row position because the item is read from the adapter that is
                // showing at that moment, filtered or not.
                Cliente cliente = (Cliente) parent.getAdapter().getItem(position);
                id_cliente = cliente.getId_cliente();

                // Returning false leaves the event unconsumed, so the registered context menu
                // still opens. onContextItemSelected then uses the id_cliente stored here.
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srClientes);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because buscarClientes shows its own progress
                // bar.
                swipeRefreshLayout.setRefreshing(false);
                atualizarLista();
            }
        });

        //Pesquisa
        famPesquisa = (FloatingActionMenu) view.findViewById(R.id.famPesquisa);
        famPesquisa.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Opening the menu while search is showing closes the search and clears its text,
                // so only one of the two is active.
                if(opened) {
                    if(painelPesquisa.getVisibility() == View.VISIBLE) {
                        painelPesquisa.setVisibility(View.INVISIBLE);
                        etPesquisa.setText("");
                        mostra_pesquisa = false;
                    }
                }
            }
        });

        FloatingActionButton fabComida = (FloatingActionButton) view.findViewById(R.id.fabComida);
        fabComida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Food and drink both pass true to the adapter filter, and the restaurant button
                // passes false.
                oQueComer(true);
                famPesquisa.close(true);
            }
        });

        FloatingActionButton fabBebida = (FloatingActionButton) view.findViewById(R.id.fabBebida);
        fabBebida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oQueComer(true);
                famPesquisa.close(true);
            }
        });

        FloatingActionButton fabRestaurante  = (FloatingActionButton) view.findViewById(R.id.fabRestaurante);
        fabRestaurante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oQueComer(false);
                famPesquisa.close(true);
            }
        });

        ImageButton ibCancelarPesquisa = (ImageButton) view.findViewById(R.id.ibPesquisa);
        ibCancelarPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                painelPesquisa.setVisibility(View.INVISIBLE);
                etPesquisa.setText("");
                mostra_pesquisa = false;
                if(clienteAdapter != null) {
                    // Puts back the full unfiltered list. The null check also covers jsonClientes,
                    // which is always set before the adapter exists.
                    clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
                }
            }
        });

        lvClientes.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 0 and holds the first visible index of the previous callback, giving the
            // direction of scrolling.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item goes from 3 to 5, which means scrolling down, so the
                // menu button and any open search panel hide. Going from 5 to 3 shows them again.
                // With no change in the index, nothing happens.
                if (firstVisibleItem > lastVisibleItem) {
                    famPesquisa.hideMenuButton(true);
                    if(mostra_pesquisa) {
                        painelPesquisa.setVisibility(View.INVISIBLE);
                    }
                }
                else if (firstVisibleItem < lastVisibleItem) {
                    famPesquisa.showMenuButton(true);
                    if(mostra_pesquisa) {
                        painelPesquisa.setVisibility(View.VISIBLE);
                    }
                }

                lastVisibleItem = firstVisibleItem;
            }

        });

        // Called here only so id_usuario is filled in early. The result is ignored.
        logado();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The flag is set only after a list has been shown, so a failed load tries again on the
        // next resume, while a successful one does not fetch again.
        if(!Config.isClientesVisualizado()) {
            if(conexao.verificarConexao()) {
                buscarClientes();
            }
            else {
                // The dialog cannot be cancelled, so the user must either try again or leave the
                // activity.
                final AlertDialog.Builder msgConexao = new AlertDialog.Builder(getActivity());
                msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!");
                msgConexao.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(conexao.verificarConexao()) {
                            buscarClientes();
                            dialog.dismiss();
                        }
                        else {
                            dialog.dismiss();
                            // With still no connection, the same builder shows a new dialog, so
                            // this prompt repeats until a connection exists or the user picks
                            // Sair.
                            msgConexao.show();
                        }

                    }
                });
                msgConexao.setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                        .setTitle("Sem conexão")
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private boolean logado() {
        // Returns the logged-in flag (false when missing) and, as a side effect, refreshes
        // id_usuario for buscarClientes and the favourite request.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        id_usuario = sharedPreferences.getInt("id_usuario", 0);
        return sharedPreferences.getBoolean("logado", false);
    }

    /**
     * Does nothing offline. When connected it closes an open search, restores the full list and
     * fetches again.
     */
    private void atualizarLista() {
        if(conexao.verificarConexao()) {

            if(painelPesquisa.getVisibility() == View.VISIBLE) {
                painelPesquisa.setVisibility(View.INVISIBLE);
                etPesquisa.setText("");
                mostra_pesquisa = false;
                // A lista pode ainda não ter sido carregada
                if(clienteAdapter != null && jsonClientes.getListaClientes() != null) {
                    clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
                }
            }

            buscarClientes();
        }
    }

    /**
     * Toggles the search panel. On opening it installs a watcher that filters with the given flag.
     * On closing it clears the text and restores the full list.
     */
    private void oQueComer(final boolean filtro) {

        if(painelPesquisa.getVisibility() == View.INVISIBLE) {

            painelPesquisa.setVisibility(View.VISIBLE);
            mostra_pesquisa = true;

            // Only the watcher of this opening stays, so an earlier filter does not run again.
            etPesquisa.removeTextChangedListener(observadorPesquisa);
            // Run after the old watcher is removed and before the new one is added, so clearing
            // the text starts no filter at all.
            etPesquisa.setText("");
            observadorPesquisa = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(clienteAdapter != null) {
                        // The full list is restored before each filter, so every keystroke filters
                        // all clients and not the result of the previous keystroke.
                        clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
                        clienteAdapter.getFilter(filtro).filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            };
            etPesquisa.addTextChangedListener(observadorPesquisa);
        }
        else {
            painelPesquisa.setVisibility(View.INVISIBLE);
            mostra_pesquisa = false;
            // The watcher is still attached here, so clearing the text also runs the filter once
            // with an empty query.
            etPesquisa.setText("");
            if(clienteAdapter != null) {
                clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
            }
        }
    }

    private void buscarClientes() {

        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

        // Reads id_usuario again so a login or logout since the last load is reflected in the
        // request.
        logado();

        final CarregarClientes carregarClientes = new CarregarClientes(getContext(), id_usuario);

        // Hidden for the whole load. Only the failure branch below shows it again.
        btAtualizar.setVisibility(View.GONE);

        final Thread thread = new Thread() {
            @Override
            public void run() {

                // The fragment may already be detached while the worker runs. Each UI post is then
                // skipped rather than calling on a null activity.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.INVISIBLE);
                            lvClientes.setVisibility(View.INVISIBLE);
                            progress.setVisibility(View.VISIBLE);
                        }
                    });
                }

                try {
                    // get() blocks this worker thread, not the UI thread, until the task reports
                    // true for success or false for failure.
                    if(carregarClientes.execute().get()) {
                        // Assigned from the worker thread. atualizarPainelClientes, which is
                        // posted next, is the first to read it.
                        jsonClientes = carregarClientes.getJsonClientes();

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    atualizarPainelClientes();
                                }
                            });
                        }
                    }
                    else {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lvClientes.setVisibility(View.GONE);
                                    emptyView.setText(R.string.clientes_erro);
                                    btAtualizar.setVisibility(View.VISIBLE);
                                    Toast.makeText(getContext(), "Não foi possível listar os estabelecimentos, tente novamente", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Não foi possível carregar a lista de estabelecimentos, verifique sua conexão e tente novamente", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                // Runs after every outcome. Because runnables posted from this thread run in
                // order, it comes after the panel update or the error display posted above.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            // After a successful load with items, emptyView has been given empty
                            // text, so making it visible shows nothing.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    /**
     * Must run on the UI thread with jsonClientes set. It sorts the list in place according to the
     * saved settings, binds a new adapter and marks the list as shown.
     */
    private void atualizarPainelClientes() {

        lvClientes.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);

        // Defaults when nothing is saved: alphabetical off, and order, distance and status on.
        boolean filtroAlfabetica = sharedPreferences.getBoolean("filtro_alfabetica", false);
        boolean filtroPedido = sharedPreferences.getBoolean("filtro_pedido", true);
        boolean filtroDistancia = sharedPreferences.getBoolean("filtro_distancia", true);
        boolean filtroStatus = sharedPreferences.getBoolean("filtro_status", true);

        clienteAdapter = new ClienteAdapter(getContext(), jsonClientes.getListaClientes());

        // Collections.sort is stable, so each later sort becomes the main key and earlier ones
        // only break ties. With the defaults the final order is by destaque, then by pedido, then
        // by status, then by distance. Example: two clients with equal destaque, pedido and status
        // keep their distance order.
        if(filtroDistancia) {
            Collections.sort(jsonClientes.getListaClientes(), new OrganizarPorDistancia());
            clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
        }

        if(filtroAlfabetica) {
            Collections.sort(jsonClientes.getListaClientes(), new OrganizarOrdemAlfabetica());
            clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
            clienteAdapter.notifyDataSetChanged();
        }

        if(filtroStatus) {
            Collections.sort(jsonClientes.getListaClientes(), new OrganizarPorStatus());
            clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
            clienteAdapter.notifyDataSetChanged();
        }

        if(filtroPedido) {
            Collections.sort(jsonClientes.getListaClientes(), new OrganizarPorPedido());
            clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
            clienteAdapter.notifyDataSetChanged();
        }

        // This sort always runs last, so destaque is always the main ordering, whatever the
        // settings.
        Collections.sort(jsonClientes.getListaClientes(), new OrganizarPorDestaque());
        clienteAdapter.setListaClientes(jsonClientes.getListaClientes());
        clienteAdapter.notifyDataSetChanged();

        lvClientes.setAdapter(clienteAdapter);

        // Chooses the text for the empty view. An empty list shows the empty-list message, and a
        // non-empty one clears any earlier error text.
        if(clienteAdapter.isEmpty()) {
            emptyView.setText(R.string.clientes_vazio);
        }
        else {
            emptyView.setText("");
        }

        // Stops onResume from fetching again. onActivityResult can still re-sort through this
        // method without a new fetch.
        Config.setClientesVisualizado(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_context_adicionar_favorito, menu);
        menu.setHeaderTitle("Adicionar").setHeaderIcon(R.drawable.ic_context_favorito);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.context_adicionar_favorito: {

                // Calling logado() also reloads id_usuario, so the request uses the user stored at
                // this moment.
                if(logado()) {
                    List<NameValuePair> parametros = new ArrayList<>();
                    parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                    parametros.add(new BasicNameValuePair("id_sistema", String.valueOf(Config.getId_sistema())));
                    parametros.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));
                    // id_cliente comes from the most recent long press, which ran just before this
                    // menu opened.
                    parametros.add(new BasicNameValuePair("id_cliente", String.valueOf(id_cliente)));

                    AdicionarFavorito addFavorito = new AdicionarFavorito(getContext(), parametros);
                    addFavorito.execute();

                    // Clears the favourites counterpart of the clientes flag that onResume checks.
                    Config.setFavoritosVisualizado(false);
                }
                else {
                    Toast.makeText(getContext(), "Efetue login para adicionar favoritos", Toast.LENGTH_LONG).show();
                }
            }
                break;

            default:
                break;
        }

        // The super result is returned even after the favourite action has been handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_config, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both menu entries open the same settings screen under the same request code.
        if (id == R.id.action_settings) {
            startActivityForResult(new Intent(getActivity(), Configuracoes.class), REQUEST_CONFIGURACOES);
        }
        else if(id == R.id.action_local) {
            startActivityForResult(new Intent(getActivity(), Configuracoes.class), REQUEST_CONFIGURACOES);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // New settings only re-sort and rebind a list that is already loaded. Before the first
        // load there is nothing to re-sort, and buscarClientes will apply the settings.
        if(requestCode == REQUEST_CONFIGURACOES && resultCode == Activity.RESULT_OK) {
            if(clienteAdapter != null) {
                atualizarPainelClientes();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
