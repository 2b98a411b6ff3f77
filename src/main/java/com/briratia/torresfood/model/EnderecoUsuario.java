/*
 * One saved address of the user, held as plain fields set one by one. estado is numeric: in
 * Config.getEstados() the index is estado minus one, so 21 gives index 20, "Rio Grande do Sul",
 * while the int default 0 matches no state.
 */
package com.briratia.torresfood.model;

import java.io.Serializable;

/**
 * An address of the user. Serializable, because it travels to AlterarEnderecoUsuario as an
 * Intent extra.
 */
public class EnderecoUsuario implements Serializable {
	
	/**
	 * The version is fixed, so the serialized form does not depend on a computed version; it has
	 * to change if the fields change in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id_endereco_usuario;
	private int usuario_id;
	private String local;
	/**
	 * cep and numero are text, so a CEP that starts with 0 keeps that digit and a house number
	 * need not be purely numeric.
	 */
	private String cep;
	/**
	 * 1-based position in Config.getEstados().
	 */
	private int estado;
	private String cidade;
	private String bairro;
	private String logradouro;
	private String numero;
	private String complemento;
	private String referencia;
	
	public int getId_endereco_usuario() {
		return id_endereco_usuario;
	}
	public void setId_endereco_usuario(int id_endereco_usuario) {
		this.id_endereco_usuario = id_endereco_usuario;
	}
	public void setUsuario_id(int usuario_id) {
		this.usuario_id = usuario_id;
	}
	public String getLocal() {
		return local;
	}
	public void setLocal(String local) {
		this.local = local;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public int getEstado() {
		return estado;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getLogradouro() {
		return logradouro;
	}
	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

}
