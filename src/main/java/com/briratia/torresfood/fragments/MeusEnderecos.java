/*
 * Shows the logged-in user's saved addresses in a list and opens CadastroEnderecoUsuario to add
 * one. onCreateView checks connectivity and, for a logged-in user, starts
 * carregarEnderecosUsuario, or shows a retry dialog when offline. The task loads the addresses
 * through JSONEnderecosUsuario in the background and, on success, gives its list to a new
 * EnderecoUsuarioAdapter. An activity result of RESULT_OK for request 777 or 778 reloads the list.
 */
package com.briratia.torresfood.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briratia.torresfood.CadastroEnderecoUsuario;
import com.briratia.torresfood.R;
import com.briratia.torresfood.adapters.EnderecoUsuarioAdapter;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.services.JSONEnderecosUsuario;
import com.briratia.torresfood.util.Conexao;

public class MeusEnderecos extends Fragment {
    /**
     * Written by the task in doInBackground and read on the UI thread by
     * atualizarListaEnderecosUsuario after the task finishes.
     */
    private JSONEnderecosUsuario jsonEnderecosUsuario;
    private ListView lvEnderecosUsuario;
    /**
     * Set as a side effect of logado(), which must run before the task reads it.
     */
    private int id_usuario;
    private Conexao conexao;
    private EnderecoUsuarioAdapter enderecoUsuarioAdapter;
    private TextView emptyView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meus_enderecos, container, false);

        conexao = new Conexao(getContext());
        // The task may start before lvEnderecosUsuario and emptyView are assigned below; this
        // works because onPostExecute runs later on the UI thread, after onCreateView has
        // returned.
        if (conexao.verificarConexao()) {
            if (logado()) {
                new carregarEnderecosUsuario().execute();
            }
        } else {
            final AlertDialog.Builder msgConexao = new AlertDialog.Builder(getActivity());
            msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                    .setPositiveButton("Tentar novamente",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying reloads only for a logged-in user; while still
                                    // offline the dialog is dismissed and a new one is shown from
                                    // the same builder.
                                    if (conexao.verificarConexao()) {
                                        if (logado()) {
                                            new carregarEnderecosUsuario().execute();
                                        }
                                        dialog.dismiss();
                                    } else {
                                        dialog.dismiss();
                                        msgConexao.show();
                                    }
                                }
                            }
                    )
                    .setNegativeButton("Sair",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getActivity().finish();
                                }
                            }
                    )
                    .setTitle("Sem conexão")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .create().show();
        }

        lvEnderecosUsuario = view.findViewById(R.id.lvEnderecosUsuario);

        emptyView = view.findViewById(R.id.tvEmptyEnderecosUsuario);
        // The list shows this view while it has no adapter or the adapter is empty, so it is
        // visible during the first load.
        lvEnderecosUsuario.setEmptyView(emptyView);

        Button btAdicionarEndereco = view.findViewById(R.id.btAdicionarEnderecoUsuario);
        btAdicionarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 777 is checked in onActivityResult to reload the list after an
                // address is saved.
                startActivityForResult(new Intent(getContext(), CadastroEnderecoUsuario.class), 777);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A reload here does not call logado() again, so it uses the id_usuario read earlier.
        if (requestCode == 777 || requestCode == 778) {// Retorno do cadastro de endereço
            if (resultCode == Activity.RESULT_OK) {
                new carregarEnderecosUsuario().execute();
            }
        }
    }

    /**
     * Besides returning the "logado" flag, stores the saved id_usuario (0 when missing) in the
     * field for the task.
     */
    private boolean logado() {
        SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        id_usuario = sp.getInt("id_usuario", 0);
        return sp.getBoolean("logado", false);
    }

    private void atualizarListaEnderecosUsuario() {
        // A new adapter is built on every load, with this fragment passed along.
        enderecoUsuarioAdapter = new EnderecoUsuarioAdapter(getContext(), this, jsonEnderecosUsuario.getListaEnderecosUsuario());
        lvEnderecosUsuario.setAdapter(enderecoUsuarioAdapter);
    }

    private class carregarEnderecosUsuario extends AsyncTask<Void, Void, Boolean> {
        ProgressBar progress;
        Exception erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = view.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        final protected Boolean doInBackground(final Void... params) {
            try {
                jsonEnderecosUsuario = new JSONEnderecosUsuario(getContext(), id_usuario);
                // The result of atualizar() decides success; any exception is caught and counts as
                // failure.
                return jsonEnderecosUsuario.atualizar();
            } catch (Exception e) {
                erro = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean sucesso) {
            super.onPostExecute(sucesso);
            if (sucesso) {
                try {
                    atualizarListaEnderecosUsuario();
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Não foi possível  listar os endereços, tente novamente.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Não foi possível carregar a lista de endereços, verifique sua conexão e tente novamente.", Toast.LENGTH_LONG).show();
            }
            // The progress bar is hidden and the empty-view text set whether or not the load
            // succeeded, so the empty message appears only after the first attempt finishes.
            progress.setVisibility(View.GONE);
            emptyView.setText(R.string.enderecos_vazio);
        }
    }
}
