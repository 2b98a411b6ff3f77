package com.briratia.torresfood.model;

import java.util.ArrayList;

/**
 * A product of a category, and also a line of the order (Pedido.itensPedido): there it
 * carries quantidade, valor as the line total and descricao as the chosen options, one per
 * line, notes included.
 */
public class Produto {
	
	private int id_produto;
	private int categoria_id;
	/**
	 * "" when the product has no code.
	 */
	private String codigo;
	private String nome;
	/**
	 * Null until set: Produtos starts the order line's text when it finds null.
	 */
	private String descricao;
	/**
	 * Price as text with a dot and two decimals; "0.00" is shown as "Consulte".
	 */
	private String valor;
	private String imagem;
	private boolean destaque;
	/**
	 * True when the product can be ordered.
	 */
	private boolean delivery;
	private int qtd_sabores;
	private int quantidade;
	private ArrayList<Opcional> listaOpcionais;
	private ArrayList<Sabor> listaSabores;
	private ArrayList<Ingrediente> listaIngredientes;
	private ArrayList<Adicional> listaAdicionais;
	
	public int getId_produto() {
		return id_produto;
	}
	public void setId_produto(int id_produto) {
		this.id_produto = id_produto;
	}
	public void setCategoria_id(int categoria_id) {
		this.categoria_id = categoria_id;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	public void setDestaque(boolean destaque) {
		this.destaque = destaque;
	}
	public boolean isDelivery() {
		return delivery;
	}
	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}
	public int getQtd_sabores() {
		return qtd_sabores;
	}
	public void setQtd_sabores(int qtd_sabores) {
		this.qtd_sabores = qtd_sabores;
	}
	public int getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
	public ArrayList<Opcional> getListaOpcionais() {
		return listaOpcionais;
	}
	public void setListaOpcionais(ArrayList<Opcional> listaOpcionais) {
		this.listaOpcionais = listaOpcionais;
	}
	public ArrayList<Sabor> getListaSabores() {
		return listaSabores;
	}
	public void setListaSabores(ArrayList<Sabor> listaSabores) {
		this.listaSabores = listaSabores;
	}
	public ArrayList<Ingrediente> getListaIngredientes() {
		return listaIngredientes;
	}
	public void setListaIngredientes(ArrayList<Ingrediente> listaIngredientes) {
		this.listaIngredientes = listaIngredientes;
	}
	public ArrayList<Adicional> getListaAdicionais() {
		return listaAdicionais;
	}
	public void setListaAdicionais(ArrayList<Adicional> listaAdicionais) {
		this.listaAdicionais = listaAdicionais;
	}

}
