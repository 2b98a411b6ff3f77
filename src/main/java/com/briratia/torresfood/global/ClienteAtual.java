/*
 * Holds one restaurant's details in static fields behind plain getters and setters, so every
 * screen reads the same values without passing objects around. There is a single copy per process:
 * each setter overwrites what every other reader sees, and nothing here synchronizes access
 * between threads. Values stay until they are replaced or, for the contact and hours fields, until
 * limparContatosEHorarios runs. Until a setter is called, the fields hold Java defaults (0, false,
 * null), apart from the contact fields that start as "" and false.
 */
package com.briratia.torresfood.global;

import com.briratia.torresfood.model.FormaPgto;
import com.briratia.torresfood.model.Horario;
import com.briratia.torresfood.model.Telefone;
import com.briratia.torresfood.model.ValorDelivery;

import java.sql.Time;
import java.util.ArrayList;

/**
 * The restaurant (Cliente) chosen last, all static: a copy of its fields made by
 * util/DefinirClienteAtual or services/JSONClientes. id_cliente 0 means none is chosen.
 * telefone and whats are the principal and WhatsApp numbers; abertura..fechamento are today's
 * hours, null when unknown.
 */
public class ClienteAtual {

	/**
	 * Java's default of 0 for an int is what marks "no restaurant chosen" until setId_cliente
	 * runs.
	 */
	private static int id_cliente;
	private static String nome;
	private static String endereco;
	private static String tags;
	private static String notas;
	private static String status;
	private static String imagem;
	private static boolean pedido;
	/**
	 * The minimum order is a plain double, unlike the cart total, which Config keeps as text; it
	 * is 0.0 until it is set.
	 */
	private static double valor_minimo;
	private static String mensagem_pedido;
	private static boolean delivery;
	private static boolean retirada;
	private static boolean ingredientes_selecionados;
	private static boolean pedido_mesa;
	private static boolean fechado;
	private static String facebook;
	private static String instagram;
	private static String twitter;
	/**
	 * The list setters store the caller's list object itself, so later changes to that list show
	 * here, and the getters hand out that same object.
	 */
	private static ArrayList<Telefone> listaTelefones;
	private static ArrayList<Horario> listaHorarios;
	private static ArrayList<FormaPgto> listaFormas_Pgto;
	private static ArrayList<ValorDelivery> listaValorDelivery;
	/**
	 * These start as "" rather than null so they can be read before any restaurant has been
	 * chosen; limparContatosEHorarios restores the same values.
	 */
	private static String telefone = "";
	private static String whats = "";
	private static boolean temWhats = false;
	/**
	 * These are java.sql.Time values; each stays null until its setter runs, and again after
	 * limparContatosEHorarios.
	 */
	private static Time abertura;
	private static Time saida_intervalo;
	private static Time retorno_intervalo;
	private static Time fechamento;
	
