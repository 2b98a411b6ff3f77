/*
 * One restaurant in a list, with one instance per entry, each holding its own values, in contrast
 * to the single static ClienteAtual. It carries the same details as ClienteAtual plus list-only
 * fields such as distancia, destaque, posicao_destaque and cartao_delivery, for which ClienteAtual
 * has no field. All state is set through setters after construction; unset fields keep Java
 * defaults, except distancia and status, which start with text.
 */
package com.briratia.torresfood.model;

import java.util.ArrayList;

/**
 * A restaurant as listed by clientes.php or favoritos.php.
 */
public class Cliente {
	
	/**
	 * This is 0 until setId_cliente runs; ClienteAtual treats 0 as no restaurant, so an unset id
	 * copied there would read as none chosen.
	 */
	private int id_cliente;
	private String nome;
	private String endereco;
	private String tags;
	private String notas;
	/**
	 * Distance from the user in km as "%.2f" text, or "" when it is unknown; never null,
	 * since the list is sorted on it.
	 */
	private String distancia = "";
	/**
	 * "Aberto", "Fechado" or another status text; it starts as "Fechado" because
	 * JSONClientes sets none for an open restaurant outside its hours, and the sort by status
	 * needs a value.
	 */
	private String status = "Fechado";
	/**
	 * File name under /admin/ on the server; the text "null" means no image.
	 */
	private String imagem;
	private boolean pedido;
	private double valor_minimo;
	private String mensagem_pedido;
	private boolean delivery;
	/**
	 * ClienteAtual has no matching field, so this flag is available only while this Cliente object
	 * itself is at hand.
	 */
	private boolean cartao_delivery;
	private boolean retirada;
	private boolean ingredientes_selecionados;
	private boolean pedido_mesa;
	/**
	 * This is a boolean kept apart from the status text; setting one does not change the other.
	 */
	private boolean fechado;
	/**
	 * destaque and posicao_destaque are independent: posicao_destaque stays 0 unless it is set,
	 * whether destaque is true or false.
	 */
	private boolean destaque;
	private int posicao_destaque;
	private String facebook;
	private String instagram;
	private String twitter;
	/**
	 * This is false until set; unlike ClienteAtual, this class keeps no WhatsApp number text, only
	 * this flag and the phone list.
	 */
	private boolean temWhats;
	/**
	 * The lists stay null until set, and the getters return the very object that was passed in, so
	 * a caller that edits a returned list changes this Cliente too. If the same list is passed to
	 * ClienteAtual's setters, both share it.
	 */
	private ArrayList<Telefone> listaTelefones;
	private ArrayList<Horario> listaHorarios;
	private ArrayList<FormaPgto> listaFormas_Pgto;
	private ArrayList<ValorDelivery> listaValorDelivery;
	
	public int getId_cliente() {
		return id_cliente;
	}
	public void setId_cliente(int id_cliente) {
		this.id_cliente = id_cliente;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getNotas() {
		return notas;
	}
	public void setNotas(String notas) {
		this.notas = notas;
	}
	public String getDistancia() {
		return distancia;
	}
	public void setDistancia(String distancia) {
		this.distancia = distancia;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	public boolean isPedido() {
		return pedido;
	}
	public void setPedido(boolean pedido) {
		this.pedido = pedido;
	}
	public double getValor_minimo() {
		return valor_minimo;
	}
	public void setValor_minimo(double valor_minimo) {
		this.valor_minimo = valor_minimo;
	}
	public String getMensagem_pedido() {
		return mensagem_pedido;
	}
	public void setMensagem_pedido(String mensagem_pedido) {
		this.mensagem_pedido = mensagem_pedido;
	}
	public boolean isDelivery() {
		return delivery;
	}
	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}
	public boolean isCartao_delivery() {
		return cartao_delivery;
	}
	public void setCartao_delivery(boolean cartao_delivery) {
		this.cartao_delivery = cartao_delivery;
	}
	public boolean isRetirada() {
		return retirada;
	}
	public void setRetirada(boolean retirada) {
		this.retirada = retirada;
	}
	public boolean isIngredientes_selecionados() {
		return ingredientes_selecionados;
	}
	public void setIngredientes_selecionados(boolean ingredientes_selecionados) {
		this.ingredientes_selecionados = ingredientes_selecionados;
	}
	public boolean isPedido_mesa() {
		return pedido_mesa;
	}
	public void setPedido_mesa(boolean pedido_mesa) {
		this.pedido_mesa = pedido_mesa;
	}
	public boolean isFechado() {
		return fechado;
	}
	public void setFechado(boolean fechado) {
		this.fechado = fechado;
	}
	public boolean isDestaque() {
		return destaque;
	}
	public void setDestaque(boolean destaque) {
		this.destaque = destaque;
	}
	public int getPosicao_destaque() {
		return posicao_destaque;
	}
	public void setPosicao_destaque(int posicao_destaque) {
		this.posicao_destaque = posicao_destaque;
	}
	public String getFacebook() {
		return facebook;
	}
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
	public String getInstagram() {
		return instagram;
	}
	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}
	public String getTwitter() {
		return twitter;
	}
	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}
	public boolean isTemWhats() {
		return temWhats;
	}
	public void setTemWhats(boolean temWhats) {
		this.temWhats = temWhats;
	}
	public ArrayList<Telefone> getListaTelefones() {
		return listaTelefones;
	}
	public void setListaTelefones(ArrayList<Telefone> listaTelefones) {
		this.listaTelefones = listaTelefones;
	}
	public ArrayList<Horario> getListaHorarios() {
		return listaHorarios;
	}
	public void setListaHorarios(ArrayList<Horario> listaHorarios) {
		this.listaHorarios = listaHorarios;
	}
	public ArrayList<FormaPgto> getListaFormas_Pgto() {
		return listaFormas_Pgto;
	}
	public void setListaFormas_Pgto(ArrayList<FormaPgto> listaFormas_Pgto) {
		this.listaFormas_Pgto = listaFormas_Pgto;
	}
	public ArrayList<ValorDelivery> getListaValorDelivery() {
		return listaValorDelivery;
	}
	public void setListaValorDelivery(ArrayList<ValorDelivery> listaValorDelivery) {
		this.listaValorDelivery = listaValorDelivery;
	}

}
