/*
 * Runs the app's main screen: a navigation drawer, a three-page tab pager of fragments, and the
 * startup sequence behind them. onCreate builds the views and the location requests, then calls
 * inicializar only once Conexao reports a connection, either at once or through a retry dialog.
 * inicializar checks for updates, syncs the messaging topic subscriptions, stores the messaging
 * token, starts the location permission chain and, for a stored session, revalidates the login
 * with the server. Login state lives in the user-profile SharedPreferences under "logado", and
 * atualizarPerfil and efetuarLogout keep the drawer header and menu in step with it. Permission
 * answers, the location-settings outcome and the login screen come back through
 * onRequestPermissionsResult and onActivityResult, which refresh the pager and reset the shared
 * Config viewed flags.
 */
package com.briratia.torresfood;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.briratia.torresfood.fragments.Clientes;
import com.briratia.torresfood.fragments.Favoritos;
import com.briratia.torresfood.fragments.Promocoes;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.EfetuarLogin;
import com.briratia.torresfood.util.Conexao;
import com.briratia.torresfood.util.MensagemCadastrar;
import com.briratia.torresfood.util.MensagemFalar;
import com.briratia.torresfood.util.MensagemSugerir;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Besides being an activity, it receives drawer item clicks, GoogleApiClient connection callbacks
 * and, through onResult, the status of a location-settings check.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, ResultCallback<LocationSettingsResult> {

    /**
     * The drawer header views are filled by atualizarPerfil for a logged-in user and reset by
     * efetuarLogout for a visitor.
     */
    private TextView tvNomeUsuario, tvEmailUsuario;
    private ImageView ivImagemUsuario;

    private ViewPager viewPager;
    /**
     * The order matters: index 0 is Clientes, 1 is Promocoes and 2 is Favoritos, matching the icon
     * order in tabIcons and the tab positions used by the pager.
     */
    private ArrayList<Fragment> fragmentList;

    /**
     * tabIcons is read by index in onCreate, one icon per tab, in the same order as fragmentList.
     */
    private int[] tabIcons =
            {R.mipmap.ic_tab_restaurantes, R.mipmap.ic_tab_promocoes, R.mipmap.ic_tab_favoritos};
    private int[] tabIconsPub =
            {R.mipmap.ic_tab_restaurantes, R.mipmap.ic_tab_promocoes, R.mipmap.ic_tab_informacoes};

    /**
     * These are request codes. PERMISSAO_LOCAL is answered in onRequestPermissionsResult, and the
     * other three are answered in onActivityResult, which switches on them, so they must stay
     * distinct from each other.
     */
    private static final int PERMISSAO_LOCAL = 100;
    private static final int PERMISSAO_LOCALIZACAO = 97;
    private static final int CONFIGURACAO_LOCALIZACAO = 99;
    private static final int LOGIN_CADASTRO = 98;

    private Conexao conexao;
    private int cidade;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Location updates are requested every 5000 ms, and the fastest interval is half of that, 2500
     * ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;


    /**
     * menuDrawer is captured in onCreate. atualizarPerfil and efetuarLogout look up items in it,
     * so they can only run after that assignment.
     */
    private Menu menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logado();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setLogo(R.mipmap.ic_toolbar);

        // The server address and system ids go into Config before anything reads them, including
        // the terms and about URLs and the login request parameters.
        Config.setServer(Config.getServidorWeb());
        Config.setId_sistema(1);
        Config.setId_sistema_origem(1);

        // The order matters: criarRequisicaoConfiguracoesLocalizacao adds mLocationRequest to its
        // builder, so criarRequisicaoLocalizacao must run first.
        chamarConexaoGoogleAPI();
        criarRequisicaoLocalizacao();
        criarRequisicaoConfiguracoesLocalizacao();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer menu is kept so the login, profile, orders and code items can be retitled or
        // hidden later.
        menuDrawer = navigationView.getMenu();

        // Header view 0 holds the user name, e-mail and picture views.
        View headView = navigationView.getHeaderView(0);
        tvNomeUsuario = (TextView) headView.findViewById(R.id.tvNomeUsuario);
        tvEmailUsuario = (TextView) headView.findViewById(R.id.tvEmailUsuario);
        ivImagemUsuario = (ImageView) headView.findViewById(R.id.ivImagemUsuario);

        // The three fragments are created once here. The adapter returns these same instances
        // instead of creating new ones.
        fragmentList = new ArrayList<>();
        fragmentList.add(new Clientes());
        fragmentList.add(new Promocoes());
        fragmentList.add(new Favoritos());

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager  = (ViewPager)findViewById(R.id.container);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is showing.
        // From page 0, pages 1 and 2 are both within two steps.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The tabs are added by hand in fragmentList order rather than generated from the adapter,
        // so the two listeners below are what keep tabs and pages in step.
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[0]));
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[1]));
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[2]));

        // Swiping the pager moves the tab indicator.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tapping a tab moves the pager to the page with the same index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        conexao = new Conexao(this);

        // inicializar runs only after a working connection is found, so update checks, topic
        // subscriptions and login revalidation never start offline.
        if (conexao.verificarConexao()) {
            inicializar();
        } else {
            // The builder is kept final so the retry button can reuse it. While the connection
            // stays down, each retry dismisses the current dialog and calls show on the builder,
            // which builds a new dialog. This repeats until a connection appears or the user taps
            // Sair. Because the dialog cannot be cancelled, Back cannot skip it.
            final AlertDialog.Builder msgConexao = new AlertDialog.Builder(this);
            msgConexao.setMessage("Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!")
                    .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (conexao.verificarConexao()) {
                                inicializar();
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                msgConexao.show();
                            }
                        }
                    })
                    .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setTitle("Sem conexão")
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Returns the stored "logado" flag. It is false when no profile has been saved yet.
     */
    private boolean logado() {
        SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        return sp.getBoolean("logado", false);
    }

    /**
     * Runs once per successful connection check from onCreate or from the retry dialog.
     */
    private void inicializar() {

        //Verificar Atualização
        verificarAtualizacao();

        //Inscrição notificações
        inscricaoNotificacoes();

        // The token is written before confirmarLogin runs because confirmarLogin reads "token_fcm"
        // back from these same preferences.
        SharedPreferences perfilUsuario = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfilUsuario.edit();

        editor.putString("token_fcm", FirebaseInstanceId.getInstance().getToken());
        editor.apply();

        solicitarPermissaoLocal();

        // Only a stored session is revalidated. A visitor keeps the default drawer.
        if (logado())
            confirmarLogin();
    }

    /**
     * onResume runs after onCreate and again whenever the activity returns to the foreground. Each
     * time, the header and menu are redrawn from the stored profile for a logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (logado() )
            atualizarPerfil();
    }

    /**
     * Sends the stored credentials to the server through EfetuarLogin. Depending on the result, it
     * either keeps the session and redraws the profile, or clears it.
     */
    private void confirmarLogin() {
        SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        // The live token is used only when no token has been stored under "token_fcm".
        String token_fcm = sp.getString("token_fcm",
                FirebaseInstanceId.getInstance().getToken());
        boolean facebook = sp.getBoolean("facebook", false);
        boolean account_kit = sp.getBoolean("account_kit", false);

        // Booleans are sent as "1" or "0". Missing coordinates are sent as "0", and a missing
        // login, password or image as an empty string.
        List<NameValuePair> parametros = new ArrayList<>();
        parametros.add(new BasicNameValuePair("tokentf", Config.getTokenTF()));
        parametros.add(new BasicNameValuePair("login", sp.getString("login", "")));
        parametros.add(new BasicNameValuePair("senha", sp.getString("senha", "")));
        parametros.add(new BasicNameValuePair("token_fcm", token_fcm));
        parametros.add(new BasicNameValuePair("latitude", sp.getString("latitude", "0")));
        parametros.add(new BasicNameValuePair("longitude", sp.getString("longitude", "0")));
        parametros.add(new BasicNameValuePair("imagem", sp.getString("imagem", "")));
        parametros.add(new BasicNameValuePair("facebook", facebook ? "1" : "0" ));
        parametros.add(new BasicNameValuePair("account_kit", account_kit ? "1" : "0"));

        // execute starts the task at once. The thread below only waits for its result, so the UI
        // thread never blocks on the network.
        final AsyncTask<Void, Void, Integer> login = new EfetuarLogin(MainActivity.this, parametros).execute();
        new Thread() {
            @Override
            public void run() {
                try {
                    // get() waits for EfetuarLogin to finish and returns its result, so it runs on
                    // this thread and the answer is handled on the UI thread once the server has
                    // answered.
                    final int resultado = login.get();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result of 0 or 2 clears the stored session and tells the user to
                            // log in again. Any other value, for example 1, keeps the session and
                            // refreshes the header.
                            if (resultado == 0 || resultado == 2) {
                                efetuarLogout();
                                Toast.makeText(MainActivity.this, "Sessão expirada, efetue login novamente", Toast.LENGTH_SHORT).show();
                            } else {
                                atualizarPerfil();
                            }
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Every call subscribes to "global". The other three topics follow the saved settings, which
     * default to on for "ofertas" and "avisos" and off for "proximos". Each topic is unsubscribed
     * explicitly when its setting is off, so turning a setting off takes effect on the next start.
     */
    private void inscricaoNotificacoes() {
        SharedPreferences notificacoes = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
        boolean ofertas = notificacoes.getBoolean("ofertas", true);
        boolean avisos = notificacoes.getBoolean("avisos", true);
        boolean proximos = notificacoes.getBoolean("proximos", false);

        FirebaseMessaging.getInstance().subscribeToTopic("global");

        if (ofertas) {
            FirebaseMessaging.getInstance().subscribeToTopic("ofertas");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ofertas");
        }

        if (avisos) {
            FirebaseMessaging.getInstance().subscribeToTopic("avisos");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("avisos");
        }

        if (proximos) {
            FirebaseMessaging.getInstance().subscribeToTopic("proximos");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("proximos");
        }
    }

    /**
     * The AppUpdater library checks for a newer store release and, if one exists, shows a dialog
     * with these texts. The "Não mostrar" button lets the user suppress it.
     */
    private void verificarAtualizacao() {
        new AppUpdater(this)
                .setDialogTitleWhenUpdateAvailable("Atualização disponível")
                .setDialogDescriptionWhenUpdateAvailable("Já existe uma nova versão do " + getString(R.string.app_name) + " na Play Store! Recomendamos atualizar seu aplicativo. Deseja atualizar?")
                .setDialogButtonUpdate("Sim")
                .setDialogButtonDoNotShowAgain("Não mostrar")
                .setIcon(R.mipmap.ic_launcher)
                .start();
    }

    /**
     * Each drawer item is handled in one branch of this chain. Whatever the branch, the drawer is
     * closed afterwards and the click is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_login) {
            // The login item doubles as the logout item, and its title decides which it is.
            // atualizarPerfil sets the title to "Sair" and efetuarLogout sets it to "Efetuar
            // login", so these strings must change together.
            if (item.getTitle().toString().equals("Efetuar login")) {
                Intent intentLogin = new Intent(this, Login.class);
                // The login screen's answer arrives in onActivityResult under LOGIN_CADASTRO.
                startActivityForResult(intentLogin, LOGIN_CADASTRO);
            } else {
                AlertDialog.Builder alertLogoff = new AlertDialog.Builder(this);
                alertLogoff.setMessage("Deseja realmente sair da sua conta?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                efetuarLogout();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle("Sair")
                        .setIcon(R.mipmap.ic_launcher)
                        .create();
                alertLogoff.show();
            }
        } else if (id == R.id.nav_cadastro) {
            // The profile screen and the orders screen open only for a logged-in user. Visitors
            // get a toast instead.
            if (logado()) {
                startActivity(new Intent(this, MeuCadastro.class));
            } else {
                Toast.makeText(getApplicationContext(),
                        "Efetue login para acessar seu cadastro.",
                        Toast.LENGTH_LONG).show();
            }
        }  else if (id == R.id.nav_pedidos) {
            if (logado()) {
                startActivity(new Intent(this, PedidosUsuario.class));
            } else {
                Toast.makeText(getApplicationContext(),
                        "Efetue login para acessar seus pedidos.",
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_codigo) {
            // The promotional code is the stored "id_usuario". If no id is saved, the title shows
            // 0.
            SharedPreferences sp = getSharedPreferences("PerfilUsuario", Context.MODE_PRIVATE);

            AlertDialog.Builder alertaCodigo = new AlertDialog.Builder(this);
            alertaCodigo.setMessage(getString(R.string.mensagem_promocional))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(getString(R.string.codigo_promocional) + " " +
                            String.valueOf(sp.getInt("id_usuario", 0)))
                    .setIcon(R.mipmap.ic_launcher)
                    .create();
            alertaCodigo.show();
        } else if (id == R.id.nav_falar) {
            // The three contact messages are sent only for a logged-in user.
            if (logado()) new MensagemFalar(this).enviar();
            else Toast.makeText(getApplicationContext(),
                    "Efetue login para entrar em contato.",
                    Toast.LENGTH_LONG).show();
        } else if (id == R.id.nav_cadastrar) {
            if (logado()) new MensagemCadastrar(this).enviar();
            else Toast.makeText(getApplicationContext(),
                    "Efetue login para entrar em contato.",
                    Toast.LENGTH_LONG).show();
        } else if (id == R.id.nav_sugerir) {
            if (logado()) new MensagemSugerir(this).enviar();
            else Toast.makeText(getApplicationContext(),
                    "Efetue login para entrar em contato.",
                    Toast.LENGTH_LONG).show();
        } else if (id == R.id.nav_avaliar) {
            // The market URI opens this package's store listing.
            Uri uri = Uri.parse("market://details?id=com.briratia.torresfood");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_termo) {

            // The WebView is created off-screen and loaded first. It is placed into a dialog only
            // after the page finishes loading.
            final WebView wvTermo = new WebView(this);
            wvTermo.setWebViewClient(new WebViewClient() {
                // Each WebViewClient owns one progress dialog, which is shown whenever a page
                // starts loading.
                ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pDialog.show();
                    // The transparent background and the custom layout are applied after show, so
                    // the window exists when they are set.
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pDialog.setContentView(R.layout.progress_dialog);
                    pDialog.setCancelable(true);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // A load error only shows a toast. The progress dialog is closed by
                    // onPageFinished.
                    Toast.makeText(getApplicationContext(),"Não foi possível comunicar com o servidor. " +
                            "Verifique sua conexão com a internet e tente novamente!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    // The terms dialog appears only once the page reports 100% progress. Until
                    // then only the progress dialog is visible. A link followed inside the page
                    // loads in the WebView that the open dialog already holds.
                    if (view.getProgress() == 100 && view.getParent() == null) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setView(wvTermo)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            });
            // The URL is the configured server plus the page and the origin id. With
            // id_sistema_origem set to 1 in onCreate, this gives the server followed by
            // "/termo.php?id_sistema_origem=1".
            wvTermo.loadUrl(Config.getServer() +
                    "/termo.php?id_sistema_origem=" + Config.getId_sistema_origem());
        } else if (id == R.id.nav_sobre) {
            // This works the same way as the terms dialog above, with one addition: telephone
            // links are handed to the dialer.
            final WebView wvSobre = new WebView(this);
            wvSobre.setWebViewClient(new WebViewClient() {
                ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pDialog.show();
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pDialog.setContentView(R.layout.progress_dialog);
                    pDialog.setCancelable(true);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A tel: link opens the dialer with the number filled in, and returning true
                    // stops the WebView from loading it. Returning false for any other URL lets it
                    // load inside the WebView.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }

                    return false;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Toast.makeText(getApplicationContext(),"Não foi possível comunicar com o servidor. Verifique sua conexão com a internet e tente novamente!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    // The same rule as in the terms dialog applies here: the dialog is built once,
                    // when the first page reaches 100% and the WebView has no parent.
                    if (view.getProgress() == 100 && view.getParent() == null) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setView(wvSobre)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            });
            // For the about page, this builds the server followed by
            // "/sobre.php?id_sistema_origem=" and the origin id.
            wvSobre.loadUrl(Config.getServer() +
                    "/sobre.php?id_sistema_origem=" + Config.getId_sistema_origem());
        }

        // This runs after every branch, including items that open a dialog or another screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Puts the drawer into logged-in mode: the login item becomes "Sair", the header shows the
     * stored profile, and the profile, orders and code items are shown.
     */
    public void atualizarPerfil() {
        MenuItem nav_login = menuDrawer.findItem(R.id.nav_login);
        nav_login.setTitle("Sair");
        nav_login.setIcon(R.drawable.ic_nav_logoff);

        SharedPreferences sp = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);

        String nome = sp.getString("nome", "");
        // Only the first word of the name is kept. For example, "Ana Maria Silva" becomes "Ana".
        // An empty name stays empty, so the header reads "Bem-vindo(a) !".
        nome = nome.split(" ")[0];
        String email = sp.getString("email", "");
        String imagem = sp.getString("imagem", "");

        tvNomeUsuario.setText("Bem-vindo(a) " + nome + "!");
        tvEmailUsuario.setText(email);

        // Glide loads the picture only when an image URL is stored. Otherwise the image view keeps
        // whatever it was showing.
        if(!imagem.equals("")){
            Glide.with(MainActivity.this)
                    .load(imagem)
                    .into(ivImagemUsuario);
        }

        MenuItem nav_cadastro = menuDrawer.findItem(R.id.nav_cadastro);
        MenuItem nav_pedidos = menuDrawer.findItem(R.id.nav_pedidos);
        MenuItem nav_codigo = menuDrawer.findItem(R.id.nav_codigo);

        // The code title matches the one in the promotional-code dialog. For an id of 42 it reads
        // as the codigo_promocional string followed by " 42".
        nav_codigo.setTitle(getString(R.string.codigo_promocional) + " " +
                String.valueOf(sp.getInt("id_usuario", 0)));

        nav_cadastro.setVisible(true);
        nav_pedidos.setVisible(true);
        nav_codigo.setVisible(true);
    }

    /**
     * Ends the session everywhere it is held: it logs out of the Facebook login and Account Kit
     * SDKs, returns the drawer to visitor mode, and overwrites every stored profile field.
     */
    private void efetuarLogout() {
        LoginManager.getInstance().logOut();
        AccountKit.logOut();

        MenuItem nav_login = menuDrawer.findItem(R.id.nav_login);

        nav_login.setTitle("Efetuar login");
        nav_login.setIcon(R.drawable.ic_nav_login);

        tvNomeUsuario.setText("Bem-vindo(a) visitante!");
        tvEmailUsuario.setText("");

        ivImagemUsuario.setImageResource(R.drawable.profile);

        SharedPreferences perfil = getSharedPreferences(Config.spPerfilUsuario, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfil.edit();

        // With "logado" false, logado() returns false from now on. This gates the drawer items and
        // skips revalidation on the next start.
        editor.putBoolean("logado", false);
        editor.putString("login", "");
        editor.putString("senha", "");
        editor.putInt("id_usuario", 0);
        editor.putString("idFacebook", "");
        editor.putString("idAK", "");
        editor.putString("nome", "");
        editor.putString("email", "");
        editor.putString("telefone", "");
        editor.putString("latitude", "");
        editor.putString("longitude", "");
        editor.putString("imagem", "");
        editor.putBoolean("facebook", false);
        editor.putBoolean("account_kit", false);
        editor.apply();

        // The favorites-viewed flag is cleared and the pager returns to the first page. The same
        // pair of steps runs after a successful login in onActivityResult.
        Config.setFavoritosVisualizado(false);
        viewPager.setCurrentItem(0);

        MenuItem nav_cadastro = menuDrawer.findItem(R.id.nav_cadastro);
        MenuItem nav_pedidos = menuDrawer.findItem(R.id.nav_pedidos);
        MenuItem nav_codigo = menuDrawer.findItem(R.id.nav_codigo);

        // These items stay hidden until atualizarPerfil shows them again.
        nav_cadastro.setVisible(false);
        nav_pedidos.setVisible(false);
        nav_codigo.setVisible(false);
    }

    /**
     * Serves the prebuilt fragments from fragmentList by position. The page count is the list
     * size, three here.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Delegating keeps the default PagerAdapter answer, POSITION_UNCHANGED. Because of this,
         * the notifyDataSetChanged calls in onResult and onActivityResult keep the same fragment
         * instances rather than recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }
    }

    /**
     * Back closes an open drawer first. Otherwise it steps one page left, for example from page 2
     * to 1 to 0. Only on page 0 does it fall through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Starts the location chain. Below API 23, permissions are granted at install time, so the
     * code goes straight to the settings check. From API 23 on, it asks directly when no rationale
     * is needed, such as on the first request. When the system says a rationale should be shown,
     * it first explains the request in a dialog.
     */
    private void solicitarPermissaoLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSAO_LOCAL);
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Permitir acesso ao local")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The permission is checked again on click because it may have
                                    // changed while the dialog was open.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                                Manifest.permission.ACCESS_FINE_LOCATION) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{
                                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                                    PERMISSAO_LOCAL);
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                // Declining the explanation shows the snackbar, whose "Permitir"
                                // action can start the request again.
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                    snackPermissaoLocal();
                                }
                            })
                            .setMessage("Para uma melhor experiência com o " + getString(R.string.app_name) + ", é necessário permir acesso ao local, deseja permitir?")
                            .setCancelable(false)
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            } else {
                verificarConfiguracoesLocalizacao();
            }
        } else {
            verificarConfiguracoesLocalizacao();
        }
    }

    /**
     * Only the location request code is handled here. An empty grantResults, as in an interrupted
     * request, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSAO_LOCAL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                verificarConfiguracoesLocalizacao();
            } else {
                snackPermissaoLocal();
            }
        }
    }

    /**
     * SUCCESS clears the clients-viewed flag and notifies the adapter. RESOLUTION_REQUIRED opens
     * the system dialog, whose answer comes back in onActivityResult under PERMISSAO_LOCALIZACAO.
     * SETTINGS_CHANGE_UNAVAILABLE does nothing.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Config.setClientesVisualizado(false);
                viewPager.getAdapter().notifyDataSetChanged();
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // If the resolution intent cannot be sent, the exception is ignored and no
                    // dialog appears.
                    status.startResolutionForResult(MainActivity.this, PERMISSAO_LOCALIZACAO);
                } catch (IntentSender.SendIntentException e) {}

                break;

            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Answers are routed by request code. Codes not listed here fall through with no action beyond
     * the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PERMISSAO_LOCALIZACAO:
                switch (resultCode) {
                    // Accepting the system location dialog has the same effect as a SUCCESS status
                    // in onResult.
                    case Activity.RESULT_OK:
                        Config.setClientesVisualizado(false);
                        viewPager.getAdapter().notifyDataSetChanged();
                        break;

                    // Declining it shows the snackbar that offers to open the location settings.
                    case Activity.RESULT_CANCELED:
                        snackHabilitarLocalizacao();
                        break;
                }

                break;

            case LOGIN_CADASTRO:
                // Only a successful login updates the drawer. Backing out of the login screen
                // leaves the visitor state as it was.
                if (resultCode == Activity.RESULT_OK) {
                    atualizarPerfil();

                    viewPager.setCurrentItem(0);
                    Config.setFavoritosVisualizado(false);
                }

                break;

            // Returning from the location settings refreshes the pager whatever the result code,
            // because the settings screen returns no useful result and the user may or may not
            // have enabled location.
            case CONFIGURACAO_LOCALIZACAO:
                viewPager.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * Snackbar.LENGTH_INDEFINITE is replaced by setDuration(5000), so the bar stays for five
     * seconds. On API 23 and above, the action asks for the permission again while a rationale is
     * still allowed. Otherwise, such as after the user has chosen not to be asked again, it opens
     * this app's details screen instead.
     */
    private void snackPermissaoLocal() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout),
                "Para uma melhor experiência com o " + getString(R.string.app_name) +
                        ", é necessário permir acesso ao local", Snackbar.LENGTH_INDEFINITE)
        .setDuration(5000)
        .setAction("Permitir", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSAO_LOCAL);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this package name makes the settings screen open on
                        // this app's own details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        final Toast toast = Toast.makeText(getApplicationContext(),
                                "Clique em PERMISSÕES, após, habilite a opção LOCAL",
                                Toast.LENGTH_SHORT);
                        toast.show();

                        // The countdown runs for 6000 ms and ticks every 1000 ms. Each tick and
                        // the finish call show on the same Toast again, so the hint stays up for
                        // about six seconds while the user looks for the option.
                        new CountDownTimer(6000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                toast.show();
                            }

                            @Override
                            public void onFinish() {
                                toast.show();
                            }
                        }.start();
                    }
                }
            }
        });

        snackbar.show();
    }

    /**
     * Also shown for five seconds. Its action opens the location settings under
     * CONFIGURACAO_LOCALIZACAO, so coming back refreshes the pager.
     */
    private void snackHabilitarLocalizacao() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout),
                "É necessário habilitar o serviço de localização para encontrar os " +
                        "restaurantes mais próximos, deseja habilitar?", Snackbar.LENGTH_INDEFINITE)
        .setDuration(5000)
        .setAction("Habilitar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent configLocalizacao = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(configLocalizacao, CONFIGURACAO_LOCALIZACAO);
            }
        });

        snackbar.show();
    }

    /**
     * Asks for high-accuracy updates every 5000 ms, and no faster than every 2500 ms.
     */
    protected void criarRequisicaoLocalizacao() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps mLocationRequest into a settings request. It relies on criarRequisicaoLocalizacao
     * having run first.
     */
    protected void criarRequisicaoConfiguracoesLocalizacao() {
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Only the GPS provider is checked. If GPS is on, or the user has chosen "Nunca" before,
     * nothing is shown. Otherwise a dialog with three choices appears: open the settings, show the
     * reminder snackbar, or stop asking.
     */
    protected void verificarConfiguracoesLocalizacao() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gpsAtivado = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        SharedPreferences configuracoes = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
        boolean msgLocalizacao = configuracoes.getBoolean("msg_localizacao", true);

        // Once "msg_localizacao" is stored as false by the "Nunca" button, every later call skips
        // this dialog.
        if (!gpsAtivado && msgLocalizacao ) {
            final View alertView = View.inflate(this, R.layout.alert_padrao, null);

            final TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
            final TextView tvMensagem = (TextView) alertView.findViewById(R.id.tvMensagemAlert);

            tvTitulo.setText("Habilitar localização");
            tvMensagem.setText("É necessário habilitar o serviço de localização para encontrar os " +
                    "restaurantes mais próximos, deseja habilitar?");
            tvMensagem.setVisibility(View.VISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(alertView)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(i, CONFIGURACAO_LOCALIZACAO);
                        }
                    })
                    .setNeutralButton("Não", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            snackHabilitarLocalizacao();
                        }
                    })
                    .setNegativeButton("Nunca", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences configuracoes = getSharedPreferences(Config.spConfiguracoes, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = configuracoes.edit();
                            editor.putBoolean("msg_localizacao", false);
                            editor.apply();

                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false);

            final AlertDialog alert = builder.create();

            alert.show();

            // Buttons exist only after show, which is why this styling comes afterwards. API 21
            // and 22 get a white window background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.white);
                }
            }

            // On API 14 to 22, all three buttons are drawn as red text on white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);

                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);

                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Builds a client that reports to this activity for both success and failure, with the
     * location services API, and starts an asynchronous connection.
     */
    private synchronized void chamarConexaoGoogleAPI() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is retried at once by calling connect again.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mGoogleApiClient.connect();
    }

    /**
     * Nothing is done on connect or on suspension. The client is only held open and disconnected
     * in onDestroy.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The three Config viewed flags are cleared, so the next instance of the screen starts with
     * them reset. The Google API client is disconnected at the same time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Config.setClientesVisualizado(false);
        Config.setPromocoesVisualizado(false);
        Config.setFavoritosVisualizado(false);
        mGoogleApiClient.disconnect();
    }
}
