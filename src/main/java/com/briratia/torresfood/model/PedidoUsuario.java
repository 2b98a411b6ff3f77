/*
 * Holds one PedidoUsuario row as flat data, with numeric fields id_pedido, pedido and tipo_pedido
 * alongside text fields such as status_pedido, mesa, cliente and forma_pgto, each behind a plain
 * getter and setter.
 */
package com.briratia.torresfood.model;

public class PedidoUsuario {

	private int id_pedido;
	private int pedido;
	private String status_pedido;
	private int tipo_pedido;
	private String mesa;
	private String cliente;
	private String forma_pgto;
	/**
	 * valor_delivery, total and data are kept as String, so this class does no number or date
	 * parsing; whatever format the caller supplies is returned exactly as given, and any
	 * arithmetic on these values needs parsing first.
	 */
	private String valor_delivery;
	private String total;
	private String data;
	
	public int getId_pedido() {
		return id_pedido;
	}
	public void setId_pedido(int id_pedido) {
		this.id_pedido = id_pedido;
	}
	public int getPedido() {
		return pedido;
	}
	public void setPedido(int pedido) {
		this.pedido = pedido;
	}
	public String getStatus_pedido() {
		return status_pedido;
	}
	public void setStatus_pedido(String status_pedido) {
		this.status_pedido = status_pedido;
	}
	public int getTipo_pedido() {
		return tipo_pedido;
	}
	public String getMesa() {
		return mesa;
	}
	public void setMesa(String mesa) {
		this.mesa = mesa;
	}
	public void setTipo_pedido(int tipo_pedido) {
		this.tipo_pedido = tipo_pedido;
	}
	public String getCliente() {
		return cliente;
	}
	public void setCliente(String cliente) {
		this.cliente = cliente;
	}
	public String getForma_pgto() {
		return forma_pgto;
	}
	public void setForma_pgto(String forma_pgto) {
		this.forma_pgto = forma_pgto;
	}
	public String getValor_delivery() {
		return valor_delivery;
	}
	public void setValor_delivery(String valor_delivery) {
		this.valor_delivery = valor_delivery;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
