/*
 * Backs a list view of Cliente rows. Each row shows the name, status, tags, image, distance and
 * flag icons, and colors the status text by its value. getFilter builds a Filter that narrows the
 * shown list by name or by tags and replaces the adapter's list when the result is non-empty. The
 * list can also be swapped through setListaClientes.
 */
package com.briratia.torresfood.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Cliente;

import java.util.ArrayList;
import java.util.HashMap;

public class ClienteAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private ArrayList<Cliente> lista;
    /**
     * Holds the image view of the last row drawn with an image; each such row overwrites it.
     */
    private ImageView imagem;
    HashMap<String, Integer> mapIndex;
    String[] sections;

    // construtor
    public ClienteAdapter(Context context, ArrayList<Cliente> lista) {
        this.context = context;
        this.lista = lista;
    }

    /**
     * Replaces the list without notifying observers. The view updates only after
     * notifyDataSetChanged is called.
     */
    public void setListaClientes(ArrayList<Cliente> lista) {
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
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mapIndex.get(sections[sectionIndex]);
    }

    public View getView(int position, View view, ViewGroup parent) {
        final Cliente cliente = lista.get(position);

        //criando layout a partir do XML
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the recycled view is ignored, so the
        // visibility changes below always start from the layout defaults.
        view = inflater.inflate(R.layout.linha_cliente, null);

        TextView tvCliente = view.findViewById(R.id.tvCliente);
        tvCliente.setText(cliente.getNome());

        ImageView ivDestaqueCliente = view.findViewById(R.id.ivDestaqueCliente);
        if (cliente.isDestaque())
            ivDestaqueCliente.setVisibility(View.VISIBLE);

        TextView tvStatus = view.findViewById(R.id.tvStatus);
        tvStatus.setText(cliente.getStatus());

        TextView tvTags = view.findViewById(R.id.tvTags);
        tvTags.setText(cliente.getTags());

        String caminhoImagem = cliente.getImagem();
        // The text "null" means no image. Otherwise the URL is the server plus "/admin/" plus the
        // path.
        if (!caminhoImagem.equals("null")) {
            imagem = view.findViewById(R.id.ivImagem);
            Glide.with(context).load(Config.getServer() + "/admin/" + caminhoImagem).into(imagem);
        }

        ImageView ivDelivery = view.findViewById(R.id.ivDelivery);
        // The delivery, card, order and WhatsApp views below are only switched to visible when
        // their flag is set.
        if (cliente.isDelivery()) {
            ivDelivery.setVisibility(View.VISIBLE);
        }

        ImageView ivCartao = view.findViewById(R.id.ivCartao);
        if (cliente.isCartao_delivery()) {
            ivCartao.setVisibility(View.VISIBLE);
        }

        TextView tvPedido = view.findViewById(R.id.tvPedido);
        if (cliente.isPedido()) {
            tvPedido.setVisibility(View.VISIBLE);
        }

        ImageView ivWhats = view.findViewById(R.id.ivWhats);
        if (cliente.isTemWhats()) {
            ivWhats.setVisibility(View.VISIBLE);
        }

        TextView tvDistancia = view.findViewById(R.id.tvDistancia);
        tvDistancia.setText(cliente.getDistancia());

        // An empty distance clears the km unit text and hides the location icon. A non-empty one
        // such as "2.3" is shown with the unit view made visible.
        TextView tvKm = view.findViewById(R.id.tvKm);
        if (!cliente.getDistancia().equals("")) {
            tvKm.setVisibility(View.VISIBLE);
        } else {
            tvKm.setText("");
        }

        ImageView ivLocation = view.findViewById(R.id.ivLocation);
        if (tvDistancia.getText().equals("")) {
            ivLocation.setVisibility(View.GONE);
        }

        // Aberto gets Color.GREEN, Fechado gets the first parsed color, and any other status text,
        // empty included, gets the second.
        if (tvStatus.getText().equals("Aberto")) {
            tvStatus.setTextColor(Color.GREEN);
        } else if (tvStatus.getText().equals("Fechado")) {
            tvStatus.setTextColor(Color.parseColor("#FF0000"));
        } else {
            tvStatus.setTextColor(Color.parseColor("#FFC000"));
        }

        return view;
    }

    /**
     * Each call captures the current lista. Once a narrowed result has been published, a new
     * filter from here starts from that narrowed list, not from the full one.
     */
    public Filter getFilter(final boolean tag) {
        // The filter works on the list that the adapter holds now, and a result published
        // meanwhile does not narrow it.
        final ArrayList<Cliente> listaBase = lista;
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null or empty constraint returns the list unchanged.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = listaBase;
                    filterResults.count = listaBase.size();
                } else {
                    ArrayList<Cliente> listaFiltrada = new ArrayList<>();
                    for (Cliente cliente : listaBase) {

                        // With tag true the match is against getTags, with false against getNome.
                        // The test is a case-insensitive substring match done by upper-casing both
                        // sides, e.g. "piz" matches the name "Pizzaria".
                        if (tag) {
                            if (cliente.getTags().toUpperCase().contains(constraint.toString().toUpperCase())) {
                                listaFiltrada.add(cliente);
                            }
                        } else {
                            if (cliente.getNome().toUpperCase().contains(constraint.toString().toUpperCase())) {
                                listaFiltrada.add(cliente);
                            }
                        }
                    }
                    filterResults.values = listaFiltrada;
                    filterResults.count = listaFiltrada.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A result with no matches keeps the current list and only invalidates the view.
                // Any other result replaces lista with the filtered list, or with the base list
                // for an empty constraint, and refreshes.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    // The cast holds because both branches of performFiltering store an
                    // ArrayList<Cliente> in values.
                    lista = (ArrayList<Cliente>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
