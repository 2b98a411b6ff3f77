package com.briratia.torresfood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.Clock;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import servidor.ServidorStub;

/**
 * Base of the app's tests: the server stand-in runs on the port that Config's server setting
 * (system property torresfood.servidor, set by the pom) points at, seeded afresh for every test,
 * with its clock at 20:30 so that the seed's restaurants 1 and 2 are open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected static final int PORTA = Integer.getInteger("servidor.porta", 18765);
    protected ServidorStub servidor;

    @Before
    public void iniciarServidor() throws IOException {
        servidor = ServidorStub.iniciar(PORTA, "stubs/servidor/dados.json");
        relogio("20:30");
        // Static state outlives an activity, as it does in the app's process.
        Config.setClientesVisualizado(false);
        Config.setFavoritosVisualizado(false);
        Config.setPromocoesVisualizado(false);
        Config.setTotalPedido("0.00");
        Config.setTotalItens(0);
        Pedido.itensPedido.clear();
        ClienteAtual.setId_cliente(0);
    }

    /** Fixes the stand-in's clock at today's "HH:mm". */
    protected void relogio(String hora) {
        servidor.setRelogio(Clock.fixed(LocalDate.now().atTime(LocalTime.parse(hora))
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    @After
    public void pararServidor() {
        if (servidor != null) servidor.parar();
        servidor = null;
    }

    /** Stops the stand-in, as when the server is unreachable. */
    protected void derrubarServidor() {
        pararServidor();
    }

    protected void religarServidor() throws IOException {
        servidor = ServidorStub.iniciar(PORTA, "stubs/servidor/dados.json");
    }

    /** Runs the main looper until the condition holds, while background work goes on (15 s at most). */
    protected static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > fim) fail("condição não atingida em 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no task or other thread runs the app's code, on three checks in a row (a thread
     * just started may not show its code yet), then runs what they posted.
     */
    protected static void esperarTarefas() {
        ThreadPoolExecutor tarefas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] livres = {0};
        esperar(() -> (livres[0] = tarefas.getActiveCount() == 0 && tarefas.getQueue().isEmpty()
                && Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                        && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.briratia.torresfood.")))
                ? livres[0] + 1 : 0) >= 3);
        idle();
    }

    /**
     * Runs the step while the stand-in holds its answers, as a slow server does, then awaits them.
     * A step that waits for the server on the UI thread gets no answer before the app's timeout.
     */
    protected <T> T retendoServidor(Supplier<T> passo) {
        T resultado;
        synchronized (servidor) {
            resultado = passo.get();
        }
        esperarTarefas();
        return resultado;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences perfil() {
        return contexto().getSharedPreferences(Config.spPerfilUsuario, 0);
    }

    /** A stored session of the seed's user, as Login leaves it. */
    protected static void sessaoMaria() {
        perfil().edit().putBoolean("logado", true).putInt("id_usuario", 1)
                .putString("login", "maria@exemplo.com").putString("senha", "123456")
                .putString("nome", "Maria Silva").putString("email", "maria@exemplo.com")
                .putString("telefone", "51999990000").putString("imagem", "")
                .putBoolean("facebook", false).putBoolean("account_kit", false).commit();
    }
}
