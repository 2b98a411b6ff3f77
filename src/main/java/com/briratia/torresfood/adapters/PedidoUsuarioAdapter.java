/*
 * Binds a list of orders into RecyclerView rows, one per entry of the list given to the
 * constructor. onCreateViewHolder inflates the row layout, and MyViewHolder looks up its seven
 * text views once. onBindViewHolder then fills them from the order at that position: it formats
 * money, picks a delivery, pickup or table label from the order type, and colours the status text.
 * The adapter keeps the caller's list itself, so getItemCount follows later changes to it.
 */
package com.briratia.torresfood.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briratia.torresfood.R;
import com.briratia.torresfood.model.PedidoUsuario;

import java.util.ArrayList;

public class PedidoUsuarioAdapter extends RecyclerView.Adapter <PedidoUsuarioAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<PedidoUsuario> pedidos;

    public PedidoUsuarioAdapter(Context context, ArrayList<PedidoUsuario> pedidos) {
        this.context = context;
        this.pedidos = pedidos;
    }

    @NonNull
    @Override
    public PedidoUsuarioAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false takes the row's layout params from the
        // RecyclerView while leaving attachment to it.
        View view = inflater.inflate(R.layout.linha_pedidos_usuario, parent, false);
        return new PedidoUsuarioAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PedidoUsuarioAdapter.MyViewHolder holder, int position) {


        PedidoUsuario pedido = pedidos.get(position);



        holder.tvNumeroPedido.setText("#"+pedido.getPedido());
        holder.tvDataPedido.setText(pedido.getData());
        // The total arrives as text: it is parsed, formatted to two decimals in the default
        // locale, and any comma is turned into a point. So "12.5" becomes "12,50" under a comma
        // locale and shows as "R$ 12.50"; a non-numeric total makes parseDouble throw.
        holder.tvTotalPedido.setText("R$ "+String.format("%.2f",Double.parseDouble(pedido.getTotal())).replace(",","."));
        holder.tvClientePedido.setText(pedido.getCliente());
        holder.tvStatusPedido.setText(pedido.getStatus_pedido());
        holder.tvFormaPagamentoPedido.setText(pedido.getForma_pgto());



        // Type 0 shows as delivery with its fee, 1 as pickup and 2 with the table number from
        // getMesa.
        switch (pedido.getTipo_pedido()){
            case 0:
                switch (pedido.getValor_delivery()){
                    // Only the exact text "0" reads as free delivery; "0.00" falls to the default
                    // branch and shows "R$ 0.00".
                    case "0":
                        holder.tvTipoPedido.setText("Delivery: Grátis");
                        break;
                    default:
                        holder.tvTipoPedido.setText("Delivery: R$ "+String.format("%.2f",Double.parseDouble(pedido.getValor_delivery())).replace(",","."));
                        break;
                }
                break;
            case 1:
                holder.tvTipoPedido.setText("Retirada no local");
                break;
            case 2:
                holder.tvTipoPedido.setText("Mesa "+pedido.getMesa());
                break;
        }

        // Recycled rows may still carry the strike-through of a cancelled order
        holder.tvStatusPedido.setPaintFlags(holder.tvStatusPedido.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

       // Rows are recycled, so each listed status sets its own colour here. Only "Cancelado" adds
       // back the strike-through cleared above.
       switch (pedido.getStatus_pedido()){

            case "Recebido":
                holder.tvStatusPedido.setTextColor(Color.RED);
                break;
            case "Preparo":
                holder.tvStatusPedido.setTextColor(Color.parseColor("#FFC000"));
                break;
            case "Entrega":
                holder.tvStatusPedido.setTextColor(Color.GREEN);
                break;
            case "Finalizado":
                holder.tvStatusPedido.setTextColor(Color.GRAY);
                break;
            case "Cancelado":
                holder.tvStatusPedido.setTextColor(Color.GRAY);
                holder.tvStatusPedido.setPaintFlags(holder.tvStatusPedido.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return pedidos.size();
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tvNumeroPedido;
        TextView tvDataPedido;
        TextView tvTotalPedido;
        TextView tvClientePedido;
        TextView tvStatusPedido;
        TextView tvFormaPagamentoPedido;
        TextView tvTipoPedido;

        MyViewHolder(View itemView){
            super(itemView);

            tvNumeroPedido = itemView.findViewById(R.id.tvNumerPedidoUsuario);
            tvDataPedido = itemView.findViewById(R.id.tvDataPedidoUsuario);
            tvTotalPedido = itemView.findViewById(R.id.tvTotalPedidoUsuario);
            tvClientePedido = itemView.findViewById(R.id.tvClientePedidoUsuario);
            tvStatusPedido = itemView.findViewById(R.id.tvStatusPedidoUsuario);
            tvFormaPagamentoPedido = itemView.findViewById(R.id.tvFormaPagamentoPedidoUsuario);
            tvTipoPedido = itemView.findViewById(R.id.tvTipoPedidoUsuario);

        }

    }

}
