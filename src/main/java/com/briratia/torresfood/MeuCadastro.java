/*
 * Shows the user's data and addresses as two pages of a ViewPager with a TabLayout above it, each
 * kept in step with the other. Swiping a page selects its tab, and tapping a tab moves the pager.
 * The adapter hands the pager the fragments from the list built in onCreate, so that list must be
 * filled before setAdapter. The back button only finishes the activity.
 */
package com.briratia.torresfood;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.briratia.torresfood.fragments.MeusDados;
import com.briratia.torresfood.fragments.MeusEnderecos;

import java.util.ArrayList;

/**
 * Hosts the user's data and addresses as two tabs. The launching intent is kept as is, because
 * MeusDados reads its "origem" extra (password recovery). FragmentActivity hands the fragments
 * their own requests' results: 777 and 778 reach MeusEnderecos.onActivityResult.
 */
public class MeuCadastro extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Filled once in onCreate and read by ViewPagerAdapter; its size is the page count, and its
     * indexes are the page and tab positions.
     */
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meu_cadastro);

        // The fragment order must match the tabs added below.
        fragmentList = new ArrayList<>();
        fragmentList.add(new MeusDados());
        fragmentList.add(new MeusEnderecos());

        viewPager = findViewById(R.id.container);
        // After a recreation, FragmentPagerAdapter reattaches the fragments the FragmentManager
        // restored and calls getItem only for pages it lacks, so new instances in the list can go
        // unused.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Meus dados"));
        tabLayout.addTab(tabLayout.newTab().setText("Meus endereços"));

        // Pager to tabs; the listener below handles tabs to pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position equals page index because both follow the same order: 0 is
                // MeusDados, 1 is MeusEnderecos.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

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

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance held in the list instead of creating one, so each page keeps
            // the fragment made in onCreate.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
