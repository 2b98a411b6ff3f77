/*
 * Lets the user edit their profile (name, e-mail, phone, password) and send it to the server, or
 * set a new password when the hosting activity's intent has origem "recuperarSenha". onCreateView
 * fills the fields from the profile SharedPreferences, wires the confirm button and connects a
 * GoogleApiClient for location. A valid submit builds the form parameters, adds the last known
 * location and passes them to atualizarUsuario, either at once or from a retry dialog when
 * offline. atualizarUsuario waits for AtualizarCadastroUsuario's integer result off the UI thread,
 * then shows an error or calls salvarPerfil, which stores the profile and finishes the activity
 * with RESULT_OK.
 */
package com.briratia.torresfood.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.AtualizarCadastroUsuario;
import com.briratia.torresfood.util.Conexao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MeusDados extends Fragment implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Values taken from the form on the last valid submit; salvarPerfil writes these same fields
     * to preferences, so they must be set before atualizarUsuario runs.
     */
    private String nome, email, senha, nova_senha, token_fcm, telefone;
    /**
     * Read from preferences only for a logged-in user; otherwise it stays 0 and is sent as "0".
     */
    private int id_usuario;
    private double latitude, longitude;
    private EditText etNome, etEmail, etDDD, etTelefone, etSenhaAtual, etNovaSenha, etConfirmarSenha;
    private Button btConfirmar;
    /**
     * facebook is reset to false on every submit and accountKit keeps its initial false in this
     * class, so both are sent as "0" and saved as false; recuperarSenha is set only from the
     * intent extras in onCreateView.
     */
    private boolean facebook = false, accountKit = false, recuperarSenha = false;
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    /**
     * Kept in a field so atualizarUsuario can find the progress bar after onCreateView has
     * returned.
     */
    View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meus_dados, container, false);

        etNome = view.findViewById(R.id.etNomeCadastro);
        etEmail = view.findViewById(R.id.etEmailCadastro);
        etDDD = view.findViewById(R.id.etDDDCadastro);
        etTelefone = view.findViewById(R.id.etTelefoneCadastro);
        etSenhaAtual = view.findViewById(R.id.etSenhaAtualCadastro);
        etNovaSenha = view.findViewById(R.id.etNovaSenhaCadastro);
        etConfirmarSenha = view.findViewById(R.id.etConfirmarSenhaCadastro);
        btConfirmar = view.findViewById(R.id.btConfirmarCadastro);
        TextView tvMensagem = view.findViewById(R.id.tvMensagem);

        // Reads the hosting activity's intent extras, not the fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String origem = extras.getString("origem");
            // In recovery mode the current password field is disabled and no longer required, and
            // the new password becomes mandatory in the click checks.
            if (origem != null && origem.equals("recuperarSenha")) {
                etSenhaAtual.setEnabled(false);
                recuperarSenha = true;
                tvMensagem.setVisibility(View.VISIBLE);
                etNovaSenha.requestFocus();
            }
        }

        // Only a logged-in user gets the fields filled; otherwise token_fcm stays null and every
        // field starts empty.
        if (logado()) {
            SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
            
            // The default is fetched from FirebaseInstanceId on every call, even when a stored
            // token exists, because Java evaluates the argument before getString runs.
            token_fcm = sp.getString("token_fcm", FirebaseInstanceId.getInstance().getToken());
            id_usuario = sp.getInt("id_usuario", 0);
            etNome.setText(sp.getString("nome", ""));
            etEmail.setText(sp.getString("email", ""));
            // This stored password is replaced on submit by whatever is typed in the current
            // password field.
            senha = sp.getString("senha", "");

            String telefoneSalvo = sp.getString("telefone", "");
            // The stored phone is the DDD followed by the number, the same format built on submit:
            // "11987654321" gives DDD "11" and number "987654321"; a value shorter than 10
            // characters leaves both fields empty.
            if (telefoneSalvo.length() >= 10) {
                etDDD.setText(telefoneSalvo.subSequence(0, 2));
                etTelefone.setText(telefoneSalvo.subSequence(2, telefoneSalvo.length()));
            }
        }

        btConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, which gets an error or
                // toast and the focus; nothing is sent until every check passes.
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
                } else if (etSenhaAtual.getText().toString().isEmpty() && !recuperarSenha) {
                    etSenhaAtual.setError("Por favor, preencha esse campo.");
                    etSenhaAtual.requestFocus();
                } else if (!etNovaSenha.getText().toString().isEmpty() && etNovaSenha.getText().length() < 6) {
                    etNovaSenha.setError("A senha precisa ter no mínimo 6 caracteres.");
                    etNovaSenha.requestFocus();
                } else if (etNovaSenha.getText().toString().isEmpty() && etNovaSenha.getText().length() < 6 && recuperarSenha) {
                    etNovaSenha.setError("A senha precisa ter no mínimo 6 caracteres.");
                    etNovaSenha.requestFocus();
                } else if (!etNovaSenha.getText().toString().equals(etConfirmarSenha.getText().toString())) {
                    Toast.makeText(getContext(), "As senhas não coincidem!", Toast.LENGTH_SHORT).show();
                    etConfirmarSenha.requestFocus();
                } else {

                    nome = etNome.getText().toString().trim();
                    email = etEmail.getText().toString().trim();
                    // DDD and number are joined with no separator, e.g. "11" + "98765432" gives
                    // "1198765432", which is the format split back apart in onCreateView.
                    telefone = etDDD.getText().toString().trim() + etTelefone.getText().toString().trim();
                    senha = etSenhaAtual.getText().toString().trim();
                    // nova_senha is taken on every submit, null while no new password is typed.
                    nova_senha = etNovaSenha.getText().toString().isEmpty() ? null : etNovaSenha.getText().toString().trim();
                    facebook = false;

                    final Conexao conexao = new Conexao(getActivity());
                    //obter localização do usuario
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mGoogleApiClient.isConnected()) {
                        // If no location is returned, or the client is not connected yet, the
                        // previous latitude and longitude are sent, which is 0.0 on the first
                        // submit.
                        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (mLocation != null) {
                            latitude = mLocation.getLatitude();
                            longitude = mLocation.getLongitude();
                        }
                    }

                    // nova_senha is added even when it is null, and recuperar is "1" only in
                    // recovery mode; the same list object is reused if the retry dialog resends
                    // it.
                    final List<NameValuePair> parametros = new ArrayList<>();
                    parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                    parametros.add(new BasicNameValuePair("id_usuario", String.valueOf(id_usuario)));
                    parametros.add(new BasicNameValuePair("nome", nome));
                    parametros.add(new BasicNameValuePair("email", email));
                    parametros.add(new BasicNameValuePair("telefone", telefone));
                    parametros.add(new BasicNameValuePair("senha", senha));
                    parametros.add(new BasicNameValuePair("nova_senha", nova_senha));
                    parametros.add(new BasicNameValuePair("token_fcm", token_fcm));
                    parametros.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
                    parametros.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
                    parametros.add(new BasicNameValuePair("imagem", ""));
                    parametros.add(new BasicNameValuePair("facebook", facebook ? "1" : "0"));
                    parametros.add(new BasicNameValuePair("account_kit", accountKit ? "1" : "0"));
                    parametros.add(new BasicNameValuePair("recuperar", !recuperarSenha ? "0" : "1"));

                    // When offline, "Tentar novamente" checks again and either sends or shows a
                    // new dialog from the same builder, while "Sair" finishes the activity; the
                    // dialog cannot be cancelled otherwise.
                    if (conexao.verificarConexao()) {
                        atualizarUsuario(parametros);
                    } else {
                        final AlertDialog.Builder msgConexao = new AlertDialog.Builder(getActivity());
                        msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                                .setPositiveButton("Tentar novamente",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (conexao.verificarConexao()) {
                                                    atualizarUsuario(parametros);
                                                    dialog.dismiss();
                                                } else {
                                                    dialog.dismiss();
                                                    msgConexao.show();
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton("Sair",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                getActivity().finish();
                                            }
                                        }
                                )
                                .setTitle("Sem conexão")
                                .setIcon(R.mipmap.ic_launcher)
                                .setCancelable(false)
                                .create().show();
                    }
                }
            }
        });
        // Connects the location client each time the view is created. onStop disconnects it and
        // onStart connects it again.
        callConnection();
        return view;
    }

    /**
     * Reads the "logado" flag from the profile preferences, false when it was never stored.
     */
    private boolean logado() {
        SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        return sp.getBoolean("logado", false);
    }

    /**
     * Shows the progress bar, starts the task and blocks on its result in a separate thread so the
     * UI thread is not held while the request runs.
     */
    private void atualizarUsuario(final List<NameValuePair> parametros) {
        final ProgressBar progress = view.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        final AtualizarCadastroUsuario atualizarCadastroUsuario = new AtualizarCadastroUsuario(getContext(), parametros);
        atualizarCadastroUsuario.execute();
        new Thread() {
            @Override
            public void run() {
                try {
                    // get() waits for the task's result on this thread; the code is checked on
                    // the UI thread below.
                    final int resposta = atualizarCadastroUsuario.get();
                    // If the fragment has been detached by the time the result arrives,
                    // getActivity() is null and the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result of 1 saves the profile, 2 shows the invalid password
                                // message, 1062 shows the duplicate phone message, and any other
                                // value shows the generic failure message.
                                if (resposta == 1062) {
                                    Toast.makeText(getContext(), "O número de telefone já existe no cadastro.", Toast.LENGTH_LONG).show();
                                } else if (resposta == 1) {
                                    salvarPerfil();
                                } else if (resposta == 2) {
                                    Toast.makeText(getContext(), "Senha inválida!", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), "Não foi possível atualizar o cadastro, tente novamente.", Toast.LENGTH_LONG).show();
                                }
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Writes the submitted values to the profile preferences, marks the user as logged in, then
     * finishes the activity with RESULT_OK for the caller.
     */
    private void salvarPerfil() {
        SharedPreferences sp = getActivity().getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        // Salvando os dados do usuario
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("id_usuario", id_usuario);
        // login and email both hold the submitted e-mail.
        editor.putString("login", email);
        editor.putString("nome", nome);
        editor.putString("email", email);
        editor.putString("telefone", telefone);
        // Stores the new password when one was typed, otherwise the text from the current password
        // field.
        editor.putString("senha", nova_senha != null ? nova_senha : senha);
        editor.putBoolean("facebook", facebook);
        editor.putBoolean("account_kit", accountKit);
        editor.putBoolean("logado", true);
        // apply() writes asynchronously, so finish() below does not wait for the disk write.
        editor.apply();

        Toast.makeText(getContext(), "Cadastro atualizado com sucesso!", Toast.LENGTH_SHORT).show();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Builds a new client on each call with this fragment as both listeners, replacing any earlier
     * client in the field.
     */
    private synchronized void callConnection() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Connects again the client that onStop disconnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * While the fragment is stopped the client is disconnected, so a submit in that state skips
     * the location lookup.
     */
    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * The connection callbacks do nothing; the click handler checks isConnected() itself before
     * reading a location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
