/*
 * Extends ActivityUserInsurance to wire it up: it reads the InsuranceOrder extra into data,
 * creates myPrefs and mApp, binds the layout's views and the order-link click, and then calls
 * onAfterViews. During onCreate it swaps in its own OnViewChangedNotifier, so that registering
 * itself in init_ lands in that notifier; the later setContentView then notifies it, which runs
 * onViewChanged. A receiver for the TemperatureFall action is active only between onStart and
 * onStop. Several inherited methods are overridden to move the inherited body onto the UI thread
 * or a background thread, and IntentBuilder_ builds the Intent that opens this screen.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lorsafen.mammary.MammaryApp_;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;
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

public final class ActivityUserInsurance_
  extends ActivityUserInsurance
  implements BeanHolder, HasViews, OnViewChangedListener
{
  /**
   * Key that IntentBuilder_.data writes the order under and injectExtras_ reads it back from; both
   * sides must use the same key.
   */
  public final static String DATA_EXTRA = "data";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backing store for getBean and putBean, keyed by class: a second putBean for the same class
   * replaces the first, and getBean returns null for a class never put.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
  private final IntentFilter intentFilter1_ = new IntentFilter();
  /**
   * Forwards each matching broadcast to onTemperatureFall; deliveries arrive only while it is
   * registered, between onStart and onStop.
   */
  private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      onTemperatureFall(intent);
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap must surround init_, because registerOnViewChangedListener there adds this activity
    // to whichever notifier is current at that moment; restoring the previous notifier afterwards
    // puts back whatever was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so myPrefs, mApp and data are already set when the
    // inherited onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the notifier is restored; the override below notifies onViewChangedNotifier_,
    // which calls onViewChanged to bind views and then run onAfterViews.
    setContentView(R.layout.activity_user_insurance);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
    // result is used, and an id absent from the layout gives null.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    myPrefs = new MyPrefs_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mApp = MammaryApp_.getInstance();
    injectExtras_();
    // The filter is filled once here and reused by every registerReceiver call in onStart.
    intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // All three overloads notify after the content is set, so the view fields are rebound whenever
    // the content view is replaced.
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

  public static ActivityUserInsurance_.IntentBuilder_ intent(Context context) {
    return new ActivityUserInsurance_.IntentBuilder_(context);
  }

  public static ActivityUserInsurance_.IntentBuilder_ intent(Fragment supportFragment) {
    return new ActivityUserInsurance_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public<T >T getBean(Class<T> clazz) {
    return ((T) beans_.get(clazz));
  }

  @Override
  public<T >void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An id missing from the layout leaves its field null; ll_order_link is the only one checked
    // before use.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    ll_insurance_info = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_insurance_info));
    ll_order_link = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_order_link));
    iv_logo = ((ImageView) hasViews.internalFindViewById(R.id.iv_logo));
    iv_order_link = ((ImageView) hasViews.internalFindViewById(R.id.iv_order_link));
    tv_user_name_val = ((TextView) hasViews.internalFindViewById(R.id.tv_user_name_val));
    tv_user_idcard_val = ((TextView) hasViews.internalFindViewById(R.id.tv_user_idcard_val));
    tv_insurance_orderid_val = ((TextView) hasViews.internalFindViewById(R.id.tv_insurance_orderid_val));
    tv_effective_date_val = ((TextView) hasViews.internalFindViewById(R.id.tv_effective_date_val));
    webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
    if (ll_order_link!= null) {
      ll_order_link.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ll_order_link();
        }

      }
      );
    }
    // Runs last, so onAfterViews can rely on every field above being assigned.
    onAfterViews();
  }

  private void injectExtras_() {
    // getExtras is null when the intent carries no extras; in that case, or when the key is
    // absent, data keeps its previous value.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(DATA_EXTRA)) {
        data = ((InsuranceOrder) extras_.getSerializable(DATA_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras so data follows a replacement intent; a new intent without the key
    // leaves the old order in place.
    injectExtras_();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop so each start registers the receiver once and each stop
    // removes it.
    registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
  }

  @Override
  public void onStop() {
    unregisterReceiver(onTemperatureFallReceiver_);
    super.onStop();
  }

  @Override
  public void showDefaultProgressDialog() {
    // Hands the inherited call to UiThreadExecutor with zero delay so it runs on the main thread
    // whichever thread calls it; the same pattern holds for every override down to refreshData.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.showDefaultProgressDialog();
      }

    }
    , 0);
  }

  @Override
  public void dismissDefaultProgressDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.dismissDefaultProgressDialog();
      }

    }
    , 0);
  }

  @Override
  public void showToast(final int msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  public void showNetError(final Throwable e) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.showNetError(e);
      }

    }
    , 0);
  }

  @Override
  public void showToast(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  public void refreshBattery(final boolean isUnbind, final State deviceState, final ImageView iv_battery, final int battery) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.refreshBattery(isUnbind, deviceState, iv_battery, battery);
      }

    }
    , 0);
  }

  @Override
  void refreshData(final InsuranceOrder item) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ActivityUserInsurance_.super.refreshData(item);
      }

    }
    , 0);
  }

  @Override
  void updateShopInfo2Login(final String user_id) {
    // Runs the inherited method on BackgroundExecutor instead of the caller's thread; any
    // Throwable is passed to the default uncaught exception handler, as an uncaught error on that
    // thread would be. The next three overrides work the same way.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityUserInsurance_.super.updateShopInfo2Login(user_id);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void updateShopInfo2Main(final String user_id) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityUserInsurance_.super.updateShopInfo2Main(user_id);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void updateShopInfo(final String user_id) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityUserInsurance_.super.updateShopInfo(user_id);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void getShopInfoByIDCode(final String id) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ActivityUserInsurance_.super.getShopInfoByIDCode(id);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Builds the Intent that opens this screen, with the order as an extra, starting it from either
   * a Context or a support Fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ActivityUserInsurance_.IntentBuilder_>
  {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ActivityUserInsurance_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity serves as the context; keeping the fragment lets startForResult
      // send the result back to it.
      super(fragment.getActivity(), ActivityUserInsurance_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Three cases: with a fragment the result goes to that fragment; with an Activity context
      // ActivityCompat starts it with the options stored in lastOptions; any other context uses
      // plain startActivity, so requestCode is ignored and no result comes back.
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

    public ActivityUserInsurance_.IntentBuilder_ data(InsuranceOrder data) {
      // Stored as an extra that injectExtras_ reads with getSerializable, so the order must
      // survive serialization.
      return super.extra(DATA_EXTRA, data);
    }

  }

}
