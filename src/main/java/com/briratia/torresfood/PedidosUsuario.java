/*
 * Shows the signed-in user's orders in a vertical list. onCreate reads the user id from the
 * profile preferences and wires up the list and the back button. It then loads the orders at once
 * or, with no connection, shows a retry dialog that loads them once a connection check passes.
 * buscarPedidosUsuario runs the load task off the UI thread and hands the stored
 * jsonPedidosUsuario to atualizarPainelPedidosUsuario on the UI thread. That method builds a new
 * adapter and switches between the list and the empty-state text. Taps on rows reach mostrarPedido
 * through the nested touch listener.
 */
package com.briratia.torresfood;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.adapters.PedidoUsuarioAdapter;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.services.JSONPedidosUsuario;
import com.briratia.torresfood.tasks.CarregarPedidosUsuario;
import com.briratia.torresfood.util.Conexao;

import java.util.concurrent.ExecutionException;

public class PedidosUsuario extends AppCompatActivity {
    /**
     * User whose orders are loaded; it is 0 when the preferences hold no id_usuario.
     */
    private int id_usuario;
    private RecyclerView rvPedidosUsuario;
    private TextView emptyView;
    /**
     * Last successfully loaded result. It stays null until a load succeeds, is written on the
     * worker thread and is read on the UI thread to fill the list.
     */
    private JSONPedidosUsuario jsonPedidosUsuario;
    private Conexao conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_usuario);

        SharedPreferences sharedPreferences = getSharedPreferences(Config.spPerfilUsuario, MODE_PRIVATE);
        this.id_usuario = sharedPreferences.getInt("id_usuario", 0);

        this.rvPedidosUsuario = findViewById(R.id.rvPedidosUsuario);
        this.emptyView = findViewById(R.id.tvEmptyPedidosUsuario);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPedidosUsuario.setLayoutManager(linearLayoutManager);

        // Row taps are detected by intercepting touches, since RecyclerView has no item click
        // callback of its own.
        rvPedidosUsuario.addOnItemTouchListener(
                new RecyclerItemClickListener(this, rvPedidosUsuario, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        mostrarPedido(position);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        conexao = new Conexao(this);

        // Without a connection nothing is loaded until the dialog's retry passes the check. The
        // back button below is wired in both cases.
        if (conexao.verificarConexao()) {
            buscarPedidosUsuario();
        } else {
            // The dialog is not cancelable, so back or an outside tap cannot close it; only Tentar
            // novamente or Sair do.
            final AlertDialog.Builder msgConexao = new AlertDialog.Builder(this);
            msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                    .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each retry checks again. On failure the dialog is dismissed and the
                            // builder's show() creates and shows a new dialog from the same
                            // settings, so the prompt returns until the check passes or the user
                            // picks Sair.
                            if (conexao.verificarConexao()) {
                                buscarPedidosUsuario();
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                msgConexao.show();
                            }
                        }
                    }).setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setTitle("Sem conexão")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .create()
                    .show();
        }

        ImageButton ibVoltar = findViewById(R.id.ibVoltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void mostrarPedido(int position) {

    }

    /**
     * Turns raw touches on the list into item callbacks. A GestureDetector classifies each
     * gesture: a completed tap is reported from onInterceptTouchEvent and a long press from the
     * detector's onLongPress. Both report the child view under the touch and its adapter position.
     */
    private static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        interface OnItemClickListener {
            public void onItemClick(View view, int position);

            public void onLongItemClick(View view, int position);
        }

        private OnItemClickListener mListener;

        GestureDetector mGestureDetector;

        RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, onTouchEvent returns true for the finger-up of a
            // tap, and that is what triggers onItemClick below.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press reports the row under the press point. A press between rows
                    // finds no child and is ignored.
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && mListener != null) {
                        mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit, the detector only sees events that land on a child
            // while a listener is set. Returning true claims the tap for this listener; every
            // other event returns false and passes on to the list.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    // busca na api os pedidos_usuario do usuario
    private void buscarPedidosUsuario() {
        // get() waits until the task completes, so it runs on its own thread and the panel is
        // redrawn on the UI thread only after the load has finished.
        final CarregarPedidosUsuario carregarPedidosUsuario = new CarregarPedidosUsuario(this, this.id_usuario);
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean resultado = carregarPedidosUsuario.execute().get();
                    // Only a successful load replaces jsonPedidosUsuario. The panel is redrawn
                    // whenever a load has ever succeeded.
                    if (resultado) {
                        jsonPedidosUsuario = carregarPedidosUsuario.getJsonPedidosUsuario();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonPedidosUsuario != null) {
                                atualizarPainelPedidosUsuario();
                            }
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    // An interrupted or failed task is only logged, and the panel stays as it was.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // atualiza o painel de pedidos_usuario de acordo com o objeto jsonPedidosUsuario
    private void atualizarPainelPedidosUsuario() {
        // A new adapter is built from the current result on each call and replaces any previous
        // one.
        PedidoUsuarioAdapter pedidoUsuarioAdapter = new PedidoUsuarioAdapter(this, this.jsonPedidosUsuario.getListaPedidosUsuario());
        this.rvPedidosUsuario.setAdapter(pedidoUsuarioAdapter);

        // Zero orders hides the list and shows the empty text, and one or more does the reverse,
        // so after a refresh only one of the two views is visible.
        if (pedidoUsuarioAdapter.getItemCount() == 0) {
            this.rvPedidosUsuario.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.rvPedidosUsuario.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }
}
