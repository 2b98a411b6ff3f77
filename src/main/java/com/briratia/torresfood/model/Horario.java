/*
 * Holds one Horario record as plain data: two integer keys, a dia_semana number and four
 * java.sql.Time values, each read and written through its own getter and setter.
 */
package com.briratia.torresfood.model;

import java.sql.Time;

public class Horario {

	private int id_horario;
	private int cliente_id;
	private int dia_semana;
	/**
	 * No Time field is checked against the others, so the class accepts any order among abertura,
	 * saida_intervalo, retorno_intervalo and fechamento, and each stays null until set.
	 */
	private Time abertura;
	private Time saida_intervalo;
	private Time retorno_intervalo;
	private Time fechamento;
	
	public int getId_horario() {
		return id_horario;
	}

	public void setId_horario(int id_horario) {
		this.id_horario = id_horario;
	}

	public int getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(int cliente_id) {
		this.cliente_id = cliente_id;
	}

	public int getDia_semana() {
		return dia_semana;
	}

	public void setDia_semana(int dia_semana) {
		this.dia_semana = dia_semana;
	}

	public Time getAbertura() {
		return abertura;
	}

	public void setAbertura(Time abertura) {
		this.abertura = abertura;
	}

	public Time getSaida_intervalo() {
		return saida_intervalo;
	}

	public void setSaida_intervalo(Time saida_intervalo) {
		this.saida_intervalo = saida_intervalo;
	}

	public Time getRetorno_intervalo() {
		return retorno_intervalo;
	}

	public void setRetorno_intervalo(Time retorno_intervalo) {
		this.retorno_intervalo = retorno_intervalo;
	}

	public Time getFechamento() {
		return fechamento;
	}

	public void setFechamento(Time fechamento) {
		this.fechamento = fechamento;
	}

}
