/*
 * Holds one flavour of a product: its id, the product it belongs to, a name and a price kept as
 * text. The product id can be set here but not read back.
 */
package com.briratia.torresfood.model;

public class Sabor {
	
	private int id_sabor;
	private int produto_id;
	private String nome;
	private String valor;
	
	public int getId_sabor() {
		return id_sabor;
	}
	public void setId_sabor(int id_sabor) {
		this.id_sabor = id_sabor;
	}
	public void setProduto_id(int produto_id) {
		this.produto_id = produto_id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}

}
