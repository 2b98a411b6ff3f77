/*
 * Builds and shows a non-cancelable form dialog for asking to register a restaurant. The user's
 * name, e-mail and phone come from the saved profile and are locked, while the restaurant name and
 * message are left for the user to fill in. enviar must run first, because it creates every view
 * and the dialog that onClick and onShow later read. Once the dialog is shown, onShow takes over
 * the Enviar button so that onClick can check the two free fields and keep the dialog open when
 * one is empty. Only valid input is packed into name/value pairs and handed to EnviarEmail
 * together with the dialog.
 */
package com.briratia.torresfood.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.EnviarEmail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MensagemCadastrar implements DialogInterface.OnShowListener, View.OnClickListener {

    private AlertDialog.Builder msgCadastrar;
    private AlertDialog alertDialog;
    /**
     * Used only in enviar to fill the locked fields, so profile values reach the outgoing pairs
     * through those disabled EditTexts.
     */
    private SharedPreferences perfilUsuario;

    private ScrollView scrollView;
    Context context;
    private LinearLayout layout;
    private TextView msg;
    private TextView tvNomeRestaurante;
    private TextView tvNome;
    private TextView tvEmail;
    private TextView tvTelefone;
    private TextView tvMensagem;
    private EditText nomeRestaurante;
    private EditText nome;
    private EditText email;
    private EditText telefone;
    private EditText mensagem;

    public MensagemCadastrar(Context context) {
        this.context = context;
    }

    public void enviar() {

        // The profile is reopened on each call, so values saved since an earlier dialog are picked
        // up.
        perfilUsuario = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);

        scrollView = new ScrollView(context);
        layout = new LinearLayout(context);
        msgCadastrar = new AlertDialog.Builder(context);

        msg = new TextView(context);
        tvNomeRestaurante = new TextView(context);
        nomeRestaurante = new EditText(context);
        tvNome = new TextView(context);
        nome = new EditText(context);
        tvEmail = new TextView(context);
        email = new EditText(context);
        tvTelefone = new TextView(context);
        telefone = new EditText(context);
        tvMensagem = new TextView(context);
        mensagem = new EditText(context);

        scrollView.setVerticalScrollBarEnabled(true);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 40);
        layout.setVerticalScrollBarEnabled(true);

        msg.setText("Preencha o formulário para cadastrar seu restaurante\n");
        msg.setTextSize(16);
        msg.setTypeface(Typeface.DEFAULT_BOLD);

        tvNomeRestaurante.setText("Nome do seu restaurante:");
        nomeRestaurante.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nomeRestaurante.setHint("Digite o nome do seu restaurante...");

        tvNome.setText("Nome:");
        nome.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // A missing profile key gives empty text. The field is disabled, so the user cannot change
        // the value that will be sent.
        nome.setText(perfilUsuario.getString("nome", ""));
        nome.setEnabled(false);

        tvEmail.setText("E-mail:");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setText(perfilUsuario.getString("email", ""));
        email.setEnabled(false);

        tvTelefone.setText("Telefone para contato:");
        telefone.setInputType(InputType.TYPE_CLASS_PHONE);
        telefone.setText(perfilUsuario.getString("telefone", ""));
        telefone.setEnabled(false);

        tvMensagem.setText("Mensagem:");
        // The multi-line IME flag together with setSingleLine(false) lets Enter add new lines. The
        // field grows to ten lines at most and then scrolls.
        mensagem.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        mensagem.setSingleLine(false);
        mensagem.setMaxLines(10);
        mensagem.setHint("Digite sua mensagem...");

        layout.addView(msg);
        layout.addView(tvNomeRestaurante);
        layout.addView(nomeRestaurante);
        layout.addView(tvNome);
        layout.addView(nome);
        layout.addView(tvEmail);
        layout.addView(email);
        layout.addView(tvTelefone);
        layout.addView(telefone);
        layout.addView(tvMensagem);
        layout.addView(mensagem);

        // A ScrollView can host only one direct child, so every field goes into the vertical
        // LinearLayout first, and that layout is wrapped.
        scrollView.addView(layout);

        // The positive button gets a null listener here because a builder listener would dismiss
        // the dialog after every tap. The real handler is attached in onShow. Since
        // setCancelable(false) blocks the back key and outside taps, Cancelar is the only way to
        // close without sending.
        msgCadastrar.setTitle("Cadastre seu restaurante")
                .setPositiveButton("Enviar", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(R.mipmap.ic_launcher)
                .setView(scrollView).setCancelable(false);

        alertDialog = msgCadastrar.create();

        // The listener is registered before show because the dialog's buttons can only be reached
        // once it is showing.
        alertDialog.setOnShowListener(this);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The id checked here is the one onShow gave the positive button, the only view registered
        // with this listener.
        switch (v.getId()) {
            case DialogInterface.BUTTON_POSITIVE:

                // The checks run in order and stop at the first empty field, so with both fields
                // empty only the restaurant name is flagged. Text made only of spaces is not empty
                // and passes.
                if (nomeRestaurante.getText().toString().isEmpty()) {
                    nomeRestaurante.setError("Por favor, preencha esse campo.");
                    nomeRestaurante.requestFocus();
                } else if (mensagem.getText().toString().isEmpty()) {
                    mensagem.setError("Por favor, preencha esse campo.");
                    mensagem.requestFocus();
                } else {
                    // Each pair is keyed by name for EnviarEmail. The subject joins the app name
                    // resource with a fixed suffix.
                    List<NameValuePair> enviaEmail = new ArrayList<NameValuePair>();

                    enviaEmail.add(new BasicNameValuePair("restaurante", nomeRestaurante.getText().toString()));
                    enviaEmail.add(new BasicNameValuePair("nome", nome.getText().toString()));
                    enviaEmail.add(new BasicNameValuePair("email", email.getText().toString()));
                    enviaEmail.add(new BasicNameValuePair("telefone", telefone.getText().toString()));
                    enviaEmail.add(new BasicNameValuePair("assunto", context.getString(R.string.app_name) + ": Cadastro de restaurante"));
                    enviaEmail.add(new BasicNameValuePair("mensagem", mensagem.getText().toString()));

                    // EnviarEmail shows the toast and closes the dialog after any result, so once
                    // validation passes the dialog closes even if sending failed.
                    new EnviarEmail(context, alertDialog, enviaEmail).execute();
                }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Setting the Button's own click listener replaces the dialog's handler, which would
        // otherwise dismiss the dialog on every tap. Reusing BUTTON_POSITIVE as the view id lets
        // onClick tell which view fired.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setId(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(this);
    }

}
