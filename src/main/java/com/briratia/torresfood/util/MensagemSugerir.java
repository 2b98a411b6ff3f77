/*
 * Shows a dialog form for suggesting a restaurant and sends the filled-in values as an email
 * request. enviar builds every view in code, fills name, e-mail and phone from the user's profile
 * preferences and locks those fields, then shows the dialog with this object as its show listener.
 * onShow takes over the positive button's click, so a press runs onClick instead of closing the
 * dialog. onClick checks the two editable fields before handing all values to EnviarEmail. enviar
 * must run first, since it creates the views and the dialog that the other two methods read.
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

public class MensagemSugerir implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Used to build the views, read preferences and strings, and passed on to EnviarEmail.
     */
    Context context;

    private AlertDialog alertDialog;
    private ScrollView scrollView;
    private LinearLayout layout;

    private SharedPreferences perfilUsuario;

    private TextView msg;
    private TextView tvNomeRestaurante;
    private EditText nomeRestaurante;
    private TextView tvNome;
    private EditText nome;
    private TextView tvEmail;
    private EditText email;
    private TextView tvTelefone;
    private EditText telefone;
    private TextView tvMensagem;
    private EditText mensagem;

    private AlertDialog.Builder msgSugerir;

    public MensagemSugerir(Context context) {
        this.context = context;
    }

    /**
     * Each call rebuilds every view and a new dialog and stores them in the fields, so onShow and
     * onClick always work on the latest dialog.
     */
    public void enviar() {
        // A profile value missing from these preferences becomes an empty string in its locked
        // field below.
        perfilUsuario = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);

        scrollView = new ScrollView(context);
        layout = new LinearLayout(context);

        msgSugerir = new AlertDialog.Builder(context);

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

        msg.setText("Preencha o formulário para sugerir um restaurante\n");
        msg.setTextSize(16f);
        msg.setTypeface(Typeface.DEFAULT_BOLD);

        tvNomeRestaurante.setText("Nome do restaurante:");
        nomeRestaurante.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nomeRestaurante.setHint("Digite o nome do restaurante...");

        tvNome.setText("Nome:");
        nome.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        nome.setText(perfilUsuario.getString("nome", ""));
        // Disabled fields are still read in onClick, so the profile values are sent but the user
        // cannot edit them.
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
        mensagem.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // Single-line mode has to be off for multi-line input, and the field shows at most 10
        // lines.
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
        // Wrapping the form in the scroll view lets the fields scroll when they don't fit the
        // dialog's height.
        scrollView.addView(layout);

        // The positive button gets no listener here because onShow replaces its click. With
        // setCancelable(false), back presses and outside touches don't close the dialog, so it
        // closes only through Cancelar or once a send starts.
        msgSugerir.setTitle("Sugerir restaurante")
                .setPositiveButton("Enviar", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .setView(scrollView)
                .setCancelable(false);
        alertDialog = msgSugerir.create();
        // The listener must be set before show, because the dialog's buttons exist only once it is
        // shown.
        alertDialog.setOnShowListener(this);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // onShow gave the positive button this id, so clicks from any other view are ignored.
        if (view.getId() == AlertDialog.BUTTON_POSITIVE) {
            // The restaurant name is checked first, so with both fields empty only its error
            // shows, and the message error appears on the next press. Only an empty string fails
            // here; a value made of spaces passes.
            if (nomeRestaurante.getText().toString().isEmpty()) {
                nomeRestaurante.setError("Por favor, preencha esse campo.");
                nomeRestaurante.requestFocus();
            } else if (mensagem.getText().toString().isEmpty()) {
                mensagem.setError("Por favor, preencha esse campo.");
                mensagem.requestFocus();
            } else {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("restaurante", nomeRestaurante.getText().toString()));
                params.add(new BasicNameValuePair("nome", nome.getText().toString()));
                params.add(new BasicNameValuePair("email", email.getText().toString()));
                params.add(new BasicNameValuePair("telefone", telefone.getText().toString()));
                // The subject is the app_name string followed by ": Sugerir restaurante".
                params.add(new BasicNameValuePair("assunto", context.getString(R.string.app_name) + ": " + "Sugerir restaurante"));
                params.add(new BasicNameValuePair("mensagem", mensagem.getText().toString()));

                // EnviarEmail shows the toast and closes the dialog after any result, so once
                // validation passes the dialog closes even if sending failed.
                new EnviarEmail(context, alertDialog, params).execute();
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns the button only after the dialog is shown, which is why this runs in
        // onShow.
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Reusing BUTTON_POSITIVE as the view id is what lets onClick recognise this button.
        button.setId(AlertDialog.BUTTON_POSITIVE);
        // desativando a ação padrão do botão
        button.setOnClickListener(this);
    }
}
