/*
 * Prepares the bind-failure screen so its views, preferences, app reference and broadcast receiver
 * are in place before its own logic runs. Creation installs a private view-change notifier, runs
 * init_, and then inflates the layout. Inflating fires onViewChanged, which binds the fields and
 * click handlers and finally calls onAfterViews. While the activity is started, a receiver for the
 * temperature-fall action passes each broadcast to onTemperatureFall. UI helpers are moved to the
 * main thread and shop-info calls to a background executor; IntentBuilder_ starts the screen from
 * a context or a fragment.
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
import android.widget.TextView;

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

public final class ActivityBindFailed_ extends ActivityBindFailed implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Per-instance notifier. init_ registers this activity on it, so only this screen's layout
	 * changes reach onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Beans keyed by their class and filled by putBean; it stays empty until something stores a
	 * bean.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
	/**
	 * init_ fills it with the single temperature-fall action, and every onStart registration
	 * reuses it.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();

	private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityBindFailed_.this.onTemperatureFall(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The global notifier is swapped for this instance's own so the registration inside init_
		// lands here. The previous notifier is restored after super.onCreate, which leaves other
		// screens unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so myPrefs and mApp are already set if the base class uses
		// them during creation.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Inflating after the notifier is restored still works, because setContentView notifies
		// the private notifier directly. That triggers onViewChanged and then onAfterViews.
		setContentView(R.layout.activity_bind_failed);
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
		// Every setContentView variant notifies, so views are rebound whichever overload is used.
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

	public static ActivityBindFailed_.IntentBuilder_ intent(Context context) {
		return new ActivityBindFailed_.IntentBuilder_(context);
	}

	public static ActivityBindFailed_.IntentBuilder_ intent(Fragment fragmentSupport) {
		return new ActivityBindFailed_.IntentBuilder_(fragmentSupport);
	}

	@Override
	public <T> T getBean(Class<T> beanClass) {
		// Returns null when no bean of that class was stored; the cast is unchecked.
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T t) {
		beans_.put(beanClass, t);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		tv_contact_us_detail = (TextView) hasViews.internalFindViewById(R.id.tv_contact_us_detail);
		// This view is only bound; unlike the three views below, it gets no click listener here.
		btn_search_ble = ((Button) hasViews.internalFindViewById(R.id.btn_search_ble));
		View view_rebind = hasViews.internalFindViewById(R.id.btn_rebind);
		View view_btn_bind_device_sn = hasViews.internalFindViewById(R.id.btn_bind_device_sn);
		View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
		// Each listener is attached only if the layout holds that id, so a layout without one of
		// these buttons leaves that action unreachable.
		if (view_rebind != null) {
			view_rebind.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindFailed_.this.btn_rebind();
					}
				}
			);
		}
		if (view_btn_bind_device_sn != null) {
			view_btn_bind_device_sn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindFailed_.this.btn_bind_device_sn();
					}
				}
			);
		}
		if (view_btn_cancel != null) {
			view_btn_cancel.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityBindFailed_.this.btn_cancel();
					}
				}
			);
		}
		// Called last so onAfterViews sees every field above already bound.
		onAfterViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keeps the receiver active only between
		// start and stop. The two calls must stay paired, because unregistering a receiver that is
		// not registered throws.
		registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
	}

	@Override
	public void onStop() {
		unregisterReceiver(onTemperatureFallReceiver_);
		super.onStop();
	}

	@Override
	public void showDefaultProgressDialog() {
		// Runs the base method on the main thread through UiThreadExecutor with no added delay,
		// and the caller does not wait for it. The toast, error, battery and refresh methods below
		// use the same pattern.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.showDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void dismissDefaultProgressDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.dismissDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void showToast(final int msgRes) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.showToast(msgRes);
			}
		}, 0L);
	}

	@Override
	public void showNetError(final Throwable e) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.showNetError(e);
			}
		}, 0L);
	}

	@Override
	public void showToast(final String msg) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.showToast(msg);
			}
		}, 0L);
	}

	@Override
	public void refreshBattery(final boolean isUnbind, final State lDeviceState, final ImageView iv, final int leftBattery) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.refreshBattery(isUnbind, lDeviceState, iv, leftBattery);
			}
		}, 0L);
	}

	@Override
	void refreshView() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityBindFailed_.super.refreshView();
			}
		}, 0L);
	}

	@Override
	void updateShopInfo2Login(final String IDCode) {
		// Runs the base call on a background executor. Any Throwable goes to the default
		// uncaught-exception handler instead of being lost. The other shop-info methods follow the
		// same scheme.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityBindFailed_.super.updateShopInfo2Login(IDCode);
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
					ActivityBindFailed_.super.updateShopInfo2Main(IDCode);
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
					ActivityBindFailed_.super.updateShopInfo(IDCode);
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
					ActivityBindFailed_.super.getShopInfoByIDCode(IDCode);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ActivityBindFailed_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's host activity serves as the context. fragmentSupport_ is kept so the
			// result goes back to the fragment.
			super(fragment.getActivity(), ActivityBindFailed_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// With a fragment, the result returns to the fragment. With an Activity context, it
			// returns to that activity, using any options set on the builder. Any other context
			// starts the screen plainly, so requestCode is ignored and no result comes back.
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
