/*
 * Installs itself as the process-wide handler for uncaught exceptions. register keeps the
 * application context and the handler that was installed before. On a crash, uncaughtException
 * logs a report made of the time, device build fields and stack trace, which getLastWord builds
 * from BuildInfoHelper and getErrorInfoFromException. It then passes the crash to the previous
 * handler if there was one, or else kills the process. register must run before a crash for any of
 * this to apply.
 */
package com.lorsafen.mammary.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

/**
 * 异常处理类
 */
public class XCrashHandler implements Thread.UncaughtExceptionHandler {
    private final String TAG = getClass().getSimpleName();
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //上下文
    private Context mContext;

    public void register(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held for the life of the process.
        mContext = context.getApplicationContext();
        // Read before it is replaced, so the earlier handler can still be called later.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置了当前Crash异常处理类为默认
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CharSequence lastWord = getLastWord(ex);
        Log.e(TAG, lastWord.toString());
        // 如果系统提供了默认的异常处理器，则交给系统区处理,
        if (mDefaultHandler != null) {
            // Hands the same thread and throwable on, so the previous handler finishes the crash
            // as it normally would.
            mDefaultHandler.uncaughtException(thread, ex);
            // 否则自定义处理
        } else {
            // 杀掉应用程序的进程
            exit();
        }

    }


    private void showToast(final Context context, final String msg) {
        threadDelay(new Runnable() {
            @Override
            public void run() {
                // A Toast needs a Looper on the calling thread, and this worker thread has none.
                // One is prepared here, and loop() keeps the thread alive while the Toast shows.
                Looper.prepare();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }, 0);
    }

    /**
     * 退出软件
     */
    private void exit() {
        // Kills the current process by its pid, and System.exit follows as a second way to stop
        // the VM.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 延时执行一段代码
     */
    @Deprecated
    private void postDelay(Runnable runnable, int delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    private void threadDelay(final Runnable runnable, final int delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only logs and cuts the wait short; the runnable still runs
                    // afterwards.
                    Thread.sleep(delayMillis);

                } catch (InterruptedException e) {
                    Log.e(TAG, "error : " + e);
                }
                runnable.run();
            }
        }).start();
    }

    /**
     * 获得崩溃信息：时间、设备信息和异常堆栈
     */
    private CharSequence getLastWord(Throwable throwable) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n-------------------- LAST WORD --------------------\n");
        sb.append(new Date() + "\n");
        sb.append(BuildInfoHelper.build());
        sb.append(getErrorInfoFromException(throwable));
        return sb;
    }

    public static String getErrorInfoFromException(Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The full trace, including any causes, is written into the StringWriter and wrapped
            // in newlines.
            e.printStackTrace(pw);
            return "\n" + sw.toString() + "\n";
        } catch (Exception e2) {
            return "bad getErrorInfoFromException";
        }
    }

    private static class BuildInfoHelper {
        /**
         * build() replaces this buffer on each call and append writes into it, so build must set
         * it before any append.
         */
        private static StringBuffer sb;
        /**
         * Right-aligns each label in 15 characters and puts the value after it, one field per
         * line, e.g. "        SDK_INT 21".
         */
        private static final String fmt = "%15s %s\n";

        public static StringBuffer build() {
            sb = new StringBuffer();

            append("SDK_INT", Build.VERSION.SDK_INT);
            append("CODENAME", Build.VERSION.CODENAME);
            append("INCREMENTAL", Build.VERSION.INCREMENTAL);
            append("RELEASE", Build.VERSION.RELEASE);

            append("BOARD", Build.BOARD);
            append("BOOTLOADER", Build.BOOTLOADER);
            append("BRAND", Build.BRAND);
            // API 21 and later report the whole ABI list; older releases fall back to the two
            // single CPU_ABI fields.
            if (Build.VERSION.SDK_INT >= 21)
                append("SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
            else {
                append("CPU_ABI", Build.CPU_ABI);
                append("CPU_ABI2", Build.CPU_ABI2);
            }

            append("DEVICE", Build.DEVICE);
            append("DISPLAY", Build.DISPLAY);
            append("FINGERPRINT", Build.FINGERPRINT);
            append("HARDWARE", Build.HARDWARE);
            append("HOST", Build.HOST);
            append("ID", Build.ID);
            append("MANUFACTURER", Build.MANUFACTURER);
            append("MODEL", Build.MODEL);
            append("PRODUCT", Build.PRODUCT);

            append("SERIAL", Build.SERIAL);
            append("TAGS", Build.TAGS);
            append("TYPE", Build.TYPE);
            append("USER", Build.USER);
            append("TIME", Build.TIME);

            if (Build.VERSION.SDK_INT >= 14)
                append("RADIO_VERSION", Build.getRadioVersion());

            return sb;
        }

        private static void append(Object... args) {
            sb.append(String.format(fmt, args));
        }
    }

}
