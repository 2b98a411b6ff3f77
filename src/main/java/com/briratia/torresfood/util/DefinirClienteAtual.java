package com.briratia.torresfood.util;

import android.widget.AdapterView;

import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.model.Cliente;
import com.briratia.torresfood.model.Horario;
import com.briratia.torresfood.model.Telefone;

import java.util.Calendar;
import java.util.Date;

public class DefinirClienteAtual {

    private AdapterView<?> adapterView;
    int position;

//  Passa as informações do item clicado para o cliente atual
    public DefinirClienteAtual(AdapterView<?> parent, int position) {

        this.adapterView = parent;
        this.position = position;

        // The adapter item at position must be a Cliente. Its fields are copied into the static
        // ClienteAtual, replacing whichever restaurant was selected before.
        Cliente clienteAux = (Cliente) parent.getAdapter().getItem(position);

        ClienteAtual.setId_cliente(clienteAux.getId_cliente());
        ClienteAtual.setNome(clienteAux.getNome());
        ClienteAtual.setEndereco(clienteAux.getEndereco());
        ClienteAtual.setTags(clienteAux.getTags());
        ClienteAtual.setNotas(clienteAux.getNotas());
        ClienteAtual.setStatus(clienteAux.getStatus());
        ClienteAtual.setImagem(clienteAux.getImagem());
        ClienteAtual.setPedido(clienteAux.isPedido());
        ClienteAtual.setValor_minimo(clienteAux.getValor_minimo());
        ClienteAtual.setMensagem_pedido(clienteAux.getMensagem_pedido());
        ClienteAtual.setDelivery(clienteAux.isDelivery());
        ClienteAtual.setRetirada(clienteAux.isRetirada());
        ClienteAtual.setIngredientes_selecionados(clienteAux.isIngredientes_selecionados());
        ClienteAtual.setPedido_mesa(clienteAux.isPedido_mesa());
        ClienteAtual.setFechado(clienteAux.isFechado());
        ClienteAtual.setFacebook(clienteAux.getFacebook());
        ClienteAtual.setInstagram(clienteAux.getInstagram());
        ClienteAtual.setTwitter(clienteAux.getTwitter());
        ClienteAtual.setListaTelefones(clienteAux.getListaTelefones());
        ClienteAtual.setListaHorarios(clienteAux.getListaHorarios());
        ClienteAtual.setListaFormas_Pgto(clienteAux.getListaFormas_Pgto());
        ClienteAtual.setListaValorDelivery(clienteAux.getListaValorDelivery());

        // Nothing of the previously chosen client's phones or hours is kept.
        ClienteAtual.limparContatosEHorarios();

//      Para pegar o telefone e o telefone whats
        for (int j = 0; j < clienteAux.getListaTelefones().size(); j++) {
            // If several phones are flagged principal or WhatsApp, the last one in the list wins.
            // With none flagged, the phone and WhatsApp fields stay empty.
            if (clienteAux.getListaTelefones().get(j).isPrincipal())
            ClienteAtual.setTelefone(clienteAux.getListaTelefones().get(j).getTelefone());
            if (clienteAux.getListaTelefones().get(j).isWhats()) {
                ClienteAtual.setTemWhats(true);
                ClienteAtual.setWhats(clienteAux.getListaTelefones().get(j).getTelefone());
            }
        }

//      Busca o dia específico do restaurante da lista de horários
        Date dataAtual = new Date();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so getDia_semana must use the
        // same numbering; for example, Monday is 2.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(dataAtual);

        for (int k = 0; k < clienteAux.getListaHorarios().size(); k++) {
            // Only today's entry is copied, and if there are duplicates the last match wins. With
            // no match, the opening, break and closing times stay null.
            if (clienteAux.getListaHorarios().get(k).getDia_semana() == calendar.get(Calendar.DAY_OF_WEEK)) {

                ClienteAtual.setAbertura(clienteAux.getListaHorarios().get(k).getAbertura());
                ClienteAtual.setSaida_intervalo(clienteAux.getListaHorarios().get(k).getSaida_intervalo());
                ClienteAtual.setRetorno_intervalo(clienteAux.getListaHorarios().get(k).getRetorno_intervalo());
                ClienteAtual.setFechamento(clienteAux.getListaHorarios().get(k).getFechamento());
            }
        }
    }

}
