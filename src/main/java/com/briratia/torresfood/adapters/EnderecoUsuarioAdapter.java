/*
 * Lists the user's saved addresses, each row with the place name, street and number, district and
 * city, plus delete and edit buttons. Delete asks for confirmation and runs the
 * ExcluirEnderecoUsuario task with the config token and the address id. It then waits for the
 * task's result on a worker thread and removes the row on the main thread only when the task
 * returns 1. Edit opens AlterarEnderecoUsuario through the owning fragment, so the result goes
 * back to that fragment.
 */
package com.briratia.torresfood.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratia.torresfood.AlterarEnderecoUsuario;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.EnderecoUsuario;
import com.briratia.torresfood.tasks.ExcluirEnderecoUsuario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnderecoUsuarioAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fragment that launches the edit screen and receives its result.
     */
    private Fragment fragment;
    private ArrayList<EnderecoUsuario> lista;

    // construtor
    public EnderecoUsuarioAdapter(Context context, Fragment fragment, ArrayList<EnderecoUsuario> lista) {
        this.context = context;
        this.fragment = fragment;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final EnderecoUsuario enderecoUsuario = lista.get(position);

        //criando layout a partir do XML
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; the recycled view is not reused.
        view = inflater.inflate(R.layout.linha_endereco_usuario, null);

        TextView tvLocal = view.findViewById(R.id.tvLocalEnderecoUsuario);
        tvLocal.setText(enderecoUsuario.getLocal());

        TextView tvEndereco = view.findViewById(R.id.tvEnderecoUsuario);
        // Street and number are joined as "logradouro, numero", e.g. "Rua A, 10".
        tvEndereco.setText(enderecoUsuario.getLogradouro() + ", " + enderecoUsuario.getNumero());

        TextView tvBairro = view.findViewById(R.id.tvBairroUsuario);
        tvBairro.setText(enderecoUsuario.getBairro());

        TextView tvCidade = view.findViewById(R.id.tvCidadeUsuario);
        tvCidade.setText(enderecoUsuario.getCidade());

        Button btExcluir = view.findViewById(R.id.btExcluirEnderecoUsuario);
        btExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is not cancelable, so it closes only through Sim or Não.
                new AlertDialog.Builder(context)
                        .setTitle("Excluir endereço")
                        .setMessage("Deseja realmente excluir o endereço?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request parameters are the token from Config under tokentf
                                // and the address id as text.
                                List<NameValuePair> dados = new ArrayList<>();
                                dados.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                                dados.add(new BasicNameValuePair("id_endereco_usuario", String.valueOf(enderecoUsuario.getId_endereco_usuario())));

                                final ExcluirEnderecoUsuario excluirEnderecoUsuario = new ExcluirEnderecoUsuario(context, dados);
                                // execute() starts the task here, and the worker thread below only
                                // waits on get(), which keeps the UI thread free.
                                excluirEnderecoUsuario.execute();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // get() waits for the delete task on this thread. Only
                                            // a result of exactly 1 removes the row locally.
                                            if (excluirEnderecoUsuario.get() == 1) {
                                                // The list change and notification are posted to the
                                                // main looper, because adapter observers must be
                                                // notified on the UI thread.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The index is the position this row had when
                                                        // getView ran, captured as final in the click
                                                        // handlers.
                                                        lista.remove(position);
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        } catch (InterruptedException | ExecutionException e) {
                                            // A failed or interrupted wait is only logged, and the
                                            // row stays.
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        Button btAlterarEndereco = view.findViewById(R.id.btAlterarEnderecoUsuario);
        btAlterarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alterar_endereco_usuario = new Intent(context, AlterarEnderecoUsuario.class);
                // The whole EnderecoUsuario goes as the endereco extra, which putExtra accepts
                // only for Serializable or Parcelable objects.
                alterar_endereco_usuario.putExtra("endereco", enderecoUsuario);
                // The screen is started through the fragment with request code 778, so the result
                // arrives in that fragment's onActivityResult and can be matched by that code.
                fragment.startActivityForResult(alterar_endereco_usuario, 778);
            }
        });

        return view;
    }
}
