/*
 * Fills one order row per Produto with the quantity, price, name, optional code and description,
 * inflating a fresh row on every getView call.
 */
package com.briratia.torresfood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratia.torresfood.R;
import com.briratia.torresfood.model.Produto;

import java.util.ArrayList;

public class PedidoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Produto> lista;

    public PedidoAdapter(Context context, ArrayList<Produto> lista) {
        this.context = context;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Produto produto = lista.get(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.linha_pedido, null);

        TextView tvQuantidadeProdutoPedido = view.findViewById(R.id.tvQtdProdutoPedido);
        // The quantity is converted to text because setText with an int would treat the number as
        // a string resource id.
        tvQuantidadeProdutoPedido.setText(String.valueOf(produto.getQuantidade()));

        TextView tvValorProdutoPedido = view.findViewById(R.id.tvValorProdutoPedido);
        // A price of exactly "0.00" shows Consulte instead, and any other value gets a prefix,
        // e.g. "12.50" becomes "R$ 12.50". The test compares text, so "0" or "0.0" are still shown
        // as prices.
        if (produto.getValor().equals("0.00")) {
            tvValorProdutoPedido.setText("Consulte");
        } else {
            tvValorProdutoPedido.setText("R$ " + produto.getValor());
        }

        TextView tvNomeProdutoPedido = view.findViewById(R.id.tvNomeProdutoPedido);
        tvNomeProdutoPedido.setText(produto.getNome());

        TextView tvCodigoProdutoPedido = view.findViewById(R.id.tvCodigoProdutoPedido);
        TextView tvLabelCodigoProdutoPedido = view.findViewById(R.id.tvLabelCodigoProdutoPedido);
        // An empty code clears the label and leaves the code view with its layout text. Otherwise
        // the code is shown next to its label.
        if (produto.getCodigo().equals("")) {
            tvLabelCodigoProdutoPedido.setText("");
        } else {
            tvCodigoProdutoPedido.setText(produto.getCodigo());
        }

        TextView tvDescricaoProdutoPedido = view.findViewById(R.id.tvDescricaoProdutoPedido);
        tvDescricaoProdutoPedido.setText(produto.getDescricao());

        return view;
    }

}
