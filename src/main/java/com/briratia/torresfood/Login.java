/*
 * Runs the login and sign-up forms on one screen and sends whichever one passes its checks to the
 * server through the EfetuarLogin or CadastrarUsuario task. Each task is an anonymous subclass
 * whose onPostExecute turns the integer result code into stored profile keys and RESULT_OK, or
 * into a toast. Both forms read and write the SharedPreferences file Config.spPerfilUsuario. They
 * read token_fcm, latitude, longitude and imagem, and they write login and senha. Password
 * recovery goes through MeuCadastro for a result, and on RESULT_OK the stored login and password
 * are sent back through efetuarLogin.
 */
package com.briratia.torresfood;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.CadastrarUsuario;
import com.briratia.torresfood.tasks.EfetuarLogin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login screen, started for a result by MainActivity. It logs in with e-mail and password, creates
 * an account, or opens MeuCadastro in password recovery mode. Every success returns RESULT_OK.
 */
public class Login extends AppCompatActivity {

    /**
     * Request code for the recovery screen. onActivityResult compares against it, so only that
     * screen's RESULT_OK starts an automatic login.
     */
    private static final int RECUPERAR_SENHA = 1;

    /**
     * Fields of the login form. They are in activity_login together with the sign-up fields below.
     */
    private EditText etEmailLogin, etSenhaLogin;
    /**
     * Fields of the sign-up form, checked in order by the btCriarConta listener.
     */
    private EditText etNome, etEmail, etDDD, etTelefone, etSenha, etConfirmarSenha;
    /**
     * Shown while a task runs. Each onPostExecute hides it again, whatever the result.
     */
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etEmailLogin = findViewById(R.id.etEmailLogin);
        etSenhaLogin = findViewById(R.id.etSenhaLogin);
        etNome = findViewById(R.id.etNomeConta);
        etEmail = findViewById(R.id.etEmailConta);
        etDDD = findViewById(R.id.etDDDConta);
        etTelefone = findViewById(R.id.etTelefoneConta);
        etSenha = findViewById(R.id.etSenhaConta);
        etConfirmarSenha = findViewById(R.id.etConfirmarSenhaConta);
        progress = findViewById(R.id.progress);

