/*
 * Gives fragments the same injected services as BaseActivity. onCreate injects from the host
 * activity's graph, onCreateView inflates the layout named by a class-level ContentView
 * annotation, and onViewCreated binds ButterKnife to that view. From onStart until onStop the
 * fragment is registered on the bus and the toast manager is running; onStop undoes both. The host
 * activity must be a BaseActivity, because getAppGraphComponent casts to it.
 */
package com.melsazo.hereactivelistening.infra;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.app.modules.AppGraphComponent;
import com.melsazo.hereactivelistening.toasts.ToastViewManager;
import com.squareup.otto.Bus;

import java.lang.annotation.Annotation;

import javax.inject.Inject;

/**
 * Abstract base class for all fragments.
 * Holds common code that all fragments use.
 */
abstract public class BaseFragment extends Fragment
{
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Inject IAppModel mAppModel;
    @Inject Bus mBus;
    @Inject IUserManager mUserManager;
    @Inject ToastViewManager mToastViewManager;
    @Inject HereAnalyticsEngine mHereAnalyticsEngine;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate " + getClass().getSimpleName());
        // The fragment must be attached here, since getAppGraphComponent reads getActivity(). The
        // injected fields stay null until this runs.
        getAppGraphComponent().inject(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, "onDestroy " + getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        for (Annotation a : this.getClass().getDeclaredAnnotations())
        {
            if (a instanceof ContentView)
            {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                return inflater.inflate(((ContentView) a).value(), container, false);
            }
        }
        // Without a ContentView annotation the fragment has no view, and onViewCreated is then not
        // called.
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.v(TAG, "onStart " + getClass().getSimpleName());
        mToastViewManager.onStart();
        registerBus();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.v(TAG, "onStop " + getClass().getSimpleName());
        mToastViewManager.onStop();
        unregisterBus();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.v(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(TAG, "onResume " + getClass().getSimpleName());
    }

    /**
     * Protected so subclasses can change how they join the bus. onStart and onStop call this pair,
     * so an override of one should keep the other symmetrical.
     */
    protected void registerBus()
    {
        mBus.register(this);
    }

    protected void unregisterBus()
    {
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Binds ButterKnife fields against this fragment's own view, not the activity's.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Returns the app graph component.
     */
    public AppGraphComponent getAppGraphComponent() {
        // The cast throws ClassCastException if the host is not a BaseActivity. getActivity() is
        // null before the fragment is attached and after it is detached.
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.getAppGraphComponent();
    }

    public HereAnalyticsEngine getHereAnalyticsEngine() {
        return mHereAnalyticsEngine;
    }

    /**
     * Getter for app model.
     */
    public IAppModel getAppModel()
    {
        return mAppModel;
    }

    /**
     * Getter for event bus.
     */
    public Bus getBus()
    {
        return mBus;
    }

    /**
     * Getter for toast view manager.
     */
    public ToastViewManager getToastViewManager()
    {
        return mToastViewManager;
    }

    /**
     * Getter for user manager.
     */
    public IUserManager getUserManager()
    {
        return mUserManager;
    }
}
