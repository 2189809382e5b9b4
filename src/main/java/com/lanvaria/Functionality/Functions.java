/*
 * Groups helpers that use the Activity given at construction: an emptiness check for fields and an
 * email check, an online check, a QR bitmap of the stored user id, keyboard hiding and logout. The
 * online check probes a web address on a background thread. redirectToLogin first calls clearData,
 * which wipes the six preference stores and the local database. It then starts ActivityLogin in a
 * new task and finishes the current activity.
 */
package com.lanvaria.Functionality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.SharedPreferences.PreferencesDateLesson;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesFilter;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Functions {

    private Activity activity;

    public Functions(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * Función que valida si un EditText esta vacio.
     * Puedes mandarle un "" String vacio
     * @param cad
     * @return boolean
     */
    public boolean validateNullEdtTxt(String cad){
        // Returns true only for null or a zero-length string; a string of spaces counts as filled.
        boolean vacio = false;
        if(cad == null || cad.isEmpty()){
            vacio = true;
        }
        return vacio;
    }

    public boolean validarEmail(String email) {
        // True means the address does not match Android's EMAIL_ADDRESS pattern, so callers treat
        // true as invalid. A null argument throws from matcher.
        boolean isNotValid = !Patterns.EMAIL_ADDRESS.matcher(email).matches();
        return isNotValid;
    }

    public boolean isOnline() {

        ConnectivityManager connec = (ConnectivityManager) activity
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null. The call below then throws, get reports that as
        // ExecutionException, and the method returns false.
        final NetworkInfo networkInfo =connec.getActiveNetworkInfo();

        // The probe runs on its own thread, but get() below blocks the caller until it ends. The
        // caller therefore waits up to the 1500 ms connect timeout plus however long the response
        // takes.
        FutureTask<Boolean> futureRun = new FutureTask<>(new Callable<Boolean>() {
            public Boolean call() {
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    HttpURLConnection urlc = null;
                    try {
                        urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                        urlc.setRequestProperty("User-Agent", "Test");
                        urlc.setRequestProperty("Connection", "close");
                        urlc.setConnectTimeout(1500);
                        urlc.connect();
                        // Only status 200 counts as online; any other status or an IOException
                        // gives false.
                        return (urlc.getResponseCode() == 200);
                    } catch (IOException e) {
                        Log.e("ContentValues", "Error checking internet connection", e);
                    } finally {
                        if (urlc != null) urlc.disconnect();
                    }
                }
                return false;
            }
        });
        new Thread(futureRun).start();
        try {
            return futureRun.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Metodo para crear la imagen de un QR code.
     * Genera el Bitmap del QR
     * @return Bitmap del QR code
     * @throws WriterException
     */
    public Bitmap encodeAsBitmap()  throws WriterException {
        BitMatrix result;
        try {
            Context context = activity.getApplicationContext();
            PreferencesUser preferences = new PreferencesUser(context);
            String id = preferences.getId();
            // Encodes the stored user id as a 500 by 500 QR matrix. An IllegalArgumentException
            // from the encoder makes the method return null instead of a bitmap.
            result = new MultiFormatWriter().encode(id, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) { return null; }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Row-major fill: pixel (x, y) sits at y*w + x, black for set modules and white
                // otherwise. With w = 500, pixel (3, 2) lands at index 1003.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Quita el teclado virtual para EditText especificados
     * @param view
     */
    public void hideTheKeyboard(EditText view) {
        Context context = activity.getApplicationContext();
        InputMethodManager imm = (InputMethodManager)context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so this acts only while the view is attached to a window.
        // Flag 0 adds no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Metodo para borrar todas las preferencias de usuario y centro
     * Luego elimina la Base de datos
     */
    public void clearData(){
        Context context = activity.getApplicationContext();
        PreferencesEstablishment pe = new PreferencesEstablishment(context);
        pe.deleteData();
        PreferencesFilter pf = new PreferencesFilter(context);
        pf.deleteData();
        PreferencesRoomModeCine prmc = new PreferencesRoomModeCine(context);
        prmc.deleteData();
        PreferencesSession ps = new PreferencesSession(context);
        ps.deleteData();
        PreferencesUser pu = new PreferencesUser(context);
        pu.deleteData();
        PreferencesDateLesson pdl = new PreferencesDateLesson(context);
        pdl.deleteData();
        // The local database is deleted by name after all preference stores are cleared.
        activity.deleteDatabase("DataBase_info.db");
    }

    public void redirectToLogin(){
        clearData();
        Intent intent = new Intent(activity, ActivityLogin.class);
        // NEW_TASK with CLEAR_TASK makes login the root of a new task and removes the existing
        // activities, so Back cannot return to the signed-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

}
