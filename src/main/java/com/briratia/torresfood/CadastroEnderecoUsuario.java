/*
 * Registers a new user address, with the form optionally prefilled from the device's last known
 * location. onCreate builds the form and ends by connecting a GoogleApiClient for
 * LocationServices; onConnected then calls atualizarLocalizacao. That method works on a background
 * thread: it shows a progress dialog, reads the last location, reverse-geocodes it with
 * buscarEndereco and posts CEP, state, city, neighbourhood and street back to the interface
 * thread. The register button validates the fields, sends them with the stored user id through
 * CadastrarEnderecoUsuario, waits for the result on another thread and closes with RESULT_OK when
 * it is 1. onStop disconnects the client.
 */
package com.briratia.torresfood;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.CadastrarEnderecoUsuario;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CadastroEnderecoUsuario extends Activity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private AutoCompleteTextView acLocal;
    private EditText etCEP, etCidade, etBairro, etLogradouro, etNumero, etComplemento, etReferencia;
    private Spinner spEstado;
    private ArrayAdapter<String> adapterEstados, adapterLocais;

    /**
     * Rebuilt on each valid register click, so no values from an earlier attempt remain.
     */
    private List<NameValuePair> parametros;

    /**
     * Created and connected only in onCreate through callConnection, and disconnected in onStop.
     * Its onConnected callback is the entry point for the location lookup.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written from the background thread in atualizarLocalizacao and read only there.
     */
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_endereco_usuario);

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
        // Default state position. The location lookup may replace it with the position matching
        // the geocoded state name.
        spEstado.setSelection(20);

        Button btCadastrarEndereco = findViewById(R.id.btCadastrarEndereco);
        btCadastrarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each failing field gets its error and the focus, and checking stops there. So
                // per click only the first empty required field is reported, and only after all of
                // them are filled is the CEP length checked.
                if(acLocal.getText().toString().isEmpty()) {
                    acLocal.setError("Por favor, preencha esse campo.");
                    acLocal.requestFocus();
                } else if(etCEP.getText().toString().isEmpty()) {
                    etCEP.setError("Por favor, preencha esse campo.");
                    etCEP.requestFocus();
                } else if(etCidade.getText().toString().isEmpty()) {
                    etCidade.setError("Por favor, preencha esse campo.");
                    etCidade.requestFocus();
                } else if(etBairro.getText().toString().isEmpty()) {
                    etBairro.setError("Por favor, preencha esse campo.");
                    etBairro.requestFocus();
                } else if(etLogradouro.getText().toString().isEmpty()) {
                    etLogradouro.setError("Por favor, preencha esse campo.");
                    etLogradouro.requestFocus();
                } else if(etNumero.getText().toString().isEmpty()) {
                    etNumero.setError("Por favor, preencha esse campo.");
                    etNumero.requestFocus();
                } else if(etCEP.getText().length() < 8) {
                    etCEP.setError("Informe um CEP válido.");
                    etCEP.requestFocus();
                } else {
                    SharedPreferences spPerfilUsuario = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
                    // Falls back to 0 when the preferences hold no "id_usuario".
                    int idUsuario = spPerfilUsuario.getInt("id_usuario", 0);
                    parametros = new ArrayList<>();
                    parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
                    parametros.add(new BasicNameValuePair("id_sistema", String.valueOf(Config.getId_sistema())));
                    parametros.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));
                    parametros.add(new BasicNameValuePair("local", acLocal.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("cep", etCEP.getText().toString().trim()));
                    // Spinner positions are 0-based and the state is sent 1-based, so position 20
                    // goes out as "21".
                    parametros.add(new BasicNameValuePair("estado", String.valueOf(spEstado.getSelectedItemPosition() + 1)));
                    parametros.add(new BasicNameValuePair("cidade", etCidade.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("bairro", etBairro.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("logradouro", etLogradouro.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("numero", etNumero.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("complemento", etComplemento.getText().toString().trim()));
                    parametros.add(new BasicNameValuePair("referencia", etReferencia.getText().toString().trim()));
                    //Executa a Task assíncrona. É retornado o código de status da requisição,
                    //aguardado fora da thread de interface.
                    final CadastrarEnderecoUsuario cadastrarEndereco = new CadastrarEnderecoUsuario(CadastroEnderecoUsuario.this, parametros);
                    cadastrarEndereco.execute();
                    // The wait on get() blocks, so it runs on its own thread. The outcome is
                    // applied through runOnUiThread, since setResult, field changes and finish
                    // must run on the interface thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Integer codResult = cadastrarEndereco.get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On 1 the fields are cleared before closing. Other codes
                                        // leave the form as typed, and a failed or interrupted
                                        // wait only prints the stack trace.
                                        if(codResult == 1) {
                                            setResult(RESULT_OK);
                                            limparCampos();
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

        callConnection();
    }

    /**
     * Builds the client with this activity as both connection callback and failure listener, so
     * onConnected runs once the connection succeeds. connect() returns at once, and the outcome
     * arrives through those callbacks.
     */
    private synchronized void callConnection() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * The whole lookup runs off the interface thread because the geocoder call can block; the
     * dialog and each view change are posted back with runOnUiThread. Posts from this one thread
     * run in order, so the dismissal comes after the show and after any field fill. Without the
     * location permission, without a last location, or when geocoding finds nothing, the dialog is
     * only shown and dismissed and the form keeps its values.
     */
    public void atualizarLocalizacao() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        Thread t = new Thread() {
            public void run() {
                //Mostra uma caixa de diálogo
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //MODIFICAR COR DA CAIXA DE DIÁLOGO
                        pDialog.show();
                        pDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        pDialog.setContentView(R.layout.progress_dialog);
                        pDialog.setCancelable(false);
                    }
                });

                //Checa a permissão para acesso à localização do dispositivo
                if (ActivityCompat.checkSelfPermission(CadastroEnderecoUsuario.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // May return null when the fused provider has no fix yet, which is checked
                    // next.
                    mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLocation != null) {
                        final Address endereco = buscarEndereco(mLocation.getLatitude(), mLocation.getLongitude());
                        if(endereco != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing postal code clears the CEP field rather than
                                    // leaving earlier text, and a present one loses its hyphens.
                                    etCEP.setText(endereco.getPostalCode() != null ? endereco.getPostalCode().replace("-","") : "");
                                    // The state is matched by its name against the entries from
                                    // Config.getEstados(). Without an admin area, or with one
                                    // that matches no entry, position 20 is kept.
                                    int posicaoEstado = endereco.getAdminArea() != null ? adapterEstados.getPosition(endereco.getAdminArea()) : -1;
                                    spEstado.setSelection(posicaoEstado >= 0 ? posicaoEstado : 20);
                                    etCidade.setText(endereco.getLocality());
                                    etBairro.setText(endereco.getSubLocality());
                                    etLogradouro.setText(endereco.getThoroughfare());
                                }
                            });
                        }
                    }
                }

                //Encerra a caixa de diálogo
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guard so that dismissal is only attempted while the dialog is actually
                        // showing.
                        if(pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                });

            }
        };
        t.start();
    }

    /**
     * Asks the Geocoder for at most one result for the coordinates and returns it. An empty list
     * and an IOException from the lookup both yield null, which the caller treats as nothing to
     * fill.
     */
    public Address buscarEndereco(double latitude, double longitude) {
        Address endereco = null;
        Geocoder geocoder = new Geocoder(getApplicationContext());
        try {
            List<Address> listaEnderecos = geocoder.getFromLocation(latitude, longitude, 1);
            if (listaEnderecos.size() > 0) {
                endereco = listaEnderecos.get(0);
            }
        } catch (IOException e) {
        }
        return endereco;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Triggered once the client connects, so getLastLocation is only reached on a connected
        // client.
        atualizarLocalizacao();
    }

    /**
     * Clears the text fields but not the place name or the state spinner, then puts focus back on
     * the CEP.
     */
    private void limparCampos() {
        etCEP.setText("");
        etCidade.setText("");
        etBairro.setText("");
        etLogradouro.setText("");
        etNumero.setText("");
        etComplemento.setText("");
        etReferencia.setText("");
        etCEP.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects on every stop, while the client is connected only from onCreate.
        mGoogleApiClient.disconnect();
    }

}
