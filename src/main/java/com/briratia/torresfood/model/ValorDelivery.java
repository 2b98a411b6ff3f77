/*
 * Holds one ValorDelivery row: an id, a cliente_id, a text valor and an integer band from
 * distancia_min to distancia_max, with plain getters and setters.
 */
package com.briratia.torresfood.model;

public class ValorDelivery {
	
	private int id_valor_delivery;
	private int cliente_id;
	private String valor;
	/**
	 * No setter checks that distancia_min is at most distancia_max, and valor is stored as text
	 * without parsing.
	 */
	private int distancia_min;
	private int distancia_max;
	
	public int getId_valor_delivery() {
		return id_valor_delivery;
	}
	public void setId_valor_delivery(int id_valor_delivery) {
		this.id_valor_delivery = id_valor_delivery;
	}
	public int getCliente_id() {
		return cliente_id;
	}
	public void setCliente_id(int cliente_id) {
		this.cliente_id = cliente_id;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public int getDistancia_min() {
		return distancia_min;
	}
	public void setDistancia_min(int distancia_min) {
		this.distancia_min = distancia_min;
	}
	public int getDistancia_max() {
		return distancia_max;
	}
	public void setDistancia_max(int distancia_max) {
		this.distancia_max = distancia_max;
	}
}
