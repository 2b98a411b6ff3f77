package com.briratia.torresfood;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Clock;

/**
 * The app's start here: the server stand-in (TesteBase), then MainActivity from the launcher
 * under Robolectric, printing what the first screen shows. Run by the README's start command;
 * its name keeps it out of the test run.
 */
public class Iniciar extends TesteBase {

    @Test
    public void iniciar() {
        // Open or closed as at the hour of the start, not at the tests' fixed 20:30.
        servidor.setRelogio(Clock.systemDefaultZone());
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(contexto().getPackageName());
        MainActivity tela = Robolectric.buildActivity(MainActivity.class, lancador).setup().get();
        ListView lista = tela.findViewById(R.id.lvClientes);
        esperar(() -> lista.getAdapter() != null && lista.getChildCount() > 0);

        NavigationView gaveta = tela.findViewById(R.id.nav_view);
        TabLayout abas = tela.findViewById(R.id.tabs);
        System.out.println("== " + tela.getString(R.string.app_name) + ": primeira tela ==");
        System.out.println("Gaveta: " + ((TextView) gaveta.getHeaderView(0).findViewById(R.id.tvNomeUsuario)).getText());
        System.out.println("Abas: " + abas.getTabCount() + " (restaurantes, promoções, favoritos)");
        for (int i = 0; i < lista.getChildCount(); i++) {
            StringBuilder linha = new StringBuilder();
            textos(lista.getChildAt(i), linha);
            System.out.println("- " + linha.toString().trim());
        }
    }

    private static void textos(View v, StringBuilder saida) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            saida.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), saida);
        }
    }
}
