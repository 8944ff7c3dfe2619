/*
 * Collects a name and a URL for a new search template, prefilled from the extras that launch()
 * puts on the intent. Two text watchers keep each clear button's visibility and the save button's
 * enabled state in step with the fields as the user edits. Saving checks the input again, rejects
 * names that are already stored, and writes a SearchUrlEntity through LitePal before closing the
 * page.
 */
package com.pridatra.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;
import com.pridatra.download.entity.SearchUrlEntity;

import app.util.StatusBarUtil;
import app.util.ToastUtil;

import org.litepal.LitePal;

/**
 * Page that supports adding a new search template
 */
public class AddSearchUrlActivity extends BaseActivity {
    public EditText nameEditText;
    public EditText urlEditText;
    public ImageView nameClearButton;
    public ImageView urlClearButton;
    public TextView saveButton;

    @Override
    public void setStatusBarColor() {
        // A white bar with light mode set, so the status bar icons stay readable on the white
        // background.
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
    }

    public final void initViews() {
        saveButton = findViewById(R.id.save_button);

        /* Initialize the save button ... */
        saveButton.setEnabled(false);
        // The save button is disabled while either field is empty, but these checks repeat that
        // rule in case a click still arrives.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEditText.getText().toString().equals("")) {
                    ToastUtil.show("名称不能为空");
                    return;
                }

                if (urlEditText.getText().toString().equals("")) {
                    ToastUtil.show("网址不能为空");
                    return;
                }

                // Further validation (URL scheme, unique name) happens inside saveSearchUrl, so
                // this listener only rules out empty fields.
                saveSearchUrl();
            }
        });

        View backButton = findViewById(R.id.back_button);

        /* Initialize the back button ... */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both fields must be looked up before the prefill below. The intent must carry non-null
        // "name" and "url" extras, because each is compared with equals before use.
        nameEditText = findViewById(R.id.name_edittext);
        urlEditText = findViewById(R.id.url_edittext);

        /* Initialize the two text boxes ... */
        if (!getIntent().getStringExtra("name").equals(""))
            nameEditText.setText(getIntent().getStringExtra("name"));
        if (!getIntent().getStringExtra("url").equals(""))
            urlEditText.setText(getIntent().getStringExtra("url"));

        // The watchers are attached after the prefill, so the prefilled text does not fire them.
        // They use nameClearButton and urlClearButton, which are assigned further down; this works
        // because the callbacks only run on later edits.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                /* Update the clear button ... */
                if (s.toString().equals(""))
                    nameClearButton.setVisibility(View.GONE);
                else nameClearButton.setVisibility(View.VISIBLE);

                /* Update the save button ... */
                updateSaveButton();
            }
        });

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                /* Update the clear button ... */
                if (s.toString().equals(""))
                    urlClearButton.setVisibility(View.GONE);
                else urlClearButton.setVisibility(View.VISIBLE);

                /* Update the save button ... */
                updateSaveButton();
            }
        });

        nameClearButton = findViewById(R.id.name_clear_button);
        urlClearButton = findViewById(R.id.url_clear_button);

        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setText("");
            }
        });

        urlClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEditText.setText("");
            }
        });

        // Needed because the watchers did not fire for the prefilled text. Prefilled values for
        // both fields enable saving straight away.
        updateSaveButton();
    }

    /**
     Function:    Update the save button to reflect the page's valid state
     Parameters:  None
     Return:      None
     */
    public final void updateSaveButton() {
        // Either empty field disables the button and turns its text grey (#FF888888). Only when
        // both fields have text does it become enabled and black.
        if (nameEditText.getText().toString().equals("")) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(Color.parseColor("#FF888888"));
        }
        else if (urlEditText.getText().toString().equals("")) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(Color.parseColor("#FF888888"));
        }
        else {
            saveButton.setEnabled(true);
            saveButton.setTextColor(Color.parseColor("#FF000000"));
        }
    }

    /**
     Function:    Save the search URL template currently displayed
     Parameters:  None
     Return:      None
     */
    public final void saveSearchUrl() {
        // The checks run in order and stop at the first failure, each showing its own toast: empty
        // name, empty URL, bad scheme, then a duplicate name.
        if (nameEditText.getText().toString().equals("")) {
            ToastUtil.show("名称不能为空");
            return;
        }
        else if (urlEditText.getText().toString().equals("")) {
            ToastUtil.show("网址不能为空");
            return;
        }
        else if (!urlEditText.getText().toString().startsWith("http://") &&
                !urlEditText.getText().toString().startsWith("https://")) {
            ToastUtil.show("网址必须以http://或https://开头");
            return;
        }
        else if (LitePal.where("name = ?", nameEditText.getText().toString())
                .find(SearchUrlEntity.class).size() > 0) {
            ToastUtil.show("名称已存在，请重命名");
            return;
        }

        SearchUrlEntity newSearch = new SearchUrlEntity(nameEditText.getText().toString(),
                urlEditText.getText().toString(), false);
         // save() reports success as a boolean. The page closes only on success, so after a
         // failure the input stays for another try.
         if (newSearch.save()) {
             ToastUtil.show("保存成功");
             finish();
         }
         else ToastUtil.show("保存失败");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_add_search_url);
        initViews();
    }

    /**
     Function:    Launch the activity with a given name and URL
     Parameters:  Context from which to launch, default name and URL
     Return:      None
     */
    public static void launch(Context context, String name, String url) {
        Intent intent = new Intent(context, AddSearchUrlActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        // Both strings travel as intent extras, and initViews reads them back under the same keys.
        context.startActivity(intent);
    }
}
