package com.briratia.torresfood.global;

/**
 * Settings and state shared by the whole app, all static.
 */
public class Config {

	/** SharedPreferences file of the logged-in user's profile; some callers use the literal name. */
	public static final String spPerfilUsuario = "PerfilUsuario";
	/** SharedPreferences file of the app settings (sorting, notifications, prompts). */
	public static final String spConfiguracoes = "Configuracoes";

	/**
	 * Set here rather than only by MainActivity, because many tasks and services build their
	 * URLs in static final fields when their class loads, whichever screen starts first.
	 */
	private static String server = getServidorWeb();
	private static int id_sistema = 1;
	private static int id_sistema_origem = 1;

	/** Cart total as a two-decimal string with a dot; "0.00" means an empty cart. */
	private static String totalPedido = "0.00";
	private static int totalItens = 0;

	private static boolean clientesVisualizado;
	private static boolean favoritosVisualizado;
	private static boolean informacoesVisualizado;
	private static boolean promocoesVisualizado;

	private static final String[] locais = {"Casa", "Trabalho", "Apartamento", "Casa de praia", "Escola", "Faculdade"};

	/**
	 * In alphabetical order, as Geocoder's getAdminArea names them; the position plus one is the
	 * estado code sent to the server, and position 20 (Rio Grande do Sul) is the default.
	 */
	private static final String[] estados = {"Acre", "Alagoas", "Amapá", "Amazonas", "Bahia", "Ceará",
			"Distrito Federal", "Espírito Santo", "Goiás", "Maranhão", "Mato Grosso", "Mato Grosso do Sul",
			"Minas Gerais", "Pará", "Paraíba", "Paraná", "Pernambuco", "Piauí", "Rio de Janeiro",
			"Rio Grande do Norte", "Rio Grande do Sul", "Rondônia", "Roraima", "Santa Catarina", "São Paulo",
			"Sergipe", "Tocantins"};

	/**
	 * Base URL of the server, with no trailing "/": the system property torresfood.servidor, or
	 * http://www.servidor.example when it is not set.
	 */
	public static String getServidorWeb() {
		return System.getProperty("torresfood.servidor", "http://www.servidor.example");
	}
	public static String getServer() {
		return server;
	}
	public static void setServer(String server) {
		Config.server = server;
	}
	public static int getId_sistema() {
		return id_sistema;
	}
	public static void setId_sistema(int id_sistema) {
		Config.id_sistema = id_sistema;
	}
	public static int getId_sistema_origem() {
		return id_sistema_origem;
	}
	public static void setId_sistema_origem(int id_sistema_origem) {
		Config.id_sistema_origem = id_sistema_origem;
	}
	/** The API token sent as the form field tokentf. */
	public static String getTokenTF() {
		return "tf-8c1f0a7e";
	}
	public static String getTotalPedido() {
		return totalPedido;
	}
	public static void setTotalPedido(String totalPedido) {
		Config.totalPedido = totalPedido;
	}
	public static int getTotalItens() {
		return totalItens;
	}
	public static void setTotalItens(int totalItens) {
		Config.totalItens = totalItens;
	}
	public static boolean isClientesVisualizado() {
		return clientesVisualizado;
	}
	public static void setClientesVisualizado(boolean clientesVisualizado) {
		Config.clientesVisualizado = clientesVisualizado;
	}
	public static boolean isFavoritosVisualizado() {
		return favoritosVisualizado;
	}
	public static void setFavoritosVisualizado(boolean favoritosVisualizado) {
		Config.favoritosVisualizado = favoritosVisualizado;
	}
	public static boolean isInformacoesVisualizado() {
		return informacoesVisualizado;
	}
	public static void setInformacoesVisualizado(boolean informacoesVisualizado) {
		Config.informacoesVisualizado = informacoesVisualizado;
	}
	public static boolean isPromocoesVisualizado() {
		return promocoesVisualizado;
	}
	public static void setPromocoesVisualizado(boolean promocoesVisualizado) {
		Config.promocoesVisualizado = promocoesVisualizado;
	}
	/** Suggestions for the label of a user's address. */
	public static String[] getLocais() {
		return locais;
	}
	public static String[] getEstados() {
		return estados;
	}

}
