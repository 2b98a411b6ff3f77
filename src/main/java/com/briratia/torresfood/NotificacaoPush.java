package com.briratia.torresfood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows a push message opened from its notification (fcm/MyFirebaseMessagingService): the extras
 * "mensagem", "imagem" (a URL, or null for none) and "background". It can be the first screen of
 * a cold start, so it reads nothing that MainActivity sets up.
 */
public class NotificacaoPush extends AppCompatActivity {

    private TextView tvMensagem;
    private ImageView ivImagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacao_push);

        tvMensagem = findViewById(R.id.tvMensagemNotificacao);
        ivImagem = findViewById(R.id.ivImagemNotificacao);

        ImageButton ibFechar = findViewById(R.id.ibFecharNotificacao);
        ibFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read from the current intent, so a message delivered through
                // onNewIntent decides for itself.
                if (getIntent().getBooleanExtra("background", false)) {
                    // The app was not on screen when the message arrived, so closing leads into
                    // it. An existing MainActivity is brought back instead of opening a second one.
                    Intent it = new Intent(NotificacaoPush.this, MainActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                }
                finish();
            }
        });

        mostrarMensagem();
    }

    /**
     * The notification's intent is SINGLE_TOP, so a second notification tapped while this screen
     * is open arrives here instead of creating a new screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mostrarMensagem();
    }

    private void mostrarMensagem() {
        tvMensagem.setText(getIntent().getStringExtra("mensagem"));

        String imagem = getIntent().getStringExtra("imagem");
        if (imagem != null) {
            ivImagem.setVisibility(View.VISIBLE);
            Glide.with(this).load(imagem).into(ivImagem);
        } else {
            // Also cancels the image of a previous message that had one.
            Glide.with(this).clear(ivImagem);
            ivImagem.setVisibility(View.GONE);
        }
    }
}
