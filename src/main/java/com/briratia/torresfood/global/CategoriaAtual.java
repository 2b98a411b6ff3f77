package com.briratia.torresfood.global;

/**
 * The category chosen last in a restaurant's menu, all static; Produtos lists its products.
 */
public class CategoriaAtual {

	private static int id;
	private static String nome;
	private static String descricao;
	
	public static int getId() {
		return id;
	}
	public static void setId(int id) {
		CategoriaAtual.id = id;
	}
	public static String getNome() {
		return nome;
	}
	public static void setNome(String nome) {
		CategoriaAtual.nome = nome;
	}
	public static String getDescricao() {
		return descricao;
	}
	public static void setDescricao(String descricao) {
		CategoriaAtual.descricao = descricao;
	}

}
