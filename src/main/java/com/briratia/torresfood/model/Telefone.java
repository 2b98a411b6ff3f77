/*
 * Holds one phone number of the cliente given by cliente_id, kept as text, with one flag for the
 * main number and one for WhatsApp. The two ids can be set here but not read back.
 */
package com.briratia.torresfood.model;

public class Telefone {
	
	private int id_telefone;
	private int cliente_id;
	private String telefone;
	private boolean principal;
	private boolean whats;
	
	public void setId_telefone(int id_telefone) {
		this.id_telefone = id_telefone;
	}
	public void setCliente_id(int cliente_id) {
		this.cliente_id = cliente_id;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public boolean isPrincipal() {
		return principal;
	}
	public void setPrincipal(boolean principal) {
		this.principal = principal;
	}
	public boolean isWhats() {
		return whats;
	}
	public void setWhats(boolean whats) {
		this.whats = whats;
	}

}