        Button btEntrar = findViewById(R.id.btEntrar);
        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is tested, but the trimmed text is sent. A field holding only
                // spaces passes this check and goes out as an empty string. The first empty field
                // gets the error and the focus, and nothing is sent.
                if (etEmailLogin.getText().toString().isEmpty()) {
                    etEmailLogin.setError("Por favor, preencha esse campo.");
                    etEmailLogin.requestFocus();
                } else if (etSenhaLogin.getText().toString().isEmpty()) {
                    etSenhaLogin.setError("Por favor, preencha esse campo.");
                    etSenhaLogin.requestFocus();
                } else {
                    efetuarLogin(etEmailLogin.getText().toString().trim(), etSenhaLogin.getText().toString().trim());
                }
            }
        });

        Button btEsqueciSenha = findViewById(R.id.btEsqueciSenha);
        btEsqueciSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MeusDados reads this extra and switches to recovery mode.
                Intent intent = new Intent(Login.this, MeuCadastro.class);
                intent.putExtra("origem", "recuperarSenha");
                // The result comes back to onActivityResult under RECUPERAR_SENHA.
                startActivityForResult(intent, RECUPERAR_SENHA);
            }
        });

        Button btCriarConta = findViewById(R.id.btCriarConta);
        btCriarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same checks as MeusDados, in the same order; the password is required here.
                if (etNome.getText().toString().isEmpty()) {
                    etNome.setError("Por favor, preencha esse campo.");
                    etNome.requestFocus();
                } else if (etEmail.getText().toString().isEmpty()) {
                    etEmail.setError("Por favor, preencha esse campo.");
                    etEmail.requestFocus();
                } else if (etDDD.getText().toString().isEmpty()) {
                    etDDD.setError("Por favor, preencha esse campo.");
                    etDDD.requestFocus();
                } else if (etDDD.getText().length() < 2) {
                    etDDD.setError("Informe o DDD com 2 dígitos.");
                    etDDD.requestFocus();
                } else if (etTelefone.getText().toString().isEmpty()) {
                    etTelefone.setError("Por favor, preencha esse campo.");
                    etTelefone.requestFocus();
                } else if (etTelefone.getText().length() < 8) {
                    etTelefone.setError("Informe o telefone com 8 ou 9 dígitos.");
                    etTelefone.requestFocus();
                } else if (etSenha.getText().length() < 6) {
                    etSenha.setError("A senha precisa ter no mínimo 6 caracteres.");
                    etSenha.requestFocus();
                } else if (!etSenha.getText().toString().equals(etConfirmarSenha.getText().toString())) {
                    Toast.makeText(Login.this, "As senhas não coincidem!", Toast.LENGTH_SHORT).show();
                    etConfirmarSenha.requestFocus();
                } else {
                    // Reached only when every check above passed.
                    cadastrarUsuario();
                }
            }
        });

        ImageButton ibVoltar = findViewById(R.id.ibVoltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * The parameters are those of MainActivity.confirmarLogin. On 1 EfetuarLogin stores the
     * profile; the login data that confirmarLogin reads at the next start are stored here.
     */
    private void efetuarLogin(String login, String senha) {
        // The same profile file that the tasks and onActivityResult use. The anonymous task below
        // writes to this same instance.
        SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, MODE_PRIVATE);

        List<NameValuePair> parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        parametros.add(new BasicNameValuePair("login", login));
        parametros.add(new BasicNameValuePair("senha", senha));
        // A stored FCM token is used when present. Otherwise the current token is asked of
        // FirebaseInstanceId.
        parametros.add(new BasicNameValuePair("token_fcm", sp.getString("token_fcm", FirebaseInstanceId.getInstance().getToken())));
        // Location falls back to "0" for both coordinates when none is stored.
        parametros.add(new BasicNameValuePair("latitude", sp.getString("latitude", "0")));
        parametros.add(new BasicNameValuePair("longitude", sp.getString("longitude", "0")));
        parametros.add(new BasicNameValuePair("imagem", sp.getString("imagem", "")));
        // Both flags go out as "0" on this e-mail and password path. On success the same keys are
        // stored as false.
        parametros.add(new BasicNameValuePair("facebook", "0"));
        parametros.add(new BasicNameValuePair("account_kit", "0"));

        progress.setVisibility(View.VISIBLE);
        // super.onPostExecute runs first, so the task's own result handling is done before the
        // keys below are written.
        new EfetuarLogin(this, parametros) {
            @Override
            protected void onPostExecute(Integer resultado) {
                super.onPostExecute(resultado);
                // Code 1 is success, and 0 or 2 mean rejected credentials. Any other code, such as
                // -1, is shown as a connection failure.
                if (resultado == 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("login", login);
                    editor.putString("senha", senha);
                    editor.putBoolean("facebook", false);
                    editor.putBoolean("account_kit", false);
                    // apply writes to disk in the background, but the new values are readable from
                    // the preferences at once.
                    editor.apply();

                    // Tells the caller that a user is now logged in.
                    setResult(RESULT_OK);
                    finish();
                } else if (resultado == 0 || resultado == 2) {
                    Toast.makeText(Login.this, "E-mail ou senha inválidos!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, "Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!", Toast.LENGTH_LONG).show();
                }
                // Runs on every branch, including after finish on success.
                progress.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * On 1 CadastrarUsuario stores id_usuario; the rest of the profile is stored here.
     */
    private void cadastrarUsuario() {
        // Same profile file as in efetuarLogin. It is written only when the server answers 1.
        SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, MODE_PRIVATE);

        // Trimmed values are both sent and stored, so what is kept matches what the server
        // received.
        String nome = etNome.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // DDD followed by the number, as MeusDados stores it.
        String telefone = etDDD.getText().toString().trim() + etTelefone.getText().toString().trim();
        String senha = etSenha.getText().toString().trim();

        List<NameValuePair> parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        parametros.add(new BasicNameValuePair("nome", nome));
        parametros.add(new BasicNameValuePair("email", email));
        parametros.add(new BasicNameValuePair("telefone", telefone));
        parametros.add(new BasicNameValuePair("senha", senha));
        // Same token and location fallbacks as the login request.
        parametros.add(new BasicNameValuePair("token_fcm", sp.getString("token_fcm", FirebaseInstanceId.getInstance().getToken())));
        parametros.add(new BasicNameValuePair("latitude", sp.getString("latitude", "0")));
        parametros.add(new BasicNameValuePair("longitude", sp.getString("longitude", "0")));
        // A new account always starts without an image, while efetuarLogin forwards the stored
        // one.
        parametros.add(new BasicNameValuePair("imagem", ""));
        parametros.add(new BasicNameValuePair("facebook", "0"));
        parametros.add(new BasicNameValuePair("account_kit", "0"));

        progress.setVisibility(View.VISIBLE);
        new CadastrarUsuario(this, parametros) {
            @Override
            protected void onPostExecute(Integer resultado) {
                super.onPostExecute(resultado);
                // Code 1 is created, 1062 means the e-mail or phone already exists, and -1 means
                // no connection. Any other code gets the generic failure toast.
                if (resultado == 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    // This branch sets logado itself and stores the e-mail as login. A later login
                    // from stored values therefore uses the e-mail and this password.
                    editor.putBoolean("logado", true);
                    editor.putString("login", email);
                    editor.putString("senha", senha);
                    editor.putString("nome", nome);
                    editor.putString("email", email);
                    editor.putString("telefone", telefone);
                    editor.apply();

                    Toast.makeText(Login.this, "Cadastro efetuado com sucesso!", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if (resultado == 1062) {
                    Toast.makeText(Login.this, "O e-mail ou o número de telefone já existe no cadastro.", Toast.LENGTH_LONG).show();
                } else if (resultado == -1) {
                    Toast.makeText(Login.this, "Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, "Não foi possível efetuar o cadastro, tente novamente.", Toast.LENGTH_LONG).show();
                }
                progress.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * On RESULT_OK MeusDados has stored the login (the e-mail) and the new password, so the user
     * is logged in with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions are needed: a cancelled result or another request code does nothing.
        if (requestCode == RECUPERAR_SENHA && resultCode == RESULT_OK) {
            SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, MODE_PRIVATE);
            // Missing keys become empty strings, which efetuarLogin sends as they are because it
            // does no checks of its own.
            efetuarLogin(sp.getString("login", ""), sp.getString("senha", ""));
        }
    }
}