	public static int getId_cliente() {
		return id_cliente;
	}
	public static void setId_cliente(int id_cliente) {
		ClienteAtual.id_cliente = id_cliente;
	}
	public static String getNome() {
		return nome;
	}
	public static void setNome(String nome) {
		ClienteAtual.nome = nome;
	}
	public static String getEndereco() {
		return endereco;
	}
	public static void setEndereco(String endereco) {
		ClienteAtual.endereco = endereco;
	}
	public static void setTags(String tags) {
		ClienteAtual.tags = tags;
	}
	public static String getNotas() {
		return notas;
	}
	public static void setNotas(String notas) {
		ClienteAtual.notas = notas;
	}
	public static String getStatus() {
		return status;
	}
	public static void setStatus(String status) {
		ClienteAtual.status = status;
	}
	public static String getImagem() {
		return imagem;
	}
	public static void setImagem(String imagem) {
		ClienteAtual.imagem = imagem;
	}
	public static boolean isPedido() {
		return pedido;
	}
	public static void setPedido(boolean pedido) {
		ClienteAtual.pedido = pedido;
	}
	public static double getValor_minimo() {
		return valor_minimo;
	}
	public static void setValor_minimo(double valor_minimo) {
		ClienteAtual.valor_minimo = valor_minimo;
	}
	public static String getMensagem_pedido() {
		return mensagem_pedido;
	}
	public static void setMensagem_pedido(String mensagem_pedido) {
		ClienteAtual.mensagem_pedido = mensagem_pedido;
	}
	public static boolean isDelivery() {
		return delivery;
	}
	public static void setDelivery(boolean delivery) {
		ClienteAtual.delivery = delivery;
	}
	public static boolean isRetirada() {
		return retirada;
	}
	public static void setRetirada(boolean retirada) {
		ClienteAtual.retirada = retirada;
	}
	public static boolean isIngredientes_selecionados() {
		return ingredientes_selecionados;
	}
	public static void setIngredientes_selecionados(boolean ingredientes_selecionados) {
		ClienteAtual.ingredientes_selecionados = ingredientes_selecionados;
	}
	public static boolean isPedido_mesa() {
		return pedido_mesa;
	}
	public static void setPedido_mesa(boolean pedido_mesa) {
		ClienteAtual.pedido_mesa = pedido_mesa;
	}
	public static boolean isFechado() {
		return fechado;
	}
	public static void setFechado(boolean fechado) {
		ClienteAtual.fechado = fechado;
	}
	public static String getFacebook() {
		return facebook;
	}
	public static void setFacebook(String facebook) {
		ClienteAtual.facebook = facebook;
	}
	public static String getInstagram() {
		return instagram;
	}
	public static void setInstagram(String instagram) {
		ClienteAtual.instagram = instagram;
	}
	public static void setTwitter(String twitter) {
		ClienteAtual.twitter = twitter;
	}
	public static void setListaTelefones(ArrayList<Telefone> listaTelefones) {
		ClienteAtual.listaTelefones = listaTelefones;
	}
	public static ArrayList<Horario> getListaHorarios() {
		return listaHorarios;
	}
	public static void setListaHorarios(ArrayList<Horario> listaHorarios) {
		ClienteAtual.listaHorarios = listaHorarios;
	}
	public static ArrayList<FormaPgto> getListaFormas_Pgto() {
		return listaFormas_Pgto;
	}
	public static void setListaFormas_Pgto(ArrayList<FormaPgto> listaFormas_Pgto) {
		ClienteAtual.listaFormas_Pgto = listaFormas_Pgto;
	}
	public static ArrayList<ValorDelivery> getListaValorDelivery() {
		return listaValorDelivery;
	}
	public static void setListaValorDelivery(ArrayList<ValorDelivery> listaValorDelivery) {
		ClienteAtual.listaValorDelivery = listaValorDelivery;
	}
	public static String getTelefone() {
		return telefone;
	}
	public static void setTelefone(String telefone) {
		ClienteAtual.telefone = telefone;
	}
	public static String getWhats() {
		return whats;
	}
	public static void setWhats(String whats) {
		ClienteAtual.whats = whats;
	}
	/**
	 * temWhats is its own flag rather than being derived from whats, so it changes only when
	 * setTemWhats or limparContatosEHorarios runs.
	 */
	public static boolean isTemWhats() {
		return temWhats;
	}
	public static void setTemWhats(boolean temWhats) {
		ClienteAtual.temWhats = temWhats;
	}
	public static void setAbertura(Time abertura) {
		ClienteAtual.abertura = abertura;
	}
	public static void setSaida_intervalo(Time saida_intervalo) {
		ClienteAtual.saida_intervalo = saida_intervalo;
	}
	public static void setRetorno_intervalo(Time retorno_intervalo) {
		ClienteAtual.retorno_intervalo = retorno_intervalo;
	}
	public static void setFechamento(Time fechamento) {
		ClienteAtual.fechamento = fechamento;
	}

	/** Forgets the phone, the WhatsApp and today's hours, as when no client is chosen. */
	public static void limparContatosEHorarios() {
		// Only the contact and hours fields are reset; id_cliente, nome, the flags and the lists
		// keep their values, so a caller that switches restaurants still has to set those.
		abertura = null;
		saida_intervalo = null;
		retorno_intervalo = null;
		fechamento = null;
		// The numbers go back to "" rather than null, matching the initializers, so getTelefone
		// and getWhats still return non-null text right after a reset.
		telefone = "";
		whats = "";
		// temWhats goes false together with whats, so the flag does not report a WhatsApp number
		// that was just cleared.
		temWhats = false;
	}

}
