/*
 * Concrete activity for the ActivityEntValues screen. It binds the toolbar and web view into the
 * parent's fields and then calls onAfterViews. Start-up runs in a fixed order: init_ registers for
 * view changes under this activity's notifier, super.onCreate runs, then
 * setContentView(activity_ent_values) triggers onViewChanged. UI helpers are moved to the main
 * thread and the shop-info calls to the background executor. A temperature-fall receiver is active
 * between onStart and onStop, and IntentBuilder_ launches the screen from a context or a support
 * fragment.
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
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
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

public final class ActivityEntValues_
      extends ActivityEntValues
      implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Holds the listener added in init_ and notifies it from every setContentView override.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backing map for getBean and putBean, one entry per class.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Keeps this activity's notifier current while init_ and super.onCreate run, then puts back
    // whatever was installed before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Must come after super.onCreate, because setting the layout is what fires onViewChanged and
    // then onAfterViews.
    setContentView(R.layout.activity_ent_values);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Plain findViewById, so an id absent from the layout gives null.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    this.myPrefs = new MyPrefs_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mApp = MammaryApp_.getInstance();
    // Adds the single action the receiver listens for before onStart registers it.
    intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
  }

  @Override
  public void setContentView(int layoutResID) {
    // Listeners are told only after the layout is in place, so onViewChanged finds the new views.
    // A later call rebinds them and reruns onAfterViews.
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

  public static ActivityEntValues_.IntentBuilder_ intent(Context context) {
    return new ActivityEntValues_.IntentBuilder_(context);
  }

  public static ActivityEntValues_.IntentBuilder_ intent(Fragment supportFragment) {
    return new ActivityEntValues_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Only the toolbar and web view are bound, and both must be set before onAfterViews uses them.
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    webView = hasViews.internalFindViewById(R.id.webView);
    onAfterViews();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop. Dropping either one would leave the receiver
    // registered twice or leaked.
    registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
  }

  @Override
  public void onStop() {
    unregisterReceiver(onTemperatureFallReceiver_);
    super.onStop();
  }

  /**
   * Initialised with the object, ahead of onCreate, so init_ can add to the filter.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      ActivityEntValues_.this.onTemperatureFall(intent);
    }

  };

  @Override
  public void showDefaultProgressDialog() {
    // With no delay set, UiThreadExecutor runs the parent's method on the main thread, so
    // background callers can use these helpers.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.showDefaultProgressDialog();
      }

    }
    , 0L);
  }

  @Override
  public void dismissDefaultProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.dismissDefaultProgressDialog();
      }

    }
    , 0L);
  }

  @Override
  public void showToast(final int msgRes) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.showToast(msgRes);
      }

    }
    , 0L);
  }

  @Override
  public void showNetError(final Throwable throwable) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.showNetError(throwable);
      }

    }
    , 0L);
  }

  @Override
  public void showToast(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.showToast(message);
      }

    }
    , 0L);
  }

  @Override
  public void refreshBattery(final boolean enable, final State label, final ImageView iv_battery, final int mPower) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityEntValues_.super.refreshBattery(enable, label, iv_battery, mPower);
      }

    }
    , 0L);
  }

  @Override
  void updateShopInfo2Login(final String idcode) {
    // Each shop-info method runs the parent's version on BackgroundExecutor. A failure is passed
    // to the default uncaught-exception handler rather than vanishing with the worker task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ActivityEntValues_.super.updateShopInfo2Login(idcode);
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
          ActivityEntValues_.super.updateShopInfo2Main(idcode);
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
          ActivityEntValues_.super.updateShopInfo(idcode);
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
          ActivityEntValues_.super.getShopInfoByIDCode(idcode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Returns null when no bean of that class was stored, and the cast is unchecked.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  /**
   * Collects launch options into an Intent for this activity.
   */
  public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityEntValues_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The host activity becomes the context, and the fragment is kept so startForResult can
      // route through it.
      super(fragment.getActivity(), ActivityEntValues_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment, then an Activity context, can both take a request code. Any other context
      // falls back to startActivity, where no result comes back.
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
