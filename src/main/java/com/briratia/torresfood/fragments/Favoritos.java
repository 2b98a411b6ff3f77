/*
 * Shows the logged-in user's favourite establishments in a list, loading them the first time the
 * page becomes visible. setUserVisibleHint sets up the list with its click, long-press and
 * context-menu handlers. It then either calls buscarFavoritos or, when there is no connection,
 * shows a retry dialog. buscarFavoritos runs CarregarFavoritos on a worker thread and hands a
 * successful result to atualizarPainelFavoritos on the UI thread, which fills the adapter and sets
 * Config's viewed flag. logado refreshes id_usuario from shared preferences, so it has to run
 * before any task that sends id_usuario, and a long-press stores id_cliente for the removal chosen
 * from the context menu.
 */
package com.briratia.torresfood.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.briratia.torresfood.Categorias;
import com.briratia.torresfood.R;
import com.briratia.torresfood.adapters.ClienteAdapter;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.services.JSONClientes;
import com.briratia.torresfood.tasks.CarregarFavoritos;
import com.briratia.torresfood.tasks.RemoverFavorito;
import com.briratia.torresfood.util.Conexao;
import com.briratia.torresfood.util.DefinirClienteAtual;

import java.util.concurrent.ExecutionException;

public class Favoritos extends Fragment {

    private ListView lvFavoritos;
    private ClienteAdapter favoritoAdapter;
    private JSONClientes jsonFavoritos;
    private Conexao conexao;
    /**
     * id_usuario is rewritten by logado() each time it runs; id_cliente is written by the
     * long-press handler and read when the remove item is chosen.
     */
    private int id_usuario, id_cliente;
    /**
     * Root view from onCreateView; every findViewById in this fragment goes through it, so it has
     * to be inflated before the page turns visible.
     */
    private View view;
    private TextView emptyView;

