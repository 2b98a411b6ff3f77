/*
 * ServidorStub: a plain stand-in for the Torres Food app's PHP/JSON server, which cannot be had here.
 *
 * It answers the app's .php endpoints and /admin/<image>, on 127.0.0.1 only, with the JDK alone.
 * Every answer is computed from an in-memory store, seeded from a JSON data file
 * (stubs/servidor/dados.json), and from the fields the app sends; nothing is saved back to the
 * file. The messages, calls and orders it accepts are kept for tests to read through getRegistros.
 *
 * Run: java stubs/servidor/src/servidor/ServidorStub.java [porta] [arquivo-de-dados]
 *      (defaults 8080 and stubs/servidor/dados.json). In tests: ServidorStub.iniciar(porta, arquivo).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ServidorStub {

    public static final int PORTA_PADRAO = 8080;
    public static final String DADOS_PADRAO = "stubs/servidor/dados.json";

    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATA_PEDIDO = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DATA_PROMOCAO = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Object> dados;
    private final String tokentf;
    private final Map<String, List<Map<String, String>>> registros = new LinkedHashMap<>();
    private volatile Clock relogio = Clock.systemDefaultZone();

    @SuppressWarnings("unchecked")
    private ServidorStub(int porta, String arquivoDados) throws IOException {
        Object lido = Json.ler(new String(Files.readAllBytes(Paths.get(arquivoDados)), StandardCharsets.UTF_8));
        if (!(lido instanceof Map)) {
            throw new IOException(arquivoDados + ": the data file must hold one JSON object");
        }
        dados = (Map<String, Object>) lido;
        tokentf = String.valueOf(dados.get("tokentf"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServidorStub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::atender);
    }

    /** Starts the server on 127.0.0.1:porta (0 picks a free port) with the store seeded from arquivoDados (null: the default file). */
    public static ServidorStub iniciar(int porta, String arquivoDados) throws IOException {
        ServidorStub servidor = new ServidorStub(porta, arquivoDados == null ? DADOS_PADRAO : arquivoDados);
        servidor.http.start();
        return servidor;
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPorta() {
        return http.getAddress().getPort();
    }

    /** The clock behind data_hora and the orders' dates; null goes back to the system clock. */
    public void setRelogio(Clock relogio) {
        this.relogio = relogio == null ? Clock.systemDefaultZone() : relogio;
    }

    /**
     * The fields of each accepted request to an endpoint, oldest first: "enviarEmail.php",
     * "chamadoTelefone.php", "chamadoWhats.php", "adicionarPedido.php" and "atualizarUsuario.php".
     */
    public synchronized List<Map<String, String>> getRegistros(String endpoint) {
        String nome = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
        List<Map<String, String>> copia = new ArrayList<>();
        for (Map<String, String> r : registros.getOrDefault(nome, List.of())) {
            copia.add(Collections.unmodifiableMap(new LinkedHashMap<>(r)));
        }
        return Collections.unmodifiableList(copia);
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO;
        String arquivo = args.length > 1 ? args[1] : DADOS_PADRAO;
        ServidorStub servidor = iniciar(porta, arquivo);
        System.out.println("ServidorStub em http://127.0.0.1:" + servidor.getPorta() + " (dados: " + arquivo + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String caminho = ex.getRequestURI().getPath();
            Map<String, String> f = campos(ex);
            if (caminho.startsWith("/admin/")) {
                String nome = caminho.substring("/admin/".length());
                boolean existe;
                synchronized (this) {
                    existe = !nome.isEmpty() && !nome.equals("null") && imagemConhecida(dados, nome);
                }
                if (existe) {
                    enviar(ex, 200, "image/png", png(48, 0xFF000000 | nome.hashCode()));
                } else {
                    enviar(ex, 404, "text/plain; charset=utf-8", "imagem não encontrada".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Object resposta;
            String corpo;
            synchronized (this) { // the answer is written out before another request can change the store
                resposta = responder(caminho.substring(1), f);
                corpo = resposta == null ? "não encontrado: " + caminho : resposta instanceof String ? (String) resposta : Json.escrever(resposta);
            }
            String tipo = resposta == null ? "text/plain" : resposta instanceof String ? "text/html" : "application/json";
            enviar(ex, resposta == null ? 404 : 200, tipo + "; charset=utf-8", corpo.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            ex.getResponseBody().write(corpo);
        }
    }

    /** The query string and a form-encoded body, decoded as UTF-8, in one map (the body wins). */
    private static Map<String, String> campos(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        decodificar(ex.getRequestURI().getRawQuery(), f);
        decodificar(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
        return f;
    }

    private static void decodificar(String texto, Map<String, String> f) {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String chave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            if (!chave.isEmpty()) {
                f.put(URLDecoder.decode(chave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** The answer of one endpoint: a Map (JSON), a String (HTML) or null (no such endpoint). */
    private Object responder(String endpoint, Map<String, String> f) {
        boolean token = tokentf.equals(f.get("tokentf"));
        switch (endpoint) {
            case "clientes.php":
                return obj("clientes", clientes(f.containsKey("id_cliente") ? List.of(id(f, "id_cliente")) : null));
            case "favoritos.php":
                return obj("favoritos", token ? clientes(favoritosDe(id(f, "id_usuario"))) : List.of());
            case "categorias.php":
                return obj("categorias", categorias(id(f, "id_cliente")));
            case "produtos.php":
                return obj("produtos", copias(filtrar("produtos", "categoria_id", id(f, "id_categoria"))));
            case "promocoes.php":
                return obj("promocoes", promocoes());
            case "cadastrarUsuario.php":
                return token ? cadastrarUsuario(f) : resultado(0);
            case "loginUsuario.php":
                return token ? loginUsuario(f) : resultado(0);
            case "atualizarUsuario.php":
                return token ? atualizarUsuario(f) : resultado(0);
            case "enderecosUsuario.php":
                return obj("enderecos", token ? copias(filtrar("enderecos", "usuario_id", id(f, "id_usuario"))) : List.of());
            case "cadastrarEnderecoUsuario.php":
                return token ? cadastrarEndereco(f) : resultado(0);
            case "atualizarEnderecoUsuario.php":
                return token ? atualizarEndereco(f) : resultado(0);
            case "excluirEnderecoUsuario.php":
                return resultado(token && tabela("enderecos").remove(achar("enderecos", "id_endereco_usuario", id(f, "id_endereco_usuario"))) ? 1 : 0);
            case "adicionarFavorito.php":
                return token ? adicionarFavorito(f) : resultado(0);
            case "removerFavorito.php":
                return token ? removerFavorito(f) : resultado(0);
            case "pedidosUsuario.php":
                return obj("pedidos", token ? pedidosUsuario(id(f, "id_usuario")) : List.of());
            case "adicionarPedido.php":
                return token ? adicionarPedido(f) : obj("resultado", 0, "erro", "tokentf inválido");
            case "enviarEmail.php":
                if (texto(f, "mensagem").isEmpty()) {
                    return resultado(0);
                }
                return registrar(endpoint, f);
            case "chamadoTelefone.php":
            case "chamadoWhats.php":
                return token && achar("clientes", "id_cliente", id(f, "id_cliente")) != null ? registrar(endpoint, f) : resultado(0);
            case "termo.php":
                return termo();
            case "sobre.php":
                return sobre();
            default:
                return null;
        }
    }

    /** The restaurants, all or those of the ids given (in that order), each with the server's current time. */
    private List<Object> clientes(List<Long> ids) {
        List<Map<String, Object>> escolhidos = new ArrayList<>();
        if (ids == null) {
            escolhidos.addAll(tabela("clientes"));
        } else {
            for (long id : ids) {
                Map<String, Object> c = achar("clientes", "id_cliente", id);
                if (c != null) {
                    escolhidos.add(c);
                }
            }
        }
        String agora = agora().format(DATA_HORA);
        List<Object> lista = new ArrayList<>();
        for (Map<String, Object> c : escolhidos) {
            Map<String, Object> copia = new LinkedHashMap<>(c);
            copia.put("data_hora", agora);
            lista.add(copia);
        }
        return lista;
    }

    private List<Long> favoritosDe(long idUsuario) {
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> fav : filtrar("favoritos", "usuario_id", idUsuario)) {
            ids.add(num(fav.get("cliente_id")));
        }
        return ids;
    }

    private List<Object> categorias(long idCliente) {
        List<Object> lista = new ArrayList<>();
        for (Map<String, Object> c : filtrar("categorias", "cliente_id", idCliente)) {
            lista.add(obj("id_categoria", String.valueOf(c.get("id_categoria")), "nome", c.get("nome"),
                    "descricao", c.get("descricao"), "imagem", c.get("imagem"), "destaque", c.get("destaque")));
        }
        return lista;
    }

    /** The promotions whose data_inicio..data_fim (dd-MM-yyyy) holds today's date. */
    private List<Object> promocoes() {
        LocalDate hoje = agora().toLocalDate();
        List<Object> lista = new ArrayList<>();
        for (Map<String, Object> p : tabela("promocoes")) {
            if (hoje.isBefore(LocalDate.parse(texto(p, "data_inicio"), DATA_PROMOCAO))
                    || hoje.isAfter(LocalDate.parse(texto(p, "data_fim"), DATA_PROMOCAO))) {
                continue;
            }
            Map<String, Object> cliente = achar("clientes", "id_cliente", num(p.get("cliente_id")));
            lista.add(obj("nome_cliente", cliente == null ? "" : cliente.get("nome"), "id_cliente", p.get("cliente_id"),
                    "id_promocao", p.get("id_promocao"), "descricao", p.get("descricao"), "data_inicio", p.get("data_inicio"),
                    "data_fim", p.get("data_fim"), "imagem", p.get("imagem"), "destaque", p.get("destaque")));
        }
        return lista;
    }

    private Map<String, Object> cadastrarUsuario(Map<String, String> f) {
        String email = texto(f, "email"), telefone = texto(f, "telefone");
        if (texto(f, "nome").isEmpty() || (email.isEmpty() && telefone.isEmpty())) {
            return obj("resultado", 0, "id_usuario", 0);
        }
        for (Map<String, Object> u : tabela("usuarios")) {
            if ((!email.isEmpty() && email.equalsIgnoreCase(texto(u, "email"))) || (!telefone.isEmpty() && telefone.equals(texto(u, "telefone")))) {
                return obj("resultado", 1062, "id_usuario", 0);
            }
        }
        long id = proximoId("usuarios", "id_usuario");
        Map<String, Object> u = obj("id_usuario", id, "nome", texto(f, "nome"), "email", email, "telefone", telefone,
                "senha", texto(f, "senha"), "imagem", texto(f, "imagem"));
        for (String campo : new String[]{"token_fcm", "latitude", "longitude", "facebook", "account_kit"}) {
            u.put(campo, texto(f, campo));
        }
        tabela("usuarios").add(u);
        return obj("resultado", 1, "id_usuario", id);
    }

    private Map<String, Object> loginUsuario(Map<String, String> f) {
        String login = texto(f, "login"), senha = texto(f, "senha");
        for (Map<String, Object> u : tabela("usuarios")) {
            boolean eUsuario = login.equalsIgnoreCase(texto(u, "email")) || login.equals(texto(u, "telefone"));
            if (!login.isEmpty() && !senha.isEmpty() && eUsuario && senha.equals(texto(u, "senha"))) {
                return obj("resultado", 1, "id_usuario", u.get("id_usuario"), "nome", texto(u, "nome"), "email", texto(u, "email"),
                        "telefone", texto(u, "telefone"), "imagem", texto(u, "imagem"));
            }
        }
        return resultado(0);
    }

    private Map<String, Object> atualizarUsuario(Map<String, String> f) {
        String email = texto(f, "email"), telefone = texto(f, "telefone"), novaSenha = texto(f, "nova_senha");
        if (texto(f, "recuperar").equals("1")) {
            for (Map<String, Object> u : tabela("usuarios")) {
                if (!novaSenha.isEmpty() && email.equalsIgnoreCase(texto(u, "email")) && telefone.equals(texto(u, "telefone"))) {
                    u.put("senha", novaSenha);
                    return resultado(1);
                }
            }
            return resultado(0);
        }
        Map<String, Object> u = achar("usuarios", "id_usuario", id(f, "id_usuario"));
        if (u == null) {
            return resultado(0);
        }
        if (!texto(f, "senha").equals(texto(u, "senha"))) {
            return resultado(2);
        }
        for (Map<String, Object> outro : tabela("usuarios")) {
            if (outro != u && !telefone.isEmpty() && telefone.equals(texto(outro, "telefone"))) {
                return resultado(1062);
            }
            if (outro != u && email.equalsIgnoreCase(texto(outro, "email"))) {
                return resultado(0); // the app has no message for a taken e-mail: a plain failure
            }
        }
        for (String campo : new String[]{"nome", "email", "telefone", "token_fcm", "latitude", "longitude", "imagem"}) {
            if (!texto(f, campo).isEmpty()) {
                u.put(campo, texto(f, campo));
            }
        }
        if (!novaSenha.isEmpty()) {
            u.put("senha", novaSenha);
        }
        return registrar("atualizarUsuario.php", f);
    }

    private static final String[] CAMPOS_ENDERECO = {"local", "cep", "estado", "cidade", "bairro", "logradouro", "numero", "complemento", "referencia"};

    private Map<String, Object> cadastrarEndereco(Map<String, String> f) {
        long idUsuario = id(f, "id_usuario");
        if (achar("usuarios", "id_usuario", idUsuario) == null || id(f, "estado") < 1) {
            return resultado(0);
        }
        Map<String, Object> e = obj("id_endereco_usuario", proximoId("enderecos", "id_endereco_usuario"), "usuario_id", idUsuario);
        preencherEndereco(e, f);
        tabela("enderecos").add(e);
        return resultado(1);
    }

    private Map<String, Object> atualizarEndereco(Map<String, String> f) {
        Map<String, Object> e = achar("enderecos", "id_endereco_usuario", id(f, "id_endereco_usuario"));
        if (e == null || id(f, "estado") < 1) {
            return resultado(0);
        }
        preencherEndereco(e, f);
        return resultado(1);
    }

    private static void preencherEndereco(Map<String, Object> e, Map<String, String> f) {
        for (String campo : CAMPOS_ENDERECO) {
            e.put(campo, campo.equals("estado") ? (Object) id(f, "estado") : texto(f, campo));
        }
    }

    private Map<String, Object> adicionarFavorito(Map<String, String> f) {
        long idUsuario = id(f, "id_usuario"), idCliente = id(f, "id_cliente");
        if (achar("usuarios", "id_usuario", idUsuario) == null || achar("clientes", "id_cliente", idCliente) == null
                || favoritosDe(idUsuario).contains(idCliente)) {
            return resultado(0);
        }
        tabela("favoritos").add(obj("usuario_id", idUsuario, "cliente_id", idCliente));
        return resultado(1);
    }

    private Map<String, Object> removerFavorito(Map<String, String> f) {
        long idUsuario = id(f, "id_usuario"), idCliente = id(f, "id_cliente");
        boolean removido = tabela("favoritos").removeIf(fav -> num(fav.get("usuario_id")) == idUsuario && num(fav.get("cliente_id")) == idCliente);
        return resultado(removido ? 1 : 0);
    }

    /** The user's orders, newest first. */
    private List<Object> pedidosUsuario(long idUsuario) {
        List<Object> lista = new ArrayList<>();
        for (Map<String, Object> p : filtrar("pedidos", "usuario_id", idUsuario)) {
            Map<String, Object> cliente = achar("clientes", "id_cliente", num(p.get("cliente_id")));
            lista.add(0, obj("id_pedido", p.get("id_pedido"), "pedido", p.get("pedido"), "status_pedido", p.get("status_pedido"),
                    "tipo_pedido", p.get("tipo_pedido"), "mesa", texto(p, "mesa"), "cliente", cliente == null ? "" : cliente.get("nome"),
                    "forma_pgto", texto(p, "forma_pgto"), "valor_delivery", texto(p, "valor_delivery"), "total", texto(p, "total"),
                    "data", p.get("data")));
        }
        return lista;
    }

    private Map<String, Object> adicionarPedido(Map<String, String> f) {
        long idUsuario = id(f, "id_usuario"), idCliente = id(f, "id_cliente"), tipo = id(f, "tipo_pedido");
        Object itens;
        try {
            itens = Json.ler(texto(f, "itens"));
        } catch (RuntimeException e) {
            itens = null;
        }
        Map<String, Object> cliente = achar("clientes", "id_cliente", idCliente);
        String erro = achar("usuarios", "id_usuario", idUsuario) == null ? "Usuário não encontrado"
                : cliente == null ? "Restaurante não encontrado"
                : num(cliente.get("pedido")) == 0 ? "Restaurante não recebe pedidos pelo app"
                : !(itens instanceof List) || ((List<?>) itens).isEmpty() ? "Pedido sem itens"
                : tipo < 0 || tipo > 2 ? "Tipo de pedido inválido" : "";
        if (!erro.isEmpty()) {
            return obj("resultado", 0, "erro", erro);
        }
        long numero = 1;
        for (Map<String, Object> p : filtrar("pedidos", "cliente_id", idCliente)) {
            numero = Math.max(numero, num(p.get("pedido")) + 1);
        }
        String valorDelivery = texto(f, "valor_delivery").isEmpty() ? "0" : texto(f, "valor_delivery");
        tabela("pedidos").add(obj("id_pedido", proximoId("pedidos", "id_pedido"), "pedido", numero, "usuario_id", idUsuario,
                "cliente_id", idCliente, "status_pedido", "Recebido", "tipo_pedido", tipo, "mesa", texto(f, "mesa"),
                "id_endereco_usuario", id(f, "id_endereco_usuario"), "forma_pgto", texto(f, "forma_pgto"),
                "valor_delivery", valorDelivery, "total", texto(f, "total"), "data", agora().format(DATA_PEDIDO), "itens", itens));
        registrar("adicionarPedido.php", f);
        return obj("resultado", 1, "erro", "");
    }

    private Map<String, Object> registrar(String endpoint, Map<String, String> f) {
        registros.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(new LinkedHashMap<>(f));
        return resultado(1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sistema() {
        Object s = dados.get("sistema");
        return s instanceof Map ? (Map<String, Object>) s : Map.of();
    }

    private String termo() {
        String nome = html(texto(sistema(), "nome"));
        return pagina("Termos de uso", "<p>Ao usar o " + nome + " você concorda com estes termos.</p>"
                + "<p>Os pedidos são enviados aos restaurantes, que respondem por preços, prazos e entregas.</p>"
                + "<p>Seus dados (nome, e-mail, telefone e endereços) são usados apenas para os pedidos e o contato com você.</p>");
    }

    private String sobre() {
        Map<String, Object> s = sistema();
        String telefone = texto(s, "telefone");
        return pagina("Sobre", "<p>" + html(texto(s, "nome")) + ": os restaurantes de Torres no seu celular ("
                + tabela("clientes").size() + " restaurantes cadastrados).</p>"
                + "<p>Telefone: <a href=\"tel:" + html(telefone) + "\">" + html(telefone) + "</a></p>"
                + "<p>E-mail: <a href=\"mailto:" + html(texto(s, "email")) + "\">" + html(texto(s, "email")) + "</a></p>");
    }

    private static String pagina(String titulo, String corpo) {
        return "<!DOCTYPE html>\n<html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head>"
                + "<body><h1>" + titulo + "</h1>" + corpo + "</body></html>\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- store helpers

    private LocalDateTime agora() {
        return LocalDateTime.now(relogio);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> tabela(String nome) {
        return (List<Map<String, Object>>) dados.computeIfAbsent(nome, k -> new ArrayList<>());
    }

    private List<Map<String, Object>> filtrar(String tabela, String chave, long valor) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> linha : tabela(tabela)) {
            if (num(linha.get(chave)) == valor) {
                lista.add(linha);
            }
        }
        return lista;
    }

    private Map<String, Object> achar(String tabela, String chave, long valor) {
        List<Map<String, Object>> achados = filtrar(tabela, chave, valor);
        return achados.isEmpty() ? null : achados.get(0);
    }

    private long proximoId(String tabela, String chave) {
        long maior = 0;
        for (Map<String, Object> linha : tabela(tabela)) {
            maior = Math.max(maior, num(linha.get(chave)));
        }
        return maior + 1;
    }

    private static List<Object> copias(List<Map<String, Object>> linhas) {
        return new ArrayList<>(linhas);
    }

    /** Whether some "imagem" value in the store names this file. */
    private static boolean imagemConhecida(Object no, String nome) {
        if (no instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) no).entrySet()) {
                if ((e.getKey().equals("imagem") && nome.equals(e.getValue())) || imagemConhecida(e.getValue(), nome)) {
                    return true;
                }
            }
        } else if (no instanceof List) {
            for (Object item : (List<?>) no) {
                if (imagemConhecida(item, nome)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A number from the store or a form field; -1 when there is none (e.g. the text "null"). */
    private static long num(Object valor) {
        if (valor instanceof Number) {
            return ((Number) valor).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(valor).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long id(Map<String, String> f, String campo) {
        return num(f.get(campo));
    }

    /** A text value, trimmed; "" when absent. */
    private static String texto(Map<String, ?> m, String chave) {
        Object v = m.get(chave);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static Map<String, Object> resultado(int resultado) {
        return obj("resultado", resultado);
    }

    private static Map<String, Object> obj(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            m.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        return m;
    }

    // ---------------------------------------------------------------- placeholder image

    /** A lado x lado PNG of one solid colour, written by hand (no java.awt). */
    static byte[] png(int lado, int argb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < lado; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < lado; x++) {
                        z.write(argb >> 16);
                        z.write(argb >> 8);
                        z.write(argb);
                    }
                }
            }
            ByteArrayOutputStream cabecalho = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(cabecalho);
            h.writeInt(lado);
            h.writeInt(lado);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(saida);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            pedaco(out, "IHDR", cabecalho.toByteArray());
            pedaco(out, "IDAT", pixels.toByteArray());
            pedaco(out, "IEND", new byte[0]);
            return saida.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pedaco(DataOutputStream out, String tipo, byte[] conteudo) throws IOException {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(conteudo);
        out.writeInt(conteudo.length);
        out.write(t);
        out.write(conteudo);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- JSON

    /** A tiny JSON reader (objects to LinkedHashMap, arrays to ArrayList, integers to Long) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object ler(String texto) {
            Json j = new Json(texto);
            Object valor = j.valor();
            j.espacos();
            if (j.i != texto.length()) {
                throw j.erro();
            }
            return valor;
        }

        private Object valor() {
            espacos();
            if (i >= s.length()) {
                throw erro();
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (proximo('}')) {
                    return m;
                }
                do {
                    espacos();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw erro();
                    }
                    String chave = texto();
                    if (!proximo(':')) {
                        throw erro();
                    }
                    m.put(chave, valor());
                } while (proximo(','));
                if (!proximo('}')) {
                    throw erro();
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (proximo(']')) {
                    return l;
                }
                do {
                    l.add(valor());
                } while (proximo(','));
                if (!proximo(']')) {
                    throw erro();
                }
                return l;
            }
            if (c == '"') {
                return texto();
            }
            for (String palavra : new String[]{"true", "false", "null"}) {
                if (s.startsWith(palavra, i)) {
                    i += palavra.length();
                    return palavra.equals("null") ? null : Boolean.valueOf(palavra);
                }
            }
            int inicio = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String numero = s.substring(inicio, i);
            try {
                return numero.matches("-?\\d+") ? (Object) Long.valueOf(numero) : (Object) Double.valueOf(numero);
            } catch (NumberFormatException e) {
                throw erro();
            }
        }

        private String texto() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    break;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw erro();
                        }
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e); // \" \\ \/
                }
            }
            throw erro();
        }

        private boolean proximo(char c) {
            espacos();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void espacos() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException erro() {
            return new IllegalArgumentException("JSON inválido na posição " + i);
        }

        static String escrever(Object v) {
            StringBuilder b = new StringBuilder();
            escrever(v, b);
            return b.toString();
        }

        private static void escrever(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String virgula = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(virgula);
                    escrever(String.valueOf(e.getKey()), b);
                    b.append(':');
                    escrever(e.getValue(), b);
                    virgula = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String virgula = "";
                for (Object item : (List<?>) v) {
                    b.append(virgula);
                    escrever(item, b);
                    virgula = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v); // Number, Boolean or null
            }
        }
    }
}
