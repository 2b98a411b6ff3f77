/*
 * Loads the promotions from the server the first time this tab is shown and lists them in a
 * RecyclerView, with a text view for the empty or error message and a retry button.
 * setUserVisibleHint finds the views and calls buscarPromocoes. That method runs a
 * CarregarPromocoes task from a worker thread, waits for its result and passes the outcome to the
 * UI thread. On success, atualizarPainelPromocoes builds the adapter from the parsed JSONPromocoes
 * and sets the Config flag that stops later loads.
 */
package com.briratia.torresfood.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.R;
import com.briratia.torresfood.adapters.PromocaoAdapter;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.services.JSONPromocoes;
import com.briratia.torresfood.tasks.CarregarPromocoes;

import java.util.concurrent.ExecutionException;

public class Promocoes extends Fragment {

    private RecyclerView rvPromocoes;
    private PromocaoAdapter promocaoAdapter;
    /**
     * Written by the worker thread only after a successful load, then read on the UI thread by
     * atualizarPainelPromocoes.
     */
    private JSONPromocoes jsonPromocoes;
    private int id_usuario;
    /**
     * Root view from onCreateView; every later view lookup goes through it.
     */
    private View view;
    private TextView emptyView;
    private Button btAtualizar;

    public Promocoes() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promocoes, container, false);
        return view;
    }

    /**
     * Setup and load run when this tab becomes visible, and only while the promotions-viewed flag
     * in Config is false. The flag is set only after a successful load, so a failed load is tried
     * again on the next visit (or with the retry button). It uses the view from onCreateView, so
     * that must have run first.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if (!Config.isPromocoesVisualizado()) {
                rvPromocoes = (RecyclerView) view.findViewById(R.id.rvPromocoes);
                rvPromocoes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                emptyView = (TextView) view.findViewById(R.id.tvEmptyPromocoes);
                btAtualizar = (Button) view.findViewById(R.id.btAtualizarPromocoes);
                btAtualizar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden at once; buscarPromocoes shows it again only when the load fails.
                        v.setVisibility(View.GONE);
                        buscarPromocoes();
                    }
                });
                buscarPromocoes();
            }
        }
    }

    private void buscarPromocoes(){
        // Looked up on each call and kept final so the UI runnables below can use it.
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

        // 0 when nobody is logged in; JSONPromocoes then leaves id_usuario out of the request.
        SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        id_usuario = sp.getInt("id_usuario", 0);

        final CarregarPromocoes carregarPromocoes = new CarregarPromocoes(getContext(), id_usuario);
        // Also hidden on the first load from setUserVisibleHint, not only by the button's own
        // click.
        btAtualizar.setVisibility(View.GONE);
        // A separate thread, so the blocking get() below never waits on the UI thread.
        Thread iniciarThread = new Thread(){
            @Override
            public void run() {
                // getActivity is null once the fragment is detached; the UI update is then
                // skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.INVISIBLE);
                            rvPromocoes.setVisibility(View.INVISIBLE);
                            progress.setVisibility(View.VISIBLE);
                        }
                    });
                }
                boolean resultado;
                try {
                    // get() blocks this worker thread until the task ends and returns its boolean
                    // result.
                    resultado = carregarPromocoes.execute().get();
                } catch (InterruptedException | ExecutionException e) {
                    // An interrupted or failed task counts as a failed load, which leads to the
                    // error text and the retry button.
                    resultado = false;
                }
                if (resultado) {
                    jsonPromocoes = carregarPromocoes.getJsonPromocoes();
                }
                // Copied into a final local so the runnable can capture it.
                final boolean sucesso = resultado;
                // Checked again because the fragment may have been detached during the load.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sucesso) {
                                atualizarPainelPromocoes();
                            } else {
                                rvPromocoes.setVisibility(View.GONE);
                                emptyView.setText("Não foi possível carregar as promoções, verifique sua conexão e tente novamente.");
                                btAtualizar.setVisibility(View.VISIBLE);
                            }
                            progress.setVisibility(View.GONE);
                            // Shown in both cases: after success it holds the empty-list message
                            // or "", after failure the error text.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        iniciarThread.start();
    }

    private void atualizarPainelPromocoes(){
        // A new adapter on each successful load, built from the list just parsed.
        promocaoAdapter = new PromocaoAdapter(getContext(), jsonPromocoes.getListaPromocoes());
        rvPromocoes.setAdapter(promocaoAdapter);
        rvPromocoes.setVisibility(View.VISIBLE);
        // A RecyclerView has no empty view of its own, so the text is set or cleared here.
        if(promocaoAdapter.getItemCount() == 0){
            emptyView.setText("Nenhuma promoção no momento.");
        }else{
            emptyView.setText("");
        }
        // Set last, after the list is on screen, so the flag stays false if anything before it
        // throws.
        Config.setPromocoesVisualizado(true);
    }
}
