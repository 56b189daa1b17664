/*
 * Sets up the bind-guide screen: creation installs a private view-change notifier, runs init_, and
 * inflates the layout. Inflating binds the panel, the three buttons, the toolbar and the hint
 * image, attaches click handlers, and calls onAfterViews. Results for request code 30 are routed
 * to onOpenBluetoothResult. A temperature-fall receiver is active from onStart to onStop. UI
 * helpers, including refreshView, run on the main thread, and shop-info calls run on a background
 * executor.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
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

public final class ActivityBindGuide_ extends ActivityBindGuide implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Only this activity registers on this notifier, so layout changes here call only this
	 * screen's onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Class-keyed store behind getBean and putBean; lookups return null for classes never stored.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
	/**
	 * Holds the one action added in init_. Each onStart reuses it, so the action is never added
	 * twice.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();

	private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityBindGuide_.this.onTemperatureFall(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The temporary swap makes the registration in init_ attach to the private notifier. The
		// old global notifier comes back right after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Sets myPrefs and mApp before the base onCreate runs, so both are ready for it.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This call notifies the private notifier, which binds views and runs onAfterViews, and so
		// Glide and the toolbar setup in initView.
		setContentView(R.layout.activity_bind_guide);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		myPrefs = new MyPrefs_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mApp = MammaryApp_.getInstance();
		intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// All three overloads notify, so views are bound again whichever variant replaces the
		// content.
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

	public static ActivityBindGuide_.IntentBuilder_ intent(Context context) {
		return new ActivityBindGuide_.IntentBuilder_(context);
	}

	public static ActivityBindGuide_.IntentBuilder_ intent(Fragment fragmentSupport) {
		return new ActivityBindGuide_.IntentBuilder_(fragmentSupport);
	}

	@Override
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T t) {
		beans_.put(beanClass, t);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		ll_permission = (LinearLayout) hasViews.internalFindViewById(R.id.ll_permission);
		btn_search_ble = ((Button) hasViews.internalFindViewById(R.id.btn_search_ble));
		btn_open_bt = ((Button) hasViews.internalFindViewById(R.id.btn_open_bt));
		btn_open_lbs = ((Button) hasViews.internalFindViewById(R.id.btn_open_lbs));
		iv_step2_hint = (ImageView) hasViews.internalFindViewById(R.id.iv_step2_hint);
		// Listeners are set only for views present in the layout; a missing id leaves that field
		// null and its action unbound.
		if (btn_search_ble != null) {
			btn_search_ble.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindGuide_.this.btn_search_ble();
					}
				}
			);
		}
		if (btn_open_bt != null) {
			btn_open_bt.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindGuide_.this.btn_open_bt();
					}
				}
			);
		}
		if (btn_open_lbs != null) {
			btn_open_lbs.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindGuide_.this.btn_open_lbs();
					}
				}
			);
		}
		// Runs after every field is assigned, so initView can use the toolbar and iv_step2_hint.
		onAfterViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is live only between start and stop. It must be unregistered exactly once
		// for each registration.
		registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
	}

	@Override
	public void onStop() {
		unregisterReceiver(onTemperatureFallReceiver_);
		// Unregistering comes before super.onStop, so no broadcast reaches onTemperatureFall once
		// stopping begins.
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles every result first. Only request code 30, used by both settings
		// buttons, is then routed to onOpenBluetoothResult; other codes get no extra handling
		// here.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 30:
			onOpenBluetoothResult(resultCode, data);
			break;
		}
	}

	@Override
	public void showDefaultProgressDialog() {
		// The base dialog call runs on the main thread with no added delay, and the caller does
		// not wait. The toast, error, battery and refresh overrides below work the same way.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.showDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void dismissDefaultProgressDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.dismissDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void showToast(final int msgRes) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.showToast(msgRes);
			}
		}, 0L);
	}

	@Override
	public void showNetError(final Throwable e) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.showNetError(e);
			}
		}, 0L);
	}

	@Override
	public void showToast(final String msg) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.showToast(msg);
			}
		}, 0L);
	}

	@Override
	public void refreshBattery(final boolean isUnbind, final State lDeviceState, final ImageView iv, final int leftBattery) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.refreshBattery(isUnbind, lDeviceState, iv, leftBattery);
			}
		}, 0L);
	}

	@Override
	void refreshView() {
		// refreshView runs from onResume and onOpenBluetoothResult; here its view changes always
		// run on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindGuide_.super.refreshView();
			}
		}, 0L);
	}

	@Override
	void updateShopInfo2Login(final String IDCode) {
		// Runs the base call on a background executor. A Throwable is handed to the default
		// uncaught-exception handler instead of being dropped. The other shop-info overrides below
		// work the same way.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityBindGuide_.super.updateShopInfo2Login(IDCode);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void updateShopInfo2Main(final String IDCode) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityBindGuide_.super.updateShopInfo2Main(IDCode);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void updateShopInfo(final String IDCode) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityBindGuide_.super.updateShopInfo(IDCode);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void getShopInfoByIDCode(final String IDCode) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityBindGuide_.super.getShopInfoByIDCode(IDCode);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ActivityBindGuide_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's host activity becomes the context. Keeping the fragment lets
			// startForResult deliver the result to it.
			super(fragment.getActivity(), ActivityBindGuide_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// The fragment receives the result when one was given; otherwise an Activity context
			// receives it, with the builder's options. A non-Activity context starts the screen
			// plainly and drops requestCode.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
