/*
 * Edits an existing user address. onCreate fills the form from the EnderecoUsuario passed as the
 * "endereco" extra. The confirm button validates the fields, packs them with the kept address id
 * into name/value pairs and runs AtualizarEnderecoUsuario. A separate thread waits for that task's
 * result so the interface thread is not blocked, then hands the code back to the interface thread,
 * where a result of 1 sets RESULT_OK and closes the screen. The back button closes without saving
 * and without setting a result.
 */
package com.briratia.torresfood;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.EnderecoUsuario;
import com.briratia.torresfood.tasks.AtualizarEnderecoUsuario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlterarEnderecoUsuario extends AppCompatActivity {

    /**
     * Id of the address being edited, copied from the extra. It stays 0 when the extra holds no
     * address, and it is sent as "id_endereco_usuario" on confirm.
     */
    private int id_endereco_usuario;

    private AutoCompleteTextView acLocal;
    private EditText etCEP, etCidade, etBairro, etLogradouro, etNumero, etComplemento, etReferencia;
    private Spinner spEstado;
    private ArrayAdapter<String> adapterEstados, adapterLocais;

    /**
     * Rebuilt from scratch on each valid confirm click, so values from an earlier attempt never
     * carry over.
     */
    private List<NameValuePair> parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_endereco_usuario);

        EnderecoUsuario enderecoUsuario = (EnderecoUsuario) getIntent().getExtras().getSerializable("endereco");

        acLocal = findViewById(R.id.acLocal);
        etCEP = findViewById(R.id.etCEP);
        spEstado = findViewById(R.id.spEstado);
        etCidade = findViewById(R.id.etCidade);
        etBairro = findViewById(R.id.etBairro);
        etLogradouro = findViewById(R.id.etLogradouro);
        etNumero = findViewById(R.id.etNumero);
        etComplemento = findViewById(R.id.etComplemento);
        etReferencia = findViewById(R.id.etReferencia);

        adapterLocais = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Config.getLocais());
        acLocal.setAdapter(adapterLocais);
        // Opening the suggestion list on focus change and on click lets the user see the
        // Config.getLocais() entries without typing first. The focus listener ignores its flag, so
        // it fires on gaining and on losing focus alike.
        acLocal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                acLocal.showDropDown();
            }
        });
        acLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acLocal.showDropDown();
            }
        });

        adapterEstados = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Config.getEstados());
        adapterEstados.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEstado.setAdapter(adapterEstados);
        // Default position used when no address is given; a loaded address overrides it below.
        spEstado.setSelection(20);

        //Verifica se o endereço é nulo
        if (enderecoUsuario != null) {
            id_endereco_usuario = enderecoUsuario.getId_endereco_usuario();
            acLocal.setText(enderecoUsuario.getLocal());
            etCEP.setText(enderecoUsuario.getCep());
            // The stored state is 1-based while spinner positions are 0-based. A stored 5 selects
            // position 4, which the confirm handler sends back as 5; a stored 0 falls to position
            // 0.
            spEstado.setSelection(enderecoUsuario.getEstado() != 0 ? (enderecoUsuario.getEstado() - 1) : 0);
            etCidade.setText(enderecoUsuario.getCidade());
            etBairro.setText(enderecoUsuario.getBairro());
            etLogradouro.setText(enderecoUsuario.getLogradouro());
            etNumero.setText(enderecoUsuario.getNumero());
            etComplemento.setText(enderecoUsuario.getComplemento());
            etReferencia.setText(enderecoUsuario.getReferencia());
        }

        Button btConfirmarEndereco = findViewById(R.id.btConfirmarEndereco);
        btConfirmarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so only one field gets an
                // error per click. Emptiness of the required fields is checked before the CEP
                // length, and complement and reference are never checked.
                if(acLocal.getText().toString().isEmpty()) {
                    acLocal.setError("Por favor, preencha esse campo.");
                } else if(etCEP.getText().toString().isEmpty()) {
                    etCEP.setError("Por favor, preencha esse campo.");
                } else if(etCidade.getText().toString().isEmpty()) {
                    etCidade.setError("Por favor, preencha esse campo.");
                } else if(etBairro.getText().toString().isEmpty()) {
                    etBairro.setError("Por favor, preencha esse campo.");
                } else if(etLogradouro.getText().toString().isEmpty()) {
                    etLogradouro.setError("Por favor, preencha esse campo.");
                } else if(etNumero.getText().toString().isEmpty()) {
                    etNumero.setError("Por favor, preencha esse campo.");
                } else if(etCEP.getText().length() < 8) {
                    etCEP.setError("Informe um CEP válido.");
                } else {
                    parametros = new ArrayList<>();
                    parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                    parametros.add(new BasicNameValuePair("id_endereco_usuario", String.valueOf(id_endereco_usuario)));
                    parametros.add(new BasicNameValuePair("local", acLocal.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("cep", etCEP.getText().toString().trim()));
                    // Converts back to the 1-based state number, so position 4 is sent as "5".
                    parametros.add(new BasicNameValuePair("estado", String.valueOf(spEstado.getSelectedItemPosition() + 1)));
                    parametros.add(new BasicNameValuePair("cidade", etCidade.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("bairro", etBairro.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("logradouro", etLogradouro.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("numero", etNumero.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("complemento", etComplemento.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("referencia", etReferencia.getText().toString().trim()));
                    //Executa a Task assíncrona. É retornado o código de status da requisição,
                    //aguardado fora da thread de interface.
                    final AtualizarEnderecoUsuario atualizarEndereco = new AtualizarEnderecoUsuario(AlterarEnderecoUsuario.this, parametros);
                    atualizarEndereco.execute();
                    // get() blocks until the task finishes, so the waiting happens on this extra
                    // thread. The result must then go through runOnUiThread because setResult and
                    // finish belong to the interface thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Integer codResult = atualizarEndereco.get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any code other than 1 keeps the screen open with the
                                        // typed values. An interrupted or failed wait only prints
                                        // the stack trace.
                                        if(codResult == 1) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });

        ImageButton ibVoltar = findViewById(R.id.ibVoltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
