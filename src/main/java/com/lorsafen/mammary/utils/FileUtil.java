package com.lorsafen.mammary.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsafen.mammary.bean.CountryCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * The whole file in memory, or null when it can't be read.
     */
    public static byte[] readFile(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readFile error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads a JSON array of {area, name, code} from assets, e.g. country_code_en.json. Returns an
     * empty list when the file is missing or unreadable.
     */
    public static ArrayList<CountryCode> getCountryCodes(Context context, String fileName) {
        ArrayList<CountryCode> list = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            list = new Gson().fromJson(reader, new TypeToken<ArrayList<CountryCode>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "getCountryCodes error:" + fileName + " " + e.getMessage());
        }
        return list != null ? list : new ArrayList<CountryCode>();
    }
}
