/*
 * Builds two lists from the same map, keys and display names, so one row position picks both a
 * language code and its name. Tapping a row only moves the highlight and selectedIndex. Nothing is
 * saved until Done.
 */
package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.controlcenterios.R;

import java.util.ArrayList;

import adapter.LanguageAdapter;

import settings.PreferenceHelper;
import settings.ColorDefaults;

import ads.AdmobUtils;

/**
 * Lists the languages from ColorDefaults.LANGUAGES. Done saves the chosen code under
 * "language_key", then shows an interstitial before opening MainActivity.
 */
public class SelectLanguageActivity extends Activity {

    private LanguageAdapter languageAdapter;

    private TextView doneButton;

    /**
     * Starts at the stored language's row, else at 0, so pressing Done without tapping a row keeps
     * the current language.
     */
    private int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_language);

        AdmobUtils.loadInterstitial(this);

        String selectedLanguage = PreferenceHelper.getInstance(SelectLanguageActivity.this).getString("language_key", "auto");

        ArrayList<String> keysList = new ArrayList<>(ColorDefaults.LANGUAGES.keySet());
        // This is -1 when the stored code is not a key of the map. selectedIndex then stays 0,
        // while the adapter is given -1.
        int index = keysList.indexOf(selectedLanguage);
        Log.d("SelectLanguageActivity", "index = " + index);
        if (index >= 0) {
            selectedIndex = index;
        }

        // Both views of the same unchanged map iterate in the same order, so nameList.get(i) is
        // the name of keysList.get(i).
        CharSequence[] valuesList = ColorDefaults.LANGUAGES.values().toArray(new CharSequence[keysList.size()]);
        ArrayList<String> nameList = new ArrayList<String>();
        for (CharSequence s : valuesList) {
            nameList.add(s.toString());
        }

        ListView lvLanguages = findViewById(R.id.language_recycler_view);
        doneButton = findViewById(R.id.tv_done);

        // The raw index is passed in, so when the stored code is unknown no row starts
        // highlighted, even though Done would save row 0.
        languageAdapter = new LanguageAdapter(this, R.layout.item_select_language, nameList, index);
        lvLanguages.setAdapter(languageAdapter);
        lvLanguages.setOnItemClickListener((adapterView, view, i, l) -> {
            onLanguageSelected(adapterView, view, i, l);
        });
        doneButton.setOnClickListener(v -> {
            saveLanguage(keysList, v);
        });

        FrameLayout layout = findViewById(R.id.native_ads_container);
        AdmobUtils.createBanner(this, layout, "YOUR_NATIVE_AD_UNIT_ID");
    }

    private void onLanguageSelected(AdapterView<?> parent, View view, int position, long id){
        selectedIndex = position;
        languageAdapter.setSelectedPosition(position);
    }

    private void saveLanguage(ArrayList<String> codeList, View view){
        // Saved before the ad is shown, so the choice persists even if the screen is left during
        // the interstitial.
        PreferenceHelper.getInstance(SelectLanguageActivity.this).putString("language_key", codeList.get(selectedIndex));
        // The callback is registered before showInterstitial, and MainActivity is opened only from
        // it.
        AdmobUtils.setInterstitialCallback(() -> {
            goToMain();
        });
        AdmobUtils.showInterstitial(this);
    }

    private void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Closes this screen so Back from MainActivity does not return here.
        finish();
    }
}
