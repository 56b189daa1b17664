/*
 * Completes ActivityBindIDCode as a runnable activity. It fills the injected fields, binds the
 * layout's views, sends clicks and text edits to the base class's handlers, and listens for the
 * TemperatureFall broadcast while the activity is started. onCreate makes this instance's notifier
 * current while init_ registers this as a listener, runs the base onCreate, and then sets the
 * layout. Setting the layout fires onViewChanged, which binds the views and finally calls
 * onAfterViews. Methods that update the screen are re-posted to the UI thread, and shop-info
 * lookups are moved onto a background thread.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ShopInfo;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.enums.State;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityBindIDCode_
    extends ActivityBindIDCode
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. Each setContentView overload fires it, and onCreate makes
     * it the current notifier while init_ registers this activity, so the notifications reach
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for this activity, keyed by class. A second putBean for the same class replaces
     * the first value, and getBean returns null for a class that was never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Gets the TemperatureFall action in init_, which runs before onStart registers the receiver
     * with this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Only registered between onStart and onStop. Each matching broadcast passes its intent
     * straight to the base class's onTemperatureFall.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindIDCode_.this.onTemperatureFall(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the previously current notifier so it can be restored. While
        // ours is current, the registration made in init_ attaches this activity to ours.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs before any layout is set here, so the bound view fields are still
        // null while it runs.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier, so this activity's setup leaves the current notifier as
        // it found it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the fields and listeners and then
        // calls onAfterViews.
        setContentView(R.layout.activity_bind_id_code);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so myPrefs, mClipboardManager and mApp are already set when the
     * base onCreate executes.
     */
    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mClipboardManager = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        mApp = MammaryApp_.getInstance();
        intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView lets findViewById in onViewChanged see the new
        // content. Calling any overload again repeats all binding, adds fresh listeners, and calls
        // onAfterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for opening this screen from a Context; the builder targets this class rather
     * than the base class.
     */
    public static ActivityBindIDCode_.IntentBuilder_ intent(Context context) {
        return new ActivityBindIDCode_.IntentBuilder_(context);
    }

    /**
     * Same as the Context version, but results of startForResult go back to the fragment.
     */
    public static ActivityBindIDCode_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBindIDCode_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The cast relies on putBean having stored a value of that class under that key. A key
        // that was never stored yields null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is the found view cast to its type; an id missing from the layout leaves its
        // field null.
        tvError = (TextView) hasViews.internalFindViewById(R.id.tvError);
        ivPartnerLogo = (ImageView) hasViews.internalFindViewById(R.id.ivPartnerLogo);
        ivBegin = (ImageView) hasViews.internalFindViewById(R.id.ivBegin);
        ivLogin = (ImageView) hasViews.internalFindViewById(R.id.ivLogin);
        etCode1 = ((EditText) hasViews.internalFindViewById(R.id.etCode1));
        etCode2 = ((EditText) hasViews.internalFindViewById(R.id.etCode2));
        etCode3 = ((EditText) hasViews.internalFindViewById(R.id.etCode3));
        etCode4 = ((EditText) hasViews.internalFindViewById(R.id.etCode4));
        View view_btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        View view_rlScan = hasViews.internalFindViewById(R.id.rlScan);
        View view_tvScan = hasViews.internalFindViewById(R.id.tvScan);
        View view_ivScan = hasViews.internalFindViewById(R.id.ivScan);
        // Click handlers are attached only to views the layout contains. ivScan, rlScan and tvScan
        // all lead to toScan.
        if (view_btnConfirm!= null) {
            view_btnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindIDCode_.this.btnConfirm();
                }

            });
        }
        if (view_ivScan!= null) {
            view_ivScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindIDCode_.this.toScan();
                }

            });
        }
        if (view_rlScan!= null) {
            view_rlScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindIDCode_.this.toScan();
                }

            });
        }
        if (view_tvScan!= null) {
            view_tvScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityBindIDCode_.this.toScan();
                }

            });
        }
        // Looked up again as a TextView so the watcher can pass this exact box to
        // onAfterTextChanged, letting one handler tell the four code fields apart.
        TextView view_etCode1 = (TextView) hasViews.internalFindViewById(R.id.etCode1);
        if (view_etCode1 != null) {
            view_etCode1.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityBindIDCode_.this.onAfterTextChanged(view_etCode1, editable);
                }

            });
        }
        TextView view_etCode2 = (TextView) hasViews.internalFindViewById(R.id.etCode2);
        if (view_etCode2 != null) {
            view_etCode2 .addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityBindIDCode_.this.onAfterTextChanged(view_etCode2, editable);
                }

            });
        }
        TextView view_etCode3 = (TextView) hasViews.internalFindViewById(R.id.etCode3);
        if (view_etCode3 != null) {
            view_etCode3 .addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityBindIDCode_.this.onAfterTextChanged(view_etCode3, editable);
                }

            });
        }
        TextView view_etCode4 = (TextView) hasViews.internalFindViewById(R.id.etCode4);
        if (view_etCode4 != null) {
            view_etCode4 .addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityBindIDCode_.this.onAfterTextChanged(view_etCode4, editable);
                }

            });
        }
        // Runs last, after every field and listener above is in place, so onAfterViews can use all
        // of them.
        onAfterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows super.onStart and removal precedes super.onStop, so
        // onTemperatureFall only fires while the activity is started. The two must stay paired,
        // since unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        unregisterReceiver(onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Hands the base version to the UI thread through UiThreadExecutor with no delay, so it
        // may be called from a background thread. The dialog, toast, error and battery methods
        // below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.showDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.dismissDefaultProgressDialog();
            }

        }, 0);
    }

    @Override
    public void showToast(int msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.showToast(msg);
            }

        }, 0);
    }

    @Override
    public void showNetError(Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.showNetError(e);
            }

        }, 0);
    }

    @Override
    public void showToast(String toast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.showToast(toast);
            }

        }, 0);
    }

    @Override
    public void refreshBattery(boolean symbol, State deviceState, ImageView ivElectricity, int cell) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.refreshBattery(symbol, deviceState, ivElectricity, cell);
            }

        }, 0);
    }

    @Override
    void refreshByShopInfo(final ShopInfo item) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.refreshByShopInfo(item);
            }

        }, 0);
    }

    @Override
    void updateUIForIDCode(final String result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityBindIDCode_.super.updateUIForIDCode(result);
            }

        }, 0);
    }

    @Override
    void updateShopInfo2Login(final String qrcode) {
        // Returns at once while the base version runs on a background thread. Any Throwable goes
        // to the default uncaught exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindIDCode_.super.updateShopInfo2Login(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo2Main(final String qrcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindIDCode_.super.updateShopInfo2Main(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateShopInfo(final String qrcode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindIDCode_.super.updateShopInfo(qrcode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getShopInfoByIDCode(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityBindIDCode_.super.getShopInfoByIDCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent that opens this activity and starts it either from a plain context or on
     * behalf of a fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBindIDCode_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindIDCode_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment, so a result can
            // be routed back to it.
            super(fragment.getActivity(), ActivityBindIDCode_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three paths. With a fragment, the fragment receives the result. With an
            // Activity context, ActivityCompat also applies lastOptions. Any other context starts
            // the activity plainly, which drops requestCode so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context, not the fragment.
            return new PostActivityStarter(context);
        }

    }

}
