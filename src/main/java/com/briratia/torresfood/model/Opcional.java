/*
 * One option group of a product, holding its choices as OpcionalItem objects in
 * listaOpcionaisItens, which is null until set and is handed out as the same object, so edits by a
 * caller change the group.
 */
package com.briratia.torresfood.model;

import java.util.ArrayList;

public class Opcional {
	
	private int id_opcional;
	private int produto_id;
	private String nome;
	private ArrayList<OpcionalItem> listaOpcionaisItens;
	
	public void setId_opcional(int id_opcional) {
		this.id_opcional = id_opcional;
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
	public ArrayList<OpcionalItem> getListaOpcionaisItens() {
		return listaOpcionaisItens;
	}
	public void setListaOpcionaisItens(ArrayList<OpcionalItem> listaOpcionaisItens) {
		this.listaOpcionaisItens = listaOpcionaisItens;
	}

}
