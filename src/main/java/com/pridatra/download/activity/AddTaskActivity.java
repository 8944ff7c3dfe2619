package com.pridatra.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;

import app.download.fragment.AddTaskFragment;
import app.util.AppContext;
import app.util.StatusBarUtil;

/**
 * Page that supports creating download tasks manually
 */
public class AddTaskActivity extends BaseActivity {
    @Override
    public void setStatusBarColor() {
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
    }

    public final void initFragment() {
        /* Create a new transaction and add the fragment ... */
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AddTaskFragment addTaskFragment = new AddTaskFragment();
        transaction.add(R.id.frag_container, addTaskFragment);
        transaction.commit();

        /* Check whether we want to use a predetermined target URL ... */
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("link"))) {
            addTaskFragment.setUrl(intent.getStringExtra("link"));
        }
    }

    /* The context from which this activity was launched ... */
    public static Context launchContext;

    /**
     Function:    Start the AddTaskActivity
     Parameters:  Context from which we are launching
     Return:      None
     */
    public static void start(Context context) {
        // This must be set before the activity starts, because returnToTaskList reads it on back.
        launchContext = context;
        Intent intent = new Intent(context, AddTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     Function:    Go to the activity determined from the launch context
     Parameters:  None
     Return:      None
     */
    public void returnToTaskList() {
        // Only the class of the activity returned for the launch context is used, so a new
        // instance of that class is started.
        Intent mainIntent = new Intent(this, AppContext.getNextActivity(launchContext).getClass());
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        // Back starts another activity instead of calling the default, so this one is not finished
        // here.
        returnToTaskList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_task);
        initFragment();
    }
}
