/*
 * Shows promotions in a RecyclerView. Each row gets the customer name and description of the
 * promotion at its position, plus an image that Glide loads from the server's /admin/ folder into
 * the row's image view. MyViewHolder finds the three views once per inflated row, and getItemCount
 * follows the size of the list handed to the constructor.
 */
package com.briratia.torresfood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Promocao;

import java.util.ArrayList;

public class PromocaoAdapter extends RecyclerView.Adapter <PromocaoAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Promocao> promocoes;

    public PromocaoAdapter(Context context, ArrayList<Promocao> promocoes) {
        this.context = context;
        this.promocoes = promocoes;
    }

    @NonNull
    @Override
    public PromocaoAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against parent without attaching lets the RecyclerView attach the row while
        // its layout params still come from parent.
        View view = inflater.inflate(R.layout.linha_promocao, parent, false);
        return new PromocaoAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromocaoAdapter.MyViewHolder holder, int position) {

        Promocao promocao = promocoes.get(position);

        holder.tvNomeClientePromocao.setText(promocao.getNome_cliente());
        holder.tvDescricaoPromocao.setText(promocao.getDescricao());

        String imagem = promocao.getImagem();

        // Glide loads into the recycled image view, so binding a reused row replaces the request
        // started for its earlier promotion.
        Glide
                .with(context)
                .load(Config.getServer() + "/admin/" + imagem)
                .into(holder.ivImagemPromocao);

    }

    @Override
    public int getItemCount() {
        return promocoes.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNomeClientePromocao;
        TextView tvDescricaoPromocao;
        ImageView ivImagemPromocao;

        MyViewHolder(View itemView){
            super(itemView);

            tvNomeClientePromocao = itemView.findViewById(R.id.tvNomeClientePromocao);
            tvDescricaoPromocao = itemView.findViewById(R.id.tvDescricaoPromocao);
            ivImagemPromocao = itemView.findViewById(R.id.ivImagemPromocao);

        }

    }
}
