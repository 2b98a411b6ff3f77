/*
 * Holds one promotion as plain fields: the cliente's id and name, a text, an image, a start and an
 * end date, and a featured flag. Only the name, text and image can be read back from this class;
 * the ids, the dates and the flag have setters alone.
 */
package com.briratia.torresfood.model;

import java.util.Date;

public class Promocao {
	
	private int id_promocao;
	private int id_cliente;
	private String nome_cliente;
	private String descricao;
	private String imagem;
	/**
	 * java.util.Date, so each bound is a full instant, not only a day.
	 */
	private Date data_inicio;
	private Date data_fim;
	private boolean destaque;
	
	public void setId_promocao(int id_promocao) {
		this.id_promocao = id_promocao;
	}
	public void setId_cliente(int id_cliente) {
		this.id_cliente = id_cliente;
	}
	public String getNome_cliente() {
		return nome_cliente;
	}
	public void setNome_cliente(String nome_cliente) {
		this.nome_cliente = nome_cliente;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	public void setData_inicio(Date data_inicio) {
		this.data_inicio = data_inicio;
	}
	public void setData_fim(Date data_fim) {
		this.data_fim = data_fim;
	}
	public void setDestaque(boolean destaque) {
		this.destaque = destaque;
	}

}
