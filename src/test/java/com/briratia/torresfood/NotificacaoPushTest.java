/*
 * Checks the push path from MyFirebaseMessagingService to the NotificacaoPush screen. entregar
 * turns key/value pairs into a messaging event, feeds it to a freshly set-up service and waits
 * until the service stops itself. The tests then read the posted notifications from the
 * NotificationManager shadow and fire their content intent. The screen is also driven directly
 * with intents carrying "mensagem", "imagem" and "background"; background decides whether closing
 * the screen also starts MainActivity.
 */
package com.briratia.torresfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratia.torresfood.fcm.MyFirebaseMessagingService;
import com.briratia.torresfood.global.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A data message becomes a notification that opens NotificacaoPush. */
public class NotificacaoPushTest extends TesteBase {

    private static final String TEXTO = "Hoje tem pizza grande pela metade do preço!";

    /** Delivers a data message as the push host does, and waits until the service is done with it. */
    private static void entregar(String... dados) {
        // The action Firebase delivers messages under, sent from an "ofertas" topic.
        Intent mensagem = new Intent("com.google.firebase.MESSAGING_EVENT");
        mensagem.putExtra("from", "/topics/ofertas");
        // dados alternates keys and values, so ("message", TEXTO, "image", url) adds two extras;
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < dados.length; i += 2) {
            mensagem.putExtra(dados[i], dados[i + 1]);
        }
        // A new service for every delivery, started with flags 0 and startId 1.
        final MyFirebaseMessagingService servico = Robolectric.setupService(MyFirebaseMessagingService.class);
        servico.onStartCommand(mensagem, 0, 1);
        // The wait ends once the service calls stopSelf, so its notification has already been
        // posted when entregar returns.
        esperar(() -> shadowOf(servico).isStoppedBySelf());
    }

    private static List<Notification> notificacoes() {
        NotificationManager nm = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void mensagemViraNotificacaoQueAbreNotificacaoPush() throws Exception {
        // Another app is on screen when the message arrives.
        ActivityManager.RunningAppProcessInfo processo = new ActivityManager.RunningAppProcessInfo(contexto().getPackageName(), Process.myPid(), null);
        // Marks the app's own process as cached, so it counts as not in the foreground.
        processo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) contexto().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(processo));
        String imagem = Config.getServer() + "/admin/promo_pizza.png";
        entregar("message", TEXTO, "image", imagem);

        List<Notification> lista = notificacoes();
        // Exactly one notification is posted, and its text is the message.
        assertEquals(1, lista.size());
        Notification n = lista.get(0);
        assertEquals(TEXTO, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts the activity through the application, whose shadow
        // records it.
        n.contentIntent.send();
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(contexto(), NotificacaoPush.class), aberta.getComponent());
        // With the process set as cached, the opened intent carries background true.
        assertTrue(aberta.getBooleanExtra("background", false));

        NotificacaoPush tela = Robolectric.buildActivity(NotificacaoPush.class, aberta).setup().get();
        assertEquals(TEXTO, ((TextView) tela.findViewById(R.id.tvMensagemNotificacao)).getText().toString());
        // The image URL in the message makes the image view visible.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.ivImagemNotificacao).getVisibility());
    }

    @Test
    public void mensagemSemTextoNaoPostaNada() {
        // With no "message" key nothing is posted, even though an image and a title are present.
        entregar("image", Config.getServer() + "/admin/promo_pizza.png", "title", "Sem texto");

        assertTrue(notificacoes().isEmpty());
    }

    @Test
    public void novaMensagemNaTelaAbertaEFecharAbreOApp() {
        Intent primeira = new Intent(contexto(), NotificacaoPush.class)
                .putExtra("mensagem", "Primeira").putExtra("imagem", (String) null).putExtra("background", false);
        ActivityController<NotificacaoPush> controle = Robolectric.buildActivity(NotificacaoPush.class, primeira).setup();
        NotificacaoPush tela = controle.get();
        ImageView ivImagem = tela.findViewById(R.id.ivImagemNotificacao);
        // A null image leaves the image view GONE.
        assertEquals(View.GONE, ivImagem.getVisibility());

        Intent segunda = new Intent(contexto(), NotificacaoPush.class)
                .putExtra("mensagem", TEXTO).putExtra("imagem", Config.getServer() + "/admin/promo_pizza.png")
                .putExtra("background", true);
        // newIntent delivers the second message to the same instance, which updates the text and
        // shows the image on the same views.
        controle.newIntent(segunda);
        assertEquals(TEXTO, ((TextView) tela.findViewById(R.id.tvMensagemNotificacao)).getText().toString());
        assertEquals(View.VISIBLE, ivImagem.getVisibility());

        // With background true, closing starts MainActivity and then finishes the screen.
        tela.findViewById(R.id.ibFecharNotificacao).performClick();
        Intent app = shadowOf(tela).getNextStartedActivity();
        assertEquals(new ComponentName(contexto(), MainActivity.class), app.getComponent());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void fecharSemBackgroundSoTerminaATela() {
        Intent intent = new Intent(contexto(), NotificacaoPush.class)
                .putExtra("mensagem", TEXTO).putExtra("background", false);
        NotificacaoPush tela = Robolectric.buildActivity(NotificacaoPush.class, intent).setup().get();

        tela.findViewById(R.id.ibFecharNotificacao).performClick();
        // With background false, closing finishes the screen without starting anything.
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertTrue(tela.isFinishing());
    }
}
