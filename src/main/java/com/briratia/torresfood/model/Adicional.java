/*
 * An extra that can be added to a product, tied to it by produto_id, with its price held as text
 * in valor rather than as a number.
 */
package com.briratia.torresfood.model;

public class Adicional {
	
	private int id_adicional;
	private int produto_id;
	private String nome;
	private String valor;
	
	public void setId_adicional(int id_adicional) {
		this.id_adicional = id_adicional;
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
