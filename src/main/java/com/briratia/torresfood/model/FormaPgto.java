package com.briratia.torresfood.model;

/**
 * A payment method of a restaurant: local when it is accepted on the spot, delivery when it is
 * accepted on delivery.
 */
public class FormaPgto {
	
	private int id_forma_pgto;
	private int cliente_id;
	private String nome;
	private boolean local;
	private boolean delivery;
	private String imagem;
	
	public void setId_forma_pgto(int id_forma_pgto) {
		this.id_forma_pgto = id_forma_pgto;
	}
	public void setCliente_id(int cliente_id) {
		this.cliente_id = cliente_id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public boolean isLocal() {
		return local;
	}
	public void setLocal(boolean local) {
		this.local = local;
	}
	public boolean isDelivery() {
		return delivery;
	}
	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

}