    public Favoritos() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favoritos, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Setup runs only when the page turns visible and Config's favourites flag is unset;
            // atualizarPainelFavoritos sets the flag only after a successful load, so a logged-out
            // visit or a failed load repeats the whole setup next time.
            if (!Config.isFavoritosVisualizado()) {
                conexao = new Conexao(getContext());
                lvFavoritos = (ListView) view.findViewById(R.id.lvFavoritos);
                emptyView = (TextView) view.findViewById(R.id.tvEmptyFavoritos);
                // The empty view takes the list's place while it has no adapter or an empty one; a
                // logged-out user sees favoritos_vazio there.
                lvFavoritos.setEmptyView(emptyView);
                if(!logado()) {
                    emptyView.setText(R.string.favoritos_vazio);
                }
                lvFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DefinirClienteAtual def = new DefinirClienteAtual(parent, position);
                        Intent it = new Intent(getContext(), Categorias.class);
                        startActivity(it);
                    }
                });
                lvFavoritos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Cliente selecionado = (Cliente) parent.getAdapter().getItem(position);
                        id_cliente = selecionado.getId_cliente();
                        // Returning false leaves the long-press unhandled, so the list goes on to
                        // open the context menu registered below, and the remove item then uses
                        // the id_cliente saved here.
                        return false;
                    }
                });
                registerForContextMenu(lvFavoritos);
                // Without a connection, a non-cancellable dialog forces a choice between retrying
                // and closing the activity.
                if (conexao.verificarConexao()) {
                    if (logado()) {
                        buscarFavoritos();
                    }else{
                        emptyView.setText(R.string.favoritos_vazio);
                        lvFavoritos.setAdapter(null);
                    }
                } else {
                    final AlertDialog.Builder msgConexao = new AlertDialog.Builder(getActivity());
                    msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                            .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (conexao.verificarConexao()){
                                        // logado() also refreshes id_usuario before the load; for
                                        // a logged-out user the retry only dismisses the dialog.
                                        if (logado()) {
                                            buscarFavoritos();
                                        }
                                        dialog.dismiss();
                                    }else{
                                        // When the retry still finds no connection, the same
                                        // builder shows a fresh copy of the dialog, so the user
                                        // stays here until the connection returns or Sair is
                                        // chosen.
                                        dialog.dismiss();
                                        msgConexao.show();
                                    }
                                }
                            }).setNegativeButton("Sair", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).setTitle("Sem conexão").setIcon(R.mipmap.ic_launcher).setCancelable(false).create().show();
                }
            }
        }
    }

   /**
    * Reads the profile preferences: it stores id_usuario as a side effect, 0 when the key is
    * absent, and returns the logado flag, false when absent.
    */
   private boolean logado(){
        SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        id_usuario = sp.getInt("id_usuario", 0);
        return sp.getBoolean("logado", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_context_remover_favorito, menu);
        menu.setHeaderTitle("Remover").setHeaderIcon(R.drawable.ic_context_favorito);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_remover_favorito:
                // Removal runs only when logged in, and the logado() call also makes id_usuario
                // current for the request.
                if(logado()) {
                    final RemoverFavorito removerFavorito = new RemoverFavorito(getContext(), id_usuario, id_cliente);
                    removerFavorito.execute();
                    // A separate thread waits for the removal result so the UI thread is never
                    // blocked by get().
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // get() blocks this thread until the removal task returns. A
                                // result of 1 means removed, and the list is reloaded. Any other
                                // result or an exception leaves the list as it is.
                                if (removerFavorito.get() == 1 && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            buscarFavoritos();
                                        }
                                    });
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // The break sits inside the logged-in branch; when not logged in, control
                    // leaves the switch anyway, and both paths end in the superclass call.
                    break;
                }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Loads favourites off the UI thread: the worker shows the progress bar, waits for the
     * CarregarFavoritos result, posts either the list update or a toast, and finally restores the
     * views.
     */
    private void buscarFavoritos(){
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

        final CarregarFavoritos carregarFavoritos = new CarregarFavoritos(getContext(), id_usuario);
        Thread iniciarThread = new Thread(){
            @Override
            public void run() {
                // Each UI step goes through runOnUiThread and is skipped when getActivity() is
                // null, which happens once the fragment is detached while the worker is still
                // running.
                if (getActivity()!= null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.INVISIBLE);
                            lvFavoritos.setVisibility(View.INVISIBLE);
                            progress.setVisibility(View.VISIBLE);
                        }
                    });
                }
                try {
                    // execute().get() makes this worker wait for the task's boolean; true means
                    // the JSON list can be read from the task.
                    boolean resultado = carregarFavoritos.execute().get();
                    if(resultado){//Caso não ocorra erro ao buscar a lista de clientes
                        jsonFavoritos = carregarFavoritos.getJsonFavoritos();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    atualizarPainelFavoritos();
                                }
                            });
                        }
                    }else{
                        if (getActivity()!= null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), "Não foi possível carregar a lista de favoritos, verifique sua conexão e tente novamente.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // An interrupted wait or a failed task gets its own message, distinct from a
                    // false result.
                    if (getActivity()!= null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Não foi possível listar os favoritos, tente novamente.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                // Runs after every outcome so the progress bar never stays on; the empty view is
                // made visible again and only shows when the list has no rows.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            lvFavoritos.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        iniciarThread.start();
    }

    /**
     * Runs on the UI thread after a successful load and wraps the loaded client list in a new
     * adapter.
     */
    private void atualizarPainelFavoritos(){
        favoritoAdapter = new ClienteAdapter(getContext(), jsonFavoritos.getListaClientes());
        lvFavoritos.setAdapter(favoritoAdapter);
        // A logged-in user with no favourites sees favoritos_vazio_logado; in every other case the
        // text is cleared.
        if(logado() && favoritoAdapter.isEmpty()){
            emptyView.setText(R.string.favoritos_vazio_logado);
        }else{
            emptyView.setText("");
        }
        // Because the flag is set only here, later visibility changes skip the setup, and only
        // after a load that succeeded.
        Config.setFavoritosVisualizado(true);
    }
}
