/*
 * Wires ActivityUserInfoEdit to its layout and its surroundings. onCreate swaps in this activity's
 * own view-change notifier while init_ sets up preferences, the app instance and an intent filter.
 * setContentView then triggers onViewChanged, which binds each view field, attaches listeners that
 * call the parent's handlers, and finally calls onAfterViews. The class also keeps a class-keyed
 * bean map and registers a broadcast receiver between onStart and onStop. It moves several parent
 * methods onto the UI thread or a background executor, and supplies an intent builder for starting
 * this screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class ActivityUserInfoEdit_
		extends ActivityUserInfoEdit
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * This notifier belongs to this activity only, and it delivers layout changes to
	 * onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ =
			new OnViewChangedNotifier();
	/**
	 * Beans are keyed by their class. getBean returns null for a class never put, and a second put
	 * for the same class replaces the first.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
	/**
	 * init_ adds this filter's single action, and onStart uses the filter to register the
	 * receiver.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is replaced around init_ and super.onCreate, so that
		// registerOnViewChangedListener inside init_ lands on this activity's notifier. The
		// previous notifier is restored afterwards. setContentView comes last, after init_ has set
		// mApp, and its notification binds the views.
		OnViewChangedNotifier previousNotifier =
				OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_user_info_edit);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// This is an unchecked cast, so the caller's expected view type must match the view at
		// that id, or a ClassCastException occurs at the assignment.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// Sets the parent's myPrefs and mApp before any view work, since onAfterViews reads mApp.
		myPrefs = new MyPrefs_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mApp = MammaryApp_.getInstance();
		intentFilter1_.addAction("com.lorsafen.mammary.action.TemperatureFall");
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifies only after the parent has installed the layout, so onViewChanged can find the
		// new views. The other two overloads follow the same order.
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
	 * Entry point for opening this screen: call intent(context), then a start method on the
	 * returned builder.
	 */
	public static ActivityUserInfoEdit_.IntentBuilder_ intent(Context context) {
		return new ActivityUserInfoEdit_.IntentBuilder_(context);
	}

	public static ActivityUserInfoEdit_.IntentBuilder_ intent(Fragment fragment) {
		return new ActivityUserInfoEdit_.IntentBuilder_(fragment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Looks up every annotated field by its id. The tvAction view and the two info-icon views
		// are held only locally, for listener setup. Each listener below is attached only if its
		// view was found, so a layout without an id leaves that handler unwired.
		toolbar = hasViews.internalFindViewById(R.id.toolbar);
		etName = hasViews.internalFindViewById(R.id.etName);
		etNickname = hasViews.internalFindViewById(R.id.etNickname);
		etWeight = hasViews.internalFindViewById(R.id.etWeight);
		etHeight = hasViews.internalFindViewById(R.id.etHeight);
		etMammaryNodules = hasViews.internalFindViewById(R.id.etMammaryNodules);
		et_email = hasViews.internalFindViewById(R.id.et_email);
		tvGender = hasViews.internalFindViewById(R.id.tvGender);
		tv_birthday = hasViews.internalFindViewById(R.id.tv_birthday);
		tvMensesDuration = hasViews.internalFindViewById(R.id.tvMensesDuration);
		tvLastMensesDate = hasViews.internalFindViewById(R.id.tvLastMensesDate);
		tvMensesPeriod = hasViews.internalFindViewById(R.id.tvMensesPeriod);
		tv_pihint_last_menses_date_key = hasViews.internalFindViewById(R.id.tv_pihint_last_menses_date_key);
		cbxMensesIrregularity = hasViews.internalFindViewById(R.id.cbxMensesIrregularity);
		cbxMensesPause = hasViews.internalFindViewById(R.id.cbxMensesPause);
		cbxMensesStop = hasViews.internalFindViewById(R.id.cbxMensesStop);
		cbxSmokingHistory = hasViews.internalFindViewById(R.id.cbxSmokingHistory);
		cbxMammaryHyperplasia = hasViews.internalFindViewById(R.id.cbxMammaryHyperplasia);
		cbxAllergicHistory = hasViews.internalFindViewById(R.id.cbxAllergicHistory);
		btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
		ll_pihint_menses_duration = hasViews.internalFindViewById(R.id.ll_pihint_menses_duration);
		ll_pihint_menses_period = hasViews.internalFindViewById(R.id.ll_pihint_menses_period);
		ll_pihint_menses_irregularity = hasViews.internalFindViewById(R.id.ll_pihint_menses_irregularity);
		View view_iv_pihint_menses_pause = hasViews.internalFindViewById(R.id.iv_pihint_menses_pause);
		View view_iv_pihint_menses_stop = hasViews.internalFindViewById(R.id.iv_pihint_menses_stop);

		View view_tvAction = hasViews.internalFindViewById(R.id.tvAction);

		if (tvGender != null) {
			tvGender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.tvGender();
				}
			});
		}
		if (tvMensesDuration != null) {
			tvMensesDuration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.tvMensesDuration();
				}
			});
		}
		if (tvMensesPeriod != null) {
			tvMensesPeriod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.tvMensesPeriod();
				}
			});
		}
		if (cbxMensesPause != null) {
			cbxMensesPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.cbxMensesPause();
				}
			});
		}
		if (view_iv_pihint_menses_pause != null) {
			view_iv_pihint_menses_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.iv_pihint_menses_pause();
				}
			});
		}
		if (view_iv_pihint_menses_stop != null) {
			view_iv_pihint_menses_stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.iv_pihint_menses_stop();
				}
			});
		}
		if (tv_birthday != null) {
			tv_birthday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.tv_birthday();
				}
			});
		}
		if (tvLastMensesDate != null) {
			tvLastMensesDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.tvLastMensesDate();
				}
			});
		}
		if (view_tvAction != null) {
			view_tvAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.saveUserInfo();
				}
			});
		}
		// Both tvAction and btnConfirm lead to saveUserInfo.
		if (btnConfirm != null) {
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityUserInfoEdit_.this.saveUserInfo();
				}
			});
		}
		if (cbxMensesStop != null) {
			// This is a checked-change listener rather than a click listener, so it also fires for
			// programmatic setChecked calls, including the one in fillData.
			cbxMensesStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					ActivityUserInfoEdit_.this.checkedChangeOnMensesStop(compoundButton, isChecked);
				}
			});
		}
		// Runs last, after all fields and listeners are in place.
		onAfterViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is active only while the activity is started, and each registration here is
		// matched by the unregister in onStop.
		registerReceiver(onTemperatureFallReceiver_, intentFilter1_);
	}

	@Override
	public void onStop() {
		unregisterReceiver(onTemperatureFallReceiver_);
		super.onStop();
	}

	@Override
	public void showDefaultProgressDialog() {
		// Hands the parent's call to UiThreadExecutor with zero delay, so it can be called from a
		// background thread. The toast, error and battery overrides below do the same.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.showDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void dismissDefaultProgressDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.dismissDefaultProgressDialog();
			}
		}, 0L);
	}

	@Override
	public void showToast(final int res) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.showToast(res);
			}
		}, 0L);
	}

	@Override
	public void showNetError(final Throwable ex) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.showNetError(ex);
			}
		}, 0L);
	}

	@Override
	public void showToast(final String res) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.showToast(res);
			}
		}, 0L);
	}

	@Override
	public void refreshBattery(final boolean bllIsBindedDevice, final State state, final ImageView battery, final int powerElectric) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ActivityUserInfoEdit_.super.refreshBattery(bllIsBindedDevice, state, battery, powerElectric);
			}
		}, 0L);
	}

	@Override
	void updateShopInfo2Login(final String id) {
		// Runs the parent's method on BackgroundExecutor. Any Throwable is passed to the default
		// uncaught-exception handler rather than being dropped by the task. The other three
		// shop-info overrides follow the same pattern.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityUserInfoEdit_.super.updateShopInfo2Login(id);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void updateShopInfo2Main(final String id) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityUserInfoEdit_.super.updateShopInfo2Main(id);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void updateShopInfo(final String id) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityUserInfoEdit_.super.updateShopInfo(id);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void getShopInfoByIDCode(final String id) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			public void execute() {
				try {
					ActivityUserInfoEdit_.super.getShopInfoByIDCode(id);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Forwards each broadcast matching intentFilter1_ to the parent's onTemperatureFall.
	 */
	private final BroadcastReceiver onTemperatureFallReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityUserInfoEdit_.this.onTemperatureFall(intent);
		}
	};

	/**
	 * Keeps an optional Fragment so that a result can be delivered to that fragment instead of its
	 * host activity.
	 */
	public static class IntentBuilder_
			extends ActivityIntentBuilder<ActivityUserInfoEdit_.IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ActivityUserInfoEdit_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// Uses the fragment's activity as the context, so the fragment must already be
			// attached.
			super(fragment.getActivity(), ActivityUserInfoEdit_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A fragment is used first. Otherwise an Activity context starts the screen with
			// lastOptions, and any other context falls back to a plain startActivity, where no
			// result can come back.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
