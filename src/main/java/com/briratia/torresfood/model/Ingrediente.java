/*
 * Holds an Ingrediente record tied to a produto_id, with a qtd_itens count and a list of
 * IngredienteItem entries, all exposed through plain getters and setters.
 */
package com.briratia.torresfood.model;

import java.util.ArrayList;

public class Ingrediente {
	
	private int id_ingrediente;
	private int produto_id;
	private String nome;
	/**
	 * qtd_itens is stored on its own and is never derived from or checked against the size of
	 * listaIngredientesItens.
	 */
	private int qtd_itens;
	private ArrayList<IngredienteItem> listaIngredientesItens;
	
	public int getId_ingrediente() {
		return id_ingrediente;
	}
	public void setId_ingrediente(int id_ingrediente) {
		this.id_ingrediente = id_ingrediente;
	}
	public int getProduto_id() {
		return produto_id;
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
	public int getQtd_itens() {
		return qtd_itens;
	}
	public void setQtd_itens(int qtd_itens) {
		this.qtd_itens = qtd_itens;
	}
	public ArrayList<IngredienteItem> getListaIngredientesItens() {
		return listaIngredientesItens;
	}
	/**
	 * The list is stored by reference, so later changes made through the caller's list show here;
	 * it is null until this setter runs.
	 */
	public void setListaIngredientesItens(ArrayList<IngredienteItem> listaIngredientesItens) {
		this.listaIngredientesItens = listaIngredientesItens;
	}

}
