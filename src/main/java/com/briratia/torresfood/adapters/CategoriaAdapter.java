/*
 * Fills category rows for a list view from a list of Categoria, inflating a fresh row on each
 * call. Each row shows the name, the description, a highlight marker and an image that Glide loads
 * over the network. Tapping a row's image opens it in a full-screen dialog built by mostrarPopup.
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
import com.briratia.torresfood.model.Categoria;

import java.util.ArrayList;

public class CategoriaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Categoria> lista;
    /**
     * Holds the image view of the last row drawn with an image; each getView call overwrites it.
     */
    private ImageView imagem;

    public CategoriaAdapter(Context context, ArrayList<Categoria> lista) {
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
        final Categoria categoria = lista.get(i);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view passed in is ignored, so every call inflates a new row and no state
        // carries over between rows.
        view = inflater.inflate(R.layout.linha_categoria, null, false);

        TextView tvCategoria = view.findViewById(R.id.tvCategoria);
        tvCategoria.setText(categoria.getNome());

        ImageView ivDestaqueCategoria = view.findViewById(R.id.ivDestaqueCategoria);
        // The marker is only ever made visible; rows without a highlight keep the layout's default
        // visibility.
        if (categoria.isDestaque()) {
            ivDestaqueCategoria.setVisibility(View.VISIBLE);
        }

        TextView tvDescricaoCategoria = view.findViewById(R.id.tvDescricaoCategoria);
        tvDescricaoCategoria.setText(categoria.getDescricao());

        final String caminhoImagem = categoria.getImagem();
        // The literal text "null" marks a category without an image and leaves the view as laid
        // out. Otherwise the URL is the server plus "/admin/" plus the path, e.g. path img/a.png
        // gives Config.getServer() + "/admin/img/a.png".
        if (!caminhoImagem.equals("null")) {
            imagem = view.findViewById(R.id.ivImagemCategoria);
            Glide.with(context).load(Config.getServer() + "/admin/" + caminhoImagem).into(imagem);

            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrarPopup(Config.getServer() + "/admin/" + caminhoImagem);
                }
            });
        }

        return view;
    }

    /**
     * Shows the image at caminho in a dialog styled ImagemFull with no title bar; each tap creates
     * a new dialog.
     */
    private void mostrarPopup(String caminho) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.image_full, null, false);

        ImageView imageFull = promptView.findViewById(R.id.imageFull);
        Glide.with(context).load(caminho).into(imageFull);

        Dialog dialog = new Dialog(context, R.style.ImagemFull);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(promptView);
        dialog.show();
    }

}
