/*
 * Holds one IngredienteItem as plain data: its own id, the produto_opcional_id it points to and a
 * nome, each with a getter and setter that store and return the value unchanged.
 */
package com.briratia.torresfood.model;

public class IngredienteItem {
	
	private int id_item_ingrediente;
	private int produto_opcional_id;
	private String nome;
	
	public int getId_item_ingrediente() {
		return id_item_ingrediente;
	}
	public void setId_item_ingrediente(int id_item_ingrediente) {
		this.id_item_ingrediente = id_item_ingrediente;
	}
	public int getProduto_opcional_id() {
		return produto_opcional_id;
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

}
