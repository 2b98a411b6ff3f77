/*
 * One menu category with its name, description, image and a destaque flag; CategoriaAtual keeps
 * the chosen one's id, nome and descricao but has no place for imagem or destaque.
 */
package com.briratia.torresfood.model;

public class Categoria {
	
	private int id_categoria;
	private String nome;
	private String descricao;
	private String imagem;
	private boolean destaque;
	
	public int getId_categoria() {
		return id_categoria;
	}
	public void setId_categoria(int id_categoria) {
		this.id_categoria = id_categoria;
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
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	public boolean isDestaque() {
		return destaque;
	}
	public void setDestaque(boolean destaque) {
		this.destaque = destaque;
	}

}
