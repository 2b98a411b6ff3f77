/*
 * Builds and shows a non-cancelable contact dialog. The user's name and e-mail appear locked from
 * the saved profile, and only the message is typed in. enviar must be called first, because it
 * creates the views and the dialog that onClick and onShow use afterwards. After the dialog
 * appears, onShow routes the Enviar button to onClick, which rejects an empty message without
 * closing the dialog. Otherwise it builds the name/value pairs and passes them to EnviarEmail
 * along with the dialog.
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

public class MensagemFalar implements DialogInterface.OnShowListener, View.OnClickListener {

    private AlertDialog.Builder msgFaleConosco;
    private AlertDialog alertDialog;
    /**
     * Kept as a field because onClick reads the name and e-mail from the profile again instead of
     * from the locked fields.
     */
    private SharedPreferences perfilUsuario;

    private ScrollView scrollView;
    Context context;
    private LinearLayout layout;
    private TextView msg;
    private TextView tvNome;
    private TextView tvEmail;
    private TextView tvMensagem;
    private EditText nome;
    private EditText email;
    private EditText mensagem;

    public MensagemFalar(Context context) {
        this.context = context;
    }

    public void enviar() {

        // The profile is reopened on each call, so values saved since an earlier dialog are picked
        // up.
        perfilUsuario = context.getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);

        scrollView = new ScrollView(context);
        layout = new LinearLayout(context);
        msgFaleConosco = new AlertDialog.Builder(context);

        msg = new TextView(context);
        tvNome = new TextView(context);
        nome = new EditText(context);
        tvEmail = new TextView(context);
        email = new EditText(context);
        tvMensagem = new TextView(context);
        mensagem = new EditText(context);

        scrollView.setVerticalScrollBarEnabled(true);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 40);
        layout.setVerticalScrollBarEnabled(true);

        msg.setText("Preencha o formulário para entrar em contato conosco\n");
        msg.setTextSize(16);
        msg.setTypeface(Typeface.DEFAULT_BOLD);

        tvNome.setText("Nome:");
        nome.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // A missing profile key gives empty text. The field is disabled, so it only displays what
        // will be sent.
        nome.setText(perfilUsuario.getString("nome", ""));
        nome.setEnabled(false);

        tvEmail.setText("E-mail:");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setText(perfilUsuario.getString("email", ""));
        email.setEnabled(false);

        tvMensagem.setText("Mensagem:");
        mensagem.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        // The multi-line IME flag with setSingleLine(false) lets Enter add lines. The field grows
        // to ten lines before scrolling.
        mensagem.setSingleLine(false);
        mensagem.setMaxLines(10);
        mensagem.setHint("Digite sua mensagem...");

        layout.addView(msg);
        layout.addView(tvNome);
        layout.addView(nome);
        layout.addView(tvEmail);
        layout.addView(email);
        layout.addView(tvMensagem);
        layout.addView(mensagem);

        // A ScrollView can host only one direct child, so the fields are wrapped through the
        // single vertical LinearLayout.
        scrollView.addView(layout);

        // The positive button is given a null listener so that the builder does not dismiss the
        // dialog on every tap. Its handler is set in onShow instead. With setCancelable(false),
        // Cancelar is the only way to close without sending.
        msgFaleConosco.setTitle("Fale conosco")
                .setPositiveButton("Enviar", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(R.mipmap.ic_launcher)
                .setView(scrollView).setCancelable(false);

        alertDialog = msgFaleConosco.create();

        // Registered before show, since the buttons are reachable only once the dialog is showing.
        alertDialog.setOnShowListener(this);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Matches the id that onShow assigned to the positive button, the only view using this
        // listener.
        switch (v.getId()) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the message is validated. Text made only of spaces is not empty and is
                // accepted.
                if (mensagem.getText().toString().isEmpty()) {
                    mensagem.setError("Por favor, preencha esse campo.");
                    mensagem.requestFocus();
                } else {
                    List<NameValuePair> enviaEmail = new ArrayList<NameValuePair>();

                    // The name and e-mail are read from the profile again, with empty strings if a
                    // key is missing. The subject joins the app name resource with a fixed suffix.
                    enviaEmail.add(new BasicNameValuePair("nome", perfilUsuario.getString("nome", "")));
                    enviaEmail.add(new BasicNameValuePair("email", perfilUsuario.getString("email", "")));
                    enviaEmail.add(new BasicNameValuePair("assunto", context.getString(R.string.app_name) + ": Fale conosco"));
                    enviaEmail.add(new BasicNameValuePair("mensagem", mensagem.getText().toString()));

                    // EnviarEmail shows the toast and closes the dialog after any result, so once
                    // validation passes the dialog closes even if sending failed.
                    new EnviarEmail(context, alertDialog, enviaEmail).execute();
                }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Setting the Button's own listener replaces the dialog's dismissing handler, so an empty
        // message leaves the dialog open. The id lets onClick recognise the button.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setId(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(this);
    }

}
