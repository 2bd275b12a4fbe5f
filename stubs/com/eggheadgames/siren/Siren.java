/*
 * Stand-in for this app's variant of the Siren update checker (with setmDesc and setmImagen),
 * which is not served. It reads the versions document at the URL, a JSON object keyed by package
 * name: {"com.example.app": {"versionName": "1.2.0", "versionCode": 5}}. Where it names a version
 * newer than the installed one, it shows the OPTION dialog where that alert type is set for the
 * part of the version that changed, and tells the listener what the user chose.
 */
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Siren {
    private static final String PREFS = "siren";
    private static Siren instance;
    private Context context;
    private ISirenListener listener;
    private final SirenAlertType[] alertTypes = {SirenAlertType.OPTION, SirenAlertType.OPTION,
            SirenAlertType.OPTION, SirenAlertType.OPTION, SirenAlertType.OPTION};
    private String mDesc;
    private Bitmap mImagen;

    private Siren(Context context) {
        this.context = context;
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        alertTypes[0] = type;
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        alertTypes[1] = type;
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        alertTypes[2] = type;
    }

    public void setRevisionUpdateAlertType(SirenAlertType type) {
        alertTypes[3] = type;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType type) {
        alertTypes[4] = type;
    }

    public void setmDesc(String desc) {
        mDesc = desc;
    }

    public void setmImagen(Bitmap imagen) {
        mImagen = imagen;
    }

    /**
     * This stub ignores the check type and checks on every call. The public Siren library uses
     * that type to limit checks to immediately, daily or weekly.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType type, final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final JSONObject doc = new JSONObject(read(url)).getJSONObject(context.getPackageName());
                main.post(() -> compare(activity, doc));
            } catch (final Exception e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void compare(Activity activity, JSONObject doc) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String latest = doc.optString("versionName", info.versionName);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (latest.equals(prefs.getString("skipped", null))) {
                return;
            }
            int level = changedLevel(info.versionName, latest);
            if (level < 0 && doc.optInt("versionCode", info.versionCode) > info.versionCode) {
                level = 4;
            }
            if (level < 0) {
                return;
            }
            // Only OPTION shows anything in this stub, and that dialog includes a skip button. In
            // the public Siren library, FORCE also shows a dialog, SKIP is the type that offers
            // skipping, and NONE shows no dialog but reports through
            // onDetectNewVersionWithoutAlert.
            if (alertTypes[level] == SirenAlertType.OPTION && !activity.isFinishing()) {
                showDialog(activity, latest);
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /** Index of the first dotted part in which latest is higher than installed, or -1. */
    static int changedLevel(String installed, String latest) {
        String[] a = installed.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.min(4, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int y = Integer.parseInt(b[i].replaceAll("\\D", "0"));
            if (y != x) {
                return y > x ? i : -1;
            }
        }
        return -1;
    }

    private void showDialog(final Activity activity, final String latest) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        if (mImagen != null) {
            ImageView icon = new ImageView(activity);
            icon.setImageBitmap(mImagen);
            layout.addView(icon);
        }
        TextView title = new TextView(activity);
        title.setText(mDesc);
        title.setTextSize(20);
        layout.addView(title);
        TextView message = new TextView(activity);
        message.setText("Hay una nueva versión disponible (" + latest + ").");
        layout.addView(message);
        addButton(layout, dialog, "Actualizar", () -> {
            listener.onLaunchGooglePlay();
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            try {
                activity.startActivity(store);
            } catch (ActivityNotFoundException e) {
                listener.onError(e);
            }
        });
        addButton(layout, dialog, "Omitir esta versión", () -> {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("skipped", latest).apply();
            listener.onSkipVersion();
        });
        addButton(layout, dialog, "Ahora no", listener::onCancel);
        dialog.setContentView(layout);
        dialog.show();
        listener.onShowUpdateDialog();
    }

    private static void addButton(LinearLayout layout, final Dialog dialog, String text, final Runnable action) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            action.run();
        });
        layout.addView(button);
    }
}
