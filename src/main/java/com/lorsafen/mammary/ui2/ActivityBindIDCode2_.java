/*
 * Wires ActivityBindIDCode2 into the running app: it binds the layout's views and click handlers,
 * fills in the preferences, clipboard and application fields, registers two broadcast receivers,
 * and routes results for requests 98 and 304. Several base methods are wrapped so that UI updates
 * are queued on the main thread and shop-info loading runs on a background executor, which lets
 * callers on any thread use them. Setting the layout in onCreate triggers onViewChanged, which
 * ends by calling onAfterViews, so the base's setup always sees bound views and filled fields.
 * Static intent builders start this screen from a context or a fragment.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

public final class ActivityBindIDCode2_
        extends ActivityBindIDCode2
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Installed during onCreate; each setContentView fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Per-activity bean store behind getBean and putBean; a class never put gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public static ActivityBindIDCode2_.IntentBuilder_ intent(Context context) {
        return new ActivityBindIDCode2_.IntentBuilder_(context);
    }

    /**
     * The fragment form lets the started screen's result return to that fragment.
     */
    public static ActivityBindIDCode2_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityBindIDCode2_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: the caller must ask with the same class the bean was put under.
        return (T) this.beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed while init_ runs so the listener registered there lands in
        // it, and the previous one is restored afterwards. init_ runs before super.onCreate, so
        // mApp, myPrefs and the clipboard are already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then runs
        // onAfterViews.
        setContentView(R.layout.activity_bind_id_code2);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.tv_scan_hint = (TextView) hasViews.internalFindViewById(R.id.tv_scan_hint);
        this.tv_error = (TextView) hasViews.internalFindViewById(R.id.tv_error);
        this.tv_contact_us = (TextView) hasViews.internalFindViewById(R.id.tv_contact_us);
        this.tv_id_code_val = (TextView) hasViews.internalFindViewById(R.id.tv_id_code_val);
        this.tv_partner_name_val = (TextView) hasViews.internalFindViewById(R.id.tv_partner_name_val);
        this.tv_rebind_hint = (TextView) hasViews.internalFindViewById(R.id.tv_rebind_hint);
        this.iv_partner_logo = (ImageView) hasViews.internalFindViewById(R.id.iv_partner_logo);
        this.iv_begin = (ImageView) hasViews.internalFindViewById(R.id.iv_begin);
        this.iv_login = (ImageView) hasViews.internalFindViewById(R.id.iv_login);
        this.btn_confirm = (Button) hasViews.internalFindViewById(R.id.btn_confirm);
        View view_iv_scan = hasViews.internalFindViewById(R.id.iv_scan);
        View view_iv_image = hasViews.internalFindViewById(R.id.iv_image);
        View view_iv_settings = hasViews.internalFindViewById(R.id.iv_settings);
        if (btn_confirm != null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindIDCode2_.this.btn_confirm();
                }
            });
        }
        if (view_iv_scan != null) {
            view_iv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindIDCode2_.this.toScan();
                }
            });
        }
        if (view_iv_image != null) {
            view_iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindIDCode2_.this.toImage();
                }
            });
        }
        if (view_iv_settings != null) {
            view_iv_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBindIDCode2_.this.iv_settings();
                }
            });
        }
        if (tv_scan_hint != null) {
            tv_scan_hint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ActivityBindIDCode2_.this.tv_scan_hint();
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }
        this.onAfterViews();
    }

    /**
     * The intent filters already exist here because field initializers run when the instance is
     * built, before onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        this.myPrefs = new MyPrefs_(this);

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mClipboardManager = ((ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE));
        this.mApp = (MammaryApp_.getInstance());
        // Filter 1 feeds the temperature receiver and filter 2 the shop-updated receiver.
        this.intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
        this.intentFilter2_.addAction("com.lorsafen.mammary.action.Action_ShopUpdated");
    }

    @Override
    public void onStart() {
        // The temperature receiver is registered from start to stop; each unregister must pair
        // with its register, as unregistering a receiver that is not registered throws.
        super.onStart();
        this.registerReceiver(this.onTemperatureFallReceiver_, this.intentFilter1_);
    }

    @Override
    public void onStop() {
        this.unregisterReceiver(this.onTemperatureFallReceiver_);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Shop updates reach this screen only between resume and pause, so a broadcast sent while
        // another screen is in front is not received here.
        super.onResume();
        registerReceiver(onShopUpdatedReceiver_, intentFilter2_);
    }

    @Override
    public void onPause() {
        unregisterReceiver(onShopUpdatedReceiver_);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handles requests 888 and 100 first; doctor binding (98) and settings (304) are
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 98:
                onDoctorSelectResult(resultCode, data);
                break;
            case 304:
                onSettingsResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void showDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.showDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void dismissDefaultProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.dismissDefaultProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void showToast(final int tips_res) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.showToast(tips_res);
            }
        }, 0L);
    }

    @Override
    public void showNetError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.showNetError(error);
            }
        }, 0L);
    }

    @Override
    public void showToast(final String tips_str) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.showToast(tips_str);
            }
        }, 0L);
    }

    @Override
    public void refreshBattery(final boolean isLost, final State state,
                               final ImageView imageView, final int deviceRealBattery) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.refreshBattery(isLost, state, imageView, deviceRealBattery);
            }
        }, 0L);
    }

    @Override
    void refreshByShopInfo(final ShopInfo shopInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.refreshByShopInfo(shopInfo);
            }
        }, 0L);
    }

    @Override
    void updateUIForIDCode(final String idCode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBindIDCode2_.super.updateUIForIDCode(idCode);
            }
        }, 0L);
    }

    @Override
    void updateShopInfo2Login(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindIDCode2_.super.updateShopInfo2Login(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo2Main(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindIDCode2_.super.updateShopInfo2Main(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateShopInfo(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindIDCode2_.super.updateShopInfo(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getShopInfoByIDCode(final String idCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBindIDCode2_.super.getShopInfoByIDCode(idCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for this screen; a fragment, when given, receives the result instead of
     * the activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBindIDCode2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActivityBindIDCode2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context with the request code and options; a plain
            // context can only start the screen, with no result coming back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Created with the instance, so it exists before onStart registers it; it forwards each
     * broadcast to the base handler.
     */
    private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindIDCode2_.this.onTemperatureFall(intent);
        }
    };

    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final IntentFilter intentFilter2_ = new IntentFilter();

    /**
     * Passes each shop-updated broadcast to onShopUpdated, which refreshes from the application's
     * shop.
     */
    private final BroadcastReceiver onShopUpdatedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityBindIDCode2_.this.onShopUpdated(intent);
        }
    };
}
