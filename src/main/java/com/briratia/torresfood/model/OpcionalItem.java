/*
 * One choice inside an option group, with a name and a price.
 */
package com.briratia.torresfood.model;

public class OpcionalItem {
	
	private int id_item_opcional;
	private int produto_opcional_id;
	private String nome;
	/**
	 * valor is a String, so turning it into a number is left to the code that reads it.
	 */
	private String valor;
	
	public void setId_item_opcional(int id_item_opcional) {
		this.id_item_opcional = id_item_opcional;
	}
	public void setProduto_opcional_id(int produto_opcional_id) {
		this.produto_opcional_id = produto_opcional_id;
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
