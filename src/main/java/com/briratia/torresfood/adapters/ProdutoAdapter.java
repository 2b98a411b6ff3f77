/*
 * Feeds product rows to a list view through BaseAdapter. getView inflates a fresh row on every
 * call without using convertView, and fills price, name, code and description from the product at
 * that position. When the product has an image path, Glide loads it from the server's /admin/
 * folder and a tap on the thumbnail calls mostrarPopup, which shows the same picture full screen
 * in a dialog.
 */
package com.briratia.torresfood.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Produto;

import java.util.ArrayList;

public class ProdutoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Produto> lista;
    /**
     * Holds only the image view of the most recently built row; each click listener uses its own
     * captured path, not this field.
     */
    private ImageView imagem;

    public ProdutoAdapter(Context context, ArrayList<Produto> lista) {
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Produto produto = lista.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on each call, so no text from an earlier row can carry over.
        View view = inflater.inflate(R.layout.linha_produto, null);

        TextView tvValorProduto = view.findViewById(R.id.tvValorProduto);
        // The price is compared as text, so only the exact string "0.00" shows "Consulte"; any
        // other value is printed after "R$ " unchanged.
        if (produto.getValor().equals("0.00")) {
            tvValorProduto.setText("Consulte");
        } else {
            tvValorProduto.setText("R$ " + produto.getValor());
        }

        TextView tvProduto = view.findViewById(R.id.tvProduto);
        tvProduto.setText(produto.getNome());

        TextView tvCodigoProdutoPedido = view.findViewById(R.id.tvCodigoProdutoPedido);
        TextView tvLabelCodigo = view.findViewById(R.id.tvLabelCodigo);

        // With an empty code only the label is blanked; the code view keeps whatever the layout
        // gives it.
        if (produto.getCodigo().equals("")) {
            tvLabelCodigo.setText("");
        } else {
            tvCodigoProdutoPedido.setText(produto.getCodigo());
        }

        TextView tvDescricaoProduto = view.findViewById(R.id.tvDescricaoProduto);
        tvDescricaoProduto.setText(produto.getDescricao());

        final String caminhoImagem = produto.getImagem();

        // The path is compared with the literal text "null", not a null reference, to skip
        // products without an image.
        if (!caminhoImagem.equals("null")) {

            imagem = view.findViewById(R.id.ivImagemProduto);

            Glide.with(context)
                    .load(Config.getServer() + "/admin/" + caminhoImagem)
                    .into(imagem);

            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mostrarPopup(Config.getServer() + "/admin/" + caminhoImagem);
                }
            });

        }

        return view;
    }


    /**
     * Builds a dialog with no title and the ImagemFull style, whose only content is an image view
     * that Glide fills from uri.
     */
    private void mostrarPopup(String uri) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.image_full, null, false);

        ImageView imagemFull = promptView.findViewById(R.id.imageFull);

        Glide.with(context)
                .load(uri)
                .into(imagemFull);

        Dialog myDialog = new Dialog(context, R.style.ImagemFull);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(promptView);
        myDialog.show();
    }

}
