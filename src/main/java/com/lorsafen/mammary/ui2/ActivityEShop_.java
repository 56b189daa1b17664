/*
 * Concrete activity behind the e-shop screen. It binds the layout's views into ActivityEShop's
 * fields, attaches the tab and title listeners, and then calls onAfterViews. onCreate installs
 * this activity's view-change notifier while init_ runs, and the later setContentView triggers
 * onViewChanged, so the fields are set before the list is built. UI helpers and loadData are
 * pushed to the main thread, while the shop-info calls run on the background executor. A
 * temperature-fall receiver is live between onStart and onStop, and IntentBuilder_ starts the
 * screen from a context or a support fragment.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.PromotionPage;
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

public final class ActivityEShop_
      extends ActivityEShop
      implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered during init_ and fires them each time a content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-activity store behind getBean and putBean, keyed by class.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this notifier makes the registration in init_ attach to this activity. The
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after super.onCreate. The overridden setContentView then notifies onViewChanged, which
    // binds the views and calls onAfterViews.
    setContentView(R.layout.activity_eshop);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // onViewChanged uses this lookup; it returns null for ids that are not in the current layout.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    this.myPrefs = new MyPrefs_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mApp = MammaryApp_.getInstance();
    // The filter is filled here, before onStart registers the receiver with it.
    intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView variant notifies listeners after the layout is set, so every later call
    // binds the views again and reruns onAfterViews.
    super.setContentView(layoutResID);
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

  public static ActivityEShop_.IntentBuilder_ intent(Context context) {
    return new ActivityEShop_.IntentBuilder_(context);
  }

  public static ActivityEShop_.IntentBuilder_ intent(Fragment supportFragment) {
    return new ActivityEShop_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are bound first because onAfterViews reads them. The null checks below skip listeners
    // for ids missing from the layout.
    tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    rg_tab = hasViews.internalFindViewById(R.id.rg_tab);
    rv_promotions = hasViews.internalFindViewById(R.id.rv_promotions);
    srl_promotions = hasViews.internalFindViewById(R.id.srl_promotions);
    {
      View view = hasViews.internalFindViewById(R.id.rb_promotions);
      // Both tab buttons feed the parent's onCheckedChanged, which tells them apart by id.
      CompoundButton compoundButton = (CompoundButton) view;
      if (compoundButton != null) {
        compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ActivityEShop_.this.onCheckedChanged(compoundButton, b);
          }

        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.rb_homepage);
      CompoundButton compoundButton = (CompoundButton) view;
      if (compoundButton != null) {
        compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ActivityEShop_.this.onCheckedChanged(compoundButton, b);
          }

        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.tvTitle);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ActivityEShop_.this.tvTitle();
          }

        });
      }
    }
    // Runs last, once every field and listener is in place.
    onAfterViews();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The receiver is registered here and unregistered in onStop, so temperature-fall broadcasts
    // reach onTemperatureFall only while the screen is started. The two calls must stay paired.
    registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
  }

  @Override
  public void onStop() {
    unregisterReceiver(onTemperatureFallReceiver_);
    super.onStop();
  }

  /**
   * Field initialisers run before onCreate, so the filter and receiver both exist when init_ and
   * onStart use them.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      ActivityEShop_.this.onTemperatureFall(intent);
    }

  };

  @Override
  public void showDefaultProgressDialog() {
    // Routed through UiThreadExecutor with no delay, so the parent's dialog code runs on the main
    // thread even when called from a network callback.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.showDefaultProgressDialog();
      }

    }
    , 0L);
  }

  @Override
  public void dismissDefaultProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.dismissDefaultProgressDialog();
      }

    }
    , 0L);
  }

  @Override
  public void showToast(final int msgRes) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.showToast(msgRes);
      }

    }
    , 0L);
  }

  @Override
  public void showNetError(final Throwable throwable) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.showNetError(throwable);
      }

    }
    , 0L);
  }

  @Override
  public void showToast(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.showToast(message);
      }

    }
    , 0L);
  }

  @Override
  public void refreshBattery(final boolean enable, final State label, final ImageView iv_battery, final int mPower) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.refreshBattery(enable, label, iv_battery, mPower);
      }

    }
    , 0L);
  }

  @Override
  void loadData(final PromotionPage baseResponse) {
    // getData's subscriber calls loadData, and posting it here keeps the adapter and swipe view
    // updates on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEShop_.super.loadData(baseResponse);
      }

    }
    , 0L);
  }

  @Override
  void updateShopInfo2Login(final String idcode) {
    // The parent's shop-info work runs on BackgroundExecutor. Any throwable goes to the default
    // uncaught-exception handler, so it is not silently lost on the worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ActivityEShop_.super.updateShopInfo2Login(idcode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void updateShopInfo2Main(final String idcode) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ActivityEShop_.super.updateShopInfo2Main(idcode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void updateShopInfo(final String idcode) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ActivityEShop_.super.updateShopInfo(idcode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void getShopInfoByIDCode(final String idcode) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ActivityEShop_.super.getShopInfoByIDCode(idcode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Unchecked cast. A class that was never put yields null.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  /**
   * Builds the Intent for this activity. The fragment form remembers the fragment so a result can
   * return to it.
   */
  public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityEShop_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity serves as the context for the Intent.
      super(fragment.getActivity(), ActivityEShop_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment gets the result directly. An Activity context goes through ActivityCompat with
      // any stored options. Any other context cannot receive a result, so requestCode is dropped
      // and a plain start is used.
      if (fragmentSupport_!= null) {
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

}
