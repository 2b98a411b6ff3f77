/*
 * Edits the list ordering options and notification choices and keeps them in the
 * Config.spConfiguracoes preferences. On create the controls are filled from the stored values,
 * with defaults for missing keys. Saving writes all seven values, subscribes to or unsubscribes
 * from Firebase messaging topics to match, returns RESULT_OK and closes the screen. The back
 * button closes without saving or setting a result.
 */
package com.briratia.torresfood;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.briratia.torresfood.global.Config;

public class Configuracoes extends Activity{

    private Switch swOrdemAlfabetica;
    private Switch swOrdemPedido;
    private Switch swDistancia;
    private Switch swStatus;

    private ToggleButton tbAvisos;
    private ToggleButton tbOfertas;
    private ToggleButton tbLocaisProximos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        swOrdemAlfabetica = findViewById(R.id.swOrdemAlfabetica);
        swOrdemPedido = findViewById(R.id.swOrdemPedido);
        swDistancia = findViewById(R.id.swDistancia);
        swStatus = findViewById(R.id.swStatus);

        tbAvisos = findViewById(R.id.tbAvisos);
        tbOfertas = findViewById(R.id.tbOfertas);
        tbLocaisProximos = findViewById(R.id.tbLocaisProximos);

        SharedPreferences spConfiguracoes = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);

        // Absent keys fall back to alphabetical off and order, distance and status on; the two
        // listeners below are attached after these calls, so loading stored values does not
        // trigger them.
        swOrdemAlfabetica.setChecked(spConfiguracoes.getBoolean("filtro_alfabetica", false));
        swOrdemPedido.setChecked(spConfiguracoes.getBoolean("filtro_pedido", true));
        swDistancia.setChecked(spConfiguracoes.getBoolean("filtro_distancia", true));
        swStatus.setChecked(spConfiguracoes.getBoolean("filtro_status", true));

        tbAvisos.setChecked(spConfiguracoes.getBoolean("avisos", true));
        tbOfertas.setChecked(spConfiguracoes.getBoolean("ofertas", true));
        tbLocaisProximos.setChecked(spConfiguracoes.getBoolean("proximos", false));

        // Alphabetical and distance ordering exclude each other: turning one on turns the other
        // off, while turning one off leaves the other alone. Example: with distance on, switching
        // alphabetical on leaves alphabetical on and distance off.
        swOrdemAlfabetica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton swOrdemAlfabetica, boolean b) {
                if(swOrdemAlfabetica.isChecked()){
                    // This setChecked(false) fires the other switch's listener, which sees an
                    // unchecked switch and stops there, so the pair cannot loop.
                    swDistancia.setChecked(false);
                }
            }
        });

        swDistancia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton swDistancia, boolean b) {
                if(swDistancia.isChecked()){
                    swOrdemAlfabetica.setChecked(false);
                }
            }
        });

        Button btSalvarConfiguracoes = findViewById(R.id.btSalvarConfiguracoes);
        btSalvarConfiguracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the preferences are saved first and inscricaoNotificacoes reads
                // them back; apply() updates the in-memory preferences at once, so the new values
                // are seen before they reach disk.
                salvarConfiguracoes();
                inscricaoNotificacoes();
                // RESULT_OK tells the caller the settings were saved; leaving through ibVoltar
                // finishes with the default canceled result.
                setResult(RESULT_OK);
                finish();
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

    private void salvarConfiguracoes() {
        SharedPreferences.Editor editor = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE).edit();
        editor.putBoolean("filtro_alfabetica", swOrdemAlfabetica.isChecked());
        editor.putBoolean("filtro_pedido", swOrdemPedido.isChecked());
        editor.putBoolean("filtro_distancia", swDistancia.isChecked());
        editor.putBoolean("filtro_status", swStatus.isChecked());

        editor.putBoolean("avisos", tbAvisos.isChecked());
        editor.putBoolean("ofertas", tbOfertas.isChecked());
        editor.putBoolean("proximos", tbLocaisProximos.isChecked());
        editor.apply();
    }

    /**
     * Each of the three topics is subscribed when its stored flag is on and unsubscribed when it
     * is off, so every save requests subscriptions that match the choices just stored.
     */
    private void inscricaoNotificacoes() {
        SharedPreferences spConfiguracoes = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
        boolean ofertas = spConfiguracoes.getBoolean("ofertas", true);
        boolean avisos = spConfiguracoes.getBoolean("avisos", true);
        boolean proximos = spConfiguracoes.getBoolean("proximos", false);

        if(ofertas){
            FirebaseMessaging.getInstance().subscribeToTopic("ofertas");
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ofertas");
        }

        if(avisos){
            FirebaseMessaging.getInstance().subscribeToTopic("avisos");
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic("avisos");
        }

        if(proximos){
            FirebaseMessaging.getInstance().subscribeToTopic("proximos");
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic("proximos");
        }
    }
}
